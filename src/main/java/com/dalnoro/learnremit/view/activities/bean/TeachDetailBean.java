/*
 * Models a reviewer's detail reply: success and message text, and a DataDTO with the reviewer's
 * name, pictures and a list of TeachTagListDTO entries, each a tag id, name and amount. getData
 * creates and stores an empty DataDTO if none was set. String getters return "" for null and
 * getTeachTagList returns an empty list, so a missing reviewer shows blank fields and no tags.
 */
package com.dalnoro.learnremit.view.activities.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A reviewer's detail (TeachDetail) with the review kinds offered and their prices.
 */
public class TeachDetailBean {

    /**
     * There is no status field at this level; success and message are the only reply fields beside
     * data.
     */
    private String success;
    private String message;
    private DataDTO data;

    public String getSuccess() {
        return success == null ? "" : success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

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

        private String techName;
        private String headPict;
        private String detailPict;
        private String detailIntroducePict;
        private List<TeachTagListDTO> teachTagList;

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

        public String getDetailPict() {
            return detailPict == null ? "" : detailPict;
        }

        public void setDetailPict(String detailPict) {
            this.detailPict = detailPict;
        }

        public String getDetailIntroducePict() {
            return detailIntroducePict == null ? "" : detailIntroducePict;
        }

        public void setDetailIntroducePict(String detailIntroducePict) {
            this.detailIntroducePict = detailIntroducePict;
        }

        /**
         * While teachTagList is null, each call returns a new empty list that is not kept.
         */
        public List<TeachTagListDTO> getTeachTagList() {
            return teachTagList == null ? new ArrayList<>() : teachTagList;
        }

        public void setTeachTagList(List<TeachTagListDTO> teachTagList) {
            this.teachTagList = teachTagList;
        }

        public static class TeachTagListDTO {

            /**
             * techTagId is named differently from CommentBean's tagId. The two tag types are
             * separate classes and cannot be used in place of each other.
             */
            private String techTagId;
            private String tagName;
            /**
             * comAmount is text. A missing amount reads as "", which Double.parseDouble or new
             * BigDecimal rejects with NumberFormatException, so check it before doing arithmetic.
             */
            private String comAmount;

            public String getTechTagId() {
                return techTagId == null ? "" : techTagId;
            }

            public void setTechTagId(String techTagId) {
                this.techTagId = techTagId;
            }

            public String getTagName() {
                return tagName == null ? "" : tagName;
            }

            public void setTagName(String tagName) {
                this.tagName = tagName;
            }

            public String getComAmount() {
                return comAmount == null ? "" : comAmount;
            }

            public void setComAmount(String comAmount) {
                this.comAmount = comAmount;
            }
        }
    }
}
