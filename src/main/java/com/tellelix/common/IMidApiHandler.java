/*
 * Single-method callback through which an operation hands back its result of type R.
 */
package com.tellelix.common;

public interface IMidApiHandler<R> {
    void onResult(R result);
}
