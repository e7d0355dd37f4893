/*
 * Holds one page of records from a JSON-like response. The outer object carries status strings and
 * a DataDTO with paging figures, and DataDTO carries a list of ContentDTO records whose every
 * field is a String. Reads go through getters that never return null: each String getter swaps a
 * null field for "", getContent swaps a null list for a new empty ArrayList, and getData creates
 * and keeps a DataDTO on its first call. Setters store exactly what they are given, null included,
 * so all null handling lives in the getters and a value is only ever cleaned on the way out.
 */
package com.dalnoro.learnremit.view.home.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Every value here, including paging counts and flags, is held as text, so a caller wanting a
 * number or boolean must parse it; an absent value reads as "", and Integer.parseInt("") throws
 * NumberFormatException, so test for empty before parsing.
 */
public class WsShtListBean {

    /**
     * data : {"content":[{"memo":"","agency":"","creater":"","created":"","modifier":"","modified":"","deletion":"","artifical":"","history":"","filterStartDate":"","filterStopDate":"","filterBeginDate":"","filterEndDate":"","filterMinAmount":"","filterMaxAmount":"","wsId":"","actId":"","wsTitle":"","wsMemo":"","wsUnionid":"","userId":"","isShow":"","isRead":"","uploadtime":"","techId":"","techTagId":"","status":"","buyDate":"","shtType":"","stuName":"","userName":"","mobile":"","stuInfo":"","actName":"","grade":"","modifiedBeginStr":"","modifiedEndStr":"","tagId":"","techName":"","tagName":"","xeUrl":""}],"totalPages":"","totalElements":"","last":"","number":"","size":"","sort":"","numberOfElements":"","first":""}
     * success :
     * token :
     * sessionId :
     * status :
     * message :
     */

    private String success;
    /**
     * Like success, these are kept exactly as received; nothing in this class checks, trims or
     * parses them.
     */
    private String token;
    private String sessionId;
    private String status;
    private String message;
    /**
     * Stays null until setData or getData runs; getData is the only place that fills it in by
     * itself.
     */
    private DataDTO data;

