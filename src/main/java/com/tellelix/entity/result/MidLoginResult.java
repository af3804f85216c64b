package com.tellelix.entity.result;

/**
 * 登录结果（MidToken 按字段名赋值）
 */
public class MidLoginResult extends MidResult {
    public String token;
    public String extraData;
    public boolean newUser;
    public boolean isNew;
    public int age;
    public int hasIdAuth;
}
