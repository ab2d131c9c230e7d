/*
 * Drives the Mpesa repayment screen under Robolectric for a signed-in student and checks both what
 * it shows and the payment request that reaches the test api. The first test runs the whole flow:
 * wait for the billed rate, tap PAY with no amount to get the field error, enter an amount,
 * confirm the transfer dialog, then read back the single recorded prompt. The second test shows
 * that the phone field, not the number used at sign-in, decides where the prompt goes.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralsaria.helb.newfiles.Mpesa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MpesaTest extends AppTestSupport {

    @Test
    public void showsTheBilledAmountAndSendsAConfirmedPaymentPrompt() throws Exception {
        signedIn("0712345678");
        Mpesa screen = Robolectric.buildActivity(Mpesa.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // The rate text arrives asynchronously, so the test idles until it appears before
        // asserting on it.
        idleUntil(() -> withText(root, "Repayment rate 2750.00 per month") != null);
        assertNotNull(withText(root, "Repayment rate 2750.00 per month"));

        click(root, "PAY");
        // An empty amount must stop at the input error, with no dialog and no request.
        assertEquals("amount cannot be empty.", String.valueOf(screen.amountLayout.getError()));
        screen.amountInput.setText("1000");
        click(root, "PAY");
        assertTrue(dialogText().contains("Transfer ksh.1000 to ACME"));
        clickInDialog("OK");
        idleUntil(() -> dialogText().contains("Payment request sent"));
        assertTrue(dialogText().contains("KSh 1000.00 towards the loan of Jane Wanjiru Mwangi (ID 30123456) has been sent to 0712345678"));
        assertEquals(1, api.paymentPrompts().size());
        Map<String, String> prompt = api.paymentPrompts().get(0);
        // The four fields are joined into one string so that a mismatch shows every value in one
        // failure message. The amount comes back with two decimals, so 1000 becomes 1000.00, and
        // the status starts as PENDING.
        assertEquals("0712345678 30123456 1000.00 PENDING",
                prompt.get("phone") + " " + prompt.get("idno") + " " + prompt.get("amount") + " " + prompt.get("status"));
    }

    @Test
    public void sendsThePromptToTheNumberTheUserEdited() throws Exception {
        signedIn("0712345678");
        Mpesa screen = Robolectric.buildActivity(Mpesa.class).setup().get();
        // 0722000111 differs from the signed-in 0712345678, so the assertion can only pass if the
        // edited field is used.
        screen.phoneInput.setText("0722000111");
        screen.amountInput.setText("1000");
        click(screen.getWindow().getDecorView(), "PAY");
        clickInDialog("OK");
        idleUntil(() -> dialogText().contains("Payment request sent"));
        assertEquals("0722000111", api.paymentPrompts().get(0).get("phone"));
    }
}
