/*
 * Robolectric tests that each tile on the account and status menus starts the right screen. tap
 * builds and resumes a new menu activity each time, finds the tile by its visible label and clicks
 * it through the grid. opened then waits for the next started activity and compares its class. The
 * logout case also checks that the activity manager reports the app's user data as cleared.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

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

    static void tap(Class<? extends Activity> menu, String label) {
        // setup() takes the activity through create, start and resume, so the grid and its labels
        // are laid out before the label search.
        tap(Robolectric.buildActivity(menu).setup().get().getWindow().getDecorView(), label);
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
        // The double space belongs to the label. withText matches text exactly, so the string must
        // stay as the screen shows it.
        tap(AccountStatus.class, "SCHOLARSHIP APPLICATION  STATUS");
        assertTrue(opened(ScholarshipStatus.class));
    }
}
