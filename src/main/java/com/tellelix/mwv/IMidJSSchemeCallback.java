/*
 * Callback that decides whether a navigation URL is consumed instead of loaded.
 */
package com.tellelix.mwv;

public interface IMidJSSchemeCallback {
    public boolean onResult(String url);
}
