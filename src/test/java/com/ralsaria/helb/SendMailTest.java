/*
 * Tests SendMail against the test api. A message is sent only once a subject is picked in the
 * spinner; the api records the student's id, the content and the subject, and returns a reference
 * that the dialog shows. The second test makes the server fail and expects a toast with the
 * loading indicator hidden.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ralsaria.helb.newfiles.SendMail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendMailTest extends AppTestSupport {

    @Test
    public void sendsTheMessageOnceASubjectIsPicked() throws Exception {
        signedIn("0712345678");
        SendMail screen = Robolectric.buildActivity(SendMail.class).setup().get();
        View root = screen.getWindow().getDecorView();
        ((EditText) screen.findViewById(R.id.message)).setText("My allocation is missing.");
        // This first SEND has no subject picked; the later check that exactly one message arrived
        // proves it sent nothing.
        click(root, "SEND");
        pick(screen.findViewById(R.id.spinner), "Loan Allocation");
        click(root, "SEND");
        idleUntil(() -> dialogText().contains("FEEDBACK"));
        assertEquals(1, api.messages().size());
        Map<String, String> message = api.messages().get(0);
        assertEquals("30123456", message.get("idno"));
        assertEquals("My allocation is missing.", message.get("content"));
        assertEquals("Loan Allocation", message.get("subject"));
        // The confirmation dialog must contain the reference the api assigned to the stored
        // message.
        assertTrue(dialogText(), dialogText().contains(message.get("reference")));
    }

    @Test
    public void aFailedSendStopsTheIndicatorAndSaysSo() throws Exception {
        signedIn("0712345678");
        serverFails();
        SendMail screen = Robolectric.buildActivity(SendMail.class).setup().get();
        ((EditText) screen.findViewById(R.id.message)).setText("My allocation is missing.");
        pick(screen.findViewById(R.id.spinner), "Loan repayment");
        click(screen.getWindow().getDecorView(), "SEND");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your message could not be sent. Please try again.", ShadowToast.getTextOfLatestToast());
        // isShown is false if the indicator or any of its parents is hidden, so any way of hiding
        // it passes.
        assertFalse(screen.loadingIndicator.isShown());
    }
}
