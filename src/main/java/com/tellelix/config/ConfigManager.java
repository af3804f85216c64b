/*
 * Builds the one MidConfig the SDK shares and fills it in stages from device facts, the ms.txt
 * properties asset, manifest meta-data, a persisted UUID and an asynchronously fetched OAID. Most
 * init methods read a single source and copy its values into the config, so callers order them by
 * what they depend on: for example, initAndroidId before initIdfa if idfa should start from the
 * Android ID. Two remote requests then overlay non-empty fields from the center and server
 * responses.
 */
package com.tellelix.config;

import android.content.Context;
import android.text.TextUtils;

import com.tellelix.common.MidCache;
import com.tellelix.config.entity.MidAndroidInfo;
import com.tellelix.config.entity.MidCenterAppConfig;
import com.tellelix.config.entity.MidMSConfig;
import com.tellelix.config.entity.MidServerAppConfig;
import com.tellelix.config.source.AndroidIdSource;
import com.tellelix.config.source.AndroidInfoSource;
import com.tellelix.config.source.CarrierSource;
import com.tellelix.config.source.MacSource;
import com.tellelix.config.source.MetaDataSource;
import com.tellelix.config.source.MsConfigSource;
import com.tellelix.config.source.OaidSource;
import com.tellelix.config.source.PropertiesSource;
import com.tellelix.config.source.UuidSource;
import com.tellelix.log.MidLog;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.IMidRequestSender;

public class ConfigManager implements IMidCustomConfigReadable {

    /**
     * Created once in the constructor and registered with MidCache under "mid_config_info"; every
     * init method and response handler writes into this same object.
     */
    private final MidConfig config;
    private static ConfigManager instance;
    /**
     * Created by getMsSource and read by readMS, so readMS returns null for every key until
     * initMsConfig has run.
     */
    private ValueSource<String> msSource = null;
    /**
     * Set by initMetaData; readMetaData returns null until then, and later calls keep the first
     * source.
     */
    private ValueSource<String> metaDataSource = null;
    private boolean serverConfigLoaded = false;

    private ConfigManager() {
        this.config = new MidConfig();
        MidCache.setCache("mid_config_info", this.config);
    }

