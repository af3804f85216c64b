/*
 * Moves request callbacks onto the thread that constructed the handler. Worker threads call the
 * send methods, which wrap each event in a Message for a Handler bound to that thread's Looper.
 * handleMessage then dispatches the event on that thread to onStart, onProgress, onSuccess or
 * onFail. Subclasses implement onSuccess and onFail and may override onStart and onProgress.
 */
package com.tellelix.request.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public abstract class ResponseHandler {
    private static final String LOG_TAG = "MidHttp";

    private static final int SUCCESS_MESSAGE = 0;
    private static final int START_MESSAGE = 1;
    private static final int PROGRESS_MESSAGE = 2;
    private static final int FAILURE_MESSAGE = -1;
    private static final int NETWORK_UNAVAILABLE = -2;
    private MessageHandler handler;

    public ResponseHandler() {
        // Callbacks run on the Looper of the thread that constructs this object, so construct it
        // on a thread that has one, such as the main thread.
        this.handler = new MessageHandler(this, Looper.myLooper());
    }

    public abstract void onSuccess(HttpResponse response);

    public abstract void onFail(Exception e);

    public void onStart() {

    }

    public void onProgress(long now, long total) {
        Log.d(LOG_TAG, String.format("Progress %d from %d", now, total));
    }

    private Message obtainMessage(int responseMessage, Object response) {
        // Message.obtain takes a recycled instance from the global pool with its target, what and
        // obj already set.
        return Message.obtain(handler, responseMessage, response);
    }

    private void sendMessage(Message msg) {
        if (handler == null) {
            // Without a handler, the message is processed at once on the calling thread.
            handleMessage(msg);
        } else {
            handler.sendMessage(msg);
        }
    }

    public final void sendSuccessMessage(HttpResponse response) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, response));
    }

    public final void sendFailureMessage(Exception e) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, e));
    }

    public final void sendNetworkUnavailableMessage() {
        sendMessage(obtainMessage(NETWORK_UNAVAILABLE, null));
    }

    public final void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    public final void sendProgressMessage(long now, long total) {
        // The two longs are boxed to Long, which is the type handleMessage casts them back to.
        sendMessage(obtainMessage(PROGRESS_MESSAGE, new Object[]{now, total}));
    }

    private void handleMessage(Message msg) {
        Exception exception;
        switch (msg.what) {
            case PROGRESS_MESSAGE:
                Object[] progress = (Object[]) msg.obj;
                if (progress == null || progress.length < 2) {
                    Log.e(LOG_TAG, "PROGRESS_MESSAGE didn't got enough params");
                    return;
                }
                // Only onProgress errors are caught and logged; exceptions from the other
                // callbacks are not caught here.
                try {
                    onProgress((Long) progress[0], (Long) progress[1]);
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "custom onProgress contains an error", t);
                }
                break;
            case START_MESSAGE:
                onStart();
                break;
            case SUCCESS_MESSAGE:
                HttpResponse response = (HttpResponse) msg.obj;
                if (response != null) {
                    onSuccess(response);
                } else {
                    Log.e(LOG_TAG, "SUCCESS_MESSAGE: response is null");
                }
                break;
            case FAILURE_MESSAGE:
                exception = (Exception) msg.obj;
                if (exception != null) {
                    onFail(exception);
                } else {
                    Log.e(LOG_TAG, "FAILURE_MESSAGE: obj is null");
                }
                break;
            case NETWORK_UNAVAILABLE:
                // No exception travels with this message, so a new NetworkUnavailableException is
                // created for onFail.
                exception = new NetworkUnavailableException();
                onFail(exception);
                break;
            default:
                // Unknown codes still reach the caller as an onFail.
                exception = new Exception("handle what Undefined：" + msg.what);
                onFail(exception);
                Log.e(LOG_TAG, "handle what Undefined：" + msg.what);
                break;
        }
    }

    /**
     * Static nested class that holds its owner explicitly; it runs on the given Looper and
     * forwards every message to the owner's private handleMessage.
     */
    private static class MessageHandler extends Handler {
        private final ResponseHandler owner;

        MessageHandler(ResponseHandler owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            owner.handleMessage(msg);
        }
    }

}
