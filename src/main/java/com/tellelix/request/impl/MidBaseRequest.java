/*
 * Common machinery for SDK requests. send builds an HttpRequest through createRequestData, which
 * copies the caller's params and then calls the subclass's setRequest. It runs the request on one
 * shared static RequestExecutor and routes the reply through MidResponseResult into the subclass's
 * parseResponse and then the listener. The sendL variants also show a progress dialog, which is
 * hidden on success, on failure and on build errors. Helper methods supply MD5 and SHA1 hex
 * digests for request signing, reflective field assignment for filling result objects, and access
 * to the global MidConfig.
 */
package com.tellelix.request.impl;

import android.util.Base64;

import com.tellelix.common.MidDialog;
import com.tellelix.config.ConfigManager;
import com.tellelix.config.MidConfig;
import com.tellelix.log.MidLog;
import com.tellelix.request.HttpRequestException;
import com.tellelix.request.HttpStatusException;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.IMidRequestSender;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.http.NetworkUnavailableException;
import com.tellelix.request.http.RequestExecutor;
import com.tellelix.request.http.ResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;

public abstract class MidBaseRequest implements IMidRequestSender {
    /**
     * One executor is shared by all request instances and subclasses.
     */
    private static final RequestExecutor request = new RequestExecutor();

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, 32
     * characters long. Each byte is masked to 0-255 and padded to two digits, so byte 0x0A becomes
     * "0a". Returns null if MD5 is unavailable.
     */
    public static String md5(String value) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] digest = instance.digest(value.getBytes());
            StringBuilder hexString = new StringBuilder();

            for (byte aDigest : digest) {
                String h = Integer.toHexString(0xFF & aDigest);
                if (h.length() == 1) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            MidLog.e(e);
            return null;
        }
    }

    /**
     * Shared send path. A build failure (an HttpRequestException from setRequest) is reported at
     * once: the dialog is hidden, a toast is shown and OnFail is called. Otherwise the outcome
     * arrives later through MidResponseResult.
     */
    private <R> void send(final Object[] inv, Map<String, Object> params, Class<R> clazz, IMidRequestHandler<R> listener, final boolean isLoading) {
        if (isLoading) {
            MidDialog.showProgress("请稍后...");
        }
        try {
            final HttpRequest requestData = createRequestData(inv, params);
            request.execute(requestData, new MidResponseResult<>(listener, isLoading, clazz));
        } catch (HttpRequestException e) {
            e.printStackTrace();
            MidLog.e(e);
            if (isLoading) {
                MidDialog.hideProgress();
            }
            MidDialog.showToast("error :" + e.getMessage());
            if (listener != null) {
                listener.OnFail(e);
            }
        }
    }

    /**
     * Adapts the executor's callbacks to the caller's typed handler. It carries the target type
     * and whether a progress dialog must be dismissed.
     */
    private class MidResponseResult<R> extends ResponseHandler {

        private final IMidRequestHandler<R> handler;
        private final boolean isLoading;
        private final Class<R> clazz;

        MidResponseResult(IMidRequestHandler<R> handler, boolean isLoading, Class<R> clazz) {
            this.handler = handler;
            this.isLoading = isLoading;
            this.clazz = clazz;
        }

        @Override
        public void onFail(Exception e) {
            MidLog.e(e);
            if (isLoading) {
                MidDialog.hideProgress();
            }
            if (e instanceof NetworkUnavailableException) {
                MidDialog.showToast(e.getMessage());
            }
            // Any transport failure sets the shared config's isSpare flag.
            getConfig().isSpare = true;
            if (handler != null)
                handler.OnFail(e);
        }

        @Override
        public void onSuccess(HttpResponse res) {

            if (isLoading) {
                MidDialog.hideProgress();
            }
            // A non-200 reply skips parsing and fails with an HttpStatusException that carries the
            // status code.
            if (res.getStatusCode() != 200) {
                if (handler != null)
                    handler.OnFail(new HttpStatusException(res.getStatusCode()));
                return;
            }
            MidLog.d(MidBaseRequest.this.getClass().getSimpleName() + " send result:" + res.getText());
            try {
                // Without a handler the response is still parsed, so side effects inside
                // parseResponse still happen, such as MidToken caching the access token.
                if (handler == null) {
                    parseResponse(res, clazz);
                    return;
                }
                R r = parseResponse(res, clazz);
                handler.OnSuccess(r);
            } catch (Exception e) {
                MidLog.e(e);
                if (handler != null)
                    handler.OnFail(e);
            }

        }
    }

    /**
     * Convenience overload that URL-encodes both the input and the output.
     */
    public static String signature(String value, String enAppKey) {
        return signature(value, enAppKey, true);
    }

    /**
     * 签名 加密方法为SHA1
     *
     * @param value       原文
     * @param enAppKey    加密密钥
     * @param isUrlEncode 是否进行Url编码
     * @return 返回加密后的签名 默认转16进制
     */
    public static String signature(String value, String enAppKey, boolean isUrlEncode) {
        try {
            MidLog.d("signature value: " + value);
            StringBuilder sb = new StringBuilder();

            // Steps: optionally URL-encode the text as UTF-8, Base64 it without line breaks,
            // append the key, SHA1 the result, and hex-encode the digest.
            if (isUrlEncode) {
                value = URLEncoder.encode(value, "UTF-8");
            }
            String base64 = Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
            value = base64 + enAppKey;

            MessageDigest mDigest = MessageDigest.getInstance("SHA1");
            byte[] result = mDigest.digest(value.getBytes());
            for (byte aResult : result) {
                // Adding 0x100 before toString and dropping the first character pads each byte to
                // two digits, so 0x05 gives "105" and then "05". The result is 40 characters long.
                sb.append(Integer.toString((aResult & 0xff) + 0x100, 16).substring(1));
            }
            String ret = sb.toString();

            // Hex digits are already URL-safe, so this encoding leaves the digest string
            // unchanged.
            if (isUrlEncode) {
                ret = URLEncoder.encode(ret, "UTF-8");
            }
            return ret;
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            MidLog.e(e);
            // Failures return an empty string rather than null.
            return "";
        }
    }

    /**
     * Subclasses add their fields, method and URL to the form here. createRequestData calls it
     * after the generic params have been added.
     */
    public abstract void setRequest(Object[] value, FormRequest form) throws HttpRequestException;

    @Override
    public final <R> void send(Object[] value, Class<R> clazz, IMidRequestHandler<R> listener) {
        send(value, null, clazz, listener);
    }

    @Override
    public final <R> void send(Object[] value, Map<String, Object> params, Class<R> clazz, IMidRequestHandler<R> listener) {
        send(value, params, clazz, listener, false);
    }

    @Override
    public final <R> void sendL(Object[] value, Class<R> clazz, IMidRequestHandler<R> listener) {
        sendL(value, null, clazz, listener);
    }

    @Override
    public final <R> void sendL(Object[] value, Map<String, Object> params, Class<R> clazz, IMidRequestHandler<R> listener) {
        send(value, params, clazz, listener, true);
    }

    /**
     * 子类重写 处理返回值
     *
     * @param res   返回值
     * @param clazz 返回对应的类型
     * @param <R>   T
     * @return 返回实例
     */
    public abstract <R> R parseResponse(HttpResponse res, Class<R> clazz) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException;

    /**
     * Package-private so that MidBaseJsonRequest and MidHttp can replace how the request object is
     * built.
     */
    HttpRequest createRequestData(Object[] inv, Map<String, Object> params) throws HttpRequestException {
        FormRequest request = new FormRequest();

        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                request.addParam(entry.getKey(), entry.getValue());
            }
        }

        setRequest(inv, request);
        MidLog.d(this.getClass().getName() + " url:" + request.getUrl());
        MidLog.d(this.getClass().getName() + " send par:" + request.getBody());
        return request;
    }

    /**
     * 获取MidSDK配置信息
     *
     * @return MidSDK配置信息
     */
    public final MidConfig getConfig() {
        // Reads through ConfigManager on each call instead of keeping the config in a field.
        return ConfigManager.getInstance().getConfig();
    }

    /**
     * 设置 Field 值 不存在则无法赋值
     *
     * @param clazz    对象类
     * @param instance 对象实例
     * @param key      Field Key
     * @param value    值
     * @param <R>      实例类型
     * @param <T>      值类型
     * @throws NoSuchFieldException   找不到异常
     * @throws IllegalAccessException 访问异常
     */
    public final <R, T> void setFieldValue(Class<?> clazz, R instance, String key, T value) throws IllegalAccessException, NoSuchFieldException {
        // getField finds only public fields, including inherited ones, so result classes must
        // declare ret, msg and the like as public. A missing name throws NoSuchFieldException.
        // Field.set only unboxes and widens, so the value must fit the field's type.
        Field field = clazz.getField(key);
        field.setAccessible(true);
        field.set(instance, value);
    }
}
