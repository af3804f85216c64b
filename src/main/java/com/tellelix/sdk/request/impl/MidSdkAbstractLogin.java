/*
 * Shared response parser for login requests, whose subclasses supply only setRequest. On Code 0 it
 * copies profile fields from Data and chooses which identity auth values to use. Otherwise it
 * records Message and, when Data is an object containing Minutes, a time value. ret always holds
 * the raw Code.
 */
package com.tellelix.sdk.request.impl;

import com.tellelix.request.HttpRequestException;
import com.tellelix.request.http.FormRequest;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.request.impl.MidBaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MidSdkAbstractLogin extends MidBaseRequest {

    @Override
    abstract public void setRequest(Object[] objects, FormRequest formRequest) throws HttpRequestException;

    @Override
    public <R> R parseResponse(HttpResponse response, Class<R> cls) throws IllegalAccessException, InstantiationException, NoSuchFieldException, JSONException {
        R r = cls.newInstance();
        JSONObject result = new JSONObject(response.getText());
        int code = result.getInt("Code");
        setFieldValue(cls, r, "ret", code);
        if (code == 0) {
            JSONObject data = result.getJSONObject("Data");
            // These keys are read with getInt and getString, so a success reply missing any of
            // them throws JSONException.
            setFieldValue(cls, r, "age", data.getInt("age"));
            setFieldValue(cls, r, "authCode", data.getString("auth_code"));
            setFieldValue(cls, r, "uid", data.getString("uid"));
            setFieldValue(cls, r, "phone", data.getString("phone"));
            setFieldValue(cls, r, "email", data.getString("email"));
            setFieldValue(cls, r, "isNew", "1".equals(data.getString("isnew")));
            // A positive new_id_auth wins: idAuth takes it, hasIdAuth comes from newHasIdAuth, and
            // isNewIdAuth is true. A value of 0 or less falls back to id_auth and hasIdAuth.
            // Without new_id_auth, none of these three fields is set.
            if (data.has("new_id_auth")) {
                boolean isNewIdAuth = false;
                int idAuth = data.getInt("new_id_auth");
                if (idAuth > 0) {
                    isNewIdAuth = true;
                    setFieldValue(cls, r, "hasIdAuth", data.getInt("newHasIdAuth"));
                } else {
                    idAuth = data.getInt("id_auth");
                    setFieldValue(cls, r, "hasIdAuth", data.getInt("hasIdAuth"));
                }

                setFieldValue(cls, r, "isNewIdAuth", isNewIdAuth);
                setFieldValue(cls, r, "idAuth", idAuth);
            }

            setFieldValue(cls, r, "qq", data.getString("QQ"));
            // On success msg carries the whole Data object as JSON text.
            setFieldValue(cls, r, "msg", data.toString());

            if (!data.has("Holiday")) {
                return r;
            }

            setFieldValue(cls, r, "isHoliday", "1".equals(data.getString("Holiday")));
        } else {
            setFieldValue(cls, r, "msg", result.getString("Message"));
            if (!result.has("Data")) {
                return r;
            }

            String data = result.getString("Data");
            // A Data value whose text is null is skipped instead of being parsed as an object.
            if ("null".equals(data)) {
                return r;
            }

            JSONObject json = new JSONObject(data);
            if (!json.has("Minutes")) {
                return r;
            }

            int minutes = json.getInt("Minutes");
            setFieldValue(cls, r, "time", minutes);
        }

        return r;
    }
}
