/*
 * Builds its own ViewPagerEx and an ItemPagerAdapter, with a LinearLayout of dots laid over them.
 * updateIndicator rebuilds the dots whenever the adapter reports a data change or a page is
 * selected, and the adapter's setPrimaryItem override runs the description animation when a
 * different page becomes primary. Auto-cycling is a Runnable on the main-thread Handler that
 * re-posts itself every duration ms. setAutoCycle, attach and detach each remove the Runnable
 * before they post again, so at most one copy is queued.
 */
package com.ralsaria.helb;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.ralsaria.helb.tricks.ViewPagerEx;

import app.ui.BasePageTransformer;
import app.ui.ItemPagerAdapter;

/**
 * Image slider: pages through its slides in a ViewPagerEx, with an optional page transform, a row
 * of page dots, a description animation run when a page shows and optional auto-cycling.
 */
public class SliderLayout extends RelativeLayout {

    public enum Transformer { Default, Accordion }

    public enum PresetIndicators { Center_Bottom }

    public final ViewPagerEx pager;
    public final ItemPagerAdapter adapter;
    public final LinearLayout indicator;
    public DescriptionAnimation animation;
    /**
     * In milliseconds, so the default moves a page every 4 seconds.
     */
    public long duration = 4000;
    public boolean autoCycle;
    /**
     * The main looper runs cycle on the UI thread, where the pager may be changed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // The guard avoids a modulo by zero when there are no pages. With 3 pages, index 2
            // wraps to 0.
            if (adapter.getCount() > 0) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // It re-posts even with no pages, so cycling starts by itself once slides are added.
            handler.postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPagerEx(context);
        adapter = new ItemPagerAdapter(context) {
            // setPrimaryItem can be called many times for the same page, so comparing with the
            // last shown page runs the animation once per change.
            View shown;

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                if (object != shown) {
                    shown = (View) object;
                    if (animation != null) {
                        animation.onNextItemAppear(shown);
                    }
                }
            }
        };
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicator = new LinearLayout(context);
        indicator.setVisibility(View.GONE);
        addView(indicator);

        // Keeps the dot count equal to the page count after addSlider or any other change the
        // adapter reports.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateIndicator();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        adapter.addItem(slider);
    }

    public void setPresetTransformer(Transformer transformer) {
        // Every value other than Accordion clears the transformer. true reverses the drawing order
        // of the pages.
        pager.setPageTransformer(true, transformer == Transformer.Accordion ? new AccordionTransformer() : null);
    }

    /** Shows the page dots; Center_Bottom puts them at the bottom centre. */
    public void setPresetIndicator(PresetIndicators preset) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        // dp(8) is 8 dp in pixels, truncated.
        params.bottomMargin = dp(8);
        indicator.setLayoutParams(params);
        indicator.setVisibility(View.VISIBLE);
        updateIndicator();
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
        this.animation = animation;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Re-arms the timer so the new interval takes effect now. If cycling is off, this only
        // removes the pending run.
        setAutoCycle(autoCycle);
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    /** Moves to the next page every duration ms while on (and attached). */
    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        // Removing before posting keeps a single pending cycle, so calling this twice with true
        // does not double the speed.
        handler.removeCallbacks(cycle);
        if (autoCycle) {
            handler.postDelayed(cycle, duration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach removes the pending cycle, so reattaching starts it again when autoCycle is on.
        setAutoCycle(autoCycle);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the main-thread Handler from going on paging a detached pager.
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    /** One dot per page, the current one filled. */
    public final void updateIndicator() {
        // Trims from the end, then adds dots until the counts match. For example, 5 dots with 3
        // pages loses the last two.
        while (indicator.getChildCount() > adapter.getCount()) {
            indicator.removeViewAt(indicator.getChildCount() - 1);
        }
        while (indicator.getChildCount() < adapter.getCount()) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.setMargins(dp(4), 0, dp(4), 0);
            indicator.addView(dot, params);
        }
        // Each dot gets a fresh oval. The current page is opaque white and the others are white at
        // alpha 0x88, about 53%.
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == pager.getCurrentItem() ? Color.WHITE : 0x88FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    public final int dp(int value) {
        // The result is truncated, so 8 dp at density 2.625 gives 21 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** The leaving page folds towards its outer edge while the next one unfolds. */
    public static class AccordionTransformer extends BasePageTransformer {

        @Override
        public void applyTransform(View view, float position) {
            // A page left of centre (negative position) shrinks about its left edge, and one to
            // the right shrinks about its right edge. At position -0.25 or 0.25 the page's width
            // is scaled to 0.75.
            view.setPivotX(position < 0 ? 0 : view.getWidth());
            view.setScaleX(position < 0 ? 1f + position : 1f - position);
        }
    }
}
