/*
 * These tests pay towards another student's loan by typing their ID number. The flow validates the
 * fields, looks the student up on the fake server, asks for confirmation and sends a payment
 * prompt. The server records each prompt, so the tests can check the phone, ID, amount and status
 * that were sent. They also cover showing the typed student's bill, a typed phone number that
 * replaces the signed-in one, and the dialog shown when the server is unreachable.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.ralsaria.helb.newfiles.MpesaOther;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MpesaOtherTest extends AppTestSupport {

    @Test
    public void paysForTheStudentTheTypedIdNames() throws Exception {
        signedIn("0712345678");
        MpesaOther screen = Robolectric.buildActivity(MpesaOther.class).setup().get();
        View root = screen.getWindow().getDecorView();
        screen.amountInput.setText("500");
        // Paying with an amount but no ID sets an error on the ID field only.
        click(root, "PAY");
        TextInputLayout idField = screen.findViewById(R.id.idlayout);
        assertEquals("id number cannot be empty.", String.valueOf(idField.getError()));
        assertNull(screen.amountLayout.getError());

        screen.nationalIdInput.setText("30999999");
        click(root, "PAY");
        // The lookup is asynchronous, and an unknown ID answers with a dialog.
        idleUntil(() -> dialogText().contains("No student with ID number 30999999 was found."));
        assertTrue(dialogText().contains("No student with ID number 30999999 was found."));

        screen.nationalIdInput.setText("30444555");
        click(root, "PAY");
        idleUntil(() -> dialogText().contains("Transfer KSh.500 to ACME for student Mary Achieng Odhiambo"));
        clickInDialog("OK");
        idleUntil(() -> dialogText().contains("Payment request sent"));
        // With the phone field left empty, the prompt goes to the signed-in number.
        assertTrue(dialogText().contains("towards the loan of Mary Achieng Odhiambo (ID 30444555) has been sent to 0712345678"));
        Map<String, String> prompt = api.paymentPrompts().get(0);
        // The server stores the amount with two decimals, 500.00, and the new prompt as PENDING.
        assertEquals("0712345678 30444555 500.00 PENDING",
                prompt.get("phone") + " " + prompt.get("idno") + " " + prompt.get("amount") + " " + prompt.get("status"));
    }

    @Test
    public void showsTheTypedStudentsBillPromptsTheTypedNumberAndReportsAFailedPayment() throws Exception {
        signedIn("0712345678");
        MpesaOther screen = Robolectric.buildActivity(MpesaOther.class).setup().get();
        View root = screen.getWindow().getDecorView();
        screen.nationalIdInput.setText("30444555");
        click(root, "PAY");
        // An ID with no amount makes PAY show that student's bill, including the monthly repayment
        // rate.
        idleUntil(() -> withText(root, "Repayment rate 1200.00 per month") != null);
        assertNotNull(withText(root, "Repayment rate 1200.00 per month"));

        screen.amountInput.setText("1200");
        // A typed phone number overrides the signed-in one for the prompt.
        screen.phoneInput.setText("0722000111");
        click(root, "PAY");
        idleUntil(() -> dialogText().contains("Transfer KSh.1200 to ACME"));
        clickInDialog("OK");
        idleUntil(() -> dialogText().contains("Payment request sent"));
        assertEquals("0722000111", api.paymentPrompts().get(0).get("phone"));

        click(root, "PAY");
        idleUntil(() -> dialogText().contains("Transfer KSh.1200 to ACME"));
        // Stopping the fake server between the confirm dialog and OK makes the payment request
        // fail.
        api.stop();
        clickInDialog("OK");
        // A failed request is reported as a lost connection.
        idleUntil(() -> dialogText().contains("No internet connection"));
        assertTrue(dialogText().contains("No internet connection"));
    }
}
