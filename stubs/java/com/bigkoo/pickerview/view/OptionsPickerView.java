/*
 * Stand-in for Android-PickerView (see BasePickerView): up to three linked wheels, the second
 * listing the children of the first wheel's item and the third those of the second's.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        super(builder.context, builder.layoutRes, builder.customListener, builder.outSideCancelable);
        listener = builder.listener;
        setTextStyle(builder.textColorCenter, builder.contentTextSize);
        for (int i = 0; i < 3; i++) {
            wheels[i] = addWheel(builder.cyclic[i]);
            wheels[i].setOnValueChangedListener((wheel, oldValue, newValue) -> link());
        }
        link();
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        link();
    }

    /** Fills each wheel from the choice of the wheels before it; a level without data is hidden. */
    private void link() {
        setItems(wheels[0], options1);
        int first = wheels[0].getValue();
        List<T> second = options2 == null || first >= options2.size() ? null : options2.get(first);
        setItems(wheels[1], second);
        int secondValue = wheels[1].getValue();
        List<List<T>> thirdLevel = options3 == null || first >= options3.size() ? null : options3.get(first);
        setItems(wheels[2], thirdLevel == null || secondValue >= thirdLevel.size() ? null : thirdLevel.get(secondValue));
    }

    private static void setItems(NumberPicker wheel, List<?> items) {
        int count = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        int value = Math.min(wheel.getValue(), texts.length - 1);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(value);
        wheel.setVisibility(items == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void returnData() {
        int[] chosen = new int[3];
        for (int i = 0; i < 3; i++) {
            chosen[i] = wheels[i].getVisibility() == View.VISIBLE ? wheels[i].getValue() : 0;
        }
        listener.onOptionsSelect(chosen[0], chosen[1], chosen[2], null);
    }
}
