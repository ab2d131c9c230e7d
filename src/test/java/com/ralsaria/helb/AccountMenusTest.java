package com.ralsaria.helb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.ralsaria.helb.newfiles.Account;
import com.ralsaria.helb.newfiles.AccountStatus;
import com.ralsaria.helb.newfiles.Education;
import com.ralsaria.helb.newfiles.LoanStatus;
import com.ralsaria.helb.newfiles.Profile;
import com.ralsaria.helb.newfiles.ScholarshipStatus;
import com.ralsaria.helb.newfiles.nwsignin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountMenusTest extends AppTestSupport {

    /** Opens the menu screen and taps the grid cell showing label. */
    static void tap(Class<? extends Activity> menu, String label) {
        GridView grid = Robolectric.buildActivity(menu).setup().get().findViewById(R.id.gridView4);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (withText(cell, label) != null) {
                grid.performItemClick(cell, i, grid.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no \"" + label + "\" in " + texts(grid));
    }

    @Test
    public void accountMenuOpensDetailsAndLogsOut() throws Exception {
        tap(Account.class, "PERSONAL DETAILS");
        assertTrue(opened(Profile.class));
        tap(Account.class, "INSTITUTION DETAILS");
        assertTrue(opened(Education.class));
        tap(Account.class, "LOG OUT");
        assertTrue(opened(nwsignin.class));
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    @Test
    public void statusMenuOpensLoanAndScholarshipStatus() throws Exception {
        tap(AccountStatus.class, "LOAN APPLICATION STATUS");
        assertTrue(opened(LoanStatus.class));
        tap(AccountStatus.class, "SCHOLARSHIP APPLICATION  STATUS");
        assertTrue(opened(ScholarshipStatus.class));
    }
}
