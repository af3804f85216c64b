package com.tellelix.api;

import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.http.HttpResponse;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidHttpApi extends ApiManager{
    /**
     * Every getter delegates to response, so a null response throws NullPointerException on any
     * call.
     */
    public static class MidHttpResponse {
        public HttpResponse response;

        /**
         * 获取byte数组类型的返回
         *
         * @return 获取二进制的返回数组
         */
        public byte[] getBytes() {
            return response.getRawBody();
        }

        /**
         * 请求响应包头
         *
         * @return MAP<String, List<String>>类型，key为包头的字段名，value为字段具体内容
         */
        public Map<String, List<String>> getHeader() {
            return response.getHeaders();
        }

        /**
         * 获取JSONArray类型的返回
         *
         * @return JSONArray类型的响应
         */
        public JSONArray getJSONArray()
                throws JSONException {
            return response.getJsonArray();
        }

        /**
         * 获取JSONObject类型的返回
         *
         * @return JSONObject类型的响应
         */
        public JSONObject getJSONObject()
                throws JSONException {
            return response.getJsonObject();
        }

        /**
         * 获取返回状态码
         *
         * @return 返回状态码
         */
        public int getStatus() {
            return response.getStatusCode();
        }

        /**
         * 获得字符串类型的返回
         *
         * @return String 类型的返回
         */
        public String getStr() {
            return response.getText();
        }

        /**
         * 设置返回数据的编码
         *
         * @param charSet 编码格式
         */
        public void setEncode(String charSet) {
            response.setCharset(charSet);
        }
    }

    /**
     * OnSuccess receives the wrapped MidHttpResponse, not the raw HttpResponse.
     */
    public interface IMidHttpHandler extends IMidRequestHandler<MidHttpResponse> {
        /**
         * 请求返回出错的回调接口
         *
         * @param e 错误类
         */
        @Override
        void OnFail(Exception e);

        /**
         * 请求正确返回的回调接口
         *
         * @param response 结果类
         */
        void OnSuccess(MidHttpResponse response);
    }


    /**
     * get请求
     *
     * @param url    url地址
     * @param params url参数表
     * @param handler 回调类
     */
    public static void get(String url, Map<String, Object> params, IMidHttpHandler handler) {
        // Flags are (bPost, bJson). GET never sends a JSON body.
        http(url, params, handler,  false,false);
    }

    /**
     * 带加载层的get请求
     *
     * @param url    url地址
     * @param params url参数表
     * @param handler 回调类
     */
    public static void getL(String url, Map<String, Object> params, IMidHttpHandler handler) {
        httpWithLoader(url, params, handler,  false, false);
    }

    private static void http(String url, Map<String, Object> params, IMidHttpHandler handler,
                             boolean bPost, boolean bJson) {
        // The order of the Object[] {bPost, bJson, url} is positional and must match what the
        // "MidHttp" request reads.
        getFactory().getRequest("MidHttp").send(new Object[]{bPost, bJson, url}, params, MidHttpResponse.class, handler);

    }

    private static void httpWithLoader(String url, Map<String, Object> params, IMidHttpHandler handler,
                                       boolean bPost, boolean bJson) {
        // Same arguments as http(). sendL is the variant with a loading layer.
        getFactory().getRequest("MidHttp").sendL(new Object[]{bPost, bJson, url}, params, MidHttpResponse.class, handler);
    }

    /**
     * post请求
     *
     * @param url    url地址
     * @param params url参数表
     * @param handler 回调类
     */
    public static void post(String url, Map<String, Object> params, IMidHttpHandler handler) {
        http(url, params, handler, true, false);
    }

    /**
     * post请求，采用Json格式进行数据发送
     *
     * @param url    url地址
     * @param params json格式body参数表
     * @param handler 回调类
     */
    public static void postJson(String url, Map<String, Object> params, IMidHttpHandler handler) {
        // Only POST variants set bJson, so params become the JSON body instead of form or url
        // parameters.
        http(url, params, handler, true, true);
    }

    /**
     * 带加载层的post请求，采用Json格式进行数据发送
     *
     * @param url    url地址
     * @param params json格式body参数表
     * @param handler 回调类
     */
    public static void postJsonL(String url, Map<String, Object> params, IMidHttpHandler handler) {
        httpWithLoader(url, params, handler, true, true);
    }

    /**
     * 带加载层的post请求
     *
     * @param url    url地址
     * @param params url参数表
     * @param handler 回调类
     */
    public static void postL(String url, Map<String, Object> params, IMidHttpHandler handler) {
        httpWithLoader(url, params, handler, true, false);
    }

}
