package com.zaltator.secondary.model.bean;

import java.io.Serializable;

/**
 * 设备信息
 */
public class SystemInfo implements Serializable {

    /**
     * All fields are public Strings set directly, with no getters. Even coordinates and resolution
     * are held as text.
     */
    public String version;//系统版本
    public String resolution;//手机分辨率
    public String area;//占地区域
    public String system;//操作系统
    public String equipmentIdentity;//设备号
    public String type;//设备类型 "1":用户 "2":s系列 "3":u系列
    public String phone;//手机号
    public String network;//网络
    public String operators;//运营商
    public String location;//坐标
    public String resourceid;//资源id
    public String model;//型号
}
