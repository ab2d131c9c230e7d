/*
 * Tests the Otp screen as reached through a real sign-in, using SignInTest.otpStarted to obtain
 * the intent that the sign-in screen launched. The tests cover four cases: a correct code opens
 * CustomPin and clears the api's code; a wrong code shows a dialog and leaves the link back to
 * sign-in; the SMS Retriever broadcast fills the code boxes; and destroying the activity
 * unregisters its receiver.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.ralsaria.helb.newfiles.CustomPin;
import com.ralsaria.helb.newfiles.Otp;
import com.ralsaria.helb.newfiles.nwsignin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OtpTest extends AppTestSupport {
    private static final String PHONE = "0712345678";

    /**
     * Builds Otp from the intent that sign-in produced, so the screen gets its launch extras and
     * the api has already issued a code for PHONE.
     */
    private Otp otpScreen() throws InterruptedException {
        return Robolectric.buildActivity(Otp.class, SignInTest.otpStarted(PHONE)).setup().get();
    }

    @Test
    public void codeFromTheSmsOpensCustomPin() throws Exception {
        Otp screen = otpScreen();
        View root = screen.getWindow().getDecorView();
        assertEquals("Enter the 4-digit code sent by SMS to 0712345678.", screen.otpText.getText().toString());
        screen.otpView.setText(api.otp(PHONE));
        click(root, "VALIDATE");
        assertTrue(opened(CustomPin.class));
        // The test expects the api to hold no code for the number after a successful validation,
        // so a code validates only once.
        assertNull(api.otp(PHONE));
    }

    @Test
    public void wrongCodeShowsTheMessageAndResendGoesBackToSignIn() throws Exception {
        Otp screen = otpScreen();
        View root = screen.getWindow().getDecorView();
        // Picks a code that is certain to differ from the issued one: 1111 if the real code is
        // 0000, otherwise 0000.
        screen.otpView.setText(api.otp(PHONE).equals("0000") ? "1111" : "0000");
        click(root, "VALIDATE");
        idleUntil(() -> dialogText().contains("wrong"));
        assertTrue(dialogText(), dialogText().startsWith("The code you entered is wrong. Check the SMS sent to 0712345678"));
        clickInDialog("Ok");
        // Dismissing the dialog leaves the user on Otp to try again.
        assertTrue(opened(Otp.class));
        click(root, "Did not get the code? Go back and sign in again");
        assertTrue(opened(nwsignin.class));
    }

    @Test
    public void smsRetrieverBroadcastFillsTheBoxes() throws Exception {
        Otp screen = otpScreen();
        // Sends the broadcast shape that SMS Retriever uses, with a success status and the exact
        // SMS text the api sent, so the screen must pull the code out of the message body.
        screen.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, api.sms(PHONE)));
        // The receiver fills the view asynchronously, so the test idles until the view is
        // non-empty.
        idleUntil(() -> screen.otpView.length() > 0);
        assertEquals(api.otp(PHONE), screen.otpView.getText().toString());
    }

    @Test
    public void leavingTheScreenReleasesTheSmsReceiver() throws Exception {
        ActivityController<Otp> controller = Robolectric.buildActivity(Otp.class, SignInTest.otpStarted(PHONE)).setup();
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The screen's own smsReceiver field identifies the instance to look for among the
        // receivers registered for the SMS action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms).contains(controller.get().smsReceiver));
        controller.destroy();
        // After destroy the same instance must no longer be registered, so a later SMS cannot
        // reach the destroyed activity.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sms).contains(controller.get().smsReceiver));
    }
}
