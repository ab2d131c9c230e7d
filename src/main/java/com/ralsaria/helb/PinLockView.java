/*
 * Runs a keypad as a 3-column RecyclerView grid whose KeyAdapter makes one cell per KEYS entry and
 * sends taps to onDigit or onDelete. Those two methods and resetPinLockView are the only code here
 * that changes pin. After each change, onDigit and onDelete move the IndicatorDots to the new
 * length and make exactly one listener call. Styling comes from XML attributes in the constructor.
 * Size, background and spacing are read only when cells are created, while colour, text size and
 * delete visibility are applied on bind, so only their setters call notifyDataSetChanged.
 */
package com.ralsaria.helb;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.PinLockListener;

/**
 * PIN keypad: keys 1–9, (blank), 0 and delete in a 3-column grid. Keeps the typed PIN up to the
 * PIN length, updates the attached IndicatorDots and tells its PinLockListener.
 */
public class PinLockView extends RecyclerView {

    /** Keys in grid order; -1 is the blank cell. */
    public static final int[] KEYS = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, 10};
    /**
     * 10 sits outside the digits 0–9 and the blank -1, so it can mark the delete cell without a
     * clash.
     */
    public static final int DELETE = 10;

    /**
     * Starts empty and never grows past pinLength through onDigit.
     */
    public String pin = "";
    public int pinLength;
    public boolean showDeleteButton;
    public int textColor;
    public float textSize;
    public int buttonSize;
    public int buttonBackground;
    public int deleteDrawable;
    public int deletePressedColor;
    public int deleteButtonSize;
    public int horizontalSpacing;
    public int verticalSpacing;
    public IndicatorDots indicatorDots;
    public PinLockListener pinLockListener;
    public final KeyAdapter keyAdapter = new KeyAdapter();

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each read falls back to the default given. Dimension defaults go through applyDimension,
        // so 60dp at density 2 becomes 120 px, and the (int) casts drop any fraction. recycle() is
        // in finally so the TypedArray is returned even if a read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinLockView);
        try {
            buttonBackground = a.getResourceId(R.styleable.PinLockView_keypadButtonBackgroundDrawable, 0);
            buttonSize = (int) a.getDimension(R.styleable.PinLockView_keypadButtonSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics));
            deleteDrawable = a.getResourceId(R.styleable.PinLockView_keypadDeleteButtonDrawable, R.drawable.ic_pin_delete);
            deletePressedColor = a.getColor(R.styleable.PinLockView_keypadDeleteButtonPressedColor, 0);
            deleteButtonSize = (int) a.getDimension(R.styleable.PinLockView_keypadDeleteButtonSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics));
            horizontalSpacing = (int) a.getDimension(R.styleable.PinLockView_keypadHorizontalSpacing, 0);
            showDeleteButton = a.getBoolean(R.styleable.PinLockView_keypadShowDeleteButton, true);
            textColor = a.getColor(R.styleable.PinLockView_keypadTextColor, Color.BLACK);
            textSize = a.getDimension(R.styleable.PinLockView_keypadTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, metrics));
            verticalSpacing = (int) a.getDimension(R.styleable.PinLockView_keypadVerticalSpacing, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics));
            pinLength = a.getInt(R.styleable.PinLockView_pinLength, 4);
        } finally {
            a.recycle();
        }
        // 3 columns over the 12 KEYS entries gives 4 rows, with the blank and delete keys either
        // side of 0 in the last row.
        setLayoutManager(new LTRGridLayoutManager(context, 3));
        setAdapter(keyAdapter);
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        this.pinLockListener = pinLockListener;
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
        keyAdapter.notifyDataSetChanged();
    }

    /**
     * Keys are not rebound because the length is not shown on them. A PIN already longer than the
     * new length is kept, and onDigit then ignores digits until deletes bring it under.
     */
    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        if (indicatorDots != null) {
            indicatorDots.setPinLength(pinLength);
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        keyAdapter.notifyDataSetChanged();
    }

    /** Key text size in pixels. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        keyAdapter.notifyDataSetChanged();
    }

    /**
     * The listener is not called here, and the dots go back to index 0.
     */
    public void resetPinLockView() {
        pin = "";
        if (indicatorDots != null) {
            indicatorDots.setCurrentIndex(0);
        }
    }

    /** A digit key: appended while the PIN is short of its length. */
    public final void onDigit(int digit) {
        // With pinLength 4, the fourth digit calls onComplete with the whole PIN, such as "1234".
        // A fifth tap changes nothing until a delete or a reset.
        if (pin.length() < pinLength) {
            pin = pin + digit;
            if (indicatorDots != null) {
                indicatorDots.setCurrentIndex(pin.length());
            }
            if (pinLockListener != null) {
                // The final digit reports onComplete in place of onPinChange, so each accepted
                // digit makes exactly one listener call.
                if (pin.length() == pinLength) {
                    pinLockListener.onComplete(pin);
                } else {
                    pinLockListener.onPinChange(pin.length(), pin);
                }
            }
        }
    }

    /** The delete key: drops the last digit. */
    public final void onDelete() {
        // Delete on an empty PIN does nothing and calls no listener.
        if (pin.length() > 0) {
            pin = pin.substring(0, pin.length() - 1);
            if (indicatorDots != null) {
                indicatorDots.setCurrentIndex(pin.length());
            }
            if (pinLockListener != null) {
                if (pin.isEmpty()) {
                    pinLockListener.onEmpty();
                } else {
                    pinLockListener.onPinChange(pin.length(), pin);
                }
            }
        }
    }

    /** One cell per key; each cell holds the key view, a TextView or the delete ImageView. */
    public class KeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return KEYS.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the delete cell and type 0 everything else, so the blank cell reuses the
            // digit TextView form.
            return KEYS[position] == DELETE ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(getContext());
            RecyclerView.LayoutParams cellParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each side gets half the spacing, so two neighbouring cells add up to the full gap.
            // Spacing 20 gives 10 px a side, and integer division drops the odd pixel of 21.
            cellParams.setMargins(horizontalSpacing / 2, verticalSpacing / 2, horizontalSpacing / 2, verticalSpacing / 2);
            cell.setLayoutParams(cellParams);

            View key;
            if (viewType == 1) {
                ImageView delete = new ImageView(getContext());
                delete.setImageResource(deleteDrawable);
                delete.setContentDescription("Delete");
                // Centres a deleteButtonSize icon in a buttonSize square. The defaults of 60dp and
                // 30dp give 15dp of padding on each side, and the clamp keeps padding at 0 if the
                // icon is larger than the button.
                int padding = Math.max(0, (buttonSize - deleteButtonSize) / 2);
                delete.setPadding(padding, padding, padding, padding);
                // The tint is added only when a pressed colour was given. Returning false lets the
                // touch go on to the click listener below.
                if (deletePressedColor != 0) {
                    delete.setOnTouchListener((v, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            delete.setColorFilter(deletePressedColor);
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            delete.clearColorFilter();
                        }
                        return false;
                    });
                }
                delete.setOnClickListener(v -> onDelete());
                key = delete;
            } else {
                TextView digit = new TextView(getContext());
                digit.setGravity(Gravity.CENTER);
                key = digit;
            }
            // A background of 0 means no attribute was given, so the view's own default is kept.
            if (buttonBackground != 0) {
                key.setBackgroundResource(buttonBackground);
            }
            // The key is the cell's only child, which onBindViewHolder relies on when it reads
            // child 0.
            cell.addView(key, new FrameLayout.LayoutParams(buttonSize, buttonSize, Gravity.CENTER));
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View key = ((ViewGroup) holder.itemView).getChildAt(0);
            int value = KEYS[position];
            if (value == DELETE) {
                // INVISIBLE keeps the key's size, so the cell and the last row keep their height.
                // GONE would collapse the wrap-content cell.
                key.setVisibility(showDeleteButton ? View.VISIBLE : View.INVISIBLE);
            } else {
                TextView digit = (TextView) key;
                // The blank cell (-1) shows no text and is hidden, while keeping its place in the
                // grid.
                digit.setText(value < 0 ? "" : String.valueOf(value));
                digit.setVisibility(value < 0 ? View.INVISIBLE : View.VISIBLE);
                digit.setTextColor(textColor);
                // textSize is already in pixels, so the PX unit stops it from being scaled a
                // second time.
                digit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // The listener is set on every bind because a recycled cell may show a different
                // key. The lambda captures this position's value.
                digit.setOnClickListener(v -> onDigit(value));
            }
        }
    }
}
