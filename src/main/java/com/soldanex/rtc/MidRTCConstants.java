/*
 * Holds the application id and key used for engine creation and tokens.
 */
package com.soldanex.rtc;

public class MidRTCConstants {
    // 网站创建应用后，生成的 AppId，账号内唯一。用来标识应用。
    public static final String APPID = "YOUR_APP_ID";
    public static final String APPKEY = "YOUR_APP_KEY";
}
