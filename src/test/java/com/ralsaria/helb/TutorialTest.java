/*
 * Walks the Tutorial screen. After 400 ms of delayed main-looper work has run, the first cards and
 * the swipe hint must be showing. Tapping ivNext and advancing a second lets the paging settle,
 * and then Get Started must open Products and finish the tutorial.
 */
package com.ralsaria.helb;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ralsaria.helb.newfiles.Products;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends AppTestSupport {

    @Test
    public void cardsWithSwipeHintThenGetStartedOpensProducts() throws Exception {
        Tutorial screen = Robolectric.buildActivity(Tutorial.class).setup().get();
        View root = screen.getWindow().getDecorView();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(texts(root).toString(), texts(root).containsAll(
                List.of("Application process", "Product submission", "Swipe to see the next card")));
        screen.findViewById(R.id.ivNext).performClick();
        // A full second of looper time so the card change completes before Get Started is looked
        // for.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(root, "Get Started");
        assertTrue(opened(Products.class));
        assertTrue(screen.isFinishing());
    }
}
