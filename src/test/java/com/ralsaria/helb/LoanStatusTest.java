/*
 * These tests pick academic years in the loan status screen's spinner and read the application
 * rows that load for each year. The rows must show the application's state and details, or a
 * single "No records found" row when that year has no applications.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.ralsaria.helb.newfiles.LoanStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoanStatusTest extends AppTestSupport {

    /** Picks a year in the screen's spinner by clicking it in the spinner's popup list; the rows once loaded. */
    static List<List<String>> pickYear(Activity screen, String year) throws InterruptedException {
        MaterialSpinner spinner = screen.findViewById(R.id.spinner);
        // `pick` opens the spinner's popup and clicks the matching entry, which triggers the
        // request for that year.
        pick(spinner, year);
        assertEquals(year, spinner.getText().toString());
        RecyclerView list = screen.findViewById(R.id.statList);
        // A row containing "loading" shows until the response arrives.
        idleUntil(() -> !rows(list).toString().contains("loading"));
        return rows(list);
    }

    @Test
    public void pickedYearShowsThatYearsApplications() throws Exception {
        signedIn("0712345678");
        LoanStatus screen = Robolectric.buildActivity(LoanStatus.class).setup().get();

        List<List<String>> rows = pickYear(screen, "2024/2025");
        // The signed-in student has exactly one application in 2024/2025.
        assertEquals(1, rows.size());
        assertTrue(rows.toString(), rows.get(0).containsAll(List.of("Disbursed", "2024/2025", "Government Sponsored",
                "Subsequent Applicant", "University of Nairobi", "Bachelor of Science in Computer Science", "25000.00")));
        // Only JL and PS loans show their tuition amount; other loans show their upkeep amount.
        rows = pickYear(screen, "2023/2024");
        assertTrue(rows.toString(), rows.get(0).containsAll(List.of("Awarded", "2023/2024", "40000.00")));
        rows = pickYear(screen, "2020/2021");
        assertEquals(1, rows.size());
        // A year with no applications yields one placeholder row rather than an empty list.
        assertTrue(rows.toString(), rows.get(0).contains("No records found"));
    }
}
