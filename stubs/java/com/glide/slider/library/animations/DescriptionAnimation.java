// Stand-in for com.github.firdausmaulan:GlideSlider (class com.glide.slider.library.animations.DescriptionAnimation).
package com.glide.slider.library.animations;

import android.view.View;

/**
 * Slides a slide's description (the view tagged {@code "description"}) up into place when the
 * slide comes on screen.
 */
public class DescriptionAnimation {

    public void onNextItemAppear(View view) {
        View description = view.findViewWithTag("description");
        if (description != null) {
            description.setVisibility(View.VISIBLE);
            description.setTranslationY(description.getHeight());
            description.animate().translationY(0).setDuration(400).start();
        }
    }
}
