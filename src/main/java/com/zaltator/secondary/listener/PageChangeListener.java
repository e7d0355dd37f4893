/*
 * Empty implementation of ViewPager.OnPageChangeListener, so subclasses override only the page
 * events they need.
 */
package com.zaltator.secondary.listener;

import androidx.viewpager.widget.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener{

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

}
