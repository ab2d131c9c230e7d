/*
 * Binds the register button of a HasNoId view by looking up R.id.button3 in the given source view,
 * and clears that field again when unbind is called.
 */
package com.ralsaria.helb.newfiles;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsaria.helb.R;

public class HasNoId_ViewBinding implements Unbinder {
    public HasNoId target;

    public HasNoId_ViewBinding(HasNoId target, View source) {
        this.target = target;

        target.registerButton = Utils.findRequiredViewAsType(source, R.id.button3, "field 'registerButton'", Button.class);
    }

    @Override
    public void unbind() {
        HasNoId target = this.target;
        // A second unbind call fails here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.registerButton = null;
    }
}
