package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.BaseRespone;

/**
 * Reply of file/download: the address of the shared resource bundle (a zip named by its MD5).
 */
public class CommonFileDownloadBean extends BaseRespone {

    private String url;

    public String getUrl() {
        return url;
    }
}
