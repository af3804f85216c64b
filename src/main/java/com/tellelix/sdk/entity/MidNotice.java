package com.tellelix.sdk.entity;

import com.tellelix.entity.result.MidResult;

/**
 *
 * 公告结果, Notice：公告
 */

public class MidNotice extends MidResult {
	/**
	 * 是否显示公告
	 */
	public int showNotice;

	/**
	 * 公告信息
	 */
	public String noticeStr;
}
