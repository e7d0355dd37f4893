/*
 * Renders and handles clicks for top-level rows of a node tree list. convert binds the title and
 * arrow, the payload convert re-syncs only the arrow, and onClick asks the adapter to toggle the
 * row. setArrowSpin sets the arrow to 90 degrees when the FirstNode reports expanded and to 0
 * otherwise, so the arrow follows node state rather than the click itself.
 */
package com.dalnoro.learnremit.view.prompt.expandList;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalnoro.learnremit.R;
import com.dalnoro.learnremit.util.TextTypeUtil;

import java.util.List;
import java.util.Objects;

public class FirstProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        // Must equal the type the adapter reports for FirstNode rows, because convert and onClick
        // cast the node to FirstNode and throw ClassCastException on any other node.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_region_first;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode item) {
        FirstNode entity = (FirstNode) item;
        helper.setText(R.id.title,entity.getTitle());
        helper.setImageResource(R.id.iv,R.mipmap.ic_right_arrow);
        setArrowSpin(helper, item, false);
        TextTypeUtil.setDroidText(helper.getView(R.id.title));
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode data, List<?> payloads) {
        for (Object payload : payloads) {
            // Only an Integer payload of 110 is acted on. Other payloads are ignored, so a partial
            // refresh never rebinds the title.
            if (payload instanceof Integer && ((int) payload) == 110) {
                //增量刷新
                setArrowSpin(helper, data, false);
            }
        }
    }

    private void setArrowSpin(BaseViewHolder helper, BaseNode item, boolean useAnimation) {
        FirstNode entity = (FirstNode) item;
        ImageView arrow = helper.getView(R.id.iv);
        LinearLayout ll_bg=helper.getView(R.id.ll_bg);
        if (entity.isExpanded()) {
            if (useAnimation) {
                ViewCompat.animate(arrow)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(90f)
                        .start();
            } else {
                arrow.setRotation(90f);
            }
        } else {
            if (useAnimation) {
                ViewCompat.animate(arrow)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .rotation(0f)
                        .start();
            } else {
                arrow.setRotation(0f);
            }
        }
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        // getAdapter is null before the provider is attached, and requireNonNull then throws.
        // Expanding goes through expandAndCollapseOther, so opening one row asks the adapter to
        // close the others.
        if(((FirstNode) data).isExpanded()) {
            Objects.requireNonNull(getAdapter()).collapse(position);
        }else {
            Objects.requireNonNull(getAdapter()).expandAndCollapseOther(position);
        }
    }

}
