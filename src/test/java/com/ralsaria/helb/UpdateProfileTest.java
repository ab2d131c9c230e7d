/*
 * Checks the profile form. Each of the nine spinners is paired by index with its option array: the
 * last option is picked, and the spinner must list exactly that array and show the pick. The birth
 * date is set through the date picker, and CONFIRM must open MainActivity. A second test opens and
 * dismisses the ward spinner without a pick and expects a Nothing selected label.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.view.View;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.ralsaria.helb.newfiles.MainActivity;
import com.ralsaria.helb.newfiles.Update_Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpdateProfileTest extends AppTestSupport {

    @Test
    public void fillsTheFormAndConfirms() throws Exception {
        Update_Profile screen = Robolectric.buildActivity(Update_Profile.class).setup().get();
        View root = screen.getWindow().getDecorView();
        int[] ids = {R.id.religion, R.id.gender, R.id.marital, R.id.disability, R.id.employed, R.id.county,
                R.id.constituency, R.id.ward, R.id.studylevel};
        String[][] options = {Update_Profile.religionOptions, Update_Profile.genderOptions, Update_Profile.maritalOptions,
                Update_Profile.disabilityOptions, Update_Profile.employedOptions, Update_Profile.countyOptions,
                Update_Profile.constituencyOptions, Update_Profile.wardOptions, Update_Profile.studyLevelOptions};
        for (int i = 0; i < ids.length; i++) {
            MaterialSpinner spinner = screen.findViewById(ids[i]);
            // Each options array must be non-empty; an empty one makes the index -1 and throws.
            String last = options[i][options[i].length - 1];
            pick(spinner, last);
            assertEquals(Arrays.asList(options[i]), spinner.getItems());
            assertEquals(last, spinner.getText().toString());
        }
        screen.birthDateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months are zero-based, so month 2 is March, and the field shows 2001-3-9 with
        // no zero padding.
        picker.updateDate(2001, 2, 9);
        clickInDialog("OK");
        assertEquals("2001-3-9", screen.birthDateField.getText().toString());
        click(root, "CONFIRM");
        assertTrue(opened(MainActivity.class));
    }

    @Test
    public void closingASpinnerWithoutAPickSaysNothingSelected() throws Exception {
        Update_Profile screen = Robolectric.buildActivity(Update_Profile.class).setup().get();
        MaterialSpinner ward = screen.findViewById(R.id.ward);
        ward.expand();
        ward.getPopupWindow().dismiss();
        // The label appears after the popup's dismissal is handled, so the test waits for it
        // before asserting.
        idleUntil(() -> withText(screen.getWindow().getDecorView(), "Nothing selected") != null);
        assertNotNull(withText(screen.getWindow().getDecorView(), "Nothing selected"));
    }
}
