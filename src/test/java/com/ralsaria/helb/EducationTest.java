/*
 * These tests cover the screen that loads the signed-in student's institution details. It shows
 * the details in a fixed order, stores each one in preferences, and sends CONFIRM to the dashboard
 * and WRONG to SendMail. A failed fetch offers a retry and requests again once the network comes
 * back. With no signed-in student it shows an error that a returning network does not clear.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralsaria.helb.newfiles.Education;
import com.ralsaria.helb.newfiles.MainActivity;
import com.ralsaria.helb.newfiles.SendMail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EducationTest extends AppTestSupport {

    @Test
    public void showsAndStoresTheStudentsInstitution() throws Exception {
        signedIn("0712345678");
        View root = Robolectric.buildActivity(Education.class).setup().get().findViewById(android.R.id.content);
        // "reg_no" is the value the test waits on, as the signal that the fetched details have
        // been stored.
        idleUntil(() -> prefs().contains("reg_no"));
        // This is the whole visible text of the content view in display order, so any added,
        // missing or reordered label fails the test.
        assertEquals(List.of("UN", "Institution", "University of Nairobi", "Course", "Bachelor of Science in Computer Science",
                "Registration year", "2022/2023", "Admission number", "P15/1234/2022", "WRONG", "CONFIRM"), texts(root));
        assertEquals("University of Nairobi", prefs().getString("INSTITUTIONNAME", null));
        assertEquals("Bachelor of Science in Computer Science", prefs().getString("COURSEDESCRIPTION", null));
        assertEquals("2022/2023", prefs().getString("reg_yr", null));
        assertEquals("P15/1234/2022", prefs().getString("reg_no", null));
        click(root, "CONFIRM");
        assertTrue(opened(MainActivity.class));
        click(root, "WRONG");
        assertTrue(opened(SendMail.class));
    }

    @Test
    public void aFailedFetchOffersRetryAndRunsAgainWhenTheNetworkIsBack() throws Exception {
        signedIn("0712345678");
        // Makes the fake server fail, so the first institution request errors out.
        serverFails();
        Robolectric.buildActivity(Education.class).setup();
        idleUntil(() -> dialogText().contains("Could not load your education details."));
        assertTrue(dialogText(), dialogText().contains("Retry"));
        // Signals a returning network, which must trigger a second request to the same endpoint.
        networkAvailable();
        idleUntil(() -> requestsTo("androidinstitution2026") == 2);
        assertEquals(2, requestsTo("androidinstitution2026"));
    }

    @Test
    public void theMissingUserDataErrorStaysWhenTheNetworkIsAvailable() throws Exception {
        // No student is signed in here, so the screen cannot build its request.
        Robolectric.buildActivity(Education.class).setup();
        networkAvailable();
        // The missing-data error stays after the network callback, so no retry replaces it.
        assertTrue(dialogText().contains("User data is missing. Please sign in again."));
    }
}
