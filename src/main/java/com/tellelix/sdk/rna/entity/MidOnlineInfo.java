/*
 * Result holder with the live online count and the current day of the year, on top of MidResult.
 */
package com.tellelix.sdk.rna.entity;

import com.tellelix.entity.result.MidResult;

/**
 * 在线人数的返回结果
 */
public class MidOnlineInfo extends MidResult {
	public int online; //实时在线人数
	public int dayOfYear; //当前所在年份的第多少天
}
