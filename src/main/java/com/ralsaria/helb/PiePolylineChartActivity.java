/*
 * Shows a pie chart of random values with percentage labels placed outside the slices on lines.
 * onCreate sets up the seek bars and the chart's look and touch behaviour, then fills it through
 * populateChart(4, 100) and animates it. Moving either seek bar calls populateChart again with the
 * X bar as slice count and the Y bar as value range. The options menu toggles drawing flags,
 * replays animations or saves an image, and tapped slices and cleared selections are only logged.
 */
package com.ralsaria.helb;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

import app.ui.ChartBaseActivity;

public class PiePolylineChartActivity extends ChartBaseActivity
        implements SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener {

    public PieChart chart;
    public SeekBar seekBarX, seekBarY;
    public TextView tvX, tvY;



    public Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_piechart);

        tvX = (TextView) findViewById(R.id.tvXMax);
        tvY = (TextView) findViewById(R.id.tvYMax);

        seekBarX = (SeekBar) findViewById(R.id.seekBar1);
        seekBarY = (SeekBar) findViewById(R.id.seekBar2);

        // Set before the listeners are attached, so it does not trigger a rebuild; the two value
        // labels stay unset until a bar first moves.
        seekBarY.setProgress(10);

        // add listeners
        seekBarX.setOnSeekBarChangeListener(this);
        seekBarY.setOnSeekBarChangeListener(this);

        chart = (PieChart) findViewById(R.id.chart1);
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);

        // Must be loaded before populateChart runs at the end of setup, which applies it to the
        // value text.
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        chart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf"));
        chart.setCenterText(createCenterText());

        // Replaces the offsets set earlier, leaving 20 on each side and none at top or bottom.
        chart.setExtraOffsets(20, 0, 20, 0);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        // Hole and ring radii are percentages of the pie radius, so the translucent ring shows as
        // a band from 58 % to 61 %, white at alpha 110 of 255.
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);

        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        chart.setOnChartValueSelectedListener(this);

        // Starts with four slices and range 100, so each raw value lies between 20 and 120 before
        // the percent conversion.
        populateChart(4, 100);

        chart.animateY(1400, Easing.getEasingFunctionFromOption(Easing.EasingOption.EaseInQuad));

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        // The legend settings above take effect only if the legend is enabled again.
        l.setEnabled(false);

    }

    /**
     * Rebuilds the chart from scratch with count random slices; each value is random in [0, range)
     * plus range / 5, so range 10 gives values from 2 up to 12 and range 0 gives all zeros. Labels
     * repeat through entryLabels by index modulo its length.
     */
    public final void populateChart(int count, float range) {

        float mult = range;

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        for (int i = 0; i < count; i++) {
            entries.add(new PieEntry(
                    (float) (Math.random() * mult) + mult / 5,
                    entryLabels[i % entryLabels.length]));
        }

        PieDataSet dataSet = new PieDataSet(entries, "Election Results");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Palettes are appended in this order and the data set assigns them to slices by index, so
        // the first slices take the VORDIPLOM colours.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());


        dataSet.setColors(colors);

        // Values sit outside their slices on a bent line whose first part starts at 80 % of the
        // slice radius; the two length settings size its inner and outer segments.
        dataSet.setValueLinePart1OffsetPercentage(80f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(typeface);

        chart.setData(data);
        // undo all highlights
        chart.highlightValues(null);
        chart.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the options menu
        getMenuInflater().inflate(R.menu.pie, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.actionToggleValues: {
                // Each data set's value drawing is flipped from its own current state.
                for (IDataSet set : chart.getData().getDataSets())
                    set.setDrawValues(!set.isDrawValuesEnabled());

                chart.invalidate();
                break;
            }
            case R.id.actionToggleHole: {
                if (chart.isDrawHoleEnabled())
                    chart.setDrawHoleEnabled(false);
                else
                    chart.setDrawHoleEnabled(true);

                chart.invalidate();
                break;
            }
            case R.id.actionDrawCenter: {
                if (chart.isDrawCenterTextEnabled())
                    chart.setDrawCenterText(false);
                else
                    chart.setDrawCenterText(true);

                chart.invalidate();
                break;
            }
            case R.id.animateX: {
                chart.animateX(1400);
                break;
            }
            case R.id.animateY: {
                chart.animateY(1400);
                break;
            }
            case R.id.animateXY: {

                chart.animateXY(1400, 1400);
                break;
            }
            case R.id.actionToggleXVals: {

                chart.setDrawEntryLabels(!chart.isDrawEntryLabelsEnabled());

                chart.invalidate();
                break;
            }
            case R.id.actionTogglePercent:
                chart.setUsePercentValues(!chart.isUsePercentValuesEnabled());
                chart.invalidate();
                break;
            case R.id.actionSave: {
                // The time stamp gives each save a distinct file name; the empty second argument
                // is the sub-folder path.
                chart.saveToPath("title" + System.currentTimeMillis(), "");
                break;
            }
        }

        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvX.setText("" + (seekBarX.getProgress()));
        tvY.setText("" + (seekBarY.getProgress()));

        populateChart(seekBarX.getProgress(), seekBarY.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

        // A null entry is ignored so only real selections are logged.
        if (e == null)
            return;

        Log.i("VAL SELECTED",
                "Value: " + e.getY() + ", xIndex: " + e.getX()
                        + ", DataSet index: " + h.getDataSetIndex());
    }

    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }

    /**
     * The 53-character text splits at index 25 after the title: the title gets 1.5× size, the
     * range 25–38 (newline through "may ") is grey at 0.65× size, and 28 to the end is italic and
     * blue. All offsets are derived from the length, so changing the text moves every range.
     */
    public final SpannableString createCenterText() {
        SpannableString s = new SpannableString("HELB APP USAGE STATISTICS\nNB:data may not be accurate");
        s.setSpan(new RelativeSizeSpan(1.5f), 0, 25, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 25, s.length() - 25, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 25, s.length() - 15, 0);
        s.setSpan(new RelativeSizeSpan(0.65f), 25, s.length() - 15, 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - 25, s.length(), 0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()), s.length() - 25, s.length(), 0);
        return s;
    }
}
