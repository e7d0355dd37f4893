/*
 * Wraps one page of guided works as data, then content, then a list of items. Each getter replaces
 * a missing value: strings with "", the data object with a stored empty instance, and the content
 * list with an empty list. isGuide is a primitive int and reads 0 when absent.
 */
package com.dalnoro.learnremit.view.mine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the works the user guides. isGuide is 0 while unread and 1 once read.
 */
public class GuideWorkBean {

    private DataDTO data;

    /**
     * The empty DataDTO created here is stored, so repeated calls return the same object.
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

        public List<ContentDTO> getContent() {
            // When content is null, every call returns a new empty list that is not stored, so
            // items added to it are lost; setContent is the only way to keep a list.
            return content == null ? new ArrayList<>() : content;
        }

        public void setContent(List<ContentDTO> content) {
            this.content = content;
        }

        public static class ContentDTO {

            /**
             * The work's id is kept as text and read as "" when absent.
             */
            private String id;
            private String wsTitle;
            private String schoolName;
            private String actName;
            private String gradeName;
            private String classes;
            private String userName;
            /**
             * Kept as raw text and shown as received; it is not parsed as a time.
             */
            private String mobileTm;
            /**
             * Being a primitive, isGuide is 0 when the reply leaves it out, so such an item reads
             * as unread.
             */
            private int isGuide;

            public String getId() {
                return id == null ? "" : id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getWsTitle() {
                return wsTitle == null ? "" : wsTitle;
            }

            public void setWsTitle(String wsTitle) {
                this.wsTitle = wsTitle;
            }

            public String getSchoolName() {
                return schoolName == null ? "" : schoolName;
            }

            public void setSchoolName(String schoolName) {
                this.schoolName = schoolName;
            }

            public String getActName() {
                return actName == null ? "" : actName;
            }

            public void setActName(String actName) {
                this.actName = actName;
            }

            public String getGradeName() {
                return gradeName == null ? "" : gradeName;
            }

            public void setGradeName(String gradeName) {
                this.gradeName = gradeName;
            }

            public String getClasses() {
                return classes == null ? "" : classes;
            }

            public void setClasses(String classes) {
                this.classes = classes;
            }

            public String getUserName() {
                return userName == null ? "" : userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getMobileTm() {
                return mobileTm == null ? "" : mobileTm;
            }

            public void setMobileTm(String mobileTm) {
                this.mobileTm = mobileTm;
            }

            public int getIsGuide() {
                return isGuide;
            }

            public void setIsGuide(int isGuide) {
                this.isGuide = isGuide;
            }
        }
    }
}
