/*
 * Callback stored by JtlySdk.setListener. onStateChanged receives one of the state codes 1, 2 or
 * 4.
 */
package com.tormerel;

public interface Listener
{
    public static int STATE_PENDING = 1;

    public static int STATE_FAILED = 2;

    public static int STATE_SUCCESS = 4;

    void onStart();

    void onStateChanged(int which);

    void onFinish();
}
