/*
 * A GridLayoutManager that lays its grid out left to right whatever the layout direction.
 */
package com.ralsaria.helb;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class LTRGridLayoutManager extends GridLayoutManager {

    /**
     * The four-argument form is the one RecyclerView calls when a layout manager is named in XML.
     */
    public LTRGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LTRGridLayoutManager(Context context, int spanCount){
        super(context, spanCount);
    }

    // Always false, keeping the grid left to right
    @Override
    public boolean isLayoutRTL(){
        return false;
    }

}
