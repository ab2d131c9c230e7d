// Stand-in for com.github.javiersantos:BottomDialogs (the library can't be had): only the members the app calls,
// carried by Material's BottomSheetDialog.
package com.github.javiersantos.bottomdialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A dialog at the bottom of the screen with an icon, a title, a text and up to two buttons that call back.
 * A button does not dismiss the dialog by itself: its callback decides.
 */
public class BottomDialog {

    private final BottomSheetDialog dialog;

    BottomDialog(Builder builder) {
        Context context = builder.context;
        dialog = new BottomSheetDialog(context);
        dialog.setCancelable(builder.cancelable);

        int pad = dp(context, 24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        if (builder.iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(builder.iconRes);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40));
            lp.rightMargin = dp(context, 16);
            header.addView(icon, lp);
        }
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            header.addView(title);
        }
        root.addView(header);

        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            content.setPadding(0, dp(context, 16), 0, dp(context, 8));
            root.addView(content);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        if (builder.negativeText != null) {
            Button negative = button(context, builder.negativeText, builder.negativeTextColorRes, 0,
                    builder.onNegative);
            buttons.addView(negative);
        }
        if (builder.positiveText != null) {
            Button positive = button(context, builder.positiveText, builder.positiveTextColorRes,
                    builder.positiveBackgroundColorRes, builder.onPositive);
            if (builder.positiveBackgroundColorRes == 0) {
                // As the library does: with no background given, the positive button takes the theme's colorPrimary.
                TypedValue primary = new TypedValue();
                context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
                positive.setBackgroundColor(primary.data);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = dp(context, 8);
            buttons.addView(positive, lp);
        }
        root.addView(buttons);

        dialog.setContentView(root);
    }

    private Button button(Context context, CharSequence text, int textColorRes, int backgroundColorRes,
                          ButtonCallback callback) {
        Button button = new Button(context);
        button.setText(text);
        if (textColorRes != 0) {
            button.setTextColor(ContextCompat.getColor(context, textColorRes));
        }
        if (backgroundColorRes != 0) {
            button.setBackgroundColor(ContextCompat.getColor(context, backgroundColorRes));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the callback runs here and the dialog stays open; the library's builder by
                // default also dismisses the dialog after a button's callback (autoDismiss), which
                // this stub never does.
                if (callback != null) {
                    callback.onClick(BottomDialog.this);
                }
            }
        });
        return button;
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Called when a button of the dialog is tapped. */
    public interface ButtonCallback {
        void onClick(@NonNull BottomDialog dialog);
    }

    /** Collects the dialog's parts; {@link #show()} builds and shows it. */
    public static class Builder {
        final Context context;
        CharSequence title, content, positiveText, negativeText;
        int iconRes, positiveTextColorRes, negativeTextColorRes, positiveBackgroundColorRes;
        boolean cancelable = true;
        ButtonCallback onPositive, onNegative;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder onNegative(@NonNull ButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder onPositive(@NonNull ButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setContent(@NonNull CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setIcon(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setNegativeText(@NonNull CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder setNegativeTextColorResource(@ColorRes int colorRes) {
            negativeTextColorRes = colorRes;
            return this;
        }

        public Builder setPositiveBackgroundColorResource(@ColorRes int colorRes) {
            positiveBackgroundColorRes = colorRes;
            return this;
        }

        public Builder setPositiveText(@NonNull CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder setPositiveTextColorResource(@ColorRes int colorRes) {
            positiveTextColorRes = colorRes;
            return this;
        }

        public Builder setTitle(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }

        public BottomDialog show() {
            BottomDialog bottomDialog = new BottomDialog(this);
            bottomDialog.dialog.show();
            return bottomDialog;
        }
    }
}
