/*
 * Draws a row of PIN progress dots styled from the PinLockView attributes, with a PIN length
 * defaulting to 4 and an indicator type defaulting to 0. Type 0 builds pinLength empty dots up
 * front, and setCurrentIndex recolours one dot per call. Any other type starts empty, and
 * setCurrentIndex adds or removes a filled dot instead; type 2 also animates those changes.
 * currentIndex records the last position and decides whether a call grows or shrinks the row.
 */
package com.ralsaria.helb;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import app.ui.UiUtils;

public class IndicatorDots extends LinearLayout{

    public int dotSize;
    public int dotSpacing;
    public int indicatorType;
    public int filledDotResId;
    public int emptyDotResId;
    public int pinLength;
    /**
     * Digits entered so far; setCurrentIndex compares it with the new index to choose between
     * filling and clearing.
     */
    public int currentIndex;

    public IndicatorDots(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public IndicatorDots(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinLockView);

        try {
            dotSize = (int) a.getDimension(R.styleable.PinLockView_dotDiameter, UiUtils.getDimensionSize(getContext(), R.dimen.default_dot_diameter));
            dotSpacing = (int) a.getDimension(R.styleable.PinLockView_dotSpacing, UiUtils.getDimensionSize(getContext(), R.dimen.default_dot_spacing));
            filledDotResId = a.getResourceId(R.styleable.PinLockView_dotFilledBackground, R.drawable.dot_filled);
            emptyDotResId = a.getResourceId(R.styleable.PinLockView_dotEmptyBackground, R.drawable.dot_empty);
            pinLength = a.getInt(R.styleable.PinLockView_pinLength, 4);
            indicatorType = a.getInt(R.styleable.PinLockView_indicatorType, 0);
        }finally {
            a.recycle();
        }

        initDots(context);
    }

    public final void initDots(Context context){

        // Forced left to right so the first digit fills the leftmost dot even in right-to-left
        // locales.
        ViewCompat.setLayoutDirection(this, View.LAYOUT_DIRECTION_LTR);

        if(indicatorType == 0){
            for(int i = 0; i < pinLength; i++){
                View dot = new View(context);
                applyEmptyDot(dot);

                LayoutParams params = new LayoutParams(dotSize, dotSize);
                // Margins sit on both sides, so neighbouring dots are twice dotSpacing apart; with
                // 8px spacing the gap is 16px.
                params.setMargins(dotSpacing,0, dotSpacing, 0);

                dot.setLayoutParams(params);

                addView(dot);
            }
        }else if(indicatorType == 2){
            // Animates the views that setCurrentIndex adds and removes.
            setLayoutTransition(new LayoutTransition());
        }
    }

    public void setCurrentIndex(int index){
        int previousIndex;
        if(indicatorType == 0){
            // Only one dot changes per call: going from 2 to 3 fills child 2, and going from 3 to
            // 2 empties child 2. A jump of more than one leaves the dots in between unchanged, and
            // setIndicatorType replays positions one at a time.
            if(index > 0){
                previousIndex  = currentIndex;
                if(index > previousIndex)
                    applyFilledDot(getChildAt(index - 1));
                else
                    applyEmptyDot(getChildAt(index));

                currentIndex = index;
            }else{
                for (int i = 0; i < getChildCount(); i++) {
                    applyEmptyDot(getChildAt(i));
                }
                currentIndex = 0;
            }
        }else{
            if(index > 0){
                previousIndex = currentIndex;
                if(index > previousIndex){
                    View newDot = new View(getContext());
                    applyFilledDot(newDot);

                    LayoutParams params = new LayoutParams(dotSize, dotSize);
                    params.setMargins(dotSpacing,0, dotSpacing, 0);
                    newDot.setLayoutParams(params);

                    // The new dot is inserted at index - 1, so for index 3 it becomes the third
                    // child.
                    addView(newDot, index - 1);
                }else{
                    removeViewAt(index);
                }
                currentIndex = index;
            }else {
                // Zero or a negative index empties the row entirely.
                removeAllViews();
                currentIndex = 0;
            }
        }
    }

    public final void applyEmptyDot(View dot){
        dot.setBackgroundResource(emptyDotResId);
    }

    public final void applyFilledDot(View dot){
        dot.setBackgroundResource(filledDotResId);
    }

    public int getIndicatorType(){
        return indicatorType;
    }

    public void setIndicatorType(int type){
        indicatorType = type;
        // The dots are rebuilt from scratch, then filled again up to the current position.
        int index = currentIndex;
        removeAllViews();
        initDots(getContext());
        // Reset to 0 so that each replayed step counts as growth and fills or adds exactly one
        // dot.
        currentIndex = 0;
        for (int i = 1; i <= index; i++) setCurrentIndex(i);
    }


    public int getPinLength(){
        return pinLength;
    }


    public void setPinLength(int length){
        pinLength = length;
        removeAllViews();
        initDots(getContext());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(indicatorType != 0){
            ViewGroup.LayoutParams params = getLayoutParams();
            // Dynamic types may have no children, so the height is set to dotSize to keep the row
            // from collapsing.
            params.height = dotSize;
            requestLayout();
        }
    }
}
