/*
 * Table of API addresses. The first four constants are hosts holding a main base and an optional
 * spare base, and every other constant pairs one of those hosts with a path. getUrl joins the
 * host's base with the path and uses the spare base when the loaded config has isSpare set and
 * that host has a spare. setUrl and replaceDomainPrefix change constants at run time, and because
 * enum constants are shared, every later getUrl in the process sees the change.
 */
package com.tellelix.request;

import android.text.TextUtils;

import com.tellelix.config.ConfigManager;
import com.tellelix.config.MidConfig;

public enum MidApiEndpoint {
    HOT_CLOUD_HOST("https://hotcloud.gameportal.example"),
    SERVER_HOST("https://s-new.gameportal.example", "https://s-new.gamemirror.example"),
    CENTER_HOST("https://c-new.gameportal.example", "https://c-new.gamemirror.example"),
    CHAT_HOST("https://kfgj.gameportal.example"),

    /**
     * Every path constant must name a host declared above it, since constants are built in
     * declaration order.
     */
    HOT_CLOUD_REGISTER(HOT_CLOUD_HOST, "/API/register"),
    HOT_CLOUD_LOAD_SDK_STEP(HOT_CLOUD_HOST, "/API/loadsdkstep"),

    CHAT_USER_CHECK(CHAT_HOST, "/API/user/check"),

    REGISTER(SERVER_HOST, "/user/register"),
    AUTO_REGISTER(SERVER_HOST, "/user/auto_register"),
    LOGIN(SERVER_HOST, "/oauth2/authorize"),
    CREATE_ORDER(SERVER_HOST, "/charge/create_order"),
    ALI_PAY(SERVER_HOST, "/pay/alipay"),
    ALI_PAY_WEB(SERVER_HOST, "/pay/alipay_web"),
    WX_PAY(SERVER_HOST, "/pay/weixin"),
    WX_PAY_WEB(SERVER_HOST, "/pay/weixin_web"),
    UNION_PAY(SERVER_HOST, "/pay/union"),
    BIND(SERVER_HOST, "/user/bind"),
    SMSCODE(SERVER_HOST, "/user/smscode"),
    MODIFY_PASSWORD(SERVER_HOST, "/user/modify_password"),
    BIND_IDCARD(SERVER_HOST, "/user/bindid"),
    NOTICE(SERVER_HOST, "/get/notice"),
    WX_ORDER_CHECK(SERVER_HOST, "/pay/weixin_query"),
    PAY_ORDER_CHECK(SERVER_HOST, "/pay/queryOrder"),
    ALI_ORDER_CHECK(SERVER_HOST, "/pay/alipay_query"),
    SEALED_USER_SHOW(SERVER_HOST, "/sealedUser/show"),
    BIND_EMAIL(SERVER_HOST, "/user/bindEmail"),
    SDK_EMAIL_CODE_PWD(SERVER_HOST, "/user/emailcode"),
    BIND_PHONE(SERVER_HOST, "/user/bindPhone"),
    UN_BIND_PHONE(SERVER_HOST, "/user/unbindPhone"),
    UN_BIND_EMAIL(SERVER_HOST, "/user/unbindEmail"),
    USER_CHECK(SERVER_HOST, "/API/user/check"),
    PUSH_ONLINE(SERVER_HOST, "/antiAddiction/updateOnlineTime"),
    PUSH_USER_ACTION(SERVER_HOST, "/antiAddiction/userActionSend"),
    FORUM(SERVER_HOST, "/appConfig/forum"),
    APP_CONFIG(SERVER_HOST, "/appConfig/config"),
    LOGOFF_USER(SERVER_HOST, "/user/logoffUser"),

    MID_TOKEN(CENTER_HOST, "/API/verifySdkUser"),
    MID_ORDER(CENTER_HOST, "/API/generateOrderId"),
    MID_USERID(CENTER_HOST, "/API/verifyToken"),
    SAVE_USER_INFO(CENTER_HOST, "/API/saveUserGameInfo"),
    MID_CHARGE(CENTER_HOST, "/API/checkChargeStatus"),

    MID_APP_CONFIG(CENTER_HOST, "/appConfig/config"),
    USER_CHECK_GUN_FU(CENTER_HOST, "/API/user/CheckGunFu"),
    SAVE_USER_GAME_DEVICE(CENTER_HOST, "/API/saveUserGameDevice");

    /**
     * Set only by the path constructor. Host constants leave it null.
     */
    private MidApiEndpoint parent;

    /**
     * For a host, its main base address. For a path constant, the path appended to its parent's
     * base.
     */
    private String url;

    /**
     * Filled only on hosts. A host built with one address gets an empty string, which getUrl
     * treats as having no spare.
     */
    private String spareUrl;

    MidApiEndpoint(MidApiEndpoint parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    MidApiEndpoint(String url) {
        this(url, "");
    }

    MidApiEndpoint(String url, String spareUrl) {
        this.url = url;
        this.spareUrl = spareUrl;
    }

    /**
     * Example: LOGIN with isSpare true gives SERVER_HOST's spare base + /oauth2/authorize.
     * HOT_CLOUD_REGISTER always gives the main base, because its host's spare is empty.
     */
    public String getUrl() {
        MidConfig config = ConfigManager.getInstance().getConfig();
        return config != null && config.isSpare && !TextUtils.isEmpty(parent.spareUrl)
                ? new StringBuilder().append(parent.spareUrl).append(url).toString()
                : new StringBuilder().append(parent.url).append(url).toString();
    }

    /**
     * Writes the same value to both fields, so on a host the spare switch in getUrl no longer
     * changes the base.
     */
    public void setUrl(String url) {
        this.url = url;
        this.spareUrl = url;
    }

    /**
     * On a host, a prefix such as abc turns a leading s-new. or c-new. label in both bases into
     * abc., and every path under that host follows.
     */
    public void replaceDomainPrefix(String prefix) {
        url = url.replace("//s-new.", "//" + prefix + ".");
        spareUrl = spareUrl.replace("//s-new.", "//" + prefix + ".");
        url = url.replace("//c-new.", "//" + prefix + ".");
        spareUrl = spareUrl.replace("//c-new.", "//" + prefix + ".");
    }
}
