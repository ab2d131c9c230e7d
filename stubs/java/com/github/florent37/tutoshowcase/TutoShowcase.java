// Stand-in for com.github.florent37:tutoshowcase (the library can't be had): only the members the app calls.
package com.github.florent37.tutoshowcase;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

/**
 * A tutorial overlay: a layout shown over the activity's window, with a swipe hint on one of its views.
 * A tap on the overlay removes it and tells the listener.
 */
public final class TutoShowcase {

    private final Activity activity;
    private final FrameLayout container;
    private Listener listener;
    private ObjectAnimator swipeAnimator;

    private TutoShowcase(Activity activity) {
        this.activity = activity;
        container = new FrameLayout(activity);
        container.setBackgroundColor(0xCC000000);
        container.setClickable(true);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    public TutoShowcase setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public TutoShowcase setContentView(@LayoutRes int layoutRes) {
        LayoutInflater.from(activity).inflate(layoutRes, container, true);
        return this;
    }

    public TutoShowcase setFitsSystemWindows(boolean fitsSystemWindows) {
        container.setFitsSystemWindows(fitsSystemWindows);
        return this;
    }

    /** The view with this id, in the overlay's layout or else in the activity. */
    public ViewActions on(@IdRes int viewId) {
        View view = container.findViewById(viewId);
        if (view == null) {
            view = activity.findViewById(viewId);
        }
        return new ViewActions(this, view);
    }

    void show(int delayMillis, View target, boolean animated) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || container.getParent() != null) {
                    return;
                }
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.addView(container, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (target != null && animated) {
                    // Swipe hint: the view slides left and back, over and over, until the overlay goes.
                    float distance = -Math.max(target.getWidth(), decor.getWidth() / 3) / 3f;
                    swipeAnimator = ObjectAnimator.ofFloat(target, View.TRANSLATION_X, 0f, distance);
                    swipeAnimator.setDuration(800);
                    swipeAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    swipeAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    swipeAnimator.start();
                }
            }
        }, delayMillis);
    }

    private void dismiss() {
        if (swipeAnimator != null) {
            swipeAnimator.cancel();
            swipeAnimator = null;
        }
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null) {
            parent.removeView(container);
        }
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /** Told when the overlay is tapped away. */
    public interface Listener {
        void onDismissed();
    }

    /** What to show on one view of the overlay. */
    public static class ViewActions {
        private final TutoShowcase showcase;
        private final View view;

        ViewActions(TutoShowcase showcase, View view) {
            this.showcase = showcase;
            this.view = view;
        }

        public ActionViewActionsEditor displaySwipableLeft() {
            return new ActionViewActionsEditor(showcase, view);
        }
    }

    /** Timing and animation of a swipe hint, then {@link #show()}. */
    public static class ActionViewActionsEditor {
        private final TutoShowcase showcase;
        private final View view;
        private int delay;
        private boolean animated = true;

        ActionViewActionsEditor(TutoShowcase showcase, View view) {
            this.showcase = showcase;
            this.view = view;
        }

        public ActionViewActionsEditor delayed(int delayMillis) {
            delay = delayMillis;
            return this;
        }

        public ActionViewActionsEditor animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public TutoShowcase show() {
            showcase.show(delay, view, animated);
            return showcase;
        }
    }
}
