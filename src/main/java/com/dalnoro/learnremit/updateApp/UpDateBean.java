/*
 * Holds the parsed update response: a data object carrying the version fields. No getter returns
 * null. A missing data object is created on the first getData and kept, and missing strings read
 * as "". A missing market list reads as a new empty list on each call, and that list is not
 * stored.
 */
package com.dalnoro.learnremit.updateApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The newest version of the app: its code, what changed (upExplain), isUp ("0" optional, else
 * forced) and the packages of the app markets that carry it.
 */
public class UpDateBean {

    private DataDTO data;

    public DataDTO getData() {
        // Creating it lazily spares callers a null check when the response had no data.
        if (data == null) {
            data = new DataDTO();
        }
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {

        private String versionCode;
        private String upExplain;
        /**
         * Kept as a string, so callers compare it with "0" instead of parsing a number.
         */
        private String isUp;
        private List<String> marketList;

        public String getVersionCode() {
            return versionCode == null ? "" : versionCode;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public String getUpExplain() {
            return upExplain == null ? "" : upExplain;
        }

        public void setUpExplain(String upExplain) {
            this.upExplain = upExplain;
        }

        public String getIsUp() {
            return isUp == null ? "" : isUp;
        }

        public void setIsUp(String isUp) {
            this.isUp = isUp;
        }

        public List<String> getMarketList() {
            return marketList == null ? new ArrayList<>() : marketList;
        }

        public void setMarketList(List<String> marketList) {
            this.marketList = marketList;
        }
    }
}
