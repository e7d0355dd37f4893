/*
 * Keeps the four values of a request head, namely version, signature, device id and timestamp, as
 * strings. The constructor sets all four at once and the setters can replace each one later. No
 * value is checked or computed here, so the caller supplies the signature and the time.
 */
package com.zaltator.secondary.model.bean;

public class VolleyRequestHead {

    /**
     * 请求版本
     */
    private String version;
    /**
     * 请求签名
     */
    private String sign;
    /**
     * 设备id
     */
    private String pid;
    /**
     * 请求时间戳
     */
    private String time;

    public VolleyRequestHead(String version, String sign, String pid, String time) {
        this.version = version;
        this.sign = sign;
        this.pid = pid;
        this.time = time;
    }


    public String getPid() {
        return pid;
    }

    public String getSign() {
        return sign;
    }

    public String getTime() {
        return time;
    }

    public String getVersion() {
        return version;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVersion(String version) {
        this.version = version;
    }


}
