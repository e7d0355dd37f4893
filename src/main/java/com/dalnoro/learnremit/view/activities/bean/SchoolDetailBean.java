/*
 * Models the school lookup reply: a success string and a DataDTO with three separate lists of
 * schools, grades and classes, each entry an id and a name. getData creates and stores an empty
 * DataDTO if none was set. Each list getter returns an empty list in place of null, so callers can
 * read all three lists straight away.
 */
package com.dalnoro.learnremit.view.activities.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The schools of a district and type, with the grades and classes to choose from (SchoolDetail).
 */
public class SchoolDetailBean {

    /**
     * success is the only reply flag at the top; this reply has no status or message fields.
     */
    private String success;
    private DataDTO data;

    public String getSuccess() {
        return success == null ? "" : success;
    }

    public void setSuccess(String success) {
        this.success = success;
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

        private List<SchoolInfoDTO> schoolInfo;
        private List<SchoolGradeDTO> schoolGrade;
        private List<SchoolClassesDTO> schoolClasses;

        /**
         * Each list getter returns a new empty list while its field is null. That list is not
         * stored, so fill the bean through the setters.
         */
        public List<SchoolInfoDTO> getSchoolInfo() {
            return schoolInfo == null ? new ArrayList<>() : schoolInfo;
        }

        public void setSchoolInfo(List<SchoolInfoDTO> schoolInfo) {
            this.schoolInfo = schoolInfo;
        }

        public List<SchoolGradeDTO> getSchoolGrade() {
            return schoolGrade == null ? new ArrayList<>() : schoolGrade;
        }

        public void setSchoolGrade(List<SchoolGradeDTO> schoolGrade) {
            this.schoolGrade = schoolGrade;
        }

        public List<SchoolClassesDTO> getSchoolClasses() {
            return schoolClasses == null ? new ArrayList<>() : schoolClasses;
        }

        public void setSchoolClasses(List<SchoolClassesDTO> schoolClasses) {
            this.schoolClasses = schoolClasses;
        }

        /**
         * Serializable: the list is handed to SearchSchoolActivity in an extra.
         */
        public static class SchoolInfoDTO implements Serializable {

            /**
             * id and name are plain Strings, so the school entry serializes with both fields. Each
             * reads as "" when absent.
             */
            private String id;
            private String name;

            public String getId() {
                return id == null ? "" : id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name == null ? "" : name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * SchoolGradeDTO and SchoolClassesDTO have the same id and name shape as SchoolInfoDTO but
         * do not implement Serializable. They therefore cannot be sent through an extra as
         * Serializable the way the school list is.
         */
        public static class SchoolGradeDTO {

            private String id;
            private String name;

            public String getId() {
                return id == null ? "" : id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name == null ? "" : name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        public static class SchoolClassesDTO {

            private String id;
            private String name;

            public String getId() {
                return id == null ? "" : id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name == null ? "" : name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
