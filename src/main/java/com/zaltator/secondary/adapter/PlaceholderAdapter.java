/*
 * Supplies a single blank row, inflated from item_no_work2 and sized to the full screen width and
 * the pixel height given at construction, to take up space in a list.
 */
package com.zaltator.secondary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.ToastUtils2;

/**
 * 占位置使用
 */

public class PlaceholderAdapter extends BaseAdapter {

    private int height;

    public PlaceholderAdapter(int height) {
        this.height = height;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // convertView is ignored, so each call inflates a new view and replaces its layout params.
        View root = ToastUtils2.inflateStandalone(R.layout.item_no_work2);
        root.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils2.getScreenWidth(), height));
        return root;
    }
}
