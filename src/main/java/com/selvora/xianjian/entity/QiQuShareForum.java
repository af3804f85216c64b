package com.selvora.xianjian.entity;

/**
 * Plain data holder; both fields stay null until assigned.
 */
public class QiQuShareForum{
    public String userId;//用户Id
    //文件保存
    public String imgPath;//图片路径
}
