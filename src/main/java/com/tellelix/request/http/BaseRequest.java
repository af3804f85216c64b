/*
 * Holds a request's URL, header map and HttpMethod preset, and answers the HttpRequest queries
 * from that preset, while subclasses supply the encoded parameters through getBody and the written
 * bytes through writeBodyTo. The preset decides where parameters go: getUrl appends them to the
 * query for GET, HEAD and OPTIONS, and writeBody sends them as the body for POST, PUT and DELETE.
 * method stays null until setMethod is called, so a subclass must choose a method before any
 * getter that reads it.
 */
package com.tellelix.request.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

public abstract class BaseRequest implements HttpRequest {

    private HttpMethod method;
    private String charset = "UTF-8";
    private HashMap<String, String> headers = new HashMap<String, String>();
    private String url;

    /**
     * Per-method connection presets: every constant has caches off and 5000 ms connect and read
     * timeouts, and paramsInUrl is true exactly where doOutput is false.
     */
    enum HttpMethod {
        GET("GET", false, true, false, 5000, 5000, true),
        POST("POST", true, true, false, 5000, 5000, false),
        HEAD("HEAD", false, true, false, 5000, 5000, true),
        OPTIONS("OPTIONS", false, true, false, 5000, 5000, true),
        DELETE("DELETE", true, false, false, 5000, 5000, false),
        PUT("PUT", true, true, false, 5000, 5000, false);

        String method;
        //是否将输出写入连接服务器 post 为 true
        boolean doOutput;
        //设置读取请求响应数据 get 为 true
        boolean doInput;

        //是否使用连接缓存
        boolean useCaches;

        //连接超时时间
        int connectTimeout;

        //读取超时时间
        int readTimeout;

        // 参数加在 Url，而不是 body 中
        boolean paramsInUrl;

        HttpMethod(String method, boolean doOutput, boolean doInput, boolean useCaches, int connectTimeout, int readTimeout, boolean paramsInUrl) {
            this.method = method;
            this.doOutput = doOutput;
            this.doInput = doInput;
            this.useCaches = useCaches;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.paramsInUrl = paramsInUrl;
        }

    }

    /**
     * The default headers are set first, so a subclass constructor or a later addHeader call with
     * the same name replaces them.
     */
    BaseRequest() {
        addHeader("Accept", "*/*");
        addHeader("Connection", "keep-alive");
        addHeader("User-Agent", buildUserAgent());
        addHeader("Charset", charset);
    }

    @Override
    public int getConnectTimeout() {
        return method.connectTimeout;
    }

    void setMethod(BaseRequest.HttpMethod method) {
        this.method = method;
    }

    /**
     * 构建 user-agent 串
     */
    private static String buildUserAgent() {
        return String.format("%s/%s (%s/%s)", "QiQuLe-HttpRequest", "1.0", System.getProperty("os.name"), System.getProperty("os.version"));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public void writeBody(HttpURLConnection connection, RequestContext requestContext) throws IOException {
        // Only methods that write a body and keep parameters out of the URL (POST, PUT, DELETE)
        // open the output stream; for the others nothing is sent.
        if (method.doOutput && !method.paramsInUrl)
            writeBodyTo(connection.getOutputStream(), requestContext);
    }

    public abstract void writeBodyTo(OutputStream outputStream, RequestContext requestContext) throws IOException;

    public abstract String getBody();

    @Override
    public int getReadTimeout() {
        return method.readTimeout;
    }

    @Override
    public boolean useCaches() {
        return method.useCaches;
    }

    @Override
    public boolean doOutput() {
        return method.doOutput;
    }

    @Override
    public String getUrl() {
        if (url == null || !method.paramsInUrl) {
            return url;
        }

        String params = getBody();

        if (params == null) return url;

        // Example: url "/list" with body "a=1" gives "/list?a=1"; "/list?x=2" gives
        // "/list?x=2&a=1"; a url already ending in ? or & gets the body appended directly.
        StringBuilder sb = url.contains("?") ? (url.endsWith("&") || url.endsWith("?") ? new StringBuilder(url) : new StringBuilder(url).append("&")) : new StringBuilder(url).append("?");
        sb.append(params);
        return sb.toString();
    }

    @Override
    public String getMethod() {
        return method.method;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    @Override
    public boolean doInput() {
        return method.doInput;
    }

    public String getCharset() {
        return charset;
    }

}
