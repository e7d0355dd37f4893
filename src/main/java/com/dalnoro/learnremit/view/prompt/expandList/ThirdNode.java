package com.dalnoro.learnremit.view.prompt.expandList;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

/**
 * A district of the region tree, a leaf: its name and id. The list it is given is the one it is
 * put in, its siblings, so it is not its children: a leaf has none, which also keeps the adapter
 * from walking into the list that holds it.
 */
public class ThirdNode extends BaseNode {

    private final String title;
    private final String id;

    public ThirdNode(List<BaseNode> siblings, String title, String id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
