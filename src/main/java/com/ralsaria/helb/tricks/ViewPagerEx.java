package com.ralsaria.helb.tricks;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager SliderLayout pages its slides in, with the page-change listener type its callers
 * implement.
 */
public class ViewPagerEx extends ViewPager {

    public ViewPagerEx(Context context) {
        super(context);
    }

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