    public String getSuccess() {
        // The same rule runs through every String getter in this file: null becomes "", so a call
        // such as getSuccess().equals(x) cannot throw NullPointerException. The cost is that an
        // unset field and one sent as an empty string read the same.
        return null == success ? "" : success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getToken() {
        return null == token ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return null == sessionId ? "" : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getStatus() {
        return null == status ? "" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return null == message ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataDTO getData() {
        // Unlike the String getters, the default made here is stored in the field, so
        // getData().setSize("10") really changes this bean, and repeated calls return the same
        // instance until setData replaces it.
        if(null == data){
            data = new DataDTO();
        }
        return data;
    }

    public void setData(DataDTO data) {
        // Passing null clears the block; the next getData call then builds a fresh DataDTO whose
        // getters all return "" and an empty list.
        this.data = data;
    }

    /**
     * Paging block of the response: the counts and flags arrive as text, so getTotalPages() on an
     * unset field gives "" rather than 0.
     */
    public static class DataDTO {
        /**
         * content : [{"memo":"","agency":"","creater":"","created":"","modifier":"","modified":"","deletion":"","artifical":"","history":"","filterStartDate":"","filterStopDate":"","filterBeginDate":"","filterEndDate":"","filterMinAmount":"","filterMaxAmount":"","wsId":"","actId":"","wsTitle":"","wsMemo":"","wsUnionid":"","userId":"","isShow":"","isRead":"","uploadtime":"","techId":"","techTagId":"","status":"","buyDate":"","shtType":"","stuName":"","userName":"","mobile":"","stuInfo":"","actName":"","grade":"","modifiedBeginStr":"","modifiedEndStr":"","tagId":"","techName":"","tagName":"","xeUrl":""}]
         * totalPages :
         * totalElements :
         * last :
         * number :
         * size :
         * sort :
         * numberOfElements :
         * first :
         */

        private String totalPages;
        private String totalElements;
        private String last;
        private String number;
        private String size;
        private String sort;
        private String numberOfElements;
        private String first;
        /**
         * The records of this page; null until setContent is called, which is why getContent
         * guards it.
         */
        private List<ContentDTO> content;

        public List<ContentDTO> getContent() {
            // The empty list made for a null field is not stored, so each call gets a new list and
            // anything added to it is lost; to fill content, build a list and pass it to
            // setContent. Once the field is set, the stored list itself is returned, so changes
            // made through it show in the bean.
            return null == content? new ArrayList<>(): content;
        }

        public void setContent(List<ContentDTO> content) {
            // Keeps the caller's list reference itself, so later changes to that list are seen
            // through getContent.
            this.content = content;
        }

        public String getTotalPages() {
            // Example: for a response with no totalPages, this returns "" and not "0", so a page
            // loop must treat "" as unknown before parsing.
            return null == totalPages ? "" : totalPages;
        }

        public void setTotalPages(String totalPages) {
            this.totalPages = totalPages;
        }

        public String getTotalElements() {
            return null == totalElements ? "" : totalElements;
        }

        public void setTotalElements(String totalElements) {
            this.totalElements = totalElements;
        }

        public String getLast() {
            // last and first are held as text flags, so any test on them is a string comparison;
            // an unset value reads as "" rather than as false.
            return null == last ? "" : last;
        }

        public void setLast(String last) {
            this.last = last;
        }

        public String getNumber() {
            // number and size come back as text; parsing "" from an unset field throws
            // NumberFormatException, so check isEmpty() first.
            return null == number? "" :number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getSize() {
            return null == size? "" : size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getSort() {
            return null == sort ? "" : sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getNumberOfElements() {
            // Text like the other counts; there is no link kept between this value and
            // getContent().size(), so the two can disagree.
            return null == numberOfElements? "" : numberOfElements;
        }

        public void setNumberOfElements(String numberOfElements) {
            this.numberOfElements = numberOfElements;
        }

        public String getFirst() {
            // Same null-to-empty rule as last; a caller cannot tell a missing flag from one sent
            // empty.
            return null == first? "" : first;
        }

        public void setFirst(String first) {
            this.first = first;
        }

        /**
         * One record of the page. Each field is a String with a null-to-"" getter and a plain
         * setter, so a record made by new ContentDTO() returns "" from every getter. The id field
         * follows the same pattern even though the sample doc comment below does not list it.
         */
        public static class ContentDTO {
            /**
             * memo :
             * agency :
             * creater :
             * created :
             * modifier :
             * modified :
             * deletion :
             * artifical :
             * history :
             * filterStartDate :
             * filterStopDate :
             * filterBeginDate :
             * filterEndDate :
             * filterMinAmount :
             * filterMaxAmount :
             * wsId :
             * actId :
             * wsTitle :
             * wsMemo :
             * wsUnionid :
             * userId :
             * isShow :
             * isRead :
             * uploadtime :
             * techId :
             * techTagId :
             * status :
             * buyDate :
             * shtType :
             * stuName :
             * userName :
             * mobile :
             * stuInfo :
             * actName :
             * grade :
             * modifiedBeginStr :
             * modifiedEndStr :
             * tagId :
             * techName :
             * tagName :
             * xeUrl :
             */

            private String memo;
            private String agency;
            private String creater;
            private String created;
            private String modifier;
            private String modified;
            private String deletion;
            private String artifical;
            private String history;
            private String filterStartDate;
            private String filterStopDate;
            private String filterBeginDate;
            private String filterEndDate;
            private String filterMinAmount;
            private String filterMaxAmount;
            private String wsId;
            private String actId;
            private String wsTitle;
            private String wsMemo;
            private String wsUnionid;
            private String userId;
            private String isShow;
            private String isRead;
            private String uploadtime;
            private String techId;
            private String techTagId;
            private String status;
            private String buyDate;
            private String shtType;
            private String stuName;
            private String userName;
            private String mobile;
            private String stuInfo;
            private String actName;
            private String grade;
            private String modifiedBeginStr;
            private String modifiedEndStr;
            private String tagId;
            private String techName;
            private String tagName;
            private String xeUrl;
            /**
             * Read and written like the other fields: stored as given, read back as "" when null.
             */
            private String id;

            public String getId() {
                // Callers matching records by id get "" for every record with no id, so several
                // such records would compare equal here.
                return null == id? "": id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getMemo() {
                return null == memo? "" : memo;
            }

            public void setMemo(String memo) {
                this.memo = memo;
            }

            public String getAgency() {
                return null == agency? "" : agency;
            }

            public void setAgency(String agency) {
                this.agency = agency;
            }

            public String getCreater() {
                return null == creater? "" : creater;
            }

            public void setCreater(String creater) {
                this.creater = creater;
            }

            public String getCreated() {
                return null == created? "" : created;
            }

            public void setCreated(String created) {
                this.created = created;
            }

            public String getModifier() {
                return null == modifier? "" : modifier;
            }

            public void setModifier(String modifier) {
                this.modifier = modifier;
            }

            public String getModified() {
                // Held as text with no format check; comparing two of these values orders them as
                // strings, not as times.
                return null == modified? "" : modified;
            }

            public void setModified(String modified) {
                this.modified = modified;
            }

            public String getDeletion() {
                return null == deletion? "" : deletion;
            }

            public void setDeletion(String deletion) {
                this.deletion = deletion;
            }

            public String getArtifical() {
                return null == artifical? "" : artifical;
            }

            public void setArtifical(String artifical) {
                this.artifical = artifical;
            }

            public String getHistory() {
                // Like every field in this record, this is a raw String with no parsing done on
                // read or write.
                return null == history? "" : history;
            }

            public void setHistory(String history) {
                this.history = history;
            }

            public String getFilterStartDate() {
                // The filter dates are plain text; nothing checks that the start comes before the
                // stop or that the text is a valid date.
                return null == filterStartDate? "" : filterStartDate;
            }

            public void setFilterStartDate(String filterStartDate) {
                this.filterStartDate = filterStartDate;
            }

            public String getFilterStopDate() {
                return null == filterStopDate? "" : filterStopDate;
            }

            public void setFilterStopDate(String filterStopDate) {
                this.filterStopDate = filterStopDate;
            }

            public String getFilterBeginDate() {
                return null == filterBeginDate? "" : filterBeginDate;
            }

            public void setFilterBeginDate(String filterBeginDate) {
                this.filterBeginDate = filterBeginDate;
            }

            public String getFilterEndDate() {
                return null == filterEndDate? "" : filterEndDate;
            }

            public void setFilterEndDate(String filterEndDate) {
                this.filterEndDate = filterEndDate;
            }

            public String getFilterMinAmount() {
                // The amount bounds stay text; turning them into numbers is the caller's job, and
                // "" from an unset bound will not parse.
                return  null == filterMinAmount? "" : filterMinAmount;
            }

            public void setFilterMinAmount(String filterMinAmount) {
                this.filterMinAmount = filterMinAmount;
            }

            public String getFilterMaxAmount() {
                // No check ties this to filterMinAmount, so a maximum below the minimum is kept as
                // given.
                return null == filterMaxAmount? "" : filterMaxAmount;
            }

            public void setFilterMaxAmount(String filterMaxAmount) {
                this.filterMaxAmount = filterMaxAmount;
            }

            public String getWsId() {
                // Returned as received; "" means no value was set, so code that uses it as a key
                // should check for empty first.
                return null == wsId? "" : wsId;
            }

            public void setWsId(String wsId) {
                this.wsId = wsId;
            }

            public String getActId() {
                return null == actId ? "" : actId;
            }

            public void setActId(String actId) {
                this.actId = actId;
            }

            public String getWsTitle() {
                return null == wsTitle? "" : wsTitle;
            }

            public void setWsTitle(String wsTitle) {
                this.wsTitle = wsTitle;
            }

            public String getWsMemo() {
                return null == wsMemo? "" : wsMemo;
            }

            public void setWsMemo(String wsMemo) {
                this.wsMemo = wsMemo;
            }

            public String getWsUnionid() {
                return null == wsUnionid? "" : wsUnionid;
            }

            public void setWsUnionid(String wsUnionid) {
                this.wsUnionid = wsUnionid;
            }

            public String getUserId() {
                return null == userId? "" : userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getIsShow() {
                // isShow and isRead are text flags, so tests on them are string comparisons; unset
                // reads as "".
                return null == isShow? "" : isShow;
            }

            public void setIsShow(String isShow) {
                this.isShow = isShow;
            }

            public String getIsRead() {
                return null == isRead? "" : isRead;
            }

            public void setIsRead(String isRead) {
                this.isRead = isRead;
            }

            public String getUploadtime() {
                // Upload time is kept as the text received and is never converted to a date here.
                return null == uploadtime? "" : uploadtime;
            }

            public void setUploadtime(String uploadtime) {
                this.uploadtime = uploadtime;
            }

            public String getTechId() {
                return null == techId? "" : techId;
            }

            public void setTechId(String techId) {
                this.techId = techId;
            }

            public String getTechTagId() {
                return null == techTagId? "" : techTagId;
            }

            public void setTechTagId(String techTagId) {
                this.techTagId = techTagId;
            }

            public String getStatus() {
                // This record's own status, separate from the outer bean's status field; both read
                // "" when unset.
                return null == status? "" : status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getBuyDate() {
                // Held as text with no format check; sorting records by this value sorts them as
                // strings.
                return null == buyDate? "" : buyDate;
            }

            public void setBuyDate(String buyDate) {
                this.buyDate = buyDate;
            }

            public String getShtType() {
                return null == shtType? "" : shtType;
            }

            public void setShtType(String shtType) {
                this.shtType = shtType;
            }

            public String getStuName() {
                // stuName and userName are separate fields with separate getters; neither falls
                // back to the other when empty.
                return null == stuName? "" : stuName;
            }

            public void setStuName(String stuName) {
                this.stuName = stuName;
            }

            public String getUserName() {
                return null== userName? "" : userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getMobile() {
                // Kept as a String, so any leading zeros or symbols in the number are preserved,
                // where a numeric type would drop them.
                return null == mobile? "" : mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getStuInfo() {
                return null == stuInfo? "" : stuInfo;
            }

            public void setStuInfo(String stuInfo) {
                this.stuInfo = stuInfo;
            }

            public String getActName() {
                return null == actName? "" : actName;
            }

            public void setActName(String actName) {
                this.actName = actName;
            }

            public String getGrade() {
                return null == grade? "" : grade;
            }

            public void setGrade(String grade) {
                this.grade = grade;
            }

            public String getModifiedBeginStr() {
                // modifiedBeginStr and modifiedEndStr are plain text like the filter dates; no
                // range check is done between them.
                return null == modifiedBeginStr? "" : modifiedBeginStr;
            }

            public void setModifiedBeginStr(String modifiedBeginStr) {
                this.modifiedBeginStr = modifiedBeginStr;
            }

            public String getModifiedEndStr() {
                return null == modifiedEndStr? "" : modifiedEndStr;
            }

            public void setModifiedEndStr(String modifiedEndStr) {
                this.modifiedEndStr = modifiedEndStr;
            }

            public String getTagId() {
                // tagId and techTagId are stored apart, and nothing here keeps them in step.
                return null == tagId? "" : tagId;
            }

            public void setTagId(String tagId) {
                this.tagId = tagId;
            }

            public String getTechName() {
                return null == techName? "" : techName;
            }

            public void setTechName(String techName) {
                this.techName = techName;
            }

            public String getTagName() {
                return null == tagName? "" : tagName;
            }

            public void setTagName(String tagName) {
                this.tagName = tagName;
            }

            public String getXeUrl() {
                // Returned as stored, or "" when unset, so code that opens or loads this value
                // should test for empty first.
                return null == xeUrl? "" : xeUrl;
            }

            public void setXeUrl(String xeUrl) {
                // Stores the value unchanged, null included; the getter above turns a null back
                // into "" on read.
                this.xeUrl = xeUrl;
            }
        }
    }
}
