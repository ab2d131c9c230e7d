/*
 * The PIN setup screen is checked here. Mismatched entries show a toast and save nothing, while
 * matching entries store the PIN in preferences under "custompin" and open pinunlock.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralsaria.helb.newfiles.CustomPin;
import com.ralsaria.helb.newfiles.pinunlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomPinTest extends AppTestSupport {

    @Test
    public void samePinTwiceIsSavedAndOpensUnlock() throws Exception {
        CustomPin screen = Robolectric.buildActivity(CustomPin.class).setup().get();
        View root = screen.getWindow().getDecorView();
        screen.pinView.setText("2580");
        // The confirm field differs by one digit, which must be rejected.
        screen.confirmPinView.setText("2581");
        click(root, "CONFIRM");
        assertEquals("Pins do not match", ShadowToast.getTextOfLatestToast());
        // No PIN is saved and no screen opens after a mismatch.
        assertNull(prefs().getString("custompin", null));
        assertNull(nextStarted());

        // Only the confirm field changes, so the first entry of "2580" is reused.
        screen.confirmPinView.setText("2580");
        click(root, "CONFIRM");
        assertEquals("2580", prefs().getString("custompin", null));
        assertTrue(opened(pinunlock.class));
    }
}
