/*
 * Models a paged reply of reviewers. The top level carries success, status and message text plus a
 * DataDTO, which holds a list of ContentDTO reviewers, each with a list of TeachTagListDTO tags.
 * Every String getter returns "" for an absent value and every list getter returns an empty list,
 * so callers can walk getData().getContent() and then each getTeachTagList() without null checks.
 */
package com.dalnoro.learnremit.view.activities.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of reviewers (GetTeachList, appTechList4actId), each with the review kinds (tags) offered.
 */
public class CommentBean {

    /**
     * success is text here, not a boolean as in some sibling beans, so callers must compare it as
     * a String.
     */
    private String success;
    private String status;
    private String message;
    private DataDTO data;

    public String getSuccess() {
        return success == null ? "" : success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * On the first call with no data set, this creates an empty DataDTO and stores it. Later calls
     * return that same object, and changes made to it are kept.
     */
    public DataDTO getData() {
        if (data == null) {
            data = new DataDTO();
        }
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {

        private List<ContentDTO> content;

        /**
         * While content is null, each call returns a new empty list that is not stored. Items
         * added to that list are lost, so use setContent to fill the bean.
         */
        public List<ContentDTO> getContent() {
            return content == null ? new ArrayList<>() : content;
        }

        public void setContent(List<ContentDTO> content) {
            this.content = content;
        }

        public static class ContentDTO {

            private String techId;
            private String techName;
            private String headPict;
            private String introduction;
            private List<TeachTagListDTO> teachTagList;

            public String getTechId() {
                return techId == null ? "" : techId;
            }

            public void setTechId(String techId) {
                this.techId = techId;
            }

            public String getTechName() {
                return techName == null ? "" : techName;
            }

            public void setTechName(String techName) {
                this.techName = techName;
            }

            public String getHeadPict() {
                return headPict == null ? "" : headPict;
            }

            public void setHeadPict(String headPict) {
                this.headPict = headPict;
            }

            public String getIntroduction() {
                return introduction == null ? "" : introduction;
            }

            public void setIntroduction(String introduction) {
                this.introduction = introduction;
            }

            /**
             * This follows the same empty-list rule as getContent: a reviewer with no tags yields
             * a fresh empty list on each call, and adding to it changes nothing stored.
             */
            public List<TeachTagListDTO> getTeachTagList() {
                return teachTagList == null ? new ArrayList<>() : teachTagList;
            }

            public void setTeachTagList(List<TeachTagListDTO> teachTagList) {
                this.teachTagList = teachTagList;
            }

            public static class TeachTagListDTO {

                private String tagId;
                private String tagName;

                /**
                 * A missing tagId reads as "", the same as an empty one, so check for "" before
                 * sending it on.
                 */
                public String getTagId() {
                    return tagId == null ? "" : tagId;
                }

                public void setTagId(String tagId) {
                    this.tagId = tagId;
                }

                public String getTagName() {
                    return tagName == null ? "" : tagName;
                }

                public void setTagName(String tagName) {
                    this.tagName = tagName;
                }
            }
        }
    }
}
