/*
 * Result type carrying a count in total, the field the forum message count request fills.
 */
package com.tellelix.sdk.forum.entity;

import com.tellelix.entity.result.MidResult;

public class MidForumMsgCount extends MidResult {
    public int total;
}
