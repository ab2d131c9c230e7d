/*
 * Connects FragmentOtp's VerifyOTP field for ButterKnife, which finds this class by its
 * _ViewBinding name. The constructor fills the field and unbind clears it.
 */
package com.ralsaria.helb.newfiles;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsaria.helb.R;

public class FragmentOtp_ViewBinding implements Unbinder {
  public FragmentOtp target;

  public FragmentOtp_ViewBinding(FragmentOtp target, View source) {
    this.target = target;

    target.VerifyOTP = Utils.findRequiredViewAsType(source, R.id.buttonverifyotp, "field 'VerifyOTP'", Button.class);
  }

  @Override
  public void unbind() {
    FragmentOtp target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.VerifyOTP = null;
  }
}
