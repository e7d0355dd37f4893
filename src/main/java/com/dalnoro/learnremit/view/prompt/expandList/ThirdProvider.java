/*
 * Shows leaf rows of the tree list and, on click, opens GradeSelectionActivity with the tapped
 * node's title and id.
 */
package com.dalnoro.learnremit.view.prompt.expandList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.util.TextTypeUtil;
import com.dalnoro.learnremit.view.prompt.GradeSelectionActivity;

public class ThirdProvider extends BaseNodeProvider {

    String opinion;
    String gradeId;
    String materialsId;

    public ThirdProvider(String opinion, String gradeId, String materialsId) {
        this.opinion = opinion;
        this.gradeId = gradeId;
        this.materialsId = materialsId;
    }

    @Override
    public int getItemViewType() {
        // Must match the adapter's type for ThirdNode rows, as convert and onClick cast to
        // ThirdNode.
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_region_third;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode item) {
        ThirdNode entity = (ThirdNode) item;
        TextView textView = helper.findView(R.id.title);
        textView.setText(entity.getTitle());
        TextTypeUtil.setDroidText(textView);
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        ThirdNode entity = (ThirdNode) data;
        Bundle bundle = new Bundle();
        // The title fills both the opinion and districtName extras, and the node id goes under
        // areaId; the constructor values are not put into this bundle.
        bundle.putString("opinion", entity.getTitle());
        bundle.putString("areaId", entity.getId());
        bundle.putString("districtName", entity.getTitle());
        // The extras travel in one Bundle attached with putExtras, so the started activity reads
        // them by these three keys.
        Intent intent = new Intent(getContext(), GradeSelectionActivity.class);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }
}
