/*
 * Checked exception whose message puts the fixed HTTP request error label before the given text.
 */
package com.tellelix.request;

public class HttpRequestException extends Exception {

    /**
     * constructs the exception.
     * @param message the message of the exception.
     */
    public HttpRequestException(String message) {
        super("HTTP request error: " + message);
    }
}
