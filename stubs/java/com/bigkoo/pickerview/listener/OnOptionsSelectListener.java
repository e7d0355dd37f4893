/* Stand-in for Android-PickerView (see com.bigkoo.pickerview.view.BasePickerView). */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /** The position chosen on each wheel; 0 for a wheel that is not shown. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
