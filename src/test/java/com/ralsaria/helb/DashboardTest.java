/*
 * These tests cover the dashboard, MainActivity. It must load the signed-in student's balances and
 * mini statement, mask and unmask balances from the eye icon, and route each tile and tab to its
 * screen with the right extras. It must refuse withdrawal when no funds are allocated. Across
 * successive launches it must show a force-update dialog only when remote config requests one, and
 * later a rating prompt.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ralsaria.helb.newfiles.Account;
import com.ralsaria.helb.newfiles.LoanStatement;
import com.ralsaria.helb.newfiles.LoanStatus;
import com.ralsaria.helb.newfiles.MainActivity;
import com.ralsaria.helb.newfiles.Mpesa;
import com.ralsaria.helb.newfiles.withdraw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestSupport {

    /** The dashboard as pinunlock opens it, once its balances and statement have arrived. */
    static View dashboard() throws InterruptedException {
        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Loading is done once the "KES 0.00" placeholder is gone and either a "Withdrawal"
        // statement row or the empty-statement view is visible, which covers students with and
        // without transactions.
        idleUntil(() -> withText(root, "KES 0.00") == null && (withText(root, "Withdrawal") != null
                || root.findViewById(R.id.ministatementnull).isShown()));
        return root;
    }

    @Test
    public void showsBalancesAndStatementAndOpensEachTile() throws Exception {
        signedIn("0712345678");
        View root = dashboard();
        for (String shown : new String[]{"89350.00", "Upkeep Wallet: Ksh 15000.00", "Wallet Balance: Ksh 15000.00",
                "7500.00", "2025-10-15 09:05:51", "SJF8M1PA3X", "5000.00", "2025-09-15 10:42:07", "SIF4K2LQ7Z"}) {
            assertNotNull(shown, withText(root, shown));
        }
        TextView[] balances = {root.findViewById(R.id.LBL), root.findViewById(R.id.walletb), root.findViewById(R.id.uwallet)};
        // The first icon click (hidden == 1) sets a mask filter on all three balance paints, and
        // the second click (hidden == 0) removes it.
        for (int hidden = 1; hidden >= 0; hidden--) {
            root.findViewById(R.id.icon).performClick();
            for (TextView balance : balances) {
                assertEquals(hidden == 1, balance.getPaint().getMaskFilter() != null);
            }
        }

        tap(root, "PAY TUITION");
        // Tuition payment is not offered yet and answers with a dialog instead of starting a
        // screen.
        assertTrue(dialogText().contains("Not yet available"));
        tap(root, "WITHDRAW");
        Intent withdrawal = nextStarted();
        assertEquals(withdraw.class.getName(), withdrawal.getComponent().getClassName());
        // The withdraw screen receives the upkeep remainder and a service ID built from the
        // student's ID number, 30123456.
        assertEquals("15000.00", withdrawal.getStringExtra("RemainingAmount"));
        assertEquals("SRV-UPK-30123456", withdrawal.getStringExtra("ServiceId"));
        tap(root, "PAY LOAN");
        assertTrue(opened(Mpesa.class));
        tap(root, "APPLICATION STATUS");
        assertTrue(opened(LoanStatus.class));
        tap(root, "APPLY SUBSEQUENT PRODUCTS");
        assertTrue(opened(Tutorial.class));
        // The Home tab restarts MainActivity itself.
        tap(root, "Home");
        assertTrue(opened(MainActivity.class));
        tap(root, "Statement");
        assertTrue(opened(LoanStatement.class));
        tap(root, "Account");
        assertTrue(opened(Account.class));
    }

    @Test
    public void withoutAllocationOrTransactionsShowsEmptyStatementAndRefusesWithdrawal() throws Exception {
        // This fake student has no allocation and no transactions.
        signedIn("0700111222");
        View root = dashboard();
        assertEquals("0.00", ((TextView) root.findViewById(R.id.LBL)).getText().toString());
        assertTrue(root.findViewById(R.id.ministatementnull).isShown());
        // The mini statement list is hidden when the empty-statement view shows.
        assertTrue(!root.findViewById(R.id.mini).isShown());
        tap(root, "WITHDRAW");
        assertTrue(dialogText().contains("No active funds allocated"));
        assertNull(nextStarted());
    }

    @Test
    public void offersTheUpdateOnlyToAnOlderAppAndAsksForARatingOnTheThirdSession() throws Exception {
        // With the default remote config no dialog appears on this launch.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(dialog());
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Turns on the forced update with current version "174" and keeps the store URL at its
        // existing value.
        config.setDefaultsAsync(Map.of("force_update_required", true, "force_update_current_version", "174",
                "force_update_store_url", config.getString("force_update_store_url")));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(dialogText().contains("New Version Available"));
        clickInDialog("Update");
        // The Update button opens the store listing for the app's package.
        assertEquals("https://play.google.com/store/apps/details?id=com.ralsaria.helb", nextStarted().getDataString());
        // The third launch in this test, and so the third session, shows the rating prompt
        // instead.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(dialogText().contains("Kindly rate your experience with us?"));
    }
}
