/*
 * Holds a response envelope of success, status, message, token and session strings wrapped around
 * a DataDTO record of user, school, area and payment fields. Every String getter in both classes
 * turns null into the empty string, so callers can compare or display values without null checks.
 * getData likewise creates and stores an empty DataDTO the first time it finds none, so a chain
 * such as getData().getMobile() always returns a string. fee is the exception: it is a Float,
 * returned as stored, and may be null.
 */
package com.dalnoro.learnremit.view.activities.bean;

/**
 * No constructor is declared, so a new instance starts with every field null. The getters hide
 * this by returning "" or a fresh DataDTO.
 */
public class ActUserInfo {

    /**
     * success is kept as a String rather than a boolean, so callers must compare text. When it is
     * unset, getSuccess returns "" and any comparison with a non-empty value is false.
     */
    private String success;
    /**
     * token and sessionId are stored exactly as set; only their getters turn null into "".
     */
    private String token;
    private String sessionId;
    private String status;
    private String message;
    /**
     * data stays null until setData is called or getData fills it with an empty DataDTO.
     */
    private DataDTO data;

    /**
     * Example: on a fresh object getSuccess() returns "", so getSuccess().equals("true") is false
     * instead of throwing NullPointerException.
     */
    public String getSuccess() {
        return success == null ? "" : success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId == null ? "" : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * status is separate from success, and this class does not keep the two consistent.
     */
    public String getStatus() {
        return status == null ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returning "" means a message concatenated into display text adds nothing, instead of the
     * word "null".
     */
    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The first call on an object with no data stores a new empty DataDTO, and later calls return
     * that same instance. Fields set through getData().setX(...) therefore persist on this object.
     * Reading changes state: after any getData call the data field is no longer null.
     */
    public DataDTO getData() {
        if (data == null) {
            data = new DataDTO();
        }
        return data;
    }

    /**
     * Passing null clears the record, and the next getData call then creates a new empty DataDTO.
     */
    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * DataDTO is a flat record of strings plus one Float. It has no nested objects and no
     * constructor, so every field starts null.
     */
    public static class DataDTO {

        /**
         * Every field except fee is a plain String, including those whose names suggest dates,
         * amounts, ids or flags. This class does no parsing or validation.
         */
        private String id;
        private String memo;
        private String agency;
        private String creater;
        private String created;
        private String modifier;
        private String modified;
        private String deletion;
        private String artifical;
        private String history;
        /**
         * The filter values are strings too. A caller that treats them as numbers or dates must
         * parse them, and an unset one reads as "", which Integer.parseInt and Float.parseFloat
         * reject with NumberFormatException.
         */
        private String filterStartDate;
        private String filterStopDate;
        private String filterBeginDate;
        private String filterEndDate;
        private String filterMinAmount;
        private String filterMaxAmount;
        private String unionid;
        private String actInfoId;
        private String username;
        private String mobile;
        private String areaId;
        private String schoolName;
        private String grade;
        private String classes;
        private String content;
        private String province;
        private String city;
        private String district;
        private String actUserGroupsId;
        private String actAgencyId;
        private String sex;
        private String birthDate;
        private String detailAddress;
        private String isUpload;
        private String gradeBackup;
        private String areaType;
        private String country;
        private String abroadCity;
        private String signupPayStatus;
        /**
         * fee is boxed, so it can hold null, and it is the only field whose getter does not
         * substitute a default.
         */
        private Float fee;
        private String feePayStatus;
        private String inviteCode;
        private String actInviteCodeId;
        private String nickName;
        private String usrName;
        private String regDate;
        private String openId;
        private String subscribe;
        private String userId;
        private String actName;
        private String groupName;
        private String agencyName;
        private String groupClassify;
        private String schoolId;
        private String schoolType;
        private String teachMob;

        /**
         * teachMob follows the same rule as every String getter here: null becomes "".
         */
        public String getTeachMob() {
            return teachMob == null ? "" : teachMob;
        }

        public void setTeachMob(String teachMob) {
            this.teachMob = teachMob;
        }

        /**
         * Because the getter never returns null, a presence check must use isEmpty(); a test
         * against null never detects an unset id.
         */
        public String getId() {
            return id == null ? "" : id;
        }

        /**
         * Setters accept null without complaint, and the matching getter still reports ""
         * afterwards.
         */
        public void setId(String id) {
            this.id = id;
        }

        public String getMemo() {
            return memo == null ? "" : memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public String getAgency() {
            return agency == null ? "" : agency;
        }

        public void setAgency(String agency) {
            this.agency = agency;
        }

        public String getCreater() {
            return creater == null ? "" : creater;
        }

        public void setCreater(String creater) {
            this.creater = creater;
        }

        public String getCreated() {
            return created == null ? "" : created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getModifier() {
            return modifier == null ? "" : modifier;
        }

        public void setModifier(String modifier) {
            this.modifier = modifier;
        }

        public String getModified() {
            return modified == null ? "" : modified;
        }

        public void setModified(String modified) {
            this.modified = modified;
        }

        public String getDeletion() {
            return deletion == null ? "" : deletion;
        }

        public void setDeletion(String deletion) {
            this.deletion = deletion;
        }

        public String getArtifical() {
            return artifical == null ? "" : artifical;
        }

        public void setArtifical(String artifical) {
            this.artifical = artifical;
        }

        public String getHistory() {
            return history == null ? "" : history;
        }

        public void setHistory(String history) {
            this.history = history;
        }

        public String getFilterStartDate() {
            return filterStartDate == null ? "" : filterStartDate;
        }

        public void setFilterStartDate(String filterStartDate) {
            this.filterStartDate = filterStartDate;
        }

        public String getFilterStopDate() {
            return filterStopDate == null ? "" : filterStopDate;
        }

        public void setFilterStopDate(String filterStopDate) {
            this.filterStopDate = filterStopDate;
        }

        public String getFilterBeginDate() {
            return filterBeginDate == null ? "" : filterBeginDate;
        }

        public void setFilterBeginDate(String filterBeginDate) {
            this.filterBeginDate = filterBeginDate;
        }

        public String getFilterEndDate() {
            return filterEndDate == null ? "" : filterEndDate;
        }

        public void setFilterEndDate(String filterEndDate) {
            this.filterEndDate = filterEndDate;
        }

        public String getFilterMinAmount() {
            return filterMinAmount == null ? "" : filterMinAmount;
        }

        public void setFilterMinAmount(String filterMinAmount) {
            this.filterMinAmount = filterMinAmount;
        }

        public String getFilterMaxAmount() {
            return filterMaxAmount == null ? "" : filterMaxAmount;
        }

        public void setFilterMaxAmount(String filterMaxAmount) {
            this.filterMaxAmount = filterMaxAmount;
        }

        public String getUnionid() {
            return unionid == null ? "" : unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }

        public String getActInfoId() {
            return actInfoId == null ? "" : actInfoId;
        }

        public void setActInfoId(String actInfoId) {
            this.actInfoId = actInfoId;
        }

        /**
         * username and usrName are separate fields, and setting one leaves the other unchanged.
         */
        public String getUsername() {
            return username == null ? "" : username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getMobile() {
            return mobile == null ? "" : mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getAreaId() {
            return areaId == null ? "" : areaId;
        }

        public void setAreaId(String areaId) {
            this.areaId = areaId;
        }

        public String getSchoolName() {
            return schoolName == null ? "" : schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        /**
         * grade, classes and gradeBackup are independent fields; nothing here copies a value from
         * one to another.
         */
        public String getGrade() {
            return grade == null ? "" : grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getClasses() {
            return classes == null ? "" : classes;
        }

        public void setClasses(String classes) {
            this.classes = classes;
        }

        public String getContent() {
            return content == null ? "" : content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * province, city and district are stored separately and are not checked against each other
         * or against areaId.
         */
        public String getProvince() {
            return province == null ? "" : province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city == null ? "" : city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district == null ? "" : district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getActUserGroupsId() {
            return actUserGroupsId == null ? "" : actUserGroupsId;
        }

        public void setActUserGroupsId(String actUserGroupsId) {
            this.actUserGroupsId = actUserGroupsId;
        }

        public String getActAgencyId() {
            return actAgencyId == null ? "" : actAgencyId;
        }

        public void setActAgencyId(String actAgencyId) {
            this.actAgencyId = actAgencyId;
        }

        /**
         * sex is free text, and no set of allowed values is enforced here.
         */
        public String getSex() {
            return sex == null ? "" : sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        /**
         * birthDate is kept as the string given, with no date format checked; when unset it reads
         * as "".
         */
        public String getBirthDate() {
            return birthDate == null ? "" : birthDate;
        }

        public void setBirthDate(String birthDate) {
            this.birthDate = birthDate;
        }

        public String getDetailAddress() {
            return detailAddress == null ? "" : detailAddress;
        }

        public void setDetailAddress(String detailAddress) {
            this.detailAddress = detailAddress;
        }

        /**
         * isUpload is a String, not a boolean, so when unset it reads as "" and matches no flag
         * value.
         */
        public String getIsUpload() {
            return isUpload == null ? "" : isUpload;
        }

        public void setIsUpload(String isUpload) {
            this.isUpload = isUpload;
        }

        public String getGradeBackup() {
            return gradeBackup == null ? "" : gradeBackup;
        }

        public void setGradeBackup(String gradeBackup) {
            this.gradeBackup = gradeBackup;
        }

        public String getAreaType() {
            return areaType == null ? "" : areaType;
        }

        public void setAreaType(String areaType) {
            this.areaType = areaType;
        }

        public String getCountry() {
            return country == null ? "" : country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        /**
         * abroadCity is its own field, and setting it does not change city.
         */
        public String getAbroadCity() {
            return abroadCity == null ? "" : abroadCity;
        }

        public void setAbroadCity(String abroadCity) {
            this.abroadCity = abroadCity;
        }

        /**
         * The payment status fields return "" when unset, so comparing them with a status constant
         * through equals yields false rather than throwing.
         */
        public String getSignupPayStatus() {
            return signupPayStatus == null ? "" : signupPayStatus;
        }

        public void setSignupPayStatus(String signupPayStatus) {
            this.signupPayStatus = signupPayStatus;
        }

        /**
         * Returns the stored Float unchanged. Assigning an unset fee to a primitive, as in float f
         * = getFee(), throws NullPointerException on unboxing.
         */
        public Float getFee() {
            return fee;
        }

        /**
         * Passing null returns fee to its unset state.
         */
        public void setFee(Float fee) {
            this.fee = fee;
        }

        public String getFeePayStatus() {
            return feePayStatus == null ? "" : feePayStatus;
        }

        public void setFeePayStatus(String feePayStatus) {
            this.feePayStatus = feePayStatus;
        }

        public String getInviteCode() {
            return inviteCode == null ? "" : inviteCode;
        }

        public void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        /**
         * inviteCode and actInviteCodeId are separate fields, and neither getter derives its value
         * from the other.
         */
        public String getActInviteCodeId() {
            return actInviteCodeId == null ? "" : actInviteCodeId;
        }

        public void setActInviteCodeId(String actInviteCodeId) {
            this.actInviteCodeId = actInviteCodeId;
        }

        public String getNickName() {
            return nickName == null ? "" : nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        /**
         * usrName is distinct from username, and each getter reads only its own field.
         */
        public String getUsrName() {
            return usrName == null ? "" : usrName;
        }

        public void setUsrName(String usrName) {
            this.usrName = usrName;
        }

        public String getRegDate() {
            return regDate == null ? "" : regDate;
        }

        public void setRegDate(String regDate) {
            this.regDate = regDate;
        }

        public String getOpenId() {
            return openId == null ? "" : openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        /**
         * subscribe is text like every other flag-like field here, and an unset value reads as "".
         */
        public String getSubscribe() {
            return subscribe == null ? "" : subscribe;
        }

        public void setSubscribe(String subscribe) {
            this.subscribe = subscribe;
        }

        public String getUserId() {
            return userId == null ? "" : userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getActName() {
            return actName == null ? "" : actName;
        }

        public void setActName(String actName) {
            this.actName = actName;
        }

        public String getGroupName() {
            return groupName == null ? "" : groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getAgencyName() {
            return agencyName == null ? "" : agencyName;
        }

        public void setAgencyName(String agencyName) {
            this.agencyName = agencyName;
        }

        public String getGroupClassify() {
            return groupClassify == null ? "" : groupClassify;
        }

        public void setGroupClassify(String groupClassify) {
            this.groupClassify = groupClassify;
        }

        public String getSchoolId() {
            return schoolId == null ? "" : schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        /**
         * schoolType and schoolId are stored as given and are not checked against schoolName.
         */
        public String getSchoolType() {
            return schoolType == null ? "" : schoolType;
        }

        public void setSchoolType(String schoolType) {
            this.schoolType = schoolType;
        }
    }
}
