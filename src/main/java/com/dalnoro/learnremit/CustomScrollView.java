/*
 * Scrolls to its bottom whenever it gets shorter.
 */
package com.dalnoro.learnremit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, going from 1200 to 800 pixels scrolls down, while growing or keeping the
        // same height does not. The scroll is posted so it runs after the new layout.
        if (oldh > h) {
            post(() -> fullScroll(View.FOCUS_DOWN));
        }
    }
}
