/*
 * Receives one request outcome: OnFail with the exception or OnSuccess with a result of type R.
 */
package com.tellelix.request;

/**
 * @param <R> The result type.
 */
public interface IMidRequestHandler<R> {
    void OnFail(final Exception exception);

    void OnSuccess(final R result);
}
