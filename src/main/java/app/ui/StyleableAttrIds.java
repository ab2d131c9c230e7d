package app.ui;

import com.ralsaria.helb.R;

/**
 * Attribute set of the PIN views (IndicatorDots, PinLockView), in attrs.xml order: 0 dotDiameter
 * … 15 pinLength.
 */
public class StyleableAttrIds {

    public static final int[] indicatorDotsAttrs = R.styleable.PinLockView;
}
