/*
 * Contract for upload records: JSON conversion, a short name and a type.
 */
package com.tormerel;

import org.json.JSONObject;

public interface DataRecord {

    JSONObject buildJson();

    void parseJson(JSONObject json);

    String getShortName();

    String getDataType();
}
