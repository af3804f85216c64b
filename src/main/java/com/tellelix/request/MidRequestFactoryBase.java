/*
 * Caches request senders by fully qualified class name. On first use, getInstance creates one
 * reflectively with its no-argument constructor and reuses it on later calls. A failure is logged
 * and returns null without caching, so a later call tries again. Subclasses provide getRequest.
 */
package com.tellelix.request;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class MidRequestFactoryBase {

    private static final String LOG_TAG = "MidRequestFactory";

    private static final Map<String, IMidRequestSender> instances = new HashMap<>();

    public static IMidRequestSender getInstance(String name) {

        IMidRequestSender instance = instances.get(name);

        // The cache hit returns the same sender every time, so any state it holds is shared by all
        // callers of that name.
        if (instance != null) {

            return instance;
        }

        try {
            Class cls = Class.forName(name);
            instance = (IMidRequestSender) cls.newInstance();
            instances.put(name, instance);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "创建RequestBuilder<" + name + ">失败," + e.toString());
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "创建RequestBuilder<" + name + ">失败," + e.toString());
        }

        return instance;
    }

    public abstract IMidRequestSender getRequest(String name);
}
