/*
 * Base class for a channel integration: subclasses implement init, login, logout, pay, event and
 * exit, and may override hooks whose defaults do nothing or return a fixed value. It keeps the
 * result handlers that callers register per operation, and channel code reports back by fetching
 * them with the getters. Named eval calls go through executeEval, which tries launchEval first and
 * then a cached or reflectively loaded IMidEval adapter; eval routes a result to the handler
 * registered with addEval. Token parameters live in a static map shared by all instances and are
 * cleared each time they are read.
 */
package com.tellelix.common;

import android.content.Context;
import android.text.TextUtils;

import com.tellelix.api.ApiManager;
import com.tellelix.api.PayApi;
import com.tellelix.config.ConfigManager;
import com.tellelix.config.IMidCustomConfigReadable;
import com.tellelix.config.MidConfig;
import com.tellelix.cs.IMidCustomerService;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidOrderResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.forum.IMidForum;
import com.tellelix.log.MidLog;

import java.util.HashMap;
import java.util.Map;

public abstract class MidBaseChannelApi {
    /**
     * Static, so shared by every channel instance; setTokenParams fills it and getTokenParams
     * empties it.
     */
    private final static HashMap<String, Object> tokenParams = new HashMap<>();
    private IMidApiHandler<MidResult> mInitApiHandler;
    private IMidApiHandler<MidResult> mLoginApiHandler;
    private IMidApiHandler<MidResult> mPayApiHandler;
    private IMidApiHandler<MidResult> mLogoutApiHandler;
    private IMidApiHandler<MidResult> mExitApiHandler;
    private IMidApiHandler<MidRealNameResult> mRealNameApiHandler;
    private IMidLifeCycle lifeCycle = null;
    private IMidForum midForum = null;
    private IMidCustomerService customerService;
    /**
     * Result handlers keyed by eval method name, registered by addEval and looked up by eval.
     */
    private final Map<String, IMidApiHandler<MidResult>> evalHandler = new HashMap<>();
    /**
     * Adapters already loaded by obtainEval, keyed by method name, so reflection runs only once
     * for each method that resolves.
     */
    private final Map<String, IMidEval> evalAdapter = new HashMap<>();

    /**
     * Uses the no-argument constructor; returns null when the class is missing (logged) or cannot
     * be instantiated (stack trace printed). A loaded class that is not an IMidEval throws
     * ClassCastException, which is not caught here.
     */
    private static IMidEval getMidEvalApi(String className) {
        try {
            return (IMidEval) Class.forName(className).newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            MidLog.d("Didn't find class \""+ className + "\"");
        }
        return null;
    }

    private IMidEval obtainEval(final String method) {
        // Adapters are found by convention: the method name is used as a class name in package
        // com.tellelix.eval.
        String className = "com.tellelix.eval." + method;
        IMidEval eval = getMidEvalApi(className);
        // Only successful loads are cached, so a method with no adapter class is looked up again
        // on every call.
        if (eval != null) {
            this.evalAdapter.put(method, eval);
        }
        return eval;
    }

    /**
     * A later call with the same method replaces the earlier handler.
     */
    final public void addEval(String method, IMidApiHandler<MidResult> eval) {
        this.evalHandler.put(method, eval);
    }

    public void _init(Context context) {
    }

    public void configInit() {
    }

    abstract public void init(Context context);

    public void isNew(boolean isNewer) {

    }

    public boolean onInterceptInit(Context context, IMidHandler midHandler) {
        return false;
    }

    public IMidForum createForum(Context context) {
        return null;
    }

    public boolean onConfirmExit() {
        return false;
    }

    abstract public void onLogin();

    /**
     * Default for channels without their own real-name check: sends an empty MidRealNameResult to
     * the registered handler, or does nothing if none is set.
     */
    public void onRealName() {
        if (mRealNameApiHandler != null) {
            getRealNameApiHandler().onResult(new MidRealNameResult());
        }
    }

    abstract public void onLogout();

    public Map<String, Object> onOrder() {
        return null;
    }

    public boolean isRecharge(MidPayParams params) {
        return true;
    }

    abstract public void onPay(MidOrderResult result);

    abstract public void onEvent(MidEventParams params);

    abstract public void onExit();

    /**
     * Default returns true without calling handler.
     */
    public boolean onToken(MidLoginResult loginResult, IMidApiHandler<MidLoginResult> handler) {
        return true;
    }

    /**
     * Hook for a subclass to handle an eval itself; returning true makes executeEval stop before
     * any adapter is looked up.
     */
    public boolean launchEval(final String method, Map<String, Object> params) {
        return false;
    }

