package app.ui;

import android.content.Context;

/**
 * Small view helpers.
 */
public class UiUtils {

    /** The size of a dimension resource, in pixels. */
    public static float getDimensionSize(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}
