/*
 * Tests nwsignin, the phone-number sign-in screen, and provides helpers that other tests use to
 * reach later screens. signIn() grants phone-state permission, types a number and taps sign in;
 * otpStarted() then waits for the started intent and checks that it targets Otp. The tests cover a
 * registered number getting an SMS code with its profile saved to preferences; unknown, suspended
 * and empty numbers; an unreachable api; and a network-available callback after returning to the
 * screen, which must not repeat the sign-in.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.ralsaria.helb.newfiles.Otp;
import com.ralsaria.helb.newfiles.Register;
import com.ralsaria.helb.newfiles.nwsignin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    /** Types a number on nwsignin (phone permission granted) and taps SIGN IN. */
    public static nwsignin signIn(String phone) {
        // The permission is granted before the screen is built, so the screen sees it as already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        nwsignin screen = Robolectric.buildActivity(nwsignin.class).setup().get();
        screen.phoneInput.setText(phone);
        screen.signInButton.performClick();
        return screen;
    }

    /** Signs a seeded student in and returns the Otp screen's intent. */
    public static Intent otpStarted(String phone) throws InterruptedException {
        signIn(phone);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; the test idles until
        // sign-in, which answers asynchronously, has started a screen.
        idleUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(Otp.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void registeredNumberGetsACodeAndOpensOtp() throws Exception {
        signIn("0712345678");
        assertTrue(opened(Otp.class));
        assertNotNull(api.otp("0712345678"));
        // The api log must record the exact SMS body sent to the number.
        assertTrue(api.log().contains("SMS to 0712345678 >> " + api.sms("0712345678")));
        assertEquals("30123456", prefs().getString("idno", null));
        assertEquals("Jane Wanjiru Mwangi", prefs().getString("name", null));
        assertEquals("0712345678", prefs().getString("phonenumber", null));
        assertTrue(prefs().getString("message", "").contains("0712345678"));
        // The device identifiers stored on the phone must match those the api saved for the
        // student.
        assertEquals(api.student("0712345678").get("android_id"), prefs().getString("androidid", null));
        assertEquals(api.student("0712345678").get("gsf"), prefs().getString("gsf", null));
    }

    @Test
    public void unknownRefusedAndEmptyNumbers() throws Exception {
        signIn("0799999999");
        idleUntil(() -> dialogText().contains("not registered"));
        assertEquals(null, nextStarted());
        clickInDialog("OK");
        assertTrue(opened(Register.class));

        signIn("0722000111");
        idleUntil(() -> dialogText().contains("suspended"));
        assertTrue(dialogText(), dialogText().contains("This account is suspended. Visit any HELB office"));
        assertEquals(null, nextStarted());

        // The log size is recorded so the empty-number attempt can be shown to send no request.
        int sent = api.log().size();
        nwsignin empty = signIn("");
        assertEquals("Phone number is required", String.valueOf(empty.phoneInputLayout.getError()));
        assertEquals(sent, api.log().size());
    }

    @Test
    public void unreachableApiShowsTheErrorDialog() throws Exception {
        // With the api stopped, the sign-in request cannot connect.
        api.stop();
        signIn("0712345678");
        idleUntil(() -> dialogText().contains("Network Error"));
        assertTrue(dialogText(), dialogText().contains("Network timeout. Please check your internet connection"));
        assertEquals(null, nextStarted());
    }

    @Test
    public void networksUpOnReturningToTheScreenSendNoNewSignIn() throws Exception {
        nwsignin screen = signIn("0722000111");
        idleUntil(() -> dialogText().contains("suspended"));
        int sent = api.log().size();
        // Registering the callback again on resume reports each network already up as available.
        screen.networkCallback.onAvailable(screen.connectivityManager.getActiveNetwork());
        // The wait gives any extra request time to arrive; the count must still equal the size
        // taken before the callback.
        idleUntil(() -> api.log().size() > sent);
        assertEquals(sent, api.log().size());
    }
}
