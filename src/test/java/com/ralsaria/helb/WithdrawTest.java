/*
 * Tests the upkeep withdrawal screen, started with a service id and a remaining amount as extras
 * for a signed-in phone number. The first test withdraws the full 15000.00 and checks the
 * confirmation and success texts against the recorded transaction id. It then sees a second
 * attempt refused with nothing added and finds the transaction and a zero balance on the
 * dashboard. The second test makes the server fail and expects the could-not-be-confirmed message,
 * with the balance left at 15000.00.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ralsaria.helb.newfiles.withdraw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest extends AppTestSupport {

    @Test
    public void withdrawsTheGivenBalanceOnceAndTheStatementListsIt() throws Exception {
        signedIn("0712345678");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), withdraw.class)
                .putExtra("ServiceId", "SRV-UPK-30123456").putExtra("RemainingAmount", "15000.00");
        View root = Robolectric.buildActivity(withdraw.class, intent).setup().get().getWindow().getDecorView();
        assertNotNull(withText(root, "ACCOUNT BALANCE KSH :15000.00"));
        click(root, "WITHDRAW");
        assertTrue(dialogText().contains("Transfer ksh.15000.00 to PhoneNumber 0712345678"));
        clickInDialog("OK");
        idleUntil(() -> dialogText().contains("Withdrawal successful"));
        // Index 2 is the third transaction for 30123456, the digits that end the ServiceId; the
        // count of 3 after the refused retry shows the refusal added none.
        String id = api.transactions("30123456").get(2).get("mmTransactionId");
        assertTrue(dialogText().contains("KSh 15000.00 has been sent to M-Pesa 0712345678. Transaction " + id));
        assertEquals("0.00", api.remainingAmount("30123456"));

        // The screen still offers the old balance: the stand-in refuses more than is left.
        click(root, "WITHDRAW");
        clickInDialog("OK");
        idleUntil(() -> dialogText().contains("Withdrawal failed"));
        assertTrue(dialogText().contains("You asked for KSh 15000.00 but your upkeep balance is KSh 0.00."));
        assertEquals(3, api.transactions("30123456").size());

        View dashboard = DashboardTest.dashboard();
        assertNotNull(withText(dashboard, id));
        assertNotNull(withText(dashboard, "Upkeep Wallet: Ksh 0.00"));
    }

    @Test
    public void aFailedWithdrawalIsReported() throws Exception {
        signedIn("0712345678");
        // Set before the screen starts, so the withdrawal request meets the failing server.
        serverFails();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), withdraw.class)
                .putExtra("ServiceId", "SRV-UPK-30123456").putExtra("RemainingAmount", "15000.00");
        View root = Robolectric.buildActivity(withdraw.class, intent).setup().get().getWindow().getDecorView();
        click(root, "WITHDRAW");
        clickInDialog("OK");
        idleUntil(() -> dialogText().contains("could not be confirmed"));
        assertTrue(dialogText().contains("The withdrawal could not be confirmed. Please check your balance before trying again."));
        assertEquals("15000.00", api.remainingAmount("30123456"));
    }
}
