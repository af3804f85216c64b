package com.tellelix.entity;

/**
 * 支付参数，price 单位为元
 */
public class MidPayParams {
    public String userId;
    public String roleId;
    public String roleName;
    public int roleLevel;
    public int roleVipLevel;
    public int serverId;
    public String serverName;
    public String productId;
    public String productName;
    public String description;
    public int buyCount;
    public double price;
    public String orderId;
    public String curTime;
    public String notifyUrl;
    public String extraInfo;
}
