/*
 * Reads the picker range once in the constructor and builds a new NumberPicker each time the
 * dialog opens, seeded from the stored int. On a positive close, the chosen value is stored if the
 * change listener accepts it. The framework calls onGetDefaultValue only when android:defaultValue
 * is set, and that is where mDefault gets its value.
 */
package com.cynebex.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

/**
 * A dialog preference that picks an int between android:min and android:max and stores it.
 */
public class NumberPickerPreference extends DialogPreference
{
    /**
     * The order matters: index 0 below reads max and index 1 reads min.
     */
    private static final int[] RANGE_ATTRS = { android.R.attr.max, android.R.attr.min };

    private final int mMin;
    private final int mMax;
    private int mDefault;
    private NumberPicker mPicker;

    public NumberPickerPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, RANGE_ATTRS);
        // Without these attributes the range is 1 to 100.
        mMax = a.getInt(0, 100);
        mMin = a.getInt(1, 1);
        a.recycle();
    }

    @Override
    protected View onCreateDialogView()
    {
        mPicker = new NumberPicker(getContext());
        mPicker.setMinValue(mMin);
        mPicker.setMaxValue(mMax);
        return mPicker;
    }

    @Override
    protected void onBindDialogView(View view)
    {
        super.onBindDialogView(view);
        // mDefault is 0 when no android:defaultValue was given. It is used only while nothing is
        // stored yet.
        mPicker.setValue(getCurrentValue(mDefault));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        if (positiveResult)
        {
            int value = mPicker.getValue();
            // If the listener refuses the value, the stored value is left unchanged.
            if (callChangeListener(value))
                persistInt(value);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        mDefault = a.getInt(index, 1);
        return mDefault;
    }

    public int getCurrentValue(int defaultValue)
    {
        return getPersistedInt(defaultValue);
    }
}
