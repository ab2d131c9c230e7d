package app.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the chart screens: the labels their chart entries take in turn.
 */
public abstract class ChartBaseActivity extends AppCompatActivity {

    protected final String[] entryLabels = {
            "Loan", "Upkeep", "Tuition", "Scholarship", "Interest", "Penalty"
    };
}
