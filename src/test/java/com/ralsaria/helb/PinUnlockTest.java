/*
 * Tests pinunlock, the PIN screen shown to a signed-in user whose PIN is stored as "custompin"
 * (2580 here). unlock() seeds that state and builds the activity, and enter() presses pad keys one
 * digit at a time, so a four-digit entry is checked on its last key. The tests cover the greeting
 * and where a correct PIN leads, the minimum-version refusal, lock-out after three wrong PINs that
 * survives a new instance, indicator dots that survive a type change mid-entry, and an error reply
 * to the version check that wipes the stored data.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralsaria.helb.newfiles.MainActivity;
import com.ralsaria.helb.newfiles.Profile;
import com.ralsaria.helb.newfiles.nwsignin;
import com.ralsaria.helb.newfiles.pinunlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PinUnlockTest extends AppTestSupport {

    private View unlockScreen() {
        return unlock().getWindow().getDecorView();
    }

    /**
     * Preferences are written before the activity is built, so the screen sees them from its first
     * lifecycle step.
     */
    private pinunlock unlock() {
        signedIn("0712345678");
        prefs().edit().putString("custompin", "2580").commit();
        return Robolectric.buildActivity(pinunlock.class).setup().get();
    }

    /** Taps the PIN pad's digit keys. */
    private static void enter(View root, String pin) {
        for (char digit : pin.toCharArray()) {
            // Keys are looked up by their label only inside pin_lock_view, so a matching digit
            // elsewhere on screen is not clicked.
            click(root.findViewById(R.id.pin_lock_view), String.valueOf(digit));
        }
    }

    private static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void greetsAndTheRightPinOpensProfile() throws Exception {
        View root = unlockScreen();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Rebuilds the expected greeting from the same hour limits: before 12 is morning, before
        // 16 afternoon, before 21 evening, and otherwise night. At 17:00, for example, it expects
        // "Good evening".
        String time = hour < 12 ? "morning" : hour < 16 ? "afternoon" : hour < 21 ? "evening" : "night";
        assertEquals("Good " + time + ", Jane", shown(root, R.id.greeting));
        enter(root, "2580");
        assertTrue(opened(Profile.class));
    }

    @Test
    public void storedInstitutionOpensMainAndAnOldVersionIsRefused() throws Exception {
        // With an institution name stored, the correct PIN leads to MainActivity instead of
        // Profile.
        prefs().edit().putString("INSTITUTIONNAME", "University of Nairobi").commit();
        enter(unlockScreen(), "2580");
        assertTrue(opened(MainActivity.class));

        // Raising the required minimum to 174, above the app's 173, makes the next unlock fail the
        // version check.
        api.setSetting("minappversion", "174");
        enter(unlockScreen(), "2580");
        idleUntil(() -> dialogText().contains("no longer supported"));
        assertEquals("App version 173 is no longer supported. Please update the app to version 174 or newer.\nRetry", dialogText());
    }

    @Test
    public void thirdWrongPinLocksEvenAfterARestartAndResetClearsTheData() throws Exception {
        View root = unlockScreen();
        enter(root, "1111");
        // Each wrong PIN lowers the count shown in the name field, starting from 3.
        assertEquals("Attempts left: 2", shown(root, R.id.profile_name));
        enter(root, "1111");
        assertEquals("Attempts left: 1", shown(root, R.id.profile_name));
        enter(root, "1111");
        assertEquals("ACCOUNT LOCKED", shown(root, R.id.profile_name));
        assertEquals(View.GONE, root.findViewById(R.id.pin_lock_view).getVisibility());
        // A fresh activity still shows the lock, so the lock state must be persisted rather than
        // held in the instance.
        root = unlockScreen();
        assertEquals("ACCOUNT LOCKED", shown(root, R.id.profile_name));
        assertEquals(View.GONE, root.findViewById(R.id.pin_lock_view).getVisibility());
        click(root, "RESET");
        // RESET must empty every preference and return to sign-in.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(opened(nwsignin.class));
    }

    @Test
    public void dotsKeepUpWhenTheIndicatorTypeChangesMidPin() throws Exception {
        View root = unlockScreen();
        IndicatorDots dots = root.findViewById(R.id.indicator_dots);
        // The type changes between the second and third digit, and the dots view must still hold
        // three dots after the third.
        dots.setIndicatorType(0);
        enter(root, "25");
        dots.setIndicatorType(2);
        enter(root, "8");
        assertEquals(3, dots.getChildCount());
        enter(root, "0");
        assertTrue(opened(Profile.class));
    }

    @Test
    public void versionCheckErrorClearsTheDataAndOpensSignIn() throws Exception {
        pinunlock screen = unlock();
        // Calls the version-response handler directly with an error JSON, bypassing the network.
        screen.handleVersionResponse("{\"result\":\"error\",\"message\":\"This device is not linked to your account.\"}");
        assertEquals("This device is not linked to your account.", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(opened(nwsignin.class));
    }
}
