// Stand-in for com.github.PhilJay:MPAndroidChart v3.1.0 (the library can't be had): only the members the app
// calls, and the ones the stand-in PieChart reads to draw.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Ready-made colour palettes (this stand-in's own picks) and the holo blue. */
public class ColorTemplate {

    public static final int[] LIBERTY_COLORS = {
            Color.rgb(205, 225, 230), Color.rgb(150, 195, 210), Color.rgb(105, 160, 185),
            Color.rgb(60, 120, 150), Color.rgb(35, 80, 110)
    };
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 60, 110), Color.rgb(255, 150, 40), Color.rgb(250, 215, 60),
            Color.rgb(90, 190, 100), Color.rgb(40, 160, 220)
    };
    public static final int[] PASTEL_COLORS = {
            Color.rgb(180, 160, 200), Color.rgb(240, 185, 175), Color.rgb(170, 210, 190),
            Color.rgb(245, 225, 170), Color.rgb(165, 195, 230)
    };
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 40, 60), Color.rgb(250, 190, 20), Color.rgb(110, 180, 50),
            Color.rgb(30, 130, 200), Color.rgb(140, 70, 170)
    };
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(190, 240, 150), Color.rgb(250, 250, 160), Color.rgb(250, 215, 150),
            Color.rgb(150, 220, 250), Color.rgb(250, 150, 160)
    };

    /** Android's holo blue, #33B5E5. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
