/*
 * Supplies the rows of a pop-up list from the given grade entries, each row showing one entry's
 * name.
 */
package com.dalnoro.learnremit.view.activities.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.view.activities.bean.GradBean;

import java.util.List;

/**
 * The rows of a pop-up choice list, one name each.
 */
public class PopListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held, not copied: changes to the caller's list appear after the next notifyDataSetChanged.
     */
    private final List<GradBean> list;

    public PopListAdapter(Context context, List<GradBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GradBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place, not its entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_list, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).getGradName());
        return convertView;
    }
}
