/*
 * Shows a welcome screen with a three-slide image carousel and a sign-up button. The button opens
 * a license dialog whose text comes from a string resource. Its agree button starts nwsignin and
 * stays disabled until the text has been scrolled to the end or fits without scrolling. The
 * activity registers itself as the click, slide-click and page-change listener, and the slide and
 * page callbacks do nothing.
 */
package com.ralsaria.helb.newfiles;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;
import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.TextSliderView;
import com.ralsaria.helb.R;
import com.ralsaria.helb.SliderLayout;
import com.ralsaria.helb.tricks.ViewPagerEx;

import java.util.ArrayList;

public class nwelcome extends AppCompatActivity implements View.OnClickListener, BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener {
    /**
     * Loaded once in onCreate and set as the dialog's message on every sign-up click.
     */
    public String privacyPolicyText;
    public SliderLayout slider;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nwelcome);
        privacyPolicyText = getString(R.string.privatepolicytext);
        slider = findViewById(R.id.slider);

        setupSlider();

        Button signUpButton = findViewById(R.id.signew);
        signUpButton.setOnClickListener(this);
    }

    private void setupSlider() {
        slider = findViewById(R.id.slider);
        // file_maps and text_maps are parallel lists: slide i uses image i and caption i, so the
        // two must grow together.
        ArrayList<Integer> file_maps = new ArrayList<>();
        ArrayList<String> text_maps = new ArrayList<>();
        file_maps.add(R.drawable.slideone);
        text_maps.add("LETS EMPOWER YOUR DREMS\n A smarter tomorrow starts today and it all starts online. ");
        file_maps.add(R.drawable.slidetwo);
        text_maps.add("PAY YOUR TUTION FEE\n A service that enables students to check their HELB Loan status and disbursement");
        file_maps.add(R.drawable.slidethree);
        text_maps.add("ACCESS YOUR UPKEEP WALLET\n A service that enables students to check their HELB Loan status and disbursement");
        // One empty RequestOptions instance is shared by every slide.
        RequestOptions requestOptions = new RequestOptions();
        for (int i = 0; i < file_maps.size(); i++) {
            TextSliderView textSliderView = new TextSliderView(this);

            textSliderView
                    .image(file_maps.get(i))
                    .description(text_maps.get(i))
                    .setRequestOption(requestOptions)
                    .setProgressBarVisible(true)
                    .setOnSliderClickListener(this);

            // Add your extra information
            textSliderView.bundle(new Bundle());
            // The bundle set just above is read back here and given the caption under the key
            // "extra".
            textSliderView.getBundle().putString("extra", text_maps.get(i));

            slider.addSlider(textSliderView);
        }

        // Set preset transformer and other custom settings
        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        // Sets a 4000 ms duration and registers this activity for page changes before auto-cycle
        // is turned off.
        slider.setDuration(4000);
        slider.addOnPageChangeListener(this);
        slider.setAutoCycle(false);
    }

    @Override
    public void onClick(View v) {
        // The activity is the listener only for the sign-up button, but the id is still checked.
        if(v.getId() == R.id.signew) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("License agreement")

                    .setPositiveButton("I AGREE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,int i) {


                            // Starts nwsignin on top of this screen without finishing it; the
                            // dialog closes as positive buttons do.
                            startActivity(new Intent(nwelcome.this,
                                    nwsignin.class));
                        }

                    })

                    .setNegativeButton("I DECLINE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,int i) {


                            // Declining just closes the dialog.
                            dialogInterface.dismiss();
                        }
                    })


                    .setView(R.layout.dialog_layout)
                    .create();


// Show the AlertDialog

            dialog.show();
            // getButton and the custom-view lookups run after show(), since AlertDialog builds its
            // buttons and content view only when it is first shown.
            Button agreeButton = dialog
                    .getButton(AlertDialog.BUTTON_POSITIVE);
            // "I AGREE" stays disabled until the text has been scrolled to the end, or fits.
            agreeButton.setEnabled(false);

// Enable the agree button once the text has been scrolled to the bottom.

            final ScrollView scrollView = dialog.findViewById(R.id.dialog_scroll_view);
            final TextView dialogMessage = dialog.findViewById(R.id.dialog_message);
            dialogMessage.setText(privacyPolicyText);
            // LineBreaker and its justification constant need API 29, so older devices keep the
            // default alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //Android 10 or later
                dialogMessage.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);}
            // The typeface is loaded from assets on every click; createFromAsset throws if the
            // font file is missing.
            dialogMessage.setTypeface(Typeface.createFromAsset(getAssets(), "font/barlowmedium.ttf"));

            ViewTreeObserver scrollViewTreeObserver =
                    scrollView.getViewTreeObserver();
            scrollViewTreeObserver.addOnScrollChangedListener(
                    new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            View view = scrollView.getChildAt(0);
                            // This is the space left below the visible area. For example, a
                            // content bottom of 1500, a view height of 600 and a scrollY of 900
                            // give 0, so the end is reached.
                            int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                            // if diff is zero or less, then the bottom has been reached
                            if (diff <= 0) {
                                // Never disabled again once enabled. Text that fits without
                                // scrolling is handled by the layout listener below.
                                agreeButton.setEnabled(true);
                            }
                        }
                    });
            // Text that fits fires no scroll event, so each layout pass checks whether any is left.
            scrollViewTreeObserver.addOnGlobalLayoutListener(() -> {
                // canScrollVertically(1) asks about downward scrolling; false means the child
                // already fits or its end is in view.
                if (!scrollView.canScrollVertically(1)) agreeButton.setEnabled(true);
            });
        }}

    /**
     * Required by the listener interfaces this activity implements; each of these four callbacks
     * has an empty body.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
