/*
 * Tests the Profile screen, which fetches a signed-in student's details, shows them and saves the
 * name, email and payment number to preferences; CONFIRM and WRONG then lead on to other screens.
 * The other tests check that a failed fetch offers Retry and sends the request again once the
 * network returns, and that missing stored id or phone stops the screen before any POST.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralsaria.helb.newfiles.Education;
import com.ralsaria.helb.newfiles.Profile;
import com.ralsaria.helb.newfiles.SendMail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    @Test
    public void showsAndStoresTheStudentsDetails() throws Exception {
        signedIn("0712345678");
        View root = Robolectric.buildActivity(Profile.class).setup().get().findViewById(android.R.id.content);
        // The fetch is asynchronous, so the test idles until no text is blank and the payment
        // number has been stored.
        idleUntil(() -> !texts(root).contains("") && prefs().contains("paymentnumber"));
        // Initials come first, then label and value pairs in layout order, then the two buttons.
        assertEquals(List.of("JM", "Name", "Jane Wanjiru Mwangi", "ID number", "30123456", "Email", "jane.mwangi@example.com",
                "Phone", "0712345678", "Payment number", "0712345678", "WRONG", "CONFIRM"), texts(root));
        assertEquals("0712345678", prefs().getString("paymentnumber", null));
        assertEquals("Jane Wanjiru Mwangi", prefs().getString("fullname", null));
        assertEquals("jane.mwangi@example.com", prefs().getString("email", null));
        click(root, "CONFIRM");
        assertTrue(opened(Education.class));
        click(root, "WRONG");
        assertTrue(opened(SendMail.class));
    }

    @Test
    public void aFailedFetchOffersRetryAndRunsAgainWhenTheNetworkIsBack() throws Exception {
        signedIn("0712345678");
        serverFails();
        Robolectric.buildActivity(Profile.class).setup();
        idleUntil(() -> dialogText().contains("Could not load your"));
        assertTrue(dialogText(), dialogText().contains("Retry"));
        networkAvailable();
        // When the network is reported available again, the fetch must run a second time, so two
        // requests to this endpoint are counted.
        idleUntil(() -> requestsTo("androidpersonal2026") == 2);
        assertEquals(2, requestsTo("androidpersonal2026"));
    }

    @Test
    public void withoutStoredIdOrPhoneShowsErrorAndSendsNothing() throws Exception {
        Robolectric.buildActivity(Profile.class).setup();
        networkAvailable();
        assertTrue(dialogText().contains("User data is missing. Please sign in again."));
        // The HEAD request shows the screen reached its network step. The sleep then gives any
        // POST time to appear before the log is checked for one.
        idleUntil(() -> api.log().contains("HEAD /api/"));
        Thread.sleep(300);
        assertTrue(api.log().toString(), api.log().stream().noneMatch(line -> line.startsWith("POST")));
    }
}
