/*
 * Each execute starts a new plain thread and posts that thread's result to the main looper through
 * one shared Handler.
 */
package com.tormerel.jtlyanalyticsV2.addiction.tool;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a worker thread, then hands its result to onPostExecute on the main
 * thread, or calls onCancelled when the owner activity is gone by then.
 */
public abstract class SdkAsyncTask<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract Activity getOwnerActivity();

    public abstract T doInBackground();

    public abstract void onPostExecute(T result);

    public abstract void onCancelled();

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, the worker thread ends before posting, and neither
                // callback runs.
                final T result = doInBackground();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The owner is checked when the result arrives, not at start, so an
                        // activity finished in the meantime gets onCancelled and never sees the
                        // result.
                        Activity owner = getOwnerActivity();
                        if (owner == null || owner.isFinishing()) {
                            onCancelled();
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        }).start();
    }
}
