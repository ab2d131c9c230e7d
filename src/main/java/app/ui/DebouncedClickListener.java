package app.ui;

import android.view.View;

/**
 * Passes the first tap to onSafeClick and ignores further taps until the subclass calls
 * reenable().
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private boolean enabled = true;

    public DebouncedClickListener() {
    }

    public abstract void onSafeClick(View v);

    @Override
    public final void onClick(View v) {
        if (!enabled) {
            return;
        }
        enabled = false;
        onSafeClick(v);
    }

    public void reenable() {
        enabled = true;
    }
}
