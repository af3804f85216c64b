/*
 * Runs each HttpRequest on a thread pool and reports the outcome through a ResponseHandler. A task
 * configures and connects an HttpURLConnection from the request's settings, writes the body and
 * signals start. It then either streams the response into memory with progress reports or reports
 * only the status and headers. An UnknownHostException is reported as network unavailable, any
 * other exception as a failure, and the connection is always disconnected at the end.
 */
package com.tellelix.request.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class RequestExecutor {
    private ExecutorService executor;

    public RequestExecutor() {
        // In a cached pool each submit reuses an idle thread or starts a new one, so concurrent
        // requests do not wait in a queue.
        executor = createExecutor();
    }

    private ExecutorService createExecutor() {
        return Executors.newCachedThreadPool();
    }

    public void execute(HttpRequest request, ResponseHandler responseHandler) {
        if (request != null) {
            executor.submit(new RequestTask(responseHandler, request));
        }
    }

    static class RequestTask implements Runnable {
        private RequestContext context;

        private ResponseHandler handler;
        private HttpRequest request;

        /**
         * Used by execute; it leaves the context null, and that null is what the request's
         * writeBody receives.
         */
        RequestTask(ResponseHandler handler, HttpRequest request) {
            this(null, handler, request);
        }

        RequestTask(RequestContext context, ResponseHandler handler, HttpRequest request) {
            this.handler = handler;
            this.request = request;
            this.context = context;
        }

        /**
         * Start is signalled only after the connection is open and the body is written, so onStart
         * arrives after the request has been sent.
         */
        private void executeRequest() {
            HttpURLConnection connection = null;
            try {
                // 准备连接
                connection = prepareConnection();
                // 写入request中body
                writeBody(connection);
                // 通知用户请求开始，handler.onStart();
                handler.sendStartMessage();
                // DELETE has doInput off, so its success carries only the status and headers, with
                // a null body.
                if (request.doInput()) {
                    // 解析数据
                    readResponse(connection);
                } else {
                    handler.sendSuccessMessage(new HttpResponse(connection.getResponseCode(), null, connection.getHeaderFields()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An unresolvable host is reported as network unavailable. Everything else,
                // including timeouts and the exceptions getInputStream throws for error status
                // codes, goes to onFail with the original exception.
                if (e instanceof UnknownHostException) {
                    handler.sendNetworkUnavailableMessage();
                } else {
                    handler.sendFailureMessage(e);
                }
            } finally {
                if (connection != null) connection.disconnect();
            }
        }

        private void writeBody(HttpURLConnection connection) throws IOException {
            request.writeBody(connection, context);
        }

        private HttpURLConnection prepareConnection() throws IOException {
            Log.d("MidHttp", request.getUrl());

            HttpURLConnection connection = createConnection();

            //设置请求方式
            connection.setRequestMethod(request.getMethod());
            // PUT POST DELETE 都为 true
            connection.setDoOutput(request.doOutput());
            // 设置读取请求响应数据 get 为 true
            connection.setDoInput(request.doInput());
            // 是否使用连接缓存
            connection.setUseCaches(request.useCaches());
            // 默认 POST 连接超时时间 5000
            connection.setConnectTimeout(request.getConnectTimeout());
            // 默认 POST 读取超时时间 5000
            connection.setReadTimeout(request.getReadTimeout());
            // Method, flags, timeouts and headers must all be set before connect(), because
            // HttpURLConnection rejects these changes once it is connected.
            applyHeaders(connection);

            connection.connect();
            return connection;
        }

        private HttpURLConnection createConnection() throws IOException {
            URL url = new URL(request.getUrl());
            // Both branches return the object that url.openConnection gives; the prefix test
            // changes only the static type.
            if (request.getUrl().startsWith("https")) {
                // 使用系统默认的证书与主机名校验
                return (HttpsURLConnection) url.openConnection();
            } else {
                return (HttpURLConnection) url.openConnection();
            }
        }

        private void applyHeaders(HttpURLConnection connection) {
            if (request.getHeaders() == null || request.getHeaders().size() <= 0) return;
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        private void readResponse(HttpURLConnection connection) throws IOException {
            // getContentLength returns -1 when the server sends no length, so onProgress may
            // receive -1 as the total.
            long contentLenght = connection.getContentLength();

            InputStream input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            long progress = 0;
            int n;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                // progress is the running byte count; for example, a 10000-byte body read in full
                // 4096-byte chunks reports 4096, 8192, then 10000.
                handler.sendProgressMessage(progress += n, contentLenght);
            }
            handler.sendSuccessMessage(new HttpResponse(connection.getResponseCode(), output.toByteArray(), connection.getHeaderFields()));
        }

        @Override
        public void run() {
            executeRequest();
        }
    }
}
