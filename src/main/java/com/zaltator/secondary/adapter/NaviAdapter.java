/*
 * Renders navigation buttons, one per string, and tracks which one is selected. Each button's tag
 * holds its position; a click reports that position to OnNaviSelectListener and then calls
 * setSelectedIndex, which rebinds the rows so only the button at selectedIndex is drawn as
 * selected.
 */
package com.zaltator.secondary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.ScreenUtils2;
import com.zaltator.secondary.utils.ToastUtils2;

import java.util.List;

public class NaviAdapter extends BaseAdapter {

    private List<String> items;
    private OnNaviSelectListener listener;
    /**
     * Not checked against the item count; an index with no item leaves every button unselected.
     */
    private int selectedIndex = 0;//默认选中的是第一个

    public NaviAdapter(List<String> items, OnNaviSelectListener listener) {

        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        NaviViewHolder holder;
        if (view == null) {
            view = ToastUtils2.inflateStandalone(R.layout.item_sec_navi_course);
            holder = new NaviViewHolder(view);
            view.setTag(holder);

        } else {

            holder = (NaviViewHolder) view.getTag();
        }

        // A null item shows as empty text.
        String text = items.get(i) == null ? "" : items.get(i);
        holder.button.setText(text);
        // Scales 160 units against a 375-unit screen width, multiplying first so integer division
        // loses less: a 1080-pixel screen gives 1080 * 160 / 375 = 460.
        int width = ScreenUtils2.getScreenWidth() * (160) / (375);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.button.getLayoutParams();
        lp.width = width;
        // 绑定tag ，这样内容顺序和按钮顺序就会一致，便于获取点击多个分级时的索引
        holder.bindPosition(i);
        // 设置按钮点击事件
        holder.button.setOnClickListener(view1 -> {

            int tag = (int) view1.getTag();
            listener.onSelect(view1, tag);
            // 设置选中的序号，以便区分底下的按钮是否被选中
            setSelectedIndex(tag);
        });

        // 设置按钮的选中状态
        if (i == selectedIndex) {
            holder.button.setSelected(true);
        } else {
            holder.button.setSelected(false);
        }

        return view;
    }

    public interface OnNaviSelectListener {

        void onSelect(View view, int position);
    }

    /**
     * Every call rebinds all rows through notifyDataSetChanged, whether or not the index changed.
     */
    public void setSelectedIndex(int index) {

        selectedIndex = index;
        notifyDataSetChanged();
    }

    public class NaviViewHolder {

        private Button button;

        private NaviViewHolder(View view) {

            button = view.findViewById(R.id.btn_select_sec_navi);
        }

        public void bindPosition(int position) {

            button.setTag(position);
        }
    }
}
