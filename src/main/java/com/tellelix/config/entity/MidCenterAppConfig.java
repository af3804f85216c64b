package com.tellelix.config.entity;

/**
 * 应用后台
 */
public class MidCenterAppConfig {

    /**
     * App应用接口地址协议（http或https）
     */
    public String protocol;// 协议http或https
}
