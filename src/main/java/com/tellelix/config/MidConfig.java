/*
 * A plain mutable holder for every setting the SDK shares: identifiers, device facts, ms.txt
 * values and remote host addresses. ConfigManager owns one instance and writes into it field by
 * field. The defaults set here last only until a source or a response supplies a non-empty value.
 * Fields are public and read directly, with no accessors.
 */
package com.tellelix.config;

import android.content.Context;

/**
 * Some defaults change later. version comes from manifest meta-data, and protocol from the center
 * or server response. loginTimeLimitFront and loginTimeLimitAfter come from the server response
 * even when it carries zero. initMsConfig extends agreementTipsUrl with ?appid= and the mid ID.
 * idfa starts null and is set by initIdfa; isIdfa turns true once the OAID callback has run.
 */
public class MidConfig {

    //-----------------------------------------------基本配置信息-----------------------------------------------

    /**
     * 游戏的ID
     */
    public String appId;

    /**
     * MID的ID
     */
    public String midId;

    /**
     * 游戏的APPKEY
     */
    public String appKey;

    /**
     * 游戏所属平台
     */
    public String platform = "android";

    /**
     * 当前SDK版本
     */
    public String version = "2.0.2";

    /**
     * 联运商
     */
    public String adsrc;

    /**
     * application 是否开启浮点
     */
    public boolean openFloat = false;

    /**
     * idfa
     */
    public String idfa;

    /**
     * 是否是idfa
     */
    public boolean isIdfa = false;

    /**
     * udid
     */
    public String udid;

    /**
     * oaid
     */
    public String oaid;

    /**
     * androidId
     */
    public String androidId;

    /**
     * 游戏协议链接
     */
    public String protocol = "https://h5.portal.example/agreement.html";

    /**
     * 是否是SPARE(下载前包)
     */
    public boolean isSpare;

    /**
     * 充值后用户的登录拦截时间前置(s)
     */
    public int loginTimeLimitFront = 20;
    /**
     * 充值后用户的登录拦截时间后置(s)
     */
    public int loginTimeLimitAfter = 21;

    /**
     * MID玩友ID
     */
    public int partnerId = 0;

    /**
     * context
     */
    public Context context;

    /**
     * midsdk_device
     */
    public String device;

    /**
     * midsdk_resolution 分辨率
     */
    public String resolution;

    /**
     * midsdk_packageName 包名
     */
    public String packageName;

    /**
     * midsdk_carrier 运营商
     */
    public String carrier;

    /**
     *  手机制造厂商
     */
    public String manufacturer;

    /**
     * 手机品牌
     */
    public String model;

    /**
     * 手机系统版本
     */
    public String osVersion;

    /**
     * 手机mac地址
     */
    public String mac;


    //-----------------------------------------------联网配置信息-----------------------------------------------

    /**
     * 玩友论坛地址
     */
    public String forum;

    /**
     * 客户中心地址
     */
    public String customerHost;

    /**
     * 客户中心API地址
     */
    public String customerApiHost;

    /**
     * 论坛域名地址
     */
    public String forumHost;

    /**
     * 论坛接口地址
     */
    public String forumApiHost;

    /**
     * 论坛分享地址
     */
    public String forumShareHost;

    /**
     * 小程序地址
     */
    public String miniGamesUrl;

    /**
     * 提示用户绑定更多方式登录的地址
     */
    public String agreementTipsUrl = "http://www.sdkhub.example/agreement/popup_user.html";

    /**
     * 社区的包名
     */
    public String forumAppPackageName;

    /**
     * 社区的下载地址
     */
    public String forumAppDownloadUrl;

    /**
     * 社区游戏ID
     */
    public String forumAppGameId;
}
