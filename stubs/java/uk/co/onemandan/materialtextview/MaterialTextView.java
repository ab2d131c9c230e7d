// Stand-in for com.github.onemandan:MaterialTextView (the library can't be had): only the members the app calls.
package uk.co.onemandan.materialtextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A label above a text. The label is the layout's {@code android:hint} (hidden when there is none), the
 * first text is its {@code android:text}; {@link #setContentText} replaces the text.
 */
public class MaterialTextView extends LinearLayout {

    private final TextView contentView;

    public MaterialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // obtainStyledAttributes wants the attribute ids in ascending order: text (0x0101014f) before hint.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
        CharSequence text = a.getText(0);
        CharSequence label = a.getText(1);
        a.recycle();

        TextView labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelView.setText(label);
        labelView.setVisibility(label == null ? View.GONE : View.VISIBLE);
        addView(labelView);

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setText(text);
        addView(contentView);
    }

    /** Shows {@code text}; only {@link ANIMATE_TYPE#NONE} is known here, so the text changes at once. */
    public void setContentText(CharSequence text, ANIMATE_TYPE animateType) {
        contentView.setText(text);
    }

    /** How a new text comes in. */
    public enum ANIMATE_TYPE {
        NONE
    }
}
