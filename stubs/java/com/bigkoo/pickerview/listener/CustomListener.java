/* Stand-in for Android-PickerView (see com.bigkoo.pickerview.view.BasePickerView). */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {

    /** Called with the app's own layout, inflated above the wheels, to bind its buttons. */
    void customLayout(View v);
}
