/*
 * Failure passed to onFail when the request host cannot be resolved.
 */
package com.tellelix.request.http;

/**
 * 网络不可用异常
 */
public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException() {
        super("当前网络不可用");
    }
}
