package com.tellelix.config;

/**
 * Raw key lookups into the MS file and the manifest meta-data.
 */
public interface IMidCustomConfigReadable {

    /**
     * 读取MS配置
     *
     * @param key 需要读取的key
     * @return 所需读取的值
     */
    String readMS(String key);

    /**
     * 读取MetaData
     *
     * @param key 需要读取的key
     * @return 所需读取的值
     */
    String readMetaData(String key);

}
