/*
 * Result type whose data field holds a JSON array, the field MidForumCateList writes.
 */
package com.tellelix.sdk.forum.entity;

import com.tellelix.entity.result.MidResult;

import org.json.JSONArray;

public class MidForumCateResult extends MidResult {
    public JSONArray data;
}
