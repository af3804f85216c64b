package com.tellelix.entity.result;

/**
 * 通用结果：ret 0 为成功，msg 为说明或数据。请求层按字段名反射赋值，字段须为 public。
 */
public class MidResult {
    public int ret;
    public String msg;
}
