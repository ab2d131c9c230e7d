/*
 * These tests cover the loan statement list. Each loan row must show its product code, name,
 * repayment badge and amounts from the fake server, and back must return to the dashboard. A view
 * holder rebound with an item that lacks most values must not keep text from its previous item.
 */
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

import app.ui.LoanStatementItem;
import app.ui.StatementAdapter;

@RunWith(RobolectricTestRunner.class)
public class LoanStatementTest extends AppTestSupport {

    @Test
    public void showsEachLoanWithItsBadgeAndBackOpensDashboard() throws Exception {
        signedIn("0712345678");
        LoanStatement screen = Robolectric.buildActivity(LoanStatement.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.statementList);
        // The fake server returns three loans for this student, and the adapter fills
        // asynchronously.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);

        List<List<String>> rows = rows(list);
        // The first row is checked in full and in order; its total balance of 89650.00 equals the
        // outstanding principal plus interest plus accrued interest plus penalty, 85000 + 3400 +
        // 1250 + 0.
        assertEquals(List.of("UG", "Undergraduate Loan", "underpaid", "Principal", "120000.00", "Outstanding principal", "85000.00",
                "Outstanding interest", "3400.00", "Accrued interest", "1250.00", "Outstanding penalty", "0.00",
                "Amount paid", "38650.00", "Total loan balance", "89650.00"), rows.get(0));
        assertTrue(rows.get(1).toString(), rows.get(1).containsAll(List.of("UK", "paid", "35000.00", "0.00")));
        // An overpaid loan shows a negative balance, -300.00.
        assertTrue(rows.get(2).toString(), rows.get(2).containsAll(List.of("PS", "overpaid", "20300.00", "-300.00")));

        screen.onBackPressed();
        assertTrue(opened(MainActivity.class));
    }

    @Test
    public void aRowWithMissingValuesShowsNoneOfTheRowItsHolderShowedBefore() throws Exception {
        signedIn("0712345678");
        LoanStatement screen = Robolectric.buildActivity(LoanStatement.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.statementList);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // The holder already bound to the first loan is reused below to imitate recycling.
        StatementAdapter.StatementViewHolder holder = (StatementAdapter.StatementViewHolder) list.findViewHolderForAdapterPosition(0);
        assertTrue(texts(holder.itemView).containsAll(List.of("Undergraduate Loan", "120000.00", "89650.00")));

        // Only productName is set, and every other field keeps its default.
        LoanStatementItem missing = new LoanStatementItem();
        missing.productName = "UK";
        screen.adapter.items.set(0, missing);
        // Rebinding into the same holder must clear each value left from the previous loan, not
        // just overwrite the ones present.
        screen.adapter.onBindViewHolder(holder, 0);
        List<String> shown = texts(holder.itemView);
        assertTrue(shown.toString(), shown.contains("UK") && !shown.contains("Undergraduate Loan")
                && !shown.contains("120000.00") && !shown.contains("89650.00"));
    }
}
