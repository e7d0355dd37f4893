package com.dalnoro.learnremit.view.prompt.expandList;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * The region tree: provinces, their cities and the cities' districts, each level drawn by its
 * provider; tapping a district goes on to the grade choice.
 */
public class NodeTreeAdapter extends BaseNodeAdapter {

    public NodeTreeAdapter(String opinion, String gradeId, String materialsId) {
        super(null);
        addNodeProvider(new FirstProvider());
        addNodeProvider(new SecondProvider());
        addNodeProvider(new ThirdProvider(opinion, gradeId, materialsId));
    }

    @Override
    protected int getItemType(List<? extends BaseNode> data, int position) {
        BaseNode node = data.get(position);
        if (node instanceof FirstNode) {
            return 1;
        } else if (node instanceof SecondNode) {
            return 2;
        } else if (node instanceof ThirdNode) {
            return 3;
        }
        return -1;
    }
}
