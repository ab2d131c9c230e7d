/*
 * Drives the Subsequent loan screen for a signed-in student. submit seeds shared preferences with
 * profile values, starts the screen with product extras, taps Request loan, keeps the summary
 * dialog's text and taps SUBMIT. One test checks that the summary shows each stored value, that
 * the recorded submission carries the serial number, phone and amount, and that OK opens
 * MainActivity. The other submits twice in one test and expects the second to be refused, with api
 * still holding only the first submission and OK opening Account.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralsaria.helb.newfiles.Account;
import com.ralsaria.helb.newfiles.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SubsequentTest extends AppTestSupport {

    /** Jane, with what Profile and AdapterHandling stored, asks for the loan SUL and submits. */
    private String submit() throws InterruptedException {
        signedIn("0712345678");
        // commit writes synchronously, so the values are stored before the activity below reads
        // them.
        prefs().edit().putString("fullname", "Jane Wanjiru Mwangi").putString("email", "jane.mwangi@example.com")
                .putString("INSTITUTIONNAME", "University of Nairobi").putString("COURSEDESCRIPTION", "BSc Computer Science")
                .putString("reg_no", "P15/1234/2022").putString("reg_yr", "2022/2023").putString("serialnumber", "SUL-30123456-0001")
                .commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Subsequent.class)
                .putExtra("name", "Subsequent Undergraduate Loan").putExtra("type", "loan").putExtra("idcre", "CRE101")
                .putExtra("productid", "101").putExtra("productcode", "SUL").putExtra("studentgrouping", "UG")
                .putExtra("academicyear", "2025/2026").putExtra("disbursementoption", "MOBILE")
                .putExtra("disbursementoptionvalue", "0712345678");
        Subsequent screen = Robolectric.buildActivity(Subsequent.class, intent).setup().get();
        click(screen.getWindow().getDecorView(), "Request loan");
        // Read now, while the summary dialog is the one showing; the caller later waits for the
        // result dialog.
        String summary = dialogText();
        clickInDialog("SUBMIT");
        return summary;
    }

    @Test
    public void requestShowsSummaryAndSubmitIsRecordedThenOkOpensDashboard() throws Exception {
        String summary = submit();
        for (String shown : List.of("Jane Wanjiru Mwangi", "jane.mwangi@example.com", "0712345678", "MOBILE",
                "University of Nairobi", "SUL-30123456-0001", "BSc Computer Science", "P15/1234/2022", "2022/2023")) {
            assertTrue(summary, summary.contains(shown));
        }
        idleUntil(() -> dialogText().startsWith("Successful"));
        Map<String, String> sent = api.submissions().get(0);
        assertEquals("SUL-30123456-0001", sent.get("serialnumber"));
        assertEquals("0712345678", sent.get("disbursementoptionvalue"));
        // 40000 is in neither the extras nor the preferences, so this checks an amount the
        // submission path fills in itself.
        assertEquals("40000", sent.get("loanamount"));
        clickInDialog("OK");
        assertTrue(opened(MainActivity.class));
    }

    @Test
    public void secondApplicationForTheSameProductAndYearIsRefusedAndOpensAccount() throws Exception {
        submit();
        idleUntil(() -> dialogText().startsWith("Successful"));
        submit();
        idleUntil(() -> dialogText().startsWith("Loan Application"));
        assertTrue(dialogText(), dialogText().contains("You already applied for Subsequent Undergraduate Loan"));
        // One entry only: the refused second attempt is not recorded.
        assertEquals(1, api.submissions().size());
        clickInDialog("OK");
        assertTrue(opened(Account.class));
    }
}
