/*
 * Holds one study resource record for a student, its class, teacher and feature switches, filled
 * from JSON whose keys are either the snake_case field names or the names given by the
 * SerializedName annotations. Most getters return raw values, while several turn code strings or
 * ints into booleans by comparing them with fixed literals such as "1", "2", "3" or 1. Some
 * getters also normalise missing data: getCurrent_type stores "0", getSchoolName and getSchoolCity
 * store "", and getStatus returns "0" without storing it. setTeacherKickOutEvent resets the class
 * binding so that isBindTeacher reports false afterwards.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.utils.StorageHelper;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field is a String or an int, so Java serialization of this class needs no custom handling.
 */
public class StudyResourceBean implements Serializable {
    private String id;
    private String name;
    private String product_id;
    private String current_type;
    private String grade;
    private String teacher_first_name;
    private String teacher_given_name;
    private String teacher_cover;
    private String status;           //0 有效 2 停止 3 过期
    private String family_phone;     //家长手机号
    private String class_name;       //班级名称
    private String class_id;           //班级ID
    private String student_name;     //学生姓名
    private String student_no;       //学生学号
    private String parent_id;       //学生家长 account_id
    private String parent_name;     //学生家长名称
    private String active_time;     //激活时间
    private String expire_time;
    private String class_number;
    private String number;
    /**
     * The two int grade ids are read from the annotated keys, and a key that is absent leaves the
     * Java default of 0.
     */
    @SerializedName(value = "class_grade_id")
    private int classGradeId;
    private String class_grade;
    @SerializedName(value = "grade_id")
    private int gradeId;
    private int school_level;    //学段 --- 0,1:小学 2:初中 3:高中
    private String can_add_class; //1可以加入老班级、
    private int old_class; //0，新业务；1，老业务；

    //引擎标识字段。
    @SerializedName(value = "engine_type")
    private String engineType; // engine_type: 1 表示讯飞引擎，2 表示思必驰引擎；
    @SerializedName(value = "engine_area")
    private String engineArea; // engine_area: 1 表示精简版；
    @SerializedName(value = "resource_id")
    private int resourceId;
    @SerializedName(value = "school_name")
    private String schoolName; //学校名称
    @SerializedName(value = "grade_id_record")
    private String gradeIdRecord; //学年年级枚举数据集
    private int can_change_student_name;  //是否可以修改姓名，1可以修改，0不可修改
    @SerializedName(value = "school_city")
    private String schoolCity; //班级所在城市
    private int mobile_support;     //第二版听说应用 mobile_support (手机红蓝色是否使用后台配置) 1使用 0 不使用

    private int mistake_support;    //错题后台是否支持。  1支持 0 不支持。

    private String mobile;// 学生手机号

    @SerializedName("read_free")
    private int readFree; //是否支持点读，1：支持，0：不支持
    @SerializedName("text_read_free")
    private int textReadFree; //课文点读，1：支持，0：不支持
    @SerializedName("follow_read_free")
    private int followReadFree; //跟读，1：支持，0：不支持
    @SerializedName("rate_scale")
    private int rateScale;  //点读语速点，1,2,3,4,5

    @SerializedName("parent_resource_id")
    private String parentResId;//Unique ID of his/her no-login-card or in-service-card(after purchase)


    /**
     * Joins the first and given name with no separator, so "A" and "B" give "AB".
     */
    public String getmTeacherName() {
        return teacher_first_name + teacher_given_name;
    }

    public String getTeacher_cover() {
        return teacher_cover;
    }

    public String getmGradName() {
        return grade;
    }

    /**
     * Only school_level 3 counts as high; 0, 1 and 2 all return false.
     */
    public boolean isHigh() {
        if (school_level == 3) {
            return true;
        }
        return false;
    }

    public String getId() {
        return id;
    }

    public String getProductId() {
        return product_id;
    }

    public String getmResTitle() {
        return name;
    }

    /**
     * An empty value is replaced by "0" in the field itself, so every later read, including
     * isProbationForType and isTestForType, sees "0". Since "0" is neither "1" nor "2", both of
     * those return false.
     */
    public String getCurrent_type() {
        if (StorageHelper.isEmpty((Object) current_type)) {
            current_type = "0";
        }
        return current_type;
    }

    /**
     * Returns the raw value with no range check, so it is 0 when the key was absent.
     */
    public int getRateScale() {
        return rateScale;
    }

    public boolean isProbationForType() {
        return "1".equals(getCurrent_type());
    }

    public boolean isTestForType() {
        return "2".equals(getCurrent_type());
    }

