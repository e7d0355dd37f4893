/*
 * Holds the parsed student-record reply. Every String getter returns "" instead of null, and each
 * nested-object getter creates and stores an empty object on first read. Callers can therefore
 * chain calls such as getData().getSchoolInfo().getName() without null checks. A record missing
 * from the reply reads as blank names and ids rather than failing.
 */
package com.dalnoro.learnremit.view.mine.bean;

/**
 * The user's student record (findUSR): ids of the place, school, grade and class with their names;
 * sex is 0 for 女 and 1 for 男.
 */
public class FindUserInfo {

    /**
     * A reply without this key leaves it false.
     */
    private boolean success;
    private DataDTO data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * The empty object created here is stored, so setters called on it later are kept; after
     * setData(null) the next call creates a new empty object.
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

        /**
         * All ids are kept as text, and a missing id reads as "" through its getter, so an empty
         * string marks "not chosen".
         */
        private String id;
        private String realname;
        private String provinceId;
        private String cityId;
        private String districtId;
        private String schoolId;
        private String gradeId;
        private String classesId;
        /**
         * Being a primitive, sex is 0 when the reply leaves it out, so a missing value reads as 女.
         */
        private int sex;
        /**
         * Province, city and district carry only a name; the matching ids are the separate fields
         * above.
         */
        private NameDTO province;
        private NameDTO city;
        private NameDTO district;
        private SchoolInfoDTO schoolInfo;
        private NameDTO schoolGrade;
        private NameDTO schoolClasses;

        public String getId() {
            return id == null ? "" : id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRealname() {
            return realname == null ? "" : realname;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public String getProvinceId() {
            return provinceId == null ? "" : provinceId;
        }

        public void setProvinceId(String provinceId) {
            this.provinceId = provinceId;
        }

        public String getCityId() {
            return cityId == null ? "" : cityId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public String getDistrictId() {
            return districtId == null ? "" : districtId;
        }

        public void setDistrictId(String districtId) {
            this.districtId = districtId;
        }

        public String getSchoolId() {
            return schoolId == null ? "" : schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getGradeId() {
            return gradeId == null ? "" : gradeId;
        }

        public void setGradeId(String gradeId) {
            this.gradeId = gradeId;
        }

        public String getClassesId() {
            return classesId == null ? "" : classesId;
        }

        public void setClassesId(String classesId) {
            this.classesId = classesId;
        }

        /**
         * Returns the raw number without a range check; a value other than 0 or 1 is passed
         * through as it is.
         */
        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        /**
         * Like the other nested getters, this creates and stores an empty NameDTO on first read,
         * so getProvince().getName() gives "" when the reply has no province.
         */
        public NameDTO getProvince() {
            if (province == null) {
                province = new NameDTO();
            }
            return province;
        }

        public void setProvince(NameDTO province) {
            this.province = province;
        }

        public NameDTO getCity() {
            if (city == null) {
                city = new NameDTO();
            }
            return city;
        }

        public void setCity(NameDTO city) {
            this.city = city;
        }

        public NameDTO getDistrict() {
            if (district == null) {
                district = new NameDTO();
            }
            return district;
        }

        public void setDistrict(NameDTO district) {
            this.district = district;
        }

        /**
         * The created SchoolInfoDTO has name and type both reading "", so a school-type lookup
         * receives an empty key when the reply has no school.
         */
        public SchoolInfoDTO getSchoolInfo() {
            if (schoolInfo == null) {
                schoolInfo = new SchoolInfoDTO();
            }
            return schoolInfo;
        }

        public void setSchoolInfo(SchoolInfoDTO schoolInfo) {
            this.schoolInfo = schoolInfo;
        }

        public NameDTO getSchoolGrade() {
            if (schoolGrade == null) {
                schoolGrade = new NameDTO();
            }
            return schoolGrade;
        }

        public void setSchoolGrade(NameDTO schoolGrade) {
            this.schoolGrade = schoolGrade;
        }

        /**
         * Grade and class follow the same lazy pattern, so their names read "" until the reply
         * supplies them.
         */
        public NameDTO getSchoolClasses() {
            if (schoolClasses == null) {
                schoolClasses = new NameDTO();
            }
            return schoolClasses;
        }

        public void setSchoolClasses(NameDTO schoolClasses) {
            this.schoolClasses = schoolClasses;
        }

        /**
         * A place, grade or class by its name.
         */
        public static class NameDTO {

            /**
             * Gives "" when the server sends no name.
             */
            private String name;

            public String getName() {
                return name == null ? "" : name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * The school and its type (a key of SchoolType).
         */
        public static class SchoolInfoDTO {

            private String name;
            /**
             * Kept as text and read as "" when absent, so the type is compared as a string key.
             */
            private String type;

            public String getName() {
                return name == null ? "" : name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getType() {
                return type == null ? "" : type;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
