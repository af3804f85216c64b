/*
 * Parses the ms.txt keys into a MidMSConfig when constructed. As a side effect, it rewrites the
 * global MidApiEndpoint hosts for any domain keys that are present. load and lookup both return
 * that one parsed object.
 */
package com.tellelix.config.source;

import android.text.TextUtils;

import com.tellelix.config.ValueSource;
import com.tellelix.config.entity.MidMSConfig;
import com.tellelix.request.MidApiEndpoint;

public class MsConfigSource implements ValueSource<MidMSConfig> {
    private final MidMSConfig msConfig = new MidMSConfig();

    public MsConfigSource(ValueSource<String> msSource) {
        loadMsConfig(msSource);
    }

    /**
     * 读取MS
     *
     * @param msSource ms资源
     */
    private void loadMsConfig(ValueSource<String> msSource) {
        msConfig.appId = msSource.lookup("sdk.appid");
        msConfig.midId = msSource.lookup("mid.appid");
        msConfig.appKey = msSource.lookup("sdk.appkey");
        msConfig.adsrc = msSource.lookup("mid.adsrc");
        // Only the exact lowercase "true" enables the float; "TRUE", "1" or a missing key give
        // false.
        msConfig.openFloat = "true".equals(msSource.lookup("sdk.float"));
        msConfig.forum = msSource.lookup("sdk.forum");
        // Both sub-domain prefix replacements run before the full domain keys. Where both are set
        // for one host, the setUrl call therefore comes last. Empty or missing keys leave that
        // endpoint untouched.
        String midSubDomain = msSource.lookup("mid.sub.domain.name");
        if (!TextUtils.isEmpty(midSubDomain)) {
            MidApiEndpoint.CENTER_HOST.replaceDomainPrefix(midSubDomain);
        }
        String sdkSubDomain = msSource.lookup("sdk.sub.domain.name");
        if (!TextUtils.isEmpty(sdkSubDomain)) {
            MidApiEndpoint.SERVER_HOST.replaceDomainPrefix(sdkSubDomain);
        }
        String midDomain = msSource.lookup("mid.domain.name");
        if (!TextUtils.isEmpty(midDomain)) {
            MidApiEndpoint.CENTER_HOST.setUrl(midDomain);
        }
        String sdkDomain = msSource.lookup("sdk.domain.name");
        if (!TextUtils.isEmpty(sdkDomain)) {
            MidApiEndpoint.SERVER_HOST.setUrl(sdkDomain);
        }
        String hotCloudDomain = msSource.lookup("hotcloud.domain.name");
        if (!TextUtils.isEmpty(hotCloudDomain)) {
            MidApiEndpoint.HOT_CLOUD_HOST.setUrl(hotCloudDomain);
        }
        String chatDomain = msSource.lookup("chat.domain.name");
        if (!TextUtils.isEmpty(chatDomain)) {
            MidApiEndpoint.CHAT_HOST.setUrl(chatDomain);
        }
    }

    @Override
    public MidMSConfig load() {
        return msConfig;
    }

    @Override
    public MidMSConfig lookup(String key) {
        return load();
    }


}
