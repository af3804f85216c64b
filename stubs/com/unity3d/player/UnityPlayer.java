package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity player (the Unity engine is not served here): a plain view in the
 * activity, and UnitySendMessage handing each message on to whoever plays the game's part.
 */
public class UnityPlayer extends FrameLayout {

    /** Receives what the app sends to the game. */
    public interface Receiver {
        void onMessage(String gameObject, String method, String message);
    }

    private static Receiver receiver;
    private final IUnityPlayerLifecycleEvents events;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context);
        this.events = events;
        setBackgroundColor(Color.rgb(32, 32, 64));
        setFocusable(true);
    }

    public static void setReceiver(Receiver value) {
        receiver = value;
    }

    /**
     * Goes to the receiver set with setReceiver, and is dropped while none is set; Unity calls the
     * method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        if (receiver != null) {
            receiver.onMessage(gameObject, method, message);
        }
    }

    /**
     * Always false in this stub; Unity forwards the event into the player.
     */
    public boolean injectEvent(KeyEvent event) {
        return false;
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void destroy() {
        events.onUnityPlayerUnloaded();
    }

    public void lowMemory() {
    }

    public void newIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
