/*
 * Supplies the course tab's layout id; its view and data setup hooks are empty, so nothing else
 * runs.
 */
package com.dalnoro.learnremit.view.fragment;

import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.base.BaseFragment;

public class CourseFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