    /**
     * Example: if launchEval does not handle "share", the first call loads com.tellelix.eval.share
     * and caches it, and later calls reuse that instance. Returns false when no adapter exists or
     * its onEval returns false.
     */
    public final boolean executeEval(final String method, Map<String, Object> params) {
        if (launchEval(method, params)) {
            return true;
        }
        IMidEval eval = null;
        if (this.evalAdapter.containsKey(method)) {
            eval = this.evalAdapter.get(method);
        } else {
            eval = obtainEval(method);
        }
        return eval != null && eval.onEval(params);
    }

    /**
     * Methods with no registered handler are ignored silently, and a handler registered as null is
     * skipped too.
     */
    final public void eval(final String method, MidResult data) {
        if (!this.evalHandler.containsKey(method)) {
            return;
        }
        final IMidApiHandler<MidResult> handler = this.evalHandler.get(method);
        if (handler != null) {
            handler.onResult(data);
        }
    }

    final public MidBaseChannelApi getMidApi() {
        return ApiManager.getMidApi();
    }

    final public IMidCustomConfigReadable customConfigReader() {
        return ConfigManager.getInstance();
    }

    final public MidConfig getMidConfig() {
        return ConfigManager.getInstance().getConfig();
    }

    final public IMidCustomerService getCustomerService() {
        return customerService;
    }

    public String getPlatformId() {
        return "79sdk";
    }

    final public IMidForum getMidForum() {
        return midForum;
    }

    /**
     * Needs both an attached forum object and a non-empty forum value in the config.
     */
    final public boolean hasForum() {
        return midForum != null && !TextUtils.isEmpty(getMidConfig().forum);
    }

    final public boolean hasCustomerService() {
        return customerService != null;
    }

    final public IMidApiHandler<MidResult> getInitApiHandler() {
        return mInitApiHandler;
    }

    final public IMidApiHandler<MidResult> getLoginApiHandler() {
        return mLoginApiHandler;
    }

    final public IMidApiHandler<MidResult> getPayApiHandler() {
        return mPayApiHandler;
    }

    final public IMidApiHandler<MidResult> getLogoutApiHandler() {
        return mLogoutApiHandler;
    }

    final public IMidApiHandler<MidResult> getExitApiHandler() {
        return mExitApiHandler;
    }

    final public IMidApiHandler<MidRealNameResult> getRealNameApiHandler() {
        return mRealNameApiHandler;
    }

    final public IMidLifeCycle getLifeCycle() {
        return lifeCycle;
    }

    final public void setInitApiHandler(IMidApiHandler<MidResult> initApiHandler) {
        this.mInitApiHandler = initApiHandler;
    }

    final public void setLoginApiHandler(IMidApiHandler<MidResult> loginApiHandler) {
        this.mLoginApiHandler = loginApiHandler;
    }

    final public void setPayApiHandler(IMidApiHandler<MidResult> payApiHandler) {
        this.mPayApiHandler = payApiHandler;
    }

    final public void setLogoutApiHandler(IMidApiHandler<MidResult> logoutApiHandler) {
        this.mLogoutApiHandler = logoutApiHandler;
    }

    final public void setRealNameApiHandler(IMidApiHandler<MidRealNameResult> realNameApiHandler) {
        this.mRealNameApiHandler = realNameApiHandler;
    }

    final public void setExitApiHandler(IMidApiHandler<MidResult> exitApiHandler) {
        this.mExitApiHandler = exitApiHandler;
    }

    final public void setLifeCycle(IMidLifeCycle lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    final public void setMidForum(IMidForum midForum) {
        this.midForum = midForum;
    }

    final public void setCustomerService(IMidCustomerService customerService) {
        this.customerService = customerService;
    }

    final public void setTokenParams(String key, Object value) {
        tokenParams.put(key, value);
    }

    /**
     * Returns a shallow snapshot and empties the shared map, so each set of parameters reaches one
     * reader; a second call right after returns an empty map.
     */
    final public Map<String, Object> getTokenParams() {
        Map<String, Object> map = (Map<String, Object>) tokenParams.clone();
        tokenParams.clear();
        return map;
    }

    /**
     * Stored only in the in-memory MidCache map, not in shared preferences, so it is gone once the
     * process ends.
     */
    final public void setRealNameInfo(MidRealNameResult realNameInfoBean) {
        MidCache.setCache(MidCache.MID_REAL_NAME_INFO_KEY, realNameInfoBean);
    }

    /**
     * Only asks PayApi to retry a pending order.
     */
    final public void generateOrder() {
        PayApi.retryPendingOrder();
    }

    @Deprecated
    final public String getConfig(String key) {
        return customConfigReader().readMS(key);
    }
}
