/* Stand-in for Android-PickerView (see com.bigkoo.pickerview.view.BasePickerView): an item that names its own wheel text. */
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
