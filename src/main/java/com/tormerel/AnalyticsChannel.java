/*
 * Declares the calls a reporting channel must accept: setup with a context, activity resume and
 * pause hooks, event tracking with a string id and an attribute map, start, stop and end signals
 * keyed by an event name, and property and profile maps. ThinkingAnalyticsChannel overrides this
 * same set of methods and leaves most of them empty.
 */
package com.tormerel;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * 数据上报接口
 *
 */
public interface AnalyticsChannel {

    /**
     * 初始化相关sdk
     *
     * @param application
     */
    void init(Context application);

    public void onActivityResume(Activity activity);

    public void onActivityPause(Activity activity);

    /**
     * 事件上报
     *
     * @param context
     * @param eventId
     * @param attributes
     */
    void trackEvent(final Context context, String eventId, HashMap<String, Object> attributes);

    /**
     * 停止上报
     *
     * @param context
     * @param eventId
     */
    void onStop(Context context, String eventId);

    /**
     * 启动上报
     *
     * @param context
     * @param eventId
     */
    void onStart(Context context, String eventId);

    void onTrackEnd(Context context, String eventName, HashMap<String, Object> options);

    /**
     * @param context
     * @param attributes
     */
    void onProperties(Context context, HashMap<String, Object> attributes);

    void onProfile(Context context, HashMap<String, Object> attributes);
}
