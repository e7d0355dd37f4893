/*
 * Feeds a list view with one card per ColumnInfoBean, showing the column name and a
 * completed-of-total line over a background that cycles through five drawables. getView inflates
 * or reuses a row, ColumnViewHolder keeps the row's views in its tag, and bindItem fills them from
 * the list.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.ColumnInfoBean;
import com.zaltator.secondary.utils.ToastUtils2;

import java.util.List;

/**
 * 栏目
 */

public class ColumnListAdapter extends BaseAdapter {

    /**
     * Used only to format the completion string in bindItem; rows are inflated without it.
     */
    private final Context mContext;
    /**
     * Null is allowed and makes getCount report an empty list.
     */
    private List<ColumnInfoBean> columns;

    public ColumnListAdapter(Context context, List<ColumnInfoBean> columns) {
        mContext = context;
        this.columns = columns;
    }

    @Override
    public int getCount() {
        if (columns == null) {
            return 0;
        }

        return columns.size();
    }

    @Override
    public Object getItem(int position) {
        return columns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColumnViewHolder holder;
        // A recycled row already carries its holder in its tag, put there by the ColumnViewHolder
        // constructor, so only a new row is inflated.
        if (convertView == null) {
            convertView = ToastUtils2.inflateStandalone(R.layout.item_column_list);
            holder = new ColumnViewHolder(convertView);
        } else {
            holder = (ColumnViewHolder) convertView.getTag();
        }

        bindItem(position, holder);
        return convertView;
    }

    /**
     * A null list or a position at or past the end leaves the views as they were, so a recycled
     * row would keep its earlier content.
     */
    public void bindItem(int position, ColumnViewHolder holder) {
        if (columns != null && position < columns.size()) {
            ColumnInfoBean bean = columns.get(position);
            holder.contentLayout.setBackgroundResource(getCardBackground(position));
            holder.titleView.setText(bean.getColumnName());
            // str_complete_4 receives the completed count first and the total second.
            holder.completeView.setText(mContext.getString(R.string.str_complete_4, bean.getComplete(), bean.getTotal()));
        }
    }

    public static class ColumnViewHolder {
        private final LinearLayout contentLayout;
        private final TextView titleView;
        private final TextView completeView;

        public ColumnViewHolder(View root) {
            contentLayout = root.findViewById(R.id.layout_content);
            titleView = root.findViewById(R.id.tv_title);
            completeView = root.findViewById(R.id.tv_complete);
            root.setTag(this);
        }
    }

    /**
     * Position modulo 5 picks the drawable, so colours repeat every five rows: position 7 gives 7
     * % 5 = 2 and shape_ls_special_card_3. A negative position leaves a negative remainder that
     * matches no case, so 0 is returned.
     */
    public int getCardBackground(int position) {
        int bgRes = 0;
        position = position % 5;
        switch (position) {
            case 0:
                bgRes = R.drawable.shape_ls_special_card_1;
                break;
            case 1:
                bgRes = R.drawable.shape_ls_special_card_2;
                break;
            case 2:
                bgRes = R.drawable.shape_ls_special_card_3;
                break;
            case 3:
                bgRes = R.drawable.shape_ls_special_card_4;
                break;
            case 4:
                bgRes = R.drawable.shape_ls_special_card_5;
                break;
        }

        return bgRes;
    }
}
