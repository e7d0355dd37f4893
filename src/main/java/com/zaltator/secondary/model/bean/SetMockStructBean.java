/*
 * Groups one new-layout set: a single template item, a list of content items, and set, follow and
 * group fields read from snake_case JSON keys. SetMockBean reads the template and contents to
 * build download urls, check files and total sizes.
 */
package com.zaltator.secondary.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetMockStructBean implements Serializable {
    @SerializedName("set_id")
    private String setId;
    @SerializedName("set_name")
    private String setName;
    private SetMockStructItemBean template;
    private List<SetMockStructItemBean> contents;
    @SerializedName("follow_type")
    private int followType;
    @SerializedName("group_name")
    private String groupName;

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getSetName() {
        return setName;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    public SetMockStructItemBean getTemplate() {
        return template;
    }

    public void setTemplate(SetMockStructItemBean template) {
        this.template = template;
    }

    /**
     * Replaces a null list with an empty one and stores it. Callers can therefore loop over the
     * result or call size() without a null check, and later calls return the same list.
     */
    public List<SetMockStructItemBean> getContents() {
        if (contents == null) {
            contents = new ArrayList<>();
        }
        return contents;
    }

    public void setContents(List<SetMockStructItemBean> contents) {
        this.contents = contents;
    }

    public int getFollowType() {
        return followType;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        // Prints contents through the list's own toString, which calls toString on each item, so
        // the whole nested tree appears in one string.
        return "SetMockStructBean{" +
                "setId='" + setId + '\'' +
                ", setName='" + setName + '\'' +
                ", template=" + template +
                ", contents=" + contents +
                ", followType=" + followType +
                ", groupName='" + groupName + '\'' +
                '}';
    }
}
