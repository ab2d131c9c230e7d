/*
 * Exercises PiePolylineChartActivity in one test. The seek bars set the slice count and value
 * range, a tap on the drawn ring logs the selected value, and each options menu item must visibly
 * change the chart. flips() reads a boolean chart or data set property before and after selecting
 * an item and fails if the item left it unchanged; animation items, which have no such flag, are
 * checked through the invalidated state instead.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PiePolylineChartActivityTest extends AppTestSupport {

    @Test
    public void seekBarsSetTheSlicesAndTheMenuActsOnTheChart() {
        PiePolylineChartActivity screen = Robolectric.buildActivity(PiePolylineChartActivity.class).setup().get();
        PieChart chart = screen.chart;
        assertEquals("HELB APP USAGE STATISTICS\nNB:data may not be accurate", chart.getCenterText().toString());
        // Progress 8 gives eight slices. The label list below cycles through six names, so entries
        // seven and eight repeat Loan and Upkeep.
        screen.seekBarX.setProgress(8);
        screen.seekBarY.setProgress(150);
        assertEquals("8 150", screen.tvX.getText() + " " + screen.tvY.getText());
        PieDataSet set = chart.getData().getDataSet();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            labels.add(set.getEntryForIndex(i).getLabel());
            float value = set.getEntryForIndex(i).getY();
            // The test checks a range, not exact values: with Y at 150, every slice must be at
            // least 30 and below 180.
            assertTrue(value + "", value >= 30 && value < 180);
        }
        assertEquals(Arrays.asList("Loan", "Upkeep", "Tuition", "Scholarship", "Interest", "Penalty", "Loan", "Upkeep"), labels);

        // the stand-in takes a slice's place from its last draw: draw it as the screen would, then tap just below
        // 3 o'clock on the ring, where the first slice starts
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // x is a quarter of the shorter side right of centre, and y is 2 pixels below the
        // horizontal. On a 400x300 chart that point is (275, 152), inside the ring just where the
        // first slice begins.
        float x = chart.getWidth() / 2f + Math.min(chart.getWidth(), chart.getHeight()) / 4f, y = chart.getHeight() / 2f + 2;
        // A down and an up at the same point, 10 ms apart, form a tap that the chart treats as a
        // value selection.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, ShadowLog.getLogsForTag("VAL SELECTED").size());
        // The logged message must begin with the first entry's value, which proves the tap landed
        // on slice 0.
        assertTrue(ShadowLog.getLogsForTag("VAL SELECTED").get(0).msg.startsWith("Value: " + set.getEntryForIndex(0).getY() + ","));

        // RoboMenu lets the real options menu be created without an action bar, with items looked
        // up by title.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        flips(screen, menu, "Toggle Y-Values", set::isDrawValuesEnabled);
        flips(screen, menu, "Toggle Hole", chart::isDrawHoleEnabled);
        flips(screen, menu, "Draw Center Text", chart::isDrawCenterTextEnabled);
        flips(screen, menu, "Toggle X-Values", chart::isDrawEntryLabelsEnabled);
        flips(screen, menu, "Toggle Percent", chart::isUsePercentValuesEnabled);
        for (String animation : new String[] {"Animate X", "Animate Y", "Animate XY"}) {
            // Clearing the flag first means the assertion sees only the redraw caused by this
            // animation item.
            shadowOf(chart).clearWasInvalidated();
            screen.onOptionsItemSelected(menu.findMenuItem(animation));
            assertTrue(animation, shadowOf(chart).wasInvalidated());
        }
        screen.onOptionsItemSelected(menu.findMenuItem("Save to Gallery"));
        // Saving must leave exactly one PNG in external storage whose name is "title" followed by
        // digits.
        String[] saved = Environment.getExternalStorageDirectory().list((dir, name) -> name.matches("title\\d+\\.png"));
        assertEquals(1, saved.length);
    }

    /**
     * The title is passed as the assertion message so that a failure names the menu item that did
     * not toggle.
     */
    static void flips(PiePolylineChartActivity screen, RoboMenu menu, String title, BooleanSupplier state) {
        boolean before = state.getAsBoolean();
        screen.onOptionsItemSelected(menu.findMenuItem(title));
        assertNotEquals(title, before, state.getAsBoolean());
    }
}
