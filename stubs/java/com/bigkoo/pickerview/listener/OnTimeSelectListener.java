/* Stand-in for Android-PickerView (see com.bigkoo.pickerview.view.BasePickerView). */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