    /**
     * An empty status reads as "0" and the field is not changed. Any other value is trimmed first,
     * so " 3 " still makes isExpiredForStatus true.
     */
    public String getStatus() {
        if (StorageHelper.isEmpty((Object) status)) {
            return "0";
        }
        return status.trim();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Comparing with the literal first never throws, because getStatus does not return null.
     */
    public boolean isDisableForStatus() {
        return "2".equals(getStatus());
    }

    public boolean isExpiredForStatus() {
        return "3".equals(getStatus());
    }

    public String getFamily_phone() {
        return family_phone;
    }

    public String getClass_name() {
        return class_name;
    }

    /**
     * Joins the class grade, class name and "班", so "七年级" and "3" give "七年级3班".
     */
    public String getGradeClassName() {
        return getClassGrade() + getClass_name() + "班";
    }

    public void setFamily_phone(String family_phone) {
        this.family_phone = family_phone;
    }

    public String getParentId() {
        return parent_id;
    }

    public String getParentName() {
        return parent_name;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getStudent_no() {
        return student_no;
    }

    public void setStudent_no(String student_no) {
        this.student_no = student_no;
    }

    /**
     * A null class id and the id "0" both mean no bound class, and any other value, "" included,
     * counts as bound.
     */
    public boolean isBindTeacher() {
        if (class_id != null && !class_id.equals("0")) {
            return true;
        }
        return false;
    }

    public String getActive_time() {
        return active_time;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_id() {
        return class_id;
    }

    /**
     * This clears the teacher, student and class fields to "", except the class id, which is set to
     * "0" (no class), and the rename flag to 0. The id,
     * status, grade ids, parent fields and mobile keep their values.
     */
    public void setTeacherKickOutEvent() {
        setTeacher_given_name("");
        setTeacher_first_name("");
        setTeacher_cover("");
        setStudent_no("");
        setStudent_name("");
        setFamily_phone("");
        // The class id is set to "0" and not "" because isBindTeacher treats only null and "0" as
        // unbound, so "" would still read as bound.
        setClass_id("0");
        setClass_name("");
        setSchoolName("");
        setCan_change_student_name(0);
        setClassNumber("");
        setClassGrade("");
    }

    public String getExpire_time() {
        return expire_time;
    }

    public String getClassNumber() {
        return class_number;
    }

    public void setClassNumber(String class_number) {
        this.class_number = class_number;
    }

    public int getClassGradeId() {
        return classGradeId;
    }

    public void setClassGradeId(int classGradeId) {
        this.classGradeId = classGradeId;
    }

    public String getClassGrade() {
        return class_grade;
    }

    public void setClassGrade(String class_grade) {
        this.class_grade = class_grade;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTeacher_first_name(String teacher_first_name) {
        this.teacher_first_name = teacher_first_name;
    }

    public void setTeacher_given_name(String teacher_given_name) {
        this.teacher_given_name = teacher_given_name;
    }

    public void setTeacher_cover(String teacher_cover) {
        this.teacher_cover = teacher_cover;
    }

    public String getEngineType() {
        return engineType;
    }

    public String getEngineArea() {
        return engineArea;
    }

    /**
     * Returns the int read from the "resource_id" key.
     */
    public int getmResId() {
        return resourceId;
    }

    /**
     * True only when StorageHelper.isEquals matches the field against "1".
     */
    public boolean canAddClass() {
        return StorageHelper.isEquals(can_add_class, "1");
    }

    /**
     * True only when old_class is exactly 1.
     */
    public boolean isAddOldClass() {
        return getOldClass() == 1;
    }

    /**
     * A null name is replaced by "" and stored, so this getter never returns null, even after
     * setSchoolName(null).
     */
    public String getSchoolName() {
        if (schoolName == null) {
            schoolName = "";
        }
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getGradeIdRecord() {
        return gradeIdRecord;
    }

    public void setGradeIdRecord(String gradeIdRecord) {
        this.gradeIdRecord = gradeIdRecord;
    }

    public int getCan_change_student_name() {
        return can_change_student_name;
    }

    public void setCan_change_student_name(int can_change_student_name) {
        this.can_change_student_name = can_change_student_name;
    }

    /**
     * Works like getSchoolName: a null city becomes "" and is stored.
     */
    public String getSchoolCity() {
        if (schoolCity == null) {
            schoolCity = "";
        }
        return schoolCity;
    }

    public int getOldClass() {
        return old_class;
    }

    /**
     * Returns the raw int flag, not a boolean, despite the "is" prefix.
     */
    public int isMobile_support() {
        return mobile_support;
    }

    /**
     * True only when the flag is exactly 1, so a missing key, which leaves 0, reads as false.
     */
    public boolean isMistakeSupport() {
        return getMistakeSupport() == 1;
    }

    public int getMistakeSupport() {
        return mistake_support;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Each of the three read flags is true only for exactly 1, and any other number reads as
     * false.
     */
    public boolean isReadFree() {
        return readFree == 1;
    }

    public boolean isTextReadFree() {
        return textReadFree == 1;
    }


    public boolean isFollowReadFree() {
        return followReadFree == 1;
    }

    public String getParentResId() {
        return parentResId;
    }

    public void setParentResId(String parentResId) {
        this.parentResId = parentResId;
    }


}
