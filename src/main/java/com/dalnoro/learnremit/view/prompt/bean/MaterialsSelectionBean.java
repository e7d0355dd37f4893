package com.dalnoro.learnremit.view.prompt.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The textbook editions of a grade and district (ftfdEdition). An edition is handed on to the
 * next screens as Gson text ("datas") and read back there as {@link AnalyzeBean}, so it carries
 * every field that one reads.
 */
public class MaterialsSelectionBean {

    public List<DataDTO> data;

    public List<DataDTO> getData() {
        return data == null ? new ArrayList<>() : data;
    }

    /**
     * One edition: isCharge "1" when it has to be bought, the free tries, the prices for members
     * (vipFee) and others, the days a purchase lasts, and the names and visibility of its three
     * practice categories.
     */
    public static class DataDTO {
        public String id;
        public String name;
        public String isCharge;
        public String freeTimes;
        public String vipFee;
        public String noVipFee;
        public String effeDays;
        public String version;
        public String syncName;
        public String syncShow;
        public String specName;
        public String specShow;
        public String mockName;
        public String mockShow;

        public String getId() {
            return id == null ? "" : id;
        }

        public String getName() {
            return name == null ? "" : name;
        }

        public String getIsCharge() {
            return isCharge == null ? "" : isCharge;
        }

        public void setIsCharge(String isCharge) {
            this.isCharge = isCharge;
        }

        public String getFreeTimes() {
            return freeTimes;
        }
    }
}
