/*
 * Binds and toggles second-level rows the same way FirstProvider does, but with view type 2, no
 * arrow and no payload override. Opening a row asks the adapter to collapse the other rows.
 */
package com.dalnoro.learnremit.view.prompt.expandList;

import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.util.TextTypeUtil;

import java.util.Objects;

public class SecondProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        // Must match the adapter's type for SecondNode rows, since both convert and onClick cast
        // to SecondNode.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_region_second;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode item) {
        SecondNode entity = (SecondNode) item;
        helper.setText(R.id.title,entity.getTitle());
        TextTypeUtil.setDroidText(helper.getView(R.id.title));
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        if(((SecondNode) data).isExpanded()) {
            Objects.requireNonNull(getAdapter()).collapse(position);
        }else {
            Objects.requireNonNull(getAdapter()).expandAndCollapseOther(position);
        }
    }

}
