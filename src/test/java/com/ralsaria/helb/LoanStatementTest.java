package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.ralsaria.helb.newfiles.LoanStatement;
import com.ralsaria.helb.newfiles.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoanStatementTest extends AppTestSupport {

    @Test
    public void showsEachLoanWithItsBadgeAndBackOpensDashboard() throws Exception {
        signedIn("0712345678");
        LoanStatement screen = Robolectric.buildActivity(LoanStatement.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.statementList);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);

        List<List<String>> rows = rows(list);
        assertEquals(List.of("UG", "Undergraduate Loan", "underpaid", "Principal", "120000.00", "Outstanding principal", "85000.00",
                "Outstanding interest", "3400.00", "Accrued interest", "1250.00", "Outstanding penalty", "0.00",
                "Amount paid", "38650.00", "Total loan balance", "89650.00"), rows.get(0));
        assertTrue(rows.get(1).toString(), rows.get(1).containsAll(List.of("UK", "paid", "35000.00", "0.00")));
        assertTrue(rows.get(2).toString(), rows.get(2).containsAll(List.of("PS", "overpaid", "20300.00", "-300.00")));

        screen.onBackPressed();
        assertTrue(opened(MainActivity.class));
    }
}
