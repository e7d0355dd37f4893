/*
 * Holds an upload result with status, file id and CDN text in public fields, which are readable
 * both directly and through getters.
 */
package com.zaltator.secondary.model.bean;

/**
 * 需要用到哪一个，就用哪一个
 */

public class UploadFileRes {
    public String status;
    public String upload_file_id;
    public String cdn;

    public String getCdn() {
        return cdn;
    }

    /**
     * Returns the same cdn field as getCdn under a second name.
     */
    public String getHttpString() {
        return cdn;
    }

    public String getStatus() {
        return status;
    }

    public String getUpload_file_id() {
        return upload_file_id;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpload_file_id(String upload_file_id) {
        this.upload_file_id = upload_file_id;
    }

    @Override
    public String toString() {
        return "UploadFileRes{" +
                "status='" + status + '\'' +
                ", upload_file_id='" + upload_file_id + '\'' +
                ", cdn='" + cdn + '\'' +
                '}';
    }
}
