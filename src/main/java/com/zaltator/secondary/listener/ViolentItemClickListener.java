/*
 * Item-click handler that ignores clicks within the ClickGuard window and passes only the view and
 * position on; an accepted item click also blocks other guarded clicks for 500 ms.
 */
package com.zaltator.secondary.listener;

import android.view.View;
import android.widget.AdapterView;

public abstract class ViolentItemClickListener extends ClickGuard implements AdapterView.OnItemClickListener{

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!isViolentClick()){
            onViolentItemClick(view, position);
        }
    }

    public abstract void onViolentItemClick(View view, int position);

}
