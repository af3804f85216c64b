package com.tellelix.sdk.entity;

import com.tellelix.entity.result.MidResult;

/**
 *
 * 订单查询结果, Order：订单
 */

public class MidOrderResult extends MidResult {

	/**
	 * 支付方式
	 */
	public int type;

	/**
	 * 订单信息
	 */
	public String oid;

	/**
	 * 支付价格
	 */
	public int price;

	/**
	 * 额外消息
	 */
	public String extraData;
}
