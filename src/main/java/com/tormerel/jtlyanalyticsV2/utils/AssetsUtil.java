/*
 * The three getters share one Properties object, loaded lazily from ms.txt on the first call; a
 * key missing from the file yields an empty string.
 */
package com.tormerel.jtlyanalyticsV2.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Channel and project ids from the app's settings file (assets/ms.txt, keys channel.id,
 * channel.sort.id and project.id), and class lookup by name.
 */
public class AssetsUtil {
    private static Properties settings;

    public static String getChannelId(Context context) {
        return setting(context, "channel.id");
    }

    public static String getChannelSortId(Context context) {
        return setting(context, "channel.sort.id");
    }

    public static String getProjectId(Context context) {
        return setting(context, "project.id");
    }

    /** The class of that name, or null when it is not there. */
    public static Class getClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static synchronized String setting(Context context, String key) {
        // Loaded once. After an IOException, settings stays an empty Properties rather than null,
        // so the file is not read again and every key gives "". The context is only used on that
        // first call.
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = context.getAssets().open("ms.txt")) {
                settings.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return settings.getProperty(key, "");
    }
}
