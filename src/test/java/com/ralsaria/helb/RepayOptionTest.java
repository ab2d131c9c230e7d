/*
 * Checks that the two buttons on RepayOption open Mpesa for repaying one's own loan and MpesaOther
 * for repaying someone else's; both taps are made on the same root view.
 */
package com.ralsaria.helb;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralsaria.helb.newfiles.Mpesa;
import com.ralsaria.helb.newfiles.MpesaOther;
import com.ralsaria.helb.newfiles.RepayOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepayOptionTest extends AppTestSupport {

    @Test
    public void opensThePaymentForSelfOrForAnother() throws Exception {
        View root = Robolectric.buildActivity(RepayOption.class).setup().get().getWindow().getDecorView();
        tap(root, "REPAY FOR SELF");
        assertTrue(opened(Mpesa.class));
        tap(root, "REPAY FOR OTHER");
        assertTrue(opened(MpesaOther.class));
    }
}
