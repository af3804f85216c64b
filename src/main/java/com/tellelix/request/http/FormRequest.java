/*
 * Form-encoded request whose parameters keep their insertion order, allow repeated names, and are
 * joined as name=value pairs with &. asGet sends them in the URL query and asPost sends them in
 * the body.
 */
package com.tellelix.request.http;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class FormRequest extends BaseRequest {
    private List<NameValuePair> params;

    public FormRequest() {
        params = new ArrayList<NameValuePair>();
    }

    public FormRequest addParam(String name, Object value) {
        // A null value becomes an empty string, so every pair renders as name=value.
        NameValuePair pair = new NameValuePair(name, value != null ? value.toString() : "");
        params.add(pair);
        return this;
    }

    @Override
    public void writeBodyTo(OutputStream outputStream, RequestContext requestContext) throws IOException {
        String body = getBody();

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, getCharset()));
        writer.write(body == null ? "" : body);
        writer.close();
        outputStream.flush();
    }

    @Override
    public String getBody() {
        // With no parameters the result is null: writeBodyTo then sends an empty body, and getUrl
        // leaves the URL without a query.
        if(params.size() < 1)return null;

        ListIterator<NameValuePair> it = params.listIterator();
        StringBuilder result = new StringBuilder();

        while (it.hasNext()) {
            result.append(it.next().toString()).append('&');
        }
        // Drops the trailing &; for example, pairs a=1 and b="x y" give "a=1&b=x+y".
        return result.deleteCharAt(result.length() - 1).toString();
    }

    public FormRequest asGet() {
        setMethod(HttpMethod.GET);
        return this;
    }

    public FormRequest asPost() {
        setMethod(HttpMethod.POST);
        return this;
    }
}
