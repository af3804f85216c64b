/*
 * Contract that RequestExecutor reads to configure an HttpURLConnection before connecting; after
 * connecting it calls writeBody to send any request body.
 */
package com.tellelix.request.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

public interface HttpRequest {
    boolean doOutput();
    boolean doInput();
    boolean useCaches();
    int getConnectTimeout();
    int getReadTimeout();
    String getMethod();
    String getUrl();
    HashMap<String, String> getHeaders();
    void writeBody(HttpURLConnection connection, RequestContext context) throws IOException;
}
