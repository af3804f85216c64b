/*
 * Only intents carrying a registration_id extra reach onRegister, whose body is empty.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for JPush's message receiver (the JPush SDK is not served here): a registration
 * broadcast reaches onRegister.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("registration_id");
        if (id != null) {
            onRegister(context, id);
        }
    }

    public void onRegister(Context context, String registrationId) {
    }
}
