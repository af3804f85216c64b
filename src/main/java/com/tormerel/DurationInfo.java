/*
 * Immutable holder filled once by its constructor; the getters return the values as given, with no
 * checks or conversion.
 */
package com.tormerel;

/**
 * Game time the server counted for the player, in seconds, and the server's current time.
 */
public class DurationInfo {
    /**
     * Seconds counted for the current day, as opposed to totalDuration across all days.
     */
    private final long curDayDuration;
    private final long totalDuration;
    private final long currentTime;

    public DurationInfo(long curDayDuration, long totalDuration, long currentTime) {
        this.curDayDuration = curDayDuration;
        this.totalDuration = totalDuration;
        this.currentTime = currentTime;
    }

    public long getCurDayDuration() {
        return curDayDuration;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getCurrentTime() {
        return currentTime;
    }
}
