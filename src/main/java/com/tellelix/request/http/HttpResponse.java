/*
 * Holds the status code, raw body bytes and header fields of one completed exchange; the body is
 * decoded to text on demand, and the JSON getters parse that text.
 */
package com.tellelix.request.http;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {
    private int statusCode;
    private byte[] rawBody;
    private String bodyText;
    private Map<String, List<String>> headers;
    private String charset = "utf-8";

    public HttpResponse(int statusCode, byte[] rawBody, Map<String, List<String>> headers) {
        this.statusCode = statusCode;
        this.rawBody = rawBody;
        this.headers = headers;
    }

    /**
     * Affects only decoding done after this call, because getText caches the first string it
     * decodes.
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    public byte[] getRawBody() {
        // Returns a copy, so callers cannot change the stored bytes.
        return rawBody != null ? rawBody.clone() : null;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public JSONArray getJsonArray() throws JSONException {
        return new JSONArray(getText());
    }

    public JSONObject getJsonObject() throws JSONException {
        return new JSONObject(getText());
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getText() {
        if (bodyText != null) {
            return bodyText;
        }
        // Decodes once and caches the result; if the charset name is unsupported, the error is
        // printed, bodyText stays null and null is returned, so each later call tries again.
        if (rawBody != null) {
            try {
                this.bodyText = new String(rawBody, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return bodyText;
        }
        return null;
    }
}
