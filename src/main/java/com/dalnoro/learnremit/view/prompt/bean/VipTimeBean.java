/*
 * Holds a response envelope: status, success, message, token and sessionId beside a DataDTO of
 * purchase and membership details. It exposes these only as public fields, with no accessors.
 */
package com.dalnoro.learnremit.view.prompt.bean;

public class VipTimeBean {

    public DataDTO data;
    /**
     * This status is separate from DataDTO.status, and nothing here links the two.
     */
    public int status;
    public boolean success;
    public String message;
    public String token;
    public String sessionId;

    public static class DataDTO {

        public String id;
        public int sourceType;
        public int addedType;
        public String userId;
        public String odrNo;
        public String username;
        public long vipExpdate;
        public String gradeId;
        public String prodId;
        public int status;
        public String agency;
        public long payDate;
        public int artifical;
        public double unitPrice;
        public double totAmount;
        public double payAmount;
        public long created;
        public long modified;
        public String creater;
        public String modifier;
        public int deletion;
        public int vipDays;
        /**
         * The filter and memo fields are typed Object, so readers must check the runtime type
         * before casting.
         */
        public Object filterMaxAmount;
        public Object filterMinAmount;
        public Object filterBeginDate;
        public Object filterEndDate;
        public Object filterStartDate;
        public Object filterStopDate;
        public Object memo;
        public int history;
    }
}
