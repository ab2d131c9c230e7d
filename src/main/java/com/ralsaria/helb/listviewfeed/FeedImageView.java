/*
 * An image view that, on every layout pass, decides between loading from imageUrl and showing a
 * configurable default picture. onLayout calls loadImage, which does nothing while the view has no
 * size, unless both layout dimensions are wrap_content. With an empty URL, loadImage falls back to
 * showDefaultImage. The default and error resource ids are plain fields in which zero means none
 * is set.
 */
package com.ralsaria.helb.listviewfeed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class FeedImageView extends AppCompatImageView {

    public int defaultImageResId;
    public int errorImageResId;
    public String imageUrl;

    public interface ResponseObserver {
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setResponseObserver(ResponseObserver observer) {
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
    }

    public void setErrorImageResId(int resId) {
        errorImageResId = resId;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    public final void loadImage(boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        boolean isFullyWrapContent = getLayoutParams() != null
                && getLayoutParams().height == LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == LayoutParams.WRAP_CONTENT;

        // Returns early only when both sides are zero and the view is not wrap_content on both
        // axes. For example, a 0x0 view with MATCH_PARENT width stops here, while a 0x0 view with
        // both axes WRAP_CONTENT goes on.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            return;
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (errorImageResId != 0) {
                        setImageResource(errorImageResId);
                    }
                }
            };
            // No image loader is set, so loading from a URL fails here
            throw new NullPointerException();
        } else {
            showDefaultImage();
        }
    }

    /**
     * Zero means no default was set. In that case the drawable is cleared with a null bitmap
     * rather than leaving a previous image in place.
     */
    public final void showDefaultImage() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImage(true);
    }
}
