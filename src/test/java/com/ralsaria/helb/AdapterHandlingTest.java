/*
 * Robolectric tests of the AdapterHandling flow against the test API server: the qualification
 * check, the terms dialog, institution confirmation, the payment channel choice, and the hand-off
 * to Subsequent. open builds the screen's intent from the server's product record. agreeToTerms
 * drives the shared steps up to the institution question, so each test continues from there.
 * Dialogs are found and clicked by their text, and idleUntil waits for network replies delivered
 * on the main looper.
 */
package com.ralsaria.helb;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class AdapterHandlingTest extends AppTestSupport {

    /** Opens the screen as One's row for the product with this code does. */
    private AdapterHandling open(String productcode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdapterHandling.class);
        // Copies the listed extras from every product record whose productcode matches, so the
        // last match wins. If nothing matches, the screen starts with no product extras.
        for (Map<String, String> product : api.records("product")) {
            if (product.get("productcode").equals(productcode)) {
                for (String key : new String[]{"id", "name", "type", "value", "idcre", "productid", "productcode",
                        "studentgrouping", "academicyear", "partnership"}) {
                    intent.putExtra(key, product.get(key));
                }
            }
        }
        return Robolectric.buildActivity(AdapterHandling.class, intent).setup().get();
    }

    /** Waits for a shown dialog whose text holds the given text. */
    private static void dialogWith(String text) throws InterruptedException {
        // idleUntil gives up quietly at its time limit, so the assert below is what fails the
        // test, with the dialog's actual text as the message.
        idleUntil(() -> dialogText().contains(text));
        assertTrue(dialogText(), dialogText().contains(text));
    }

    /** Qualifies, reads the terms to the end, agrees and waits for the institution to confirm. */
    private AdapterHandling agreeToTerms(String productcode) throws InterruptedException {
        AdapterHandling screen = open(productcode);
        dialogWith("Terms & Conditions");
        AlertDialog terms = (AlertDialog) dialog();
        Button agree = terms.getButton(AlertDialog.BUTTON_POSITIVE);
        // Agree starts disabled because the terms are longer than the dialog at the default screen
        // size.
        assertFalse(agree.isEnabled());
        ScrollView scroll = terms.findViewById(R.id.dialog_scroll_view);
        // The scroll alone does not notify listeners here. Dispatching the observer's
        // scroll-changed event makes the screen's scroll listener run and enable Agree.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(agree.isEnabled());
        agree.performClick();
        dialogWith("Is this your institution? University of Nairobi");
        return screen;
    }

    @Test
    public void notQualifyingShowsTheMessageAndOkOpensTheQuiz() throws Exception {
        // The student seeded under this number does not qualify, and OK on that message leads to
        // Finlit.
        signedIn("0733444555");
        open("SUL");
        dialogWith("You do not qualify yet");
        clickInDialog("OK");
        assertTrue(opened(Finlit.class));
    }

    /**
     * Native graphics and a wide landscape screen lay the terms out at real size. They fit without
     * scrolling, so Agree is enabled as soon as the dialog shows.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void termsThatFitTheDialogWithoutScrollingCanBeAgreedTo() throws Exception {
        signedIn("0712345678");
        open("SUL");
        dialogWith("Terms & Conditions");
        assertTrue(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void qualifiedAgreesConfirmsInstitutionAndMobileThenOpensSubsequent() throws Exception {
        signedIn("0712345678");
        agreeToTerms("SUL");
        // Qualifying stores the serial number of the server's first qualification record, along
        // with the institution and registration number, in the encrypted preferences.
        assertEquals(api.records("qualification").get(0).get("serialnumber"), prefs().getString("serialnumber", null));
        assertEquals("University of Nairobi", prefs().getString("INSTITUTIONNAME", null));
        assertEquals("P15/1234/2022", prefs().getString("reg_no", null));
        clickInDialog("YES");
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        // The item click posts its work, so the looper is idled before waiting for the
        // confirmation. Item 0 is the mobile channel.
        shadowOf(getMainLooper()).idle();
        dialogWith("Are you sure you want to select MOBILE");
        clickInDialog("Accept");
        dialogWith("The money will be paid to M-Pesa number 0712345678");
        clickInDialog("YES");
        // The intent carries the chosen channel, its value (here the signed-in phone number) and
        // the product code.
        Intent next = nextStarted();
        assertEquals(Subsequent.class.getName(), next.getComponent().getClassName());
        assertEquals("MOBILE", next.getStringExtra("disbursementoption"));
        assertEquals("0712345678", next.getStringExtra("disbursementoptionvalue"));
        assertEquals("SUL", next.getStringExtra("productcode"));
    }

    @Test
    public void scholarshipAndPartnershipSkipThePaymentChannel() throws Exception {
        signedIn("0712345678");
        // Both products go straight from the institution YES to Subsequent with no channel extras.
        // They run one after another on the same sign-in.
        for (String productcode : new String[]{"UGS", "CPL"}) {
            agreeToTerms(productcode);
            clickInDialog("YES");
            Intent next = nextStarted();
            assertEquals(Subsequent.class.getName(), next.getComponent().getClassName());
            assertEquals(productcode, next.getStringExtra("productcode"));
            assertNull(next.getStringExtra("disbursementoption"));
        }
    }

    @Test
    public void wrongInstitutionAndWrongBankAreReported() throws Exception {
        signedIn("0712345678");
        agreeToTerms("SUL");
        clickInDialog("NO");
        // NO sends a report to the server. The wait ends once exactly one report has been logged.
        idleUntil(() -> api.reports().size() == 1);
        assertEquals("University of Nairobi", api.reports().get(0).get("institution"));
        assertEquals("wronginstitution", api.reports().get(0).get("action"));
        agreeToTerms("SUL");
        clickInDialog("YES");
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 is the bank channel, whose confirmation names the account instead of a phone
        // number.
        shadowOf(getMainLooper()).idle();
        clickInDialog("Accept");
        dialogWith("The money will be paid to bank account Equity Bank, A/C 0170123456789");
        clickInDialog("NO");
        idleUntil(() -> api.reports().size() == 2);
        assertEquals("wrongbank", api.reports().get(1).get("action"));
        // The bank report carries "none" as its institution plus the product code, unlike the
        // institution report.
        assertEquals("none", api.reports().get(1).get("institution"));
        assertEquals("SUL", api.reports().get(1).get("productcode"));
    }

    @Test
    public void channelCheckThatFailsOrCannotBeReadHidesTheLoaderAndSaysSo() throws Exception {
        signedIn("0712345678");
        HttpServer gateway = answering("<html>Gateway Timeout</html>");
        // Three failure cases, picked by i: i=0 and i=1 send the mobile and then the bank channel
        // check to the failing path (404), and i=2 sends the mobile check to a server that answers
        // 200 with an HTML body.
        String[] urls = {api.baseUrl() + "failing/", api.baseUrl() + "failing/", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/api/"};
        try {
            for (int i = 0; i < urls.length; i++) {
                // The earlier steps run against the working server. api.url changes only after the
                // channel is chosen, so only the channel check meets the failure.
                System.setProperty("api.url", api.baseUrl());
                AdapterHandling screen = agreeToTerms("SUL");
                clickInDialog("YES");
                ((AlertDialog) dialog()).getListView().performItemClick(null, i % 2, i % 2);
                shadowOf(getMainLooper()).idle();
                System.setProperty("api.url", urls[i]);
                clickInDialog("Accept");
                dialogWith("System experiencing delays, please try later");
                // After the error message, the loader must be gone rather than left visible behind
                // the dialog.
                assertEquals(View.GONE, screen.findViewById(R.id.avi).getVisibility());
            }
        } finally {
            // In finally, so a failed assert still stops the extra server and frees its port.
            gateway.stop(0);
        }
    }
}
