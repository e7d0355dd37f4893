/*
 * Holds one middle level of the expandable tree for BaseNodeAdapter. The list passed in is
 * returned as its children, so the adapter places those nodes under this row only while it is
 * expanded.
 */
package com.dalnoro.learnremit.view.prompt.expandList;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A city of the region tree: its name, id and districts; closed until tapped.
 */
public class SecondNode extends BaseExpandNode {

    private final List<BaseNode> childNode;
    private final String title;
    private final String id;

    public SecondNode(List<BaseNode> childNode, String title, String id) {
        this.childNode = childNode;
        this.title = title;
        this.id = id;
        // Starts collapsed, so only this row is listed until the user expands it.
        setExpanded(false);
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
