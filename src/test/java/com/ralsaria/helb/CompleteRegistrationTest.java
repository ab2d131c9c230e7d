/*
 * These tests fill the registration form's fields, optionally pick a telco button, and press
 * REGISTER. Each submission is checked against the fake server's stored student, the toast and the
 * activity started next. A second submission with an ID already known to the server must be
 * refused and must start nothing.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralsaria.helb.newfiles.CompleteRegistration;
import com.ralsaria.helb.newfiles.nwsignin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompleteRegistrationTest extends AppTestSupport {

    /**
     * Builds a fresh CompleteRegistration activity on each call, so successive registrations share
     * only the fake server's state.
     */
    private static void complete(String idno, String name, String email, String phone, String telco) {
        View root = Robolectric.buildActivity(CompleteRegistration.class).setup().get().getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.editText)).setText(idno);
        ((TextView) root.findViewById(R.id.name)).setText(name);
        ((TextView) root.findViewById(R.id.maiil)).setText(email);
        ((TextView) root.findViewById(R.id.phone)).setText(phone);
        // A null telco leaves the telco choice untouched, which exercises registering without one.
        if (telco != null) {
            click(root, telco);
        }
        click(root, "REGISTER");
    }

    @Test
    public void addsTheStudentThenRefusesARegisteredId() throws Exception {
        complete("32111222", "Lucy Akinyi", "lucy@example.com", "0767890123", "Airtel");
        assertTrue(opened(nwsignin.class));
        assertEquals("Registration complete for Lucy Akinyi. Sign in with 0767890123 to continue.", ShadowToast.getTextOfLatestToast());
        // The server stores the telco in lower case, "airtel", although the button reads "Airtel".
        assertEquals("32111222 lucy@example.com airtel", api.student("0767890123").get("idno") + " "
                + api.student("0767890123").get("email") + " " + api.student("0767890123").get("telco"));

        complete("30123456", "Jane Mwangi", "jane@example.com", "0778901234", "Airtel");
        // The refusal comes back asynchronously, so the test waits for its toast before checking
        // the exact wording.
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("ID number"));
        assertEquals("ID number 30123456 is already registered.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    @Test
    public void registersWithNoTelcoPicked() throws Exception {
        // Registration still succeeds with no telco chosen.
        complete("32111222", "Lucy Akinyi", "lucy@example.com", "0767890123", null);
        assertTrue(opened(nwsignin.class));
        assertEquals("Lucy Akinyi", api.student("0767890123").get("name"));
    }
}
