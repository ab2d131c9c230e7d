package com.ralsaria.helb;

import android.content.Intent;
import android.os.Bundle;

import com.ralsaria.helb.newfiles.Products;

import java.util.ArrayList;

import p0.t0_2;
import p0.v1_2;

/**
 * Intro slides shown before product selection.
 */
public class Tutorial extends r9.a_2 {
    @Override
    public void D0() {

        Intent myIntent = new Intent(Tutorial.this, Products.class);
        startActivity(myIntent);
        finish();
    }

    public void setupShowcase(){
        h4.a_2.e(this)

                .i(new h4.a_2.d_2() {
                    @Override
                    public void a() {



                    }
                })
                .g(R.layout.tuto_showcase_tuto_sample)
                .h(true)
                .f(R.id.swipable)
                .e()
                .c(399)
                .b(true)
                .a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the content clear of the bottom window inset
        t0_2.G0(findViewById(android.R.id.content), (v, insets) -> {
            // Only the bottom padding is replaced by the window inset. The other sides keep their
            // padding, and the insets are returned unchanged.
            int bottomInset = insets.f(v1_2.m_2.d()).d;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
            return insets;
        });
        setupShowcase();

        r9.c_2 slide1 = new r9.c_2(
                "Application process",
                "Select a product that you qualify for",
                R.drawable.helb);
        r9.c_2 slide2 = new r9.c_2(
                "Phone number verification",
                "The mobile number provided should be  registered in your name and  national ID number to be verified",
                R.drawable.helb);




        r9.c_2 slide4 = new r9.c_2(
                "Product submission",
                "After you submit your application,you will receive a text message from Northbridge Fund with a serial number indicating you have successfully completed the application.",
                R.drawable.helb);

        slide1.q(R.color.white);

        slide1.s(300, 300, 0, 0, 0, 0);

        slide2.q(R.color.white);
        slide2.s(300, 300, 0, 0, 0, 0);


        slide4.q(R.color.white);
        slide4.s(300, 300, 0, 0, 0, 0);


        // List order is display order: slide1, then slide4.
        ArrayList<r9.c_2> slides  = new ArrayList<>();

        // The phone verification slide is prepared but not shown
        slides.add(slide1);
        slides.add(slide4);

        // Title and description colours are set on the shown slides only.
        for (r9.c_2 s: slides) {
            s.t(R.color.black);
            s.r(R.color.black);
        }

        G0("Get Started");

        L0(true);
        F0(R.color.green);
        H0(R.color.grey_600);
        E0(R.color.green);
        I0(slides);
    }
}
