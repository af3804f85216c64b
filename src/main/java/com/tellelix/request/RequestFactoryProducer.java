/*
 * Finds the request factory for a package by loading the class MidRequestFactory in it. The
 * instance is cached under the package name. A missing class or a failed construction is logged
 * and returns null without caching, so a later call tries again.
 */
package com.tellelix.request;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class RequestFactoryProducer {

    private static final Map<String, MidRequestFactoryBase> factories = new HashMap<>();

    public static MidRequestFactoryBase getFactory(String factory) {
        MidRequestFactoryBase instance = factories.get(factory);
        if (instance != null) {
            return instance;
        }
        try {
            // The argument is a package name: given pkg.net, this loads pkg.net.MidRequestFactory,
            // which must extend MidRequestFactoryBase and have a no-argument constructor.
            Class cls = Class.forName(factory + ".MidRequestFactory");
            instance = (MidRequestFactoryBase) cls.newInstance();
            factories.put(factory, instance);
        } catch (ClassNotFoundException e) {
            Log.e("RequestFactoryProducer", "创建MidAbstractRequestFactory<" + factory + ".MidRequestFactory>失败," + e.toString());
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            Log.e("RequestFactoryProducer", "创建MidAbstractRequestFactory<" + factory + ".MidRequestFactory>失败," + e.toString());
        }
        return instance;
    }

}
