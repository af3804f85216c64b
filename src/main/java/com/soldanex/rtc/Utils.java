package com.soldanex.rtc;

/**
 * Time helpers for RTC tokens.
 */
public class Utils {
    /** Now, in Unix seconds. */
    public static int getTimestamp() {
        return (int) (System.currentTimeMillis() / 1000L);
    }
}
