/*
 * Declares an empty platform Fragment subclass with no members or overridden callbacks.
 */
package com.ralsaria.helb.fragment;

import android.app.Fragment;

public class ScrollViewFragmenttwo extends Fragment {

}
