// Stand-in for com.wang.avi:library (AVLoadingIndicatorView; the library can't be had): only the members the app
// calls, carried by an indeterminate ProgressBar.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A loading indicator that shows and hides; it starts as the layout sets it. */
public class AVLoadingIndicatorView extends ProgressBar {

    private String indicatorName;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /** Keeps the indicator style's name; the spinner looks the same whatever the name. */
    public void setIndicator(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void smoothToShow() {
        setVisibility(VISIBLE);
    }

    public void smoothToHide() {
        setVisibility(GONE);
    }
}
