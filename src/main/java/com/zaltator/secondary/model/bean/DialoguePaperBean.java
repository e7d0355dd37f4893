/*
 * Serializable description of a dialogue paper: its ids, title, file and audio names, and an
 * ordered list of DialoguePaperItemBean entries. The item list is created and stored on first
 * access.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DialoguePaperBean implements Serializable {

    private String audioName;
    private String entityId;
    private String fileName;
    private List<DialoguePaperItemBean> itemData;
    private String paperId;
    private String title;

    public String getAudioName() {
        return audioName;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Because the new list is stored, items added through the returned list persist in the bean.
     */
    public List<DialoguePaperItemBean> getItemData() {
        if (itemData == null) {
            itemData = new ArrayList<>();
        }
        return itemData;
    }

    public String getPaperId() {
        return paperId;
    }

    public String getTitle() {
        return title;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setItemData(List<DialoguePaperItemBean> itemData) {
        this.itemData = itemData;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
