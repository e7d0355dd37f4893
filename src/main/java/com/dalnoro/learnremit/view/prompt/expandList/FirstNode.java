package com.dalnoro.learnremit.view.prompt.expandList;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A province of the region tree: its name and its cities; closed until tapped.
 */
public class FirstNode extends BaseExpandNode {

    private final List<BaseNode> childNode;
    private final String title;

    public FirstNode(List<BaseNode> childNode, String title) {
        this.childNode = childNode;
        this.title = title;
        setExpanded(false);
    }

    public String getTitle() {
        return title;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
