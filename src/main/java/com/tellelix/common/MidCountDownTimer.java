/*
 * Runs a countdown, or with the two-argument constructor an endless count-up, on a single
 * background scheduler that fires every interval milliseconds. The scheduler forwards onTick,
 * onFinish and onCancel to listener on the main thread. Cancelling only sets a flag that the next
 * tick reads, so onCancel arrives up to one interval later. The executor is shut down on finish or
 * cancel, after which calling start again is rejected by the executor.
 */
package com.tellelix.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MidCountDownTimer {
    private final CountDownListener            listener;
    private final long                   interval;
    private final Handler                handler  = new Handler(Looper.getMainLooper());
    private       long                   remaining; // 剩余时间
    /**
     * Volatile because cancel writes it on the caller's thread while ticks read it on the
     * scheduler thread.
     */
    private volatile boolean             canceled = false;
    private       boolean                paused   = false;
    private       boolean                countUp  = false; // 正计时
    private final ScheduledExecutorService executor;

    public MidCountDownTimer(long millisInFuture, long interval, CountDownListener listener) {
        remaining = millisInFuture;
        this.interval = interval;
        this.listener = listener;
        this.executor = Executors.newSingleThreadScheduledExecutor();
    }

    public MidCountDownTimer(long interval, CountDownListener listener) {
        // Count-up mode: remaining stays at 1 and is never decremented, so every tick reports 1
        // and onFinish never fires; it runs until cancel.
        this(1, interval, listener);
        countUp = true;
    }

    public synchronized final void cancel() {
        canceled = true;
    }

    public synchronized void start() {
        canceled = false;
        paused = false;
        // The first tick comes one interval after start, not at once; calling start twice
        // schedules two tick streams on the same executor.
        executor.scheduleWithFixedDelay(new CountDownTick(), interval, interval, TimeUnit.MILLISECONDS);
    }

    public interface CountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();

        default void onStart() {
        }

        default void onCancel() {
        }
    }

    private class CountDownTick implements Runnable {
        public void run() {
            if (canceled) {
                executor.shutdown();
                Log.d("MidCountDownTimer", "timer was canceled");
                handler.post(new Runnable() {
                    public void run() {
                        listener.onCancel();
                    }
                });
            } else {
                if (paused) {
                    Log.d("MidCountDownTimer", "isPaused skip this tick");
                } else {
                    if (!countUp) {
                        // Example: 3000 ms at 1000 ms intervals gives onTick(2000), onTick(1000),
                        // then onFinish once remaining reaches 0; 2500 ms gives 1500, 500, then
                        // onFinish at -500.
                        remaining -= interval;
                        // Stops the ticks here, so a late main thread gets onFinish only once.
                        if (remaining <= 0) executor.shutdown();
                    }
                    handler.post(new Runnable() {
                        // Captured on the scheduler thread when the Runnable is built, so the main
                        // thread reports this tick's value even if later ticks change remaining.
                        private final long remainingAtTick = remaining;

                        public void run() {
                            if (remainingAtTick <= 0) {
                                listener.onFinish();
                                // Shutting down again is harmless; the scheduler thread already
                                // stopped further ticks when remaining reached zero.
                                executor.shutdown();
                            } else {
                                listener.onTick(remainingAtTick);
                            }
                        }
                    });
                }
            }
        }
    }
}
