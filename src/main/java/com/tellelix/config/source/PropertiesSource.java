/*
 * Loads a properties asset once at construction and serves keys through lookup; load returns null.
 */
package com.tellelix.config.source;

import android.content.Context;

import com.tellelix.common.DeviceUtils;
import com.tellelix.config.ValueSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertiesSource implements ValueSource<String> {
    private final Properties properties = new Properties();

    public PropertiesSource(Context context, String name) {
        InputStream inputStream = null;
        try {
            // The asset is opened twice: the first stream goes to charset detection, and the
            // second is decoded with the detected charset.
            String charset = DeviceUtils.detectCharset(context.getAssets().open(name)); // 自动检测编码
            inputStream = context.getAssets().open(name);
            properties.load(new InputStreamReader(inputStream, charset));
            inputStream.close();
        } catch (IOException e) {
            // A missing asset leaves the properties empty, so lookups return null.
            e.printStackTrace();
        }
    }

    @Override
    public String load() {
        return null;
    }

    @Override
    public String lookup(String key) {
        if (properties != null) {
            return properties.getProperty(key);
        }
        return null;
    }
}
