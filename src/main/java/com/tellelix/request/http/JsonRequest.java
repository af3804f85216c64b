/*
 * Request whose parameters are serialized as one JSON object in the body, sent with a JSON content
 * type header. asPost is its only method selector and must be called before the request is sent.
 */
package com.tellelix.request.http;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsonRequest extends BaseRequest {
    private HashMap<String, Object> jsonParams;

    public JsonRequest() {
        jsonParams = new HashMap<String, Object>();
        addHeader("Content-Type", "application/json");
    }

    public JsonRequest addParam(String name, Object value){
        // Entries with a null name or value are skipped, and a repeated name replaces the earlier
        // value.
        if (name != null && value != null) jsonParams.put(name, value);
        return this;
    }

    public JsonRequest addParams(Map<String, Object> pairs) {
        if(pairs != null) {
            jsonParams.putAll(pairs);
        }
        return this;
    }

    @Override
    public void writeBodyTo(OutputStream outputStream, RequestContext requestContext) throws IOException {
        // Closing the writer also closes the connection's output stream, so the body is complete
        // once this call returns.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, getCharset()));
        writer.write(getBody());
        writer.close();
    }

    @Override
    public String getBody() {
        return new JSONObject(jsonParams).toString();
    }

    public JsonRequest asPost() {
        setMethod(HttpMethod.POST);
        return this;
    }
}
