package com.tellelix.entity.result;

import com.tellelix.entity.MidPayParams;

/**
 * 中间层订单结果（MidGenerateOrderId 按字段名赋值）
 */
public class MidOrderResult extends MidResult {
    public String orderId;
    public int type;
    public float discount;
    public String sdkUserId;
    public String userGameInfo;
    public int expired;
    public String extraData;
    public MidPayParams payParams;
}
