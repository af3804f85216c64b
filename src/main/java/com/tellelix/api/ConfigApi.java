/*
 * Thin static access to ConfigManager's singleton configuration. The partner id is written
 * straight into the shared MidConfig and the ad source goes through ConfigManager's setter.
 * Readers get either the whole MidConfig or ConfigManager itself as an IMidCustomConfigReadable.
 */
package com.tellelix.api;

import com.tellelix.config.ConfigManager;
import com.tellelix.config.IMidCustomConfigReadable;
import com.tellelix.config.MidConfig;

/**
 * 配置提供Api代理类
 */
public class ConfigApi extends ApiManager {

    /**
     * 设置游戏接入方包id
     *
     * @param id 接入方包id
     */
    public static void setPartnerId(int id) {
        // This writes into the MidConfig that getMidConfig returns, so holders of that object see
        // the new id.
        ConfigManager.getInstance().getConfig().partnerId = id;
    }

    /**
     * 设置广告来源
     *
     * @param adsrc 广告来源
     */
    public static void setAdsrc(String adsrc){
        ConfigManager.getInstance().setAdsrc(adsrc);
    }

    /**
     * 获取可被读取的配置
     *
     * @return 自定义配置读取器
     */
    public static IMidCustomConfigReadable getCustomConfigReader() {
        return ConfigManager.getInstance();
    }

    /**
     * 获取SDK全内容配置
     *
     * @return SDK配置内容
     */
    public static MidConfig getMidConfig() {
        return ConfigManager.getInstance().getConfig();
    }
}
