/* Stand-in for Android-PickerView (see com.bigkoo.pickerview.view.BasePickerView): time picker settings. */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

    public final Context context;
    public final OnTimeSelectListener listener;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public boolean outSideCancelable = true;
    public int layoutRes;
    public CustomListener customListener;
    /** Which wheels show: year, month, day, hours, minutes, seconds. */
    public boolean[] type = {true, true, true, false, false, false};

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Not drawn by the platform wheels (see BasePickerView). */
    public TimePickerBuilder setDividerColor(int dividerColor) {
        // The colour argument is dropped here, while Android-PickerView keeps it in the picker's
        // options and draws the dividers with it.
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        this.outSideCancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setLayoutRes(int layoutRes, CustomListener customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /** Every wheel item carries its unit (see BasePickerView). */
    public TimePickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    /** Not applied by the platform wheels (see BasePickerView). */
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        // The multiplier is ignored here, while Android-PickerView uses it to space the wheel's
        // rows.
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
