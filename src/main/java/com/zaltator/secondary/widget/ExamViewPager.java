/*
 * ViewPager whose swiping can be switched off by an XML attribute or at runtime. When allowDrag is
 * false, both touch methods return false without calling super, so the pager neither intercepts
 * nor consumes touches and children receive them.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.zaltator.secondary.R;

public class ExamViewPager extends ViewPager {
    private boolean allowDrag;

    public ExamViewPager(Context context) {
        this(context,null);
    }

    public ExamViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context,attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExamViewPager);
        // Swiping is enabled unless the attribute says otherwise.
        allowDrag = array.getBoolean(R.styleable.ExamViewPager_evp_allow_drag,true);
        array.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (allowDrag) {
            return super.onInterceptTouchEvent(ev);
        }
        // Reached only when allowDrag is false, so this returns false and never intercepts.
        return allowDrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (allowDrag) {
            return super.onTouchEvent(ev);
        }
        // Returns false here, so touches are not consumed and the page cannot be dragged.
        return allowDrag;
    }

    /**
     * Read on each touch event, so the change takes effect on the next one.
     */
    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }
}
