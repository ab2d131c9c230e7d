// Stand-in for com.github.PhilJay:MPAndroidChart v3.1.0 (the library can't be had): only the members the app
// calls, the ones the stand-in PieChart reads to draw, and the library's getCenterText, which the tests read.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A pie chart drawn from its {@link PieData}: one slice per entry, its angle in proportion to the value, in the
 * data set's colours; a hole with centre text, entry labels, values (on the slice or outside it on a line), a
 * legend and a description, each while enabled. A tap on a slice highlights it and tells the listener; a drag
 * turns the pie while rotation is enabled. Animations are not played: the chart is drawn whole at once.
 */
public class PieChart extends View {

    private final float density;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;

    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private CharSequence centerText = "";
    private Typeface centerTextTypeface;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle = 270f;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private int animationDurationX, animationDurationY;
    private Easing.EasingFunction animationEasing;
    private int highlightedIndex = -1;

    // Geometry of the last draw, for taps.
    private float centerX, centerY, radius, holeRadius, selectionShift;
    private float touchStartAngle, downX, downY;
    private boolean rotating;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /** Extra room around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        // The coefficient is only stored and never read, so a released drag stops the pie at once.
        // The library instead keeps the pie turning after the finger lifts and slows it by this
        // factor.
        dragDecelerationFrictionCoef = coef;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextTypeface = typeface;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public boolean isDrawCenterTextEnabled() {
        return drawCenterText;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Radius of the see-through ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public boolean isDrawEntryLabelsEnabled() {
        return drawEntryLabels;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** Highlights the slice at the first highlight's x (its index); null or empty clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        highlightedIndex = highs == null || highs.length == 0 ? -1 : (int) highs[0].getX();
        invalidate();
    }

    public void animateX(int durationMillis) {
        animationDurationX = durationMillis;
        invalidate();
    }

    public void animateY(int durationMillis) {
        animationDurationY = durationMillis;
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        // The easing is kept but never read, whereas the library applies it to the Y animation it
        // plays.
        animationEasing = easing;
        animateY(durationMillis);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animationDurationX = durationMillisX;
        animateY(durationMillisY);
    }

    /**
     * Writes the chart as {@code title}.png into the folder {@code pathOnSD} of the external storage.
     *
     * @return whether the file was written
     */
    public boolean saveToPath(String title, String pathOnSD) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        draw(canvas);
        File dir = new File(Environment.getExternalStorageDirectory(), pathOnSD);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, title + ".png"))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF content = new RectF(getPaddingLeft() + extraLeft * density, getPaddingTop() + extraTop * density,
                getWidth() - getPaddingRight() - extraRight * density,
                getHeight() - getPaddingBottom() - extraBottom * density);
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null || set.getEntryCount() == 0) {
            radius = 0;
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(12 * density);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        if (legend.isEnabled()) {
            drawLegend(canvas, set, content);
        }
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += set.getEntryForIndex(i).getY();
        }
        boolean valuesOutside = set.isDrawValuesEnabled()
                && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        selectionShift = set.getSelectionShift() * density;
        radius = Math.min(content.width(), content.height()) / 2f - selectionShift;
        if (valuesOutside) {
            radius *= 0.7f; // room for the value lines and texts
        }
        if (radius <= 0) {
            return;
        }
        centerX = content.centerX();
        centerY = content.centerY();
        holeRadius = drawHole ? radius * holeRadiusPercent / 100f : 0f;

        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = sweepOf(set, i, total);
            float r = i == highlightedIndex ? radius + selectionShift : radius;
            oval.set(centerX - r, centerY - r, centerX + r, centerY + r);
            float space = Math.min(sweep / 2f, (float) Math.toDegrees(set.getSliceSpace() * density / r));
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + space / 2f, sweep - space, true, paint);
            angle += sweep;
        }

        if (drawHole) {
            float transparentRadius = radius * transparentCircleRadiusPercent / 100f;
            if (transparentRadius > holeRadius) {
                paint.setColor(transparentCircleColor);
                paint.setAlpha(transparentCircleAlpha);
                canvas.drawCircle(centerX, centerY, transparentRadius, paint);
            }
            paint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, holeRadius, paint);
        }

        drawTexts(canvas, set, total, valuesOutside);

        if (drawCenterText && centerText.length() > 0) {
            int width = (int) Math.max(1f, (drawHole ? holeRadius : radius) * 1.6f);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(12 * density);
            textPaint.setTypeface(centerTextTypeface);
            textPaint.setTextAlign(Paint.Align.LEFT);
            StaticLayout layout = new StaticLayout(centerText, textPaint, width, Layout.Alignment.ALIGN_CENTER,
                    1f, 0f, false);
            canvas.save();
            canvas.translate(centerX - width / 2f, centerY - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }

        if (description.isEnabled()) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(8 * density);
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - 5 * density,
                    getHeight() - getPaddingBottom() - 5 * density, textPaint);
        }
    }

    private float sweepOf(PieDataSet set, int index, float total) {
        return total == 0f ? 0f : set.getEntryForIndex(index).getY() / total * 360f;
    }

    /** Entry labels on their slices; values on their slices, or outside at the end of a two-part line. */
    private void drawTexts(Canvas canvas, PieDataSet set, float total, boolean valuesOutside) {
        float valueSize = set.getValueTextSize() * density;
        float labelSize = 13 * density;
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = sweepOf(set, i, total);
            double mid = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            float inner = drawHole ? (radius + holeRadius) / 2f : radius * 0.7f;
            float x = centerX + cos * inner;
            float y = centerY + sin * inner;
            boolean valueInside = set.isDrawValuesEnabled() && !valuesOutside;
            boolean label = drawEntryLabels && entry.getLabel() != null;
            String value = set.getValueFormatter().getFormattedValue(
                    usePercentValues && total != 0f ? entry.getY() / total * 100f : entry.getY());

            textPaint.setTextAlign(Paint.Align.CENTER);
            if (label) {
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(labelSize);
                textPaint.setTypeface(Typeface.DEFAULT);
                canvas.drawText(entry.getLabel(), x, valueInside ? y : y + labelSize / 3f, textPaint);
            }
            textPaint.setColor(set.getValueTextColor());
            textPaint.setTextSize(valueSize);
            textPaint.setTypeface(set.getValueTypeface());
            if (valueInside) {
                canvas.drawText(value, x, label ? y + valueSize * 1.1f : y + valueSize / 3f, textPaint);
            } else if (valuesOutside) {
                float r1 = radius * set.getValueLinePart1OffsetPercentage() / 100f;
                float r2 = radius + radius * set.getValueLinePart1Length();
                float x2 = centerX + cos * r2;
                float y2 = centerY + sin * r2;
                float part2 = radius * set.getValueLinePart2Length() * (cos >= 0 ? 1 : -1);
                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(density);
                canvas.drawLine(centerX + cos * r1, centerY + sin * r1, x2, y2, paint);
                canvas.drawLine(x2, y2, x2 + part2, y2, paint);
                textPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(value, x2 + part2 + (cos >= 0 ? 2 : -2) * density, y2 + valueSize / 3f, textPaint);
            }
        }
    }

    /** Draws the legend (a colour square and label per entry) and, unless drawn inside, takes its room. */
    private void drawLegend(Canvas canvas, PieDataSet set, RectF content) {
        float textSize = 11 * density;
        float form = 8 * density;
        float gap = 6 * density;
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.LEFT);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float width = 0f;
        float height = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String text = String.valueOf(set.getEntryForIndex(i).getLabel());
            float itemWidth = form + gap / 2f + textPaint.measureText(text);
            width = vertical ? Math.max(width, itemWidth) : width + itemWidth + (i > 0 ? gap : 0f);
            height = vertical ? height + textSize + (i > 0 ? gap / 2f : 0f) : textSize;
        }
        float left;
        switch (legend.getHorizontalAlignment()) {
            case LEFT:
                left = getPaddingLeft() + gap;
                break;
            case RIGHT:
                left = getWidth() - getPaddingRight() - gap - width;
                break;
            default:
                left = (getWidth() - width) / 2f;
        }
        float top;
        switch (legend.getVerticalAlignment()) {
            case TOP:
                top = getPaddingTop() + gap;
                break;
            case BOTTOM:
                top = getHeight() - getPaddingBottom() - gap - height;
                break;
            default:
                top = (getHeight() - height) / 2f;
        }
        if (!legend.isDrawInsideEnabled()) {
            if (vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
                content.left = Math.max(content.left, left + width + gap);
            } else if (vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
                content.right = Math.min(content.right, left - gap);
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                content.top = Math.max(content.top, top + height + gap);
            } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                content.bottom = Math.min(content.bottom, top - gap);
            }
        }
        float x = left;
        float y = top;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String text = String.valueOf(set.getEntryForIndex(i).getLabel());
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y + (textSize - form) / 2f, x + form, y + (textSize + form) / 2f, paint);
            textPaint.setColor(Color.BLACK);
            canvas.drawText(text, x + form + gap / 2f, y + textSize * 0.8f, textPaint);
            if (vertical) {
                y += textSize + gap / 2f;
            } else {
                x += form + gap / 2f + textPaint.measureText(text) + gap;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || radius <= 0 || (!rotationEnabled && !highlightPerTap)) {
            return super.onTouchEvent(event);
        }
        float angle = angleAt(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartAngle = angle - rotationAngle;
                downX = event.getX();
                downY = event.getY();
                rotating = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotationEnabled && (rotating
                        || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)) {
                    rotating = true;
                    rotationAngle = angle - touchStartAngle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!rotating && highlightPerTap) {
                    selectAt(event.getX(), event.getY());
                }
                rotating = false;
                performClick();
                return true;
            default:
                return true;
        }
    }

    private float angleAt(float x, float y) {
        float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
        return angle < 0 ? angle + 360f : angle;
    }

    /** Highlights the slice under (x, y) and tells the listener; a tap on the highlighted slice or off the ring
     * clears the highlight. */
    private void selectAt(float x, float y) {
        PieDataSet set = data.getDataSet();
        float distance = (float) Math.hypot(x - centerX, y - centerY);
        int index = -1;
        if (set != null && distance >= holeRadius && distance <= radius + selectionShift) {
            float total = 0f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                total += set.getEntryForIndex(i).getY();
            }
            float relative = ((angleAt(x, y) - rotationAngle) % 360f + 360f) % 360f;
            float start = 0f;
            for (int i = 0; i < set.getEntryCount() && index < 0; i++) {
                float sweep = sweepOf(set, i, total);
                if (relative >= start && relative < start + sweep) {
                    index = i;
                }
                start += sweep;
            }
            if (index >= 0 && index != highlightedIndex && distance > radius) {
                index = -1; // only the highlighted slice reaches beyond the radius
            }
        }
        if (index < 0 || index == highlightedIndex) {
            highlightedIndex = -1;
            invalidate();
            if (listener != null) {
                listener.onNothingSelected();
            }
            return;
        }
        highlightedIndex = index;
        invalidate();
        if (listener != null) {
            PieEntry entry = set.getEntryForIndex(index);
            listener.onValueSelected(entry, new Highlight(index, entry.getY(), 0));
        }
    }
}
