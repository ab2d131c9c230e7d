// Stand-in for com.github.firdausmaulan:GlideSlider (class com.glide.slider.library.slidertypes.BaseSliderView).
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.request.RequestOptions;

/**
 * One slide of the slider: its image, description, Glide request options, extra bundle and
 * listeners. Subclasses build the slide's view in {@link #getView()}.
 */
public abstract class BaseSliderView {

    protected final Context context;
    protected int imageRes;
    protected String description;
    protected RequestOptions requestOptions = new RequestOptions();
    protected boolean progressBarVisible;
    protected OnSliderClickListener onSliderClickListener;
    protected ImageLoadListener imageLoadListener;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView image(int res) {
        imageRes = res;
        return this;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView setRequestOption(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
        return this;
    }

    public BaseSliderView setProgressBarVisible(boolean visible) {
        progressBarVisible = visible;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        onSliderClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setOnImageLoadListener(ImageLoadListener listener) {
        imageLoadListener = listener;
    }

    /** Builds a new view showing this slide. */
    public abstract View getView();

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    public interface ImageLoadListener {
        void onStart(BaseSliderView target);

        void onEnd(boolean result, BaseSliderView target);

        void onDrawableLoaded(Drawable drawable);
    }
}
