/*
 * Binds CompleteRegistration's button3 to its field and routes its clicks to submitButton, then
 * undoes both on unbind. The constructor looks up the required view, casts it to Button and keeps
 * it so unbind can detach the listener. unbind clears the target, the field and the listener, and
 * throws if it is called a second time.
 */
package com.ralsaria.helb.newfiles;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsaria.helb.R;

/**
 * Provides unbinding capabilities for {@link CompleteRegistration}.
 */
public class CompleteRegistration_ViewBinding implements Unbinder {

  public CompleteRegistration target;
  public View sourceView;

  public CompleteRegistration_ViewBinding(final CompleteRegistration target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button3, "field 'button3' and method 'submitButton'");
    target.button3 = Utils.castView(view, R.id.button3, "field 'button3'", Button.class);
    sourceView = view;
    // A DebouncingOnClickListener collapses rapid repeated taps into one call, so a double tap
    // does not queue two registration requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {

        target.submitButton(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    CompleteRegistration target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button3 = null;

    sourceView.setOnClickListener(null);
    sourceView = null;
  }
}
