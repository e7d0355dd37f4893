/*
 * Stand-in for superindicatorlibray's LoopViewPager (com.hejunlin.superindicatorlibray, not served
 * by any registry; with CircleIndicator), with only the members this app calls: a ViewPager that,
 * while looping is on and it is on screen, turns to the next page every three seconds and from the
 * last page back to the first.
 */
package com.hejunlin.superindicatorlibray;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class LoopViewPager extends ViewPager {

    private static final long TURN_EVERY_MS = 3000;

    private boolean looping;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            postDelayed(this, TURN_EVERY_MS);
        }
    };

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLooperPic(boolean looperPic) {
        looping = looperPic;
        removeCallbacks(turn);
        if (looping && isAttachedToWindow()) {
            postDelayed(turn, TURN_EVERY_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setLooperPic(looping);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
