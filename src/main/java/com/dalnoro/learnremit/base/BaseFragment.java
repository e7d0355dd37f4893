/*
 * Subclasses supply a layout id and two hooks. onCreateView inflates the layout, then runs
 * initView and then initData before returning the root. bindViewId searches that root, so it works
 * only from initView onward. The loading dialog calls forward to the host when it is a
 * BaseActivity; otherwise they do nothing, and that includes a detached fragment, whose
 * getActivity is null.
 */
package com.dalnoro.learnremit.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the tab fragments: inflates {@link #getLayoutId()}, then runs {@link #initView()} and
 * {@link #initData()}; the loading dialog is the host activity's.
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before the hooks run, because bindViewId reads it from inside them.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initData();
        return rootView;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T bindViewId(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the call site.
        return (T) rootView.findViewById(id);
    }

    public void showLoadingDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showLoadingDialog();
        }
    }

    public void dismissLoadingDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissLoadingDialog();
        }
    }
}
