/*
 * Walks the Scholarship form's five step layouts with the next button. Exactly one step must be
 * shown at a time, and the button must read Submit only on the last step. Back from step five
 * returns to step four, after which Next and then Submit reach MainActivity.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralsaria.helb.newfiles.MainActivity;
import com.ralsaria.helb.newfiles.Scholarship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScholarshipTest extends AppTestSupport {

    @Test
    public void nextWalksFiveStepsBackReturnsAndSubmitOpensDashboard() throws Exception {
        Scholarship screen = Robolectric.buildActivity(Scholarship.class).setup().get();
        View[] steps = {screen.binding.stepOneLayout, screen.binding.stepTwoLayout, screen.binding.stepThreeLayout,
                screen.binding.stepFourLayout, screen.binding.stepFiveLayout};
        for (int step = 0; step < 5; step++) {
            for (int i = 0; i < 5; i++) {
                // For step s, only layout s may be shown; the step number in the message pins down
                // which pass failed.
                assertEquals("step " + step, i == step, steps[i].isShown());
            }
            assertEquals(step == 4 ? "Submit" : "Next", screen.binding.nextButton.getText().toString());
            if (step < 4) {
                screen.binding.nextButton.performClick();
            }
        }
        // Back moves one step back rather than leaving the screen.
        screen.onBackPressed();
        assertTrue(steps[3].isShown());
        assertEquals("Next", screen.binding.nextButton.getText().toString());
        // The first click returns to the fifth step, and the second is Submit.
        screen.binding.nextButton.performClick();
        screen.binding.nextButton.performClick();
        assertTrue(opened(MainActivity.class));
    }
}
