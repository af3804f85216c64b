package com.tellelix.cs;

/**
 * 渠道提供的客服服务
 */
public interface IMidCustomerService {
}
