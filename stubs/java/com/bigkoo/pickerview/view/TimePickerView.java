/*
 * Stand-in for Android-PickerView (see BasePickerView): wheels for the year, month, day, hour,
 * minute and second that the builder's type shows, within its date range. Fields without a wheel
 * keep the initial date's value; the chosen time is held inside the range.
 */
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒"};

    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final Calendar end;
    private final Calendar chosen;
    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(TimePickerBuilder builder) {
        super(builder.context, builder.layoutRes, builder.customListener, builder.outSideCancelable);
        listener = builder.listener;
        start = builder.startDate != null ? builder.startDate : year(1900);
        end = builder.endDate != null ? builder.endDate : year(2100);
        chosen = (Calendar) (builder.date != null ? builder.date : Calendar.getInstance()).clone();
        keepInRange();
        for (int i = 0; i < 6; i++) {
            if (!builder.type[i]) {
                continue;
            }
            int index = i;
            NumberPicker wheel = addWheel(false);
            // months are shown from 1
            int shift = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            wheel.setFormatter(value -> String.format(Locale.ROOT, index == 0 ? "%d%s" : "%02d%s", value, UNITS[index]));
            wheel.setMinValue(FIELDS[i] == Calendar.YEAR ? start.get(Calendar.YEAR) : chosen.getActualMinimum(FIELDS[i]) + shift);
            wheel.setMaxValue(FIELDS[i] == Calendar.YEAR ? end.get(Calendar.YEAR) : chosen.getActualMaximum(FIELDS[i]) + shift);
            wheel.setValue(chosen.get(FIELDS[i]) + shift);
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
                if (index >= 2) {
                    chosen.set(FIELDS[index], newValue - shift);
                } else {
                    // a new year or month keeps the day within that month
                    int day = chosen.get(Calendar.DAY_OF_MONTH);
                    chosen.set(Calendar.DAY_OF_MONTH, 1);
                    chosen.set(FIELDS[index], newValue - shift);
                    chosen.set(Calendar.DAY_OF_MONTH, Math.min(day, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    if (wheels[2] != null) {
                        wheels[2].setMaxValue(chosen.getActualMaximum(Calendar.DAY_OF_MONTH));
                        wheels[2].setValue(chosen.get(Calendar.DAY_OF_MONTH));
                    }
                }
            });
            wheels[i] = wheel;
        }
    }

    private static Calendar year(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar;
    }

    private void keepInRange() {
        if (chosen.before(start)) {
            chosen.setTimeInMillis(start.getTimeInMillis());
        } else if (chosen.after(end)) {
            chosen.setTimeInMillis(end.getTimeInMillis());
        }
    }

    @Override
    public void returnData() {
        keepInRange();
        listener.onTimeSelect(chosen.getTime(), null);
    }
}
