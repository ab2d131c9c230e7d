package com.ralsaria.helb;

import com.scottyab.rootbeer.RootBeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The emulated device is not rooted; unshadowed, RootBeer would look at the host running the tests. */
@Implements(RootBeer.class)
public class ShadowRootBeer {
    @Implementation
    protected boolean isRooted() {
        return false;
    }
}
