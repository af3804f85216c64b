/*
 * Common interface for config sources: whole-value load, per-key lookup, or an asynchronous
 * callback.
 */
package com.tellelix.config;

public interface ValueSource<R> {
    R load();

    R lookup(String key);

    interface ValueCallback<T> {
        void onResult(T value);
    }
}
