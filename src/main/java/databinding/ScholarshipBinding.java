/*
 * Inflates the scholarship layout and looks up its step indicator, five step containers and next
 * button once, so callers use fields instead of repeated lookups. Instances come only from
 * inflate, and getRoot returns the inflated view for the caller to show.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ralsaria.helb.R;
import com.shuhart.stepview.StepView;

/**
 * View binding of res/layout/scholarship.xml, written by hand: inflates the layout and holds its
 * views.
 */
public class ScholarshipBinding {

    private final View rootView;
    public final StepView stepView;
    public final View stepOneLayout;
    public final View stepTwoLayout;
    public final View stepThreeLayout;
    public final View stepFourLayout;
    public final View stepFiveLayout;
    public final Button nextButton;

    private ScholarshipBinding(View rootView) {
        this.rootView = rootView;
        // Each lookup returns null if the layout lacks that id. Nothing here checks for this, so a
        // missing view shows up later as a null field.
        stepView = rootView.findViewById(R.id.stepView);
        stepOneLayout = rootView.findViewById(R.id.stepOneLayout);
        stepTwoLayout = rootView.findViewById(R.id.stepTwoLayout);
        stepThreeLayout = rootView.findViewById(R.id.stepThreeLayout);
        stepFourLayout = rootView.findViewById(R.id.stepFourLayout);
        stepFiveLayout = rootView.findViewById(R.id.stepFiveLayout);
        nextButton = rootView.findViewById(R.id.nextButton);
    }

    public static ScholarshipBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false gives a detached view, so the XML layout params of
        // the layout's root are not applied here.
        return new ScholarshipBinding(inflater.inflate(R.layout.scholarship, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
