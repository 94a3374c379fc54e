/*
 * Stand-in for NumberPickerView 1.x (cn.carbswang.android.numberpickerview), which no registry
 * serves: a wheel of whole numbers between a minimum and a maximum, as the platform's
 * NumberPicker offers it.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class NumberPickerView extends NumberPicker {
    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
