/*
 * Checks the One screen, which lists the open products of the type stored under the "type"
 * preference and starts AdapterHandling for a tapped row. Each test writes preferences before
 * building the activity so that the screen sees them from creation. The last test finishes the
 * screen before a failing request returns and expects the late failure to open no dialog.
 */
package com.ralsaria.helb;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneTest extends AppTestSupport {

    @Test
    public void listsOpenProductsOfTheTypeAndOpensTheTappedOne() throws Exception {
        signedIn("0712345678");
        prefs().edit().putString("type", "loan").commit();
        View root = Robolectric.buildActivity(One.class).setup().get().getWindow().getDecorView();
        // Waiting for a row further down makes sure the list has been filled before texts() reads
        // it.
        idleUntil(() -> withText(root, "TVET Subsequent Loan") != null);
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.containsAll(List.of("Subsequent Undergraduate Loan", "2025/2026  ·  40000")));
        // The test expects only open products of the stored type, so this entry must not be
        // listed.
        assertFalse(shown.contains("Postgraduate Loan"));
        ((View) withText(root, "Subsequent Undergraduate Loan").getParent()).performClick();
        Intent next = nextStarted();
        assertEquals(AdapterHandling.class.getName(), next.getComponent().getClassName());
        // The started intent must carry the tapped product's code and id, with the partnership
        // flag set to no.
        assertEquals("SUL", next.getStringExtra("productcode"));
        assertEquals("101", next.getStringExtra("productid"));
        assertEquals("no", next.getStringExtra("partnership"));
    }

    @Test
    public void noOpenProductShowsTypeUnavailable() throws Exception {
        // Preferences are written directly with type scholarship, for which the test expects no
        // open product to be listed.
        prefs().edit().putString("phonenumber", "0799000000").putString("idno", "1").putString("type", "scholarship").commit();
        View root = Robolectric.buildActivity(One.class).setup().get().getWindow().getDecorView();
        idleUntil(() -> withText(root, "scholarship unavailable") != null);
        assertTrue(texts(root).toString(), withText(root, "scholarship unavailable") != null);
    }

    @Test
    public void leavingBeforeTheRequestFailsShowsNoDialog() throws Exception {
        serverFails();
        // Only create() is called: the request is sent during creation, and the screen is finished
        // before it ever resumes.
        One screen = Robolectric.buildActivity(One.class).create().get();
        screen.finish();
        // Once the api has logged the request, the sleep lets the failure reach the app and the
        // looper idle runs any posted callback, so assertNull checks after the handler has had its
        // chance.
        idleUntil(() -> !api.log().isEmpty());
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertNull(dialog());
    }
}
