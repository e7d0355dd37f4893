/*
 * A ViewPager subclass with no behaviour of its own that keeps the two standard constructors, so
 * it works from code or an XML layout.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class TaskViewPager extends ViewPager {
    public TaskViewPager(Context context) {
        super(context);
    }

    public TaskViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
