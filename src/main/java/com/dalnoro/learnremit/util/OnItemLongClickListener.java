/*
 * Callback for a long press on a RecyclerView item, with holder, position and view.
 */
package com.dalnoro.learnremit.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemLongClickListener {
    void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position, View v);

}
