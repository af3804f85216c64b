/*
 * Analytics channel that sends events through PointReq on short-lived background threads and
 * flushes cached records on a repeating timer. init must run first, on a thread with a Looper. It
 * stores the contexts and BaseDataManager settings and starts the timer. Each timer tick hands a
 * batch from PointDbHelper to PointReq. trackEvent packs the shared CommonData snapshot, the
 * action and the caller's parameters into a DistributionParams and sends it at once.
 */
package com.tormerel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.tormerel.jtlyanalyticsV2.Point;
import com.tormerel.jtlyanalyticsV2.plugin.PointDataProxy;
import com.ly.sdk.point.utils.PointReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 多维统计
 */
public class CmgeAnalytics extends BasePlugin {
    /**
     * Public mutable settings read at the time of use: the batch size passed to mergeRecords, the
     * flag passed to every request, and the delay between flushes (30 * 1000 = 30000 ms).
     */
    public static int CACHE_BATCH_SIZE = 10;
    public static boolean forceUpload = true;
    public static int UPLOAD_DELAY_MS = 30 * 1000;
    public static class CmgeAnalyticsHolder {
        public static CmgeAnalytics instance = new CmgeAnalytics();
    }
    public static CmgeAnalytics getInstance(){
        return CmgeAnalyticsHolder.instance;
    }

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public boolean isTurnOff(Context context) {
        return true;
    }

    @Override
    public String getSdkName() {
        return "CmgeAnalytics";
    }

    @Override
    public String getSdkTag() {
        return "CmgeAnalytics";
    }

    public void init(Context context, String sdkVersion, String sdkBuild, PointDataProxy dataProxy){
        DebugModeChecker.appContext = context;
        Point.mContext = context.getApplicationContext();
        // The first flush runs UPLOAD_DELAY_MS later, so the SDK version, build and data proxy set
        // below are normally in place by then. Each init call starts one more repeating chain.
        scheduleDelayedUpload(context);
        BaseDataManager.getInstance().sdkVersion = sdkVersion;
        BaseDataManager.getInstance().sdkBuild = sdkBuild;
        BaseDataManager.getInstance().setDataProxy(dataProxy);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this throws on a thread without one.
     * Each run flushes the cache and then schedules the next run, so ticks repeat every
     * UPLOAD_DELAY_MS for as long as that Looper lives; the handler field points at the newest
     * Handler.
     */
    private void scheduleDelayedUpload(final Context context) {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadCache(context);
                scheduleDelayedUpload(context);
            }
        }, UPLOAD_DELAY_MS); // 延迟30秒后执行
    }

    @Override
    public void trackEvent(final Context context, final String action, HashMap<String, Object> parameters){
        // CommonData.buildJson returns a new object, so the DistributionParams can write the
        // action and parameters into it without touching other events; no BaseData is set, so
        // BaseData's fields are not added.
        DistributionParams params = new DistributionParams();
        params.setJson(CommonData.getInstance().buildJson());
        params.setAction(action);
        // The map is kept by reference, not copied; DistributionParams.buildJson iterates it, so a
        // null map fails there.
        params.setParams(parameters);
        //立刻上传
        uploadAsync(context,params);
    }
    public void trackEventSilently(Context context, String eventId, HashMap<String, Object> parameters) {

    }

    public void setCommonParams(Context context,HashMap<String, Object> parameters) {

    }

    public void clearCommonParams(Context context,HashMap<String, Object> parameters) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    public void onAppStart(Context context) {

    }

    public void onLogin(Context context,String accountId) {

    }

    public void onLogout(Context context,String accountId) {

    }

    @Override
    public void init(Context application) {
    }

    @Override
    public void onStop(Context context, String eventId) {
    }

    @Override
    public void onStart(Context context, String eventId) {
    }

    @Override
    public void onTrackEnd(Context context, String eventName, HashMap<String, Object> options) {
    }

    @Override
    public void onProperties(Context context, HashMap<String, Object> attributes) {
    }

    @Override
    public void onProfile(Context context, HashMap<String, Object> attributes) {
    }

    public Handler handler;

    private void uploadAsync(final Context context, final DataRecord record) {
        new Thread() {
            public void run() {
                PointReq.getInstance(context).request(record, forceUpload);
            }
        }.start();
    }
    /**
     * Does the same as uploadAsync but is public; it starts one new thread per call, so many calls
     * mean many concurrent requests.
     */
    public void uploadRecord(final Context context, final DataRecord record) {
        new Thread() {
            public void run() {
                PointReq.getInstance(context).request(record, forceUpload);
            }
        }.start();
    }

    /**
     * Runs off the calling thread; a null entry from mergeRecords means nothing is sent on this
     * tick.
     */
    public void uploadCache(final Context context) {
        new Thread() {
            public void run() {
                Map.Entry<ArrayList<String>, String> entry = PointDbHelper.getInstance(context)
                        .mergeRecords(CACHE_BATCH_SIZE);
                if (entry != null)
                    PointReq.getInstance(context).doCaches(entry.getKey(), entry.getValue());
            }
        }.start();
    }

}
