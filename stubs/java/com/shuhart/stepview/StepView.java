// Stand-in for com.shuhart.stepview:stepview (the library can't be had): only the members the app calls.
package com.shuhart.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A step indicator: a row of numbered circles joined by lines. Steps before the current one are done, the
 * current one is highlighted; {@code done(true)} marks every step done. The library takes its step count from
 * an attribute or a setter; the app sets neither, so this draws five steps.
 */
public class StepView extends View {

    private static final int STEP_COUNT = 5;
    private static final int DONE_COLOR = 0xFF4CAF50;
    private static final int SELECTED_COLOR = 0xFF3F51B5;
    private static final int NEXT_COLOR = 0xFFBDBDBD;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int currentStep;
    private boolean done;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void done(boolean done) {
        this.done = done;
        invalidate();
    }

    /** Moves the highlight to {@code step} (0-based); a step outside the row is ignored. */
    public void go(int step, boolean animate) {
        if (step >= 0 && step < STEP_COUNT) {
            currentStep = step;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float slot = width / STEP_COUNT;
        float radius = Math.min(slot / 2f, 14 * density) - density;
        if (radius <= 0) {
            return;
        }
        for (int i = 0; i < STEP_COUNT; i++) {
            float cx = left + slot * (i + 0.5f);
            if (i > 0) {
                linePaint.setColor(done || i <= currentStep ? DONE_COLOR : NEXT_COLOR);
                canvas.drawLine(cx - slot + radius, cy, cx - radius, cy, linePaint);
            }
            int color = done || i < currentStep ? DONE_COLOR : i == currentStep ? SELECTED_COLOR : NEXT_COLOR;
            circlePaint.setColor(color);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(i + 1), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f,
                    textPaint);
        }
    }
}
