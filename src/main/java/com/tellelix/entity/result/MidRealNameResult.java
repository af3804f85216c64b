package com.tellelix.entity.result;

/**
 * 实名结果：hasIdAuth 1 为已实名
 */
public class MidRealNameResult extends MidResult {
    public int age;
    public int hasIdAuth;
    public int status;
}
