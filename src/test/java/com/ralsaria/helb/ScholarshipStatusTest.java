/*
 * Reaches ScholarshipStatus the way a user would, by tapping the second item of the AccountStatus
 * grid, then builds the screen from the intent that tap started. LoanStatusTest.pickYear selects a
 * year and returns the table rows, each a list of six cells.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ralsaria.helb.newfiles.AccountStatus;
import com.ralsaria.helb.newfiles.ScholarshipStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScholarshipStatusTest extends AppTestSupport {

    @Test
    public void pickedYearListsThatYearsScholarships() throws Exception {
        signedIn("0712345678");
        AccountStatus menu = Robolectric.buildActivity(AccountStatus.class).setup().get();
        // performItemClick with a null view at position 1 runs the grid's item listener directly.
        menu.gridView.performItemClick(null, 1, 1);
        Intent open = nextStarted();
        assertEquals(ScholarshipStatus.class.getName(), open.getComponent().getClassName());
        ScholarshipStatus screen = Robolectric.buildActivity(ScholarshipStatus.class, open).setup().get();

        List<List<String>> rows = LoanStatusTest.pickYear(screen, "2023/2024");
        String name = "Jane Wanjiru Mwangi", uni = "University of Nairobi", course = "Bachelor of Science in Computer Science";
        assertEquals(List.of(List.of(name, "Semester 1", "2023/2024", uni, course, "Paid"),
                List.of(name, "Semester 2", "2023/2024", uni, course, "Paid")), rows);
        rows = LoanStatusTest.pickYear(screen, "2025/2026");
        // A year with no records yields one placeholder row: the message followed by five
        // single-space cells.
        assertEquals(List.of("No records found", " ", " ", " ", " ", " "), rows.get(0));
    }
}
