/*
 * Serves a caller-supplied list of ready-made views as ViewPager pages; each page object is the
 * view itself, added to the container when instantiated and removed when destroyed, so
 * isViewFromObject can compare by identity.
 */
package com.zaltator.secondary.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class CourseTabAdapter extends PagerAdapter {

    private List<View> pages;


    public CourseTabAdapter(List<View> views){
        this.pages=views;
    }

    /**
     * Removes the page only while its position is still inside the list; a position past the end
     * is ignored.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if(position<=getCount()-1){
            container.removeView(pages.get(position));
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return pages==null?0:pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view==object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view=pages.get(position);

        container.addView(view);
        return view;
    }
}
