/*
 * Checked exception for a failing status. For example, 404 gives the label followed by status=404.
 */
package com.tellelix.request;

public class HttpStatusException extends Exception {

    /**
     * constructs the exception.
     * @param status the status code of the exception.
     */
    public HttpStatusException(int status) {
        super("HTTP request error: status=" + status);
    }
}
