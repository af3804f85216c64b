package com.tellelix.config.entity;

/**
 * 应用后台
 */
public class MidServerAppConfig {

    /**
     * App应用接口地址协议（http或https）
     */
    public String protocol;// 协议http或https
    /**
     * 登录接口平台（应用平台域名）
     */
    public String forumHost;
    /**
     * 登录接口平台（应用平台接口）
     */
    public String forum;
    /**
     * 应用平台接口地址(http或https + 应用平台域名)
     */
    public String forumApiHost;
    /** 应用平台（Web端）app下载地址 */
    public String forumAppDownloadUrl;

    /**
     * These host fields start null. Only the two login limits below have defaults.
     */
    public String customerHost;    //客户域名（客服）
    public String customerApiHost;//客户域名
    public String forumShareHost; //分享域名
    /** 论坛游戏ID */
    public String forumAppGameId;  // 应用ID
    /** 论坛包名 */
    public String forumAppPackageName;  // 应用包名
    /**
     * Defaults 20 and 21 stay in effect unless a caller overwrites these public fields.
     */
    public int loginTimeLimitFront = 20;
    public int loginTimeLimitAfter = 21;

    public String miniGamesUrl; //页游领域名
}
