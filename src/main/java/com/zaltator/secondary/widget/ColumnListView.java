/*
 * Builds a tappable list of column entries from an inflated layout and passes the tapped entry to
 * the listener. createView must run before setColumns, because setColumns uses the ListView that
 * createView looks up. Each setColumns call swaps the stored list and installs a new adapter over
 * it.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.ColumnListAdapter;
import com.zaltator.secondary.listener.ColumnInfoListener;
import com.zaltator.secondary.listener.ViolentItemClickListener;
import com.zaltator.secondary.model.bean.ColumnInfoBean;
import com.zaltator.secondary.utils.ToastUtils2;

import java.util.List;

/**
 * description : 目录列表
 */
public class ColumnListView {
    private ListView listView;
    private List<ColumnInfoBean> columns;
    private final Context context;
    private final ColumnInfoListener listener;

    public ColumnListView(Context context, List<ColumnInfoBean> columns, ColumnInfoListener listener) {
        this.context = context;
        this.columns = columns;
        this.listener = listener;
    }

    public View createView() {
        View view = ToastUtils2.inflateRoot(R.layout.layout_column_list);
        listView = (ListView) view.findViewById(R.id.lv_column);
        listView.setOnItemClickListener(new ViolentItemClickListener() {
            @Override
            public void onViolentItemClick(View view, int position) {
                // Ignores taps when the list is null or the position is past the end of the
                // current list, so get() cannot throw.
                if (columns != null && position < columns.size()) {
                    if (listener != null) {
                        listener.onColumnInfoLoaded(columns.get(position));
                    }
                }
            }
        });
        setColumns(columns);
        return view;
    }

    /**
     * Builds a fresh adapter on every call instead of notifying the old one. Before createView,
     * listView is still null and setAdapter throws NullPointerException.
     */
    public void setColumns(List<ColumnInfoBean> columns) {
        this.columns = columns;
        ColumnListAdapter adapter = new ColumnListAdapter(context, columns);
        listView.setAdapter(adapter);
    }
}
