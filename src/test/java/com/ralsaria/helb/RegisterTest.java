/*
 * Tests the Register screen's two paths, Yes with an ID number and No without, against the test
 * api and a one-off local HttpServer. register() builds a fresh screen, picks the answer, fills
 * the fields given as id and value pairs, taps REGISTER and then reports the network as available.
 * The tests cover a first registration reaching sign-in and a repeat being refused, an empty field
 * hiding the spinner, a server message containing % shown unchanged, and offline taps leaving no
 * network callback registered.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ralsaria.helb.newfiles.Register;
import com.ralsaria.helb.newfiles.nwsignin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestSupport {

    /** On Register, picks Yes or No, fills the form's fields (by id, in pairs) and taps REGISTER; gives the screen. */
    private static View register(String answer, Object... fields) {
        View root = Robolectric.buildActivity(Register.class).setup().get().getWindow().getDecorView();
        click(root, answer);
        // fields alternates view id and text, so for {id1, "a", id2, "b"} the loop sets id1 to "a"
        // and id2 to "b".
        for (int i = 0; i < fields.length; i += 2) {
            ((TextView) root.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        click(root, "REGISTER");
        networkAvailable();
        return root;
    }

    @Test
    public void withIdAddsTheStudentThenRefusesTheSameNumber() throws Exception {
        Object[] form = {R.id.editText, "31999888", R.id.name, "Ann Njeri", R.id.maiil, "ann@example.com", R.id.phone, "0745678901"};
        // The first registration succeeds, and the api then holds the student under that phone
        // number.
        register("Yes", form);
        assertTrue(opened(nwsignin.class));
        Map<String, String> added = api.student("0745678901");
        assertEquals("31999888 Ann Njeri ann@example.com", added.get("idno") + " " + added.get("name") + " " + added.get("email"));

        // The same form is sent again; the number is now taken, so the api refuses and the dialog
        // names the number.
        register("Yes", form);
        idleUntil(() -> dialogText().contains("already registered"));
        assertEquals("The number 0745678901 is already registered. Please sign in.\nOK", dialogText());
        clickInDialog("OK");
        assertTrue(opened(Register.class));
    }

    @Test
    public void withoutIdAddsTheStudentThenRefusesTheSameNumber() throws Exception {
        register("No", R.id.name, "Tom Mutua", R.id.phone, "0756789012");
        assertTrue(opened(nwsignin.class));
        assertEquals("Tom Mutua", api.student("0756789012").get("name"));

        register("No", R.id.name, "Tom Mutua", R.id.phone, "0756789012");
        idleUntil(() -> dialogText().contains("already registered"));
        assertTrue(dialogText(), dialogText().startsWith("The number 0756789012 is already registered"));
    }

    @Test
    public void anEmptyFieldStopsTheSpinner() throws Exception {
        View root = register("Yes", R.id.name, "Ann Njeri", R.id.maiil, "ann@example.com", R.id.phone, "0745678901");
        // The Yes path was given no ID number, so validation stops at that field and the spinner
        // must not stay visible.
        assertEquals("ID number cannot be empty.", ((TextInputLayout) root.findViewById(R.id.idnn)).getError());
        assertEquals(View.GONE, root.findViewById(R.id.avi).getVisibility());
    }

    @Test
    public void aServerMessageWithAPercentSignIsShownAsSent() throws Exception {
        // A % in the text would be read as a format specifier if the message were used as a format
        // pattern, so the test expects the exact text on both paths.
        String message = "Registration is 100% full for this term.";
        HttpServer server = answering("{\"result\":\"error\",\"message\":\"" + message + "\"}");
        // Setting the api.url system property to the local server's port makes the screen's
        // request go to that server.
        System.setProperty("api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            register("Yes", R.id.editText, "31999888", R.id.name, "Ann Njeri", R.id.maiil, "ann@example.com", R.id.phone, "0745678901");
            idleUntil(() -> dialogText().contains("100%"));
            assertEquals(message + "\nOK", dialogText());

            // The first dialog is dismissed so that dialogText() reads the one opened by the No
            // path.
            dialog().dismiss();
            register("No", R.id.name, "Tom Mutua", R.id.phone, "0756789012");
            idleUntil(() -> dialogText().contains("100%"));
            assertEquals(message + "\nOK", dialogText());
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void offlineTheTapSaysSoAndLeavesNoNetworkCallback() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network and the default network inactive, the device appears offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setDefaultNetworkActive(false);
        for (String answer : new String[] {"Yes", "No"}) {
            View root = register(answer, R.id.name, "Tom Mutua", R.id.phone, "0756789012");
            assertEquals("Internet Connection Required. Switch to Data Bundles\nRetry", dialogText());
            // No network callback may be left registered after an offline tap, on either path.
            assertEquals(0, shadowOf(cm).getNetworkCallbacks().size());
            assertEquals(View.GONE, root.findViewById(R.id.avi).getVisibility());
            dialog().dismiss();
        }
    }
}