    /**
     * Each call builds a new OaidSource, so its certificate state starts fresh. The OAID reaches
     * the callback rather than a return value.
     */
    private void loadOaid(Context context, ValueSource.ValueCallback<String> callback) {
        new OaidSource(context)
                .fetchOaid(callback);
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Reuses one PropertiesSource so ms.txt is parsed only once per manager.
     */
    private ValueSource<String> getMsSource(Context context) {
        if (msSource == null) {
            msSource = new PropertiesSource(context, "ms.txt");
        }
        return msSource;
    }

    /**
     * Receives the OAID result. A non-empty OAID replaces idfa. An empty one keeps any idfa
     * already set; otherwise idfa falls back to the Android ID, which is read first if needed.
     * Example: OAID null with idfa and androidId both empty, so initAndroidId runs and idfa takes
     * its value. isIdfa becomes true in every case.
     */
    private void applyIdfa(Context context, String idfa) {
        MidLog.d("oaid : " + idfa);
        if (TextUtils.isEmpty(idfa)) {
            if (TextUtils.isEmpty(config.idfa)) {
                if (TextUtils.isEmpty(config.androidId)) {
                    initAndroidId(context);
                }

                config.idfa = config.androidId;
            }

        } else {
            config.idfa = idfa;
        }

        config.isIdfa = true;
    }

    private String loadIdfa(Context context) {
        return null;
    }

    public MidConfig getConfig() {
        return config;
    }

    public void initMetaData(Context context) {
        if (metaDataSource == null) {
            metaDataSource = new MetaDataSource(context);
        }
    }

    /**
     * Sends a request with no body. The handler only overwrites protocol, and only with a
     * non-empty value; a null sender does nothing.
     */
    public void requestCenterConfig(IMidRequestSender sender) {
        if (sender != null) {
            sender.send(null, MidCenterAppConfig.class, centerConfigHandler);
        }
    }

    private final IMidRequestHandler<MidCenterAppConfig> centerConfigHandler = new IMidRequestHandler<MidCenterAppConfig>() {
        @Override
        public void OnSuccess(MidCenterAppConfig response) {
            if (!TextUtils.isEmpty(response.protocol)) {
                config.protocol = response.protocol;
            }
        }

        @Override
        public void OnFail(Exception ex) {

        }
    };

    /**
     * A value set here before initMsConfig is lost, because initMsConfig copies adsrc from ms.txt
     * over it.
     */
    public void setAdsrc(String adsrc) {
        config.adsrc = adsrc;
    }

    public void initUdid() {
        ValueSource<String> source = new UuidSource();
        config.udid = source.load();
    }

    public void initOaid(Context context) {
        OaidSource.loadNativeLibrary(context);
    }

    /**
     * The flag is set before sending, so later or concurrent calls return at once, even after a
     * failed request or a null sender.
     */
    public synchronized void requestServerConfig(IMidRequestSender sender) {
        if (serverConfigLoaded) return;
        serverConfigLoaded = true;
        if (sender != null) {
            sender.send(null, MidServerAppConfig.class, serverConfigHandler);
        }
    }

    /**
     * Each string replaces the config value only when it is non-empty, so a blank field keeps the
     * ms.txt or default value.
     */
    private final IMidRequestHandler<MidServerAppConfig> serverConfigHandler = new IMidRequestHandler<MidServerAppConfig>() {
        @Override
        public void OnSuccess(MidServerAppConfig response) {
            if (!TextUtils.isEmpty(response.forum)) {
                config.forum = response.forum;
            }
            if (!TextUtils.isEmpty(response.forumHost)) {
                config.forumHost = response.forumHost;
            }
            if (!TextUtils.isEmpty(response.protocol)) {
                config.protocol = response.protocol;
            }
            if (!TextUtils.isEmpty(response.customerHost)) {
                config.customerHost = response.customerHost;
            }
            if (!TextUtils.isEmpty(response.customerApiHost)) {
                config.customerApiHost = response.customerApiHost;
            }
            if (!TextUtils.isEmpty(response.forumApiHost)) {
                config.forumApiHost = response.forumApiHost;
            }
            if (!TextUtils.isEmpty(response.forumShareHost)) {
                config.forumShareHost = response.forumShareHost;
            }
            if (!TextUtils.isEmpty(response.miniGamesUrl)) {
                config.miniGamesUrl = response.miniGamesUrl;
            }
            if (!TextUtils.isEmpty(response.forumAppPackageName)) {
                config.forumAppPackageName = response.forumAppPackageName;
            }
            if (!TextUtils.isEmpty(response.forumAppDownloadUrl)) {
                config.forumAppDownloadUrl = response.forumAppDownloadUrl;
            }
            if (!TextUtils.isEmpty(response.forumAppGameId)) {
                config.forumAppGameId = response.forumAppGameId;
            }
            // The login limits are copied without a check, so a response carrying 0 replaces the
            // defaults of 20 and 21.
            config.loginTimeLimitAfter = response.loginTimeLimitAfter;
            config.loginTimeLimitFront = response.loginTimeLimitFront;
        }

        @Override
        public void OnFail(Exception ex) {

        }
    };

    public void initAndroidId(Context context) {
        ValueSource<String> source = new AndroidIdSource(context);
        config.androidId = source.load();
    }

    public void initDeviceInfo(Context context) {
        AndroidInfoSource source = new AndroidInfoSource(context);
        MidAndroidInfo androidInfo = source.load();
        config.device = androidInfo.device;
        config.resolution = androidInfo.resolution;
        config.packageName = androidInfo.packageName;
        config.manufacturer = androidInfo.manufacturer;
        config.model = androidInfo.model;
        config.osVersion = androidInfo.osVersion;
        // This needs initMetaData first. A missing key keeps the "2.0.2" default.
        String version = readMetaData("mid.sdk.version.name");
        if (!TextUtils.isEmpty(version)) config.version = version;
    }

    public void initCarrier(Context context) {
        ValueSource<String> source = new CarrierSource(context);
        config.carrier = source.load();
    }

    /**
     * Keeps the context on the config and seeds idfa with the current androidId, so idfa is usable
     * before the OAID arrives. It then starts the asynchronous OAID fetch, whose callback
     * completes idfa through applyIdfa.
     */
    public void initIdfa(Context context) {

        config.context = context;

        String idfa = loadIdfa(context);
        if (TextUtils.isEmpty(idfa)) {
            config.idfa = config.androidId;
            loadOaid(context, new ValueSource.ValueCallback<String>() {
                @Override
                public void onResult(String oaid) {
                    // oaid is written only while it is still empty. A null result is stored as "",
                    // so a later non-empty result can still replace it.
                    if (TextUtils.isEmpty(config.oaid)) {
                        config.oaid = oaid == null ? "" : oaid;
                    }
                    applyIdfa(context, oaid);
                }
            });
        } else {
            config.idfa = idfa;
            config.isIdfa = true;
        }
    }

    /**
     * Constructing MsConfigSource also redirects the API endpoint hosts as a side effect. Example:
     * with mid.appid m1 and no agreement.tips.url key, agreementTipsUrl becomes the default URL
     * followed by ?appid=m1.
     */
    public void initMsConfig(Context context) {
        ValueSource<MidMSConfig> msSource = new MsConfigSource(getMsSource(context));
        MidMSConfig msConfig = msSource.load();
        config.appId = msConfig.appId;
        config.midId = msConfig.midId;
        config.appKey = msConfig.appKey;
        config.adsrc = msConfig.adsrc;
        config.openFloat = msConfig.openFloat;
        config.forum = msConfig.forum;
        String tipsUrl = readMS("agreement.tips.url");
        if (!TextUtils.isEmpty(tipsUrl)) config.agreementTipsUrl = tipsUrl;
        config.agreementTipsUrl = config.agreementTipsUrl + "?appid=" + msConfig.midId;
    }

    public void initMac(Context context) {
        ValueSource<String> source = new MacSource(context);
        config.mac = source.load();
    }

    /**
     * Raw ms.txt lookup; returns null when the key is absent or the properties source does not
     * exist yet.
     */
    @Override
    public String readMS(String key) {
        return msSource == null ? null : msSource.lookup(key);
    }

    @Override
    public String readMetaData(String key) {
        return metaDataSource == null ? null : metaDataSource.lookup(key);
    }
}
