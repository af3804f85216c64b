package com.selvora.xianjian.entity;

/**
 * Plain data holder with no parsing; numbers default to 0 and strings to null until set.
 */
public class QiQuRecharge {
    public String extData;//自定义数据
    public String UserId;//用户id
    public String RoleId;//角色id
    public String RoleName;//角色姓名
    public int RoleLevel;//角色等级
    public int RoleVipLevel;//角色vip等级
    public String ServerName;//服务器名称
    public int ServerId;//服务器Id
    public String ProductId;//商品id
    public String ProductName;
    public int CurNum;//当前代币
    public int BuyNum;//购买数量
    public int PresentNum;
    public int MothCard;
    public double Price;
    //额外信息
    public String time;
    public String notifyUrl;
    public String OrderId;//订单Id
}
