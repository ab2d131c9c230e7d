/*
 * Implements ButterKnife's Unbinder for ScrollViewFragmenttwo; the constructor looks up the
 * required title TextView in the passed view by its resource id and expected type.
 */
package com.ralsaria.helb.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsaria.helb.R;

public class ScrollViewFragmenttwo_ViewBinding implements Unbinder {
  public ScrollViewFragmenttwo_ViewBinding(ScrollViewFragmenttwo fragmenttwo, View view) {
    TextView title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'",TextView.class);
    throw null;
  }

  @Override
  public void unbind() {
    throw new IllegalStateException("Bindings already cleared.");
  }
}
