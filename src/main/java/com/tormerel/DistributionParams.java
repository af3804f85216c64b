/*
 * Event record that merges an action and caller parameters into a caller-supplied JSON object,
 * optionally topped with BaseData's common fields.
 */
package com.tormerel;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionParams implements DataRecord {
    public JSONObject json;
    public BaseData baseData;
    public String action;
    public HashMap<String,Object> params;

    public void setBaseData(BaseData baseData) {
        this.baseData = baseData;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Mutates and returns the object given to setJson; both that object and params must be set.
     * The order of writes decides clashes: a parameter named userId replaces the common value, and
     * BaseData's fillCommonJson runs last, replaces any parameter that shares one of its keys, and
     * can return null.
     */
    @Override
    public JSONObject buildJson() {
        if (!TextUtils.isEmpty(action)){
            try {
                json.put("action",action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (Map.Entry<String,Object> entry : params.entrySet()){
            try {
                json.put(entry.getKey(),String.valueOf(entry.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (baseData !=null){
            return baseData.fillCommonJson(json);
        }
        return json;
    }
    @Override
    public String getShortName() {
        return "DistributionParams";
    }

    @Override
    public String getDataType() {
        return null;
    }

    @Override
    public void parseJson(JSONObject json) {

    }
}
