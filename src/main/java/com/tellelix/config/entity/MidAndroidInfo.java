package com.tellelix.config.entity;

/**
 * Plain data holder; every field is public and starts null until assigned.
 */
public class MidAndroidInfo {

    public String androidId;// 设备唯一标识(AID),Android 设备的ANDROID ID
    public String osVersion;// Android 固件版本号
    public String carrier;// 移动网络运营商
    public String resolution;// 屏幕分辨率
    public String model;//Android设备的型号
    public String device;// Android 产品名称
    public String manufacturer;// Android 硬件制造商
    public String packageName;//包名
}
