/*
 * Models the activity detail reply: success, status and message text at the top, and a DataDTO of
 * sixteen String fields. These describe the activity, its groups, the sign-up fee, display
 * switches, upload type and pictures. getData creates and stores an empty DataDTO when none was
 * set, and every getter returns "" for null, so a missing detail reads as an activity with blank
 * settings. All flags stay text and must be compared as Strings.
 */
package com.dalnoro.learnremit.view.bean;

/**
 * The detail of one activity (GetActDetail). groupClassify and groupClassifyName are comma lists of the
 * groups' ids and names in the same order; signupCharge "1" means sign-up is paid.
 */
public class ActDetailInfoBean {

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
         * This status belongs to the activity and is separate from the reply-level status field
         * above. Both read as "" when absent.
         */
        private String status;
        private String groupClassify;
        private String groupClassifyName;
        private String isNew;
        private String actType;
        private String signupCharge;
        private String signupFee;
        private String signupFeeIntroduce;
        private String teachMobIsShow;
        private String channelIsShow;
        private String commentIsShow;
        private String xeUrl;
        private String uploadType;
        private String explainPict;
        private String appActPict;
        private String appActPictUrl;

        public String getStatus() {
            return status == null ? "" : status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * A missing groupClassify reads as "". In Java, "".split(",") gives one empty element, not
         * zero, so splitting it yields a single blank group id. For "3,5" the split gives "3" and
         * "5", matched by position to the names from getGroupClassifyName.
         */
        public String getGroupClassify() {
            return groupClassify == null ? "" : groupClassify;
        }

        public void setGroupClassify(String groupClassify) {
            this.groupClassify = groupClassify;
        }

        public String getGroupClassifyName() {
            return groupClassifyName == null ? "" : groupClassifyName;
        }

        public void setGroupClassifyName(String groupClassifyName) {
            this.groupClassifyName = groupClassifyName;
        }

        public String getIsNew() {
            return isNew == null ? "" : isNew;
        }

        public void setIsNew(String isNew) {
            this.isNew = isNew;
        }

        public String getActType() {
            return actType == null ? "" : actType;
        }

        public void setActType(String actType) {
            this.actType = actType;
        }

        /**
         * signupCharge is text, so test it with "1".equals(...). An absent value reads as "" and
         * counts as not paid under that test.
         */
        public String getSignupCharge() {
            return signupCharge == null ? "" : signupCharge;
        }

        public void setSignupCharge(String signupCharge) {
            this.signupCharge = signupCharge;
        }

        /**
         * signupFee is text. A missing fee reads as "", which Double.parseDouble or new BigDecimal
         * rejects with NumberFormatException, so check it before converting.
         */
        public String getSignupFee() {
            return signupFee == null ? "" : signupFee;
        }

        public void setSignupFee(String signupFee) {
            this.signupFee = signupFee;
        }

        public String getSignupFeeIntroduce() {
            return signupFeeIntroduce == null ? "" : signupFeeIntroduce;
        }

        public void setSignupFeeIntroduce(String signupFeeIntroduce) {
            this.signupFeeIntroduce = signupFeeIntroduce;
        }

        /**
         * The three IsShow switches are separate strings, and each has no default other than ""
         * when absent.
         */
        public String getTeachMobIsShow() {
            return teachMobIsShow == null ? "" : teachMobIsShow;
        }

        public void setTeachMobIsShow(String teachMobIsShow) {
            this.teachMobIsShow = teachMobIsShow;
        }

        public String getChannelIsShow() {
            return channelIsShow == null ? "" : channelIsShow;
        }

        public void setChannelIsShow(String channelIsShow) {
            this.channelIsShow = channelIsShow;
        }

        public String getCommentIsShow() {
            return commentIsShow == null ? "" : commentIsShow;
        }

        public void setCommentIsShow(String commentIsShow) {
            this.commentIsShow = commentIsShow;
        }

        public String getXeUrl() {
            return xeUrl == null ? "" : xeUrl;
        }

        public void setXeUrl(String xeUrl) {
            this.xeUrl = xeUrl;
        }

        public String getUploadType() {
            return uploadType == null ? "" : uploadType;
        }

        public void setUploadType(String uploadType) {
            this.uploadType = uploadType;
        }

        public String getExplainPict() {
            return explainPict == null ? "" : explainPict;
        }

        public void setExplainPict(String explainPict) {
            this.explainPict = explainPict;
        }

        public String getAppActPict() {
            return appActPict == null ? "" : appActPict;
        }

        public void setAppActPict(String appActPict) {
            this.appActPict = appActPict;
        }

        /**
         * appActPict and appActPictUrl are separate fields. An absent one reads as "", so test for
         * "" before loading or opening it.
         */
        public String getAppActPictUrl() {
            return appActPictUrl == null ? "" : appActPictUrl;
        }

        public void setAppActPictUrl(String appActPictUrl) {
            this.appActPictUrl = appActPictUrl;
        }
    }
}
