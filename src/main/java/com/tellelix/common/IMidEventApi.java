/*
 * Contract for an analytics back end: it is initialised with a context and follows activity
 * create, resume and pause. It receives custom events, the start and end of a charge keyed by
 * order id, registrations and a new-user flag.
 */
package com.tellelix.common;

import android.content.Context;
import android.os.Bundle;

import com.tellelix.entity.MidEventParams;

public interface IMidEventApi {
    void init(Context context);
    void onCreate(Context context, Bundle savedInstanceState);
    void onResume();
    void onPause();
    void event(MidEventParams params);
    void chargeBeg(String order_id, String item_id, double price, double virtual_currency_amount);
    void charegeEnd(String order_id);
    void register(String account_type, boolean success);
    void isNew(boolean isNew);
}
