/*
 * Runs the onboarding slides and a swipe-hint overlay, then sends the user to Products. onCreate
 * pads the content for the bottom system bar, starts the delayed showcase, builds and styles the
 * cards, and hands the list to the onboarder at the end. Pressing the finish button replaces this
 * screen with Products.
 */
package com.ralsaria.helb;

import android.content.Intent;
import android.os.Bundle;

import com.codemybrainsout.onboarder.AhoyOnboarderActivity;
import com.codemybrainsout.onboarder.AhoyOnboarderCard;
import com.github.florent37.tutoshowcase.TutoShowcase;
import com.ralsaria.helb.newfiles.Products;

import java.util.ArrayList;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class Tutorial extends AhoyOnboarderActivity {
    @Override
    public void onFinishButtonPressed() {

        // Calling finish() keeps the onboarding out of the back stack, so back from Products
        // doesn't return here.
        Intent myIntent = new Intent(Tutorial.this, Products.class);
        startActivity(myIntent);
        finish();
    }

    /**
     * Overlays the R.id.swipable view with a swipe-left hint after a 399 ms delay. Dismissing it
     * triggers nothing further, since the listener body is empty.
     */
    public void setupShowcase(){
        TutoShowcase.from(this)

                .setListener(new TutoShowcase.Listener() {
                    @Override
                    public void onDismissed() {



                    }
                })
                .setContentView(R.layout.tuto_showcase_tuto_sample)
                .setFitsSystemWindows(true)
                .on(R.id.swipable)
                .displaySwipableLeft()
                .delayed(399)
                .animated(true)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the content clear of the bottom window inset
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            // Only the bottom padding changes, to the system bars' bottom inset; for example, a 48
            // px navigation bar gives 48 px of padding. The insets are returned as received.
            int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
            return insets;
        });
        setupShowcase();

        AhoyOnboarderCard slide1 = new AhoyOnboarderCard(
                "Application process",
                "Select a product that you qualify for",
                R.drawable.helb);
        AhoyOnboarderCard slide2 = new AhoyOnboarderCard(
                "Phone number verification",
                "The mobile number provided should be  registered in your name and  national ID number to be verified",
                R.drawable.helb);




        AhoyOnboarderCard slide4 = new AhoyOnboarderCard(
                "Product submission",
                "After you submit your application,you will receive a text message from Northbridge Fund with a serial number indicating you have successfully completed the application.",
                R.drawable.helb);

        slide1.setBackgroundColor(R.color.white);

        // Each card's icon is 300 by 300 with all four margins zero.
        slide1.setIconLayoutParams(300, 300, 0, 0, 0, 0);

        slide2.setBackgroundColor(R.color.white);
        slide2.setIconLayoutParams(300, 300, 0, 0, 0, 0);


        slide4.setBackgroundColor(R.color.white);
        slide4.setIconLayoutParams(300, 300, 0, 0, 0, 0);


        ArrayList<AhoyOnboarderCard> slides  = new ArrayList<>();

        // The phone verification slide is prepared but not shown
        slides.add(slide1);
        slides.add(slide4);

        // Text colours are set only on cards in the list, so slide2 keeps its defaults.
        for (AhoyOnboarderCard s: slides) {
            s.setTitleColor(R.color.black);
            s.setDescriptionColor(R.color.black);
        }

        setFinishButtonTitle("Get Started");

        showNavigationControls(true);
        setColorBackground(R.color.green);
        setInactiveIndicatorColor(R.color.grey_600);
        setActiveIndicatorColor(R.color.green);
        // The onboarder shows the cards in list order: slide1, then slide4.
        setOnboardPages(slides);
    }
}
