/*
 * Binds HasId's registerButton from R.id.button3 for ButterKnife. unbind sets both that field and
 * target to null, and a second unbind throws IllegalStateException.
 */
package com.ralsaria.helb.newfiles;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsaria.helb.R;

public class HasId_ViewBinding implements Unbinder {
  public HasId target;

  public HasId_ViewBinding(HasId target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not a Button.
    target.registerButton = Utils.findRequiredViewAsType(source, R.id.button3, "field 'registerButton'", Button.class);
  }

  @Override
  public void unbind() {
    HasId target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.registerButton = null;
  }
}
