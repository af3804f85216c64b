/*
 * Receives JPush registration ids and passes each one to MidSdk.eval in a map addressed to
 * MidJpush.
 */
package com.tellelix.eval;

import android.content.Context;

import cn.jpush.android.service.JPushMessageReceiver;

import com.tellelix.MidSdk;

import java.util.HashMap;
import java.util.Map;

public class JPushReceiver extends JPushMessageReceiver {

  //在这里获得并使用jpush regid
  @Override
  public void onRegister(Context context, String regId) {
    super.onRegister(context, regId);
    // Keys match what MidJpush.onEval reads: "method" selects JPushRegister and "id" carries the
    // id.
    Map<String, Object> data = new HashMap<>();
    data.put("method", "JPushRegister");
    data.put("id", regId);
    MidSdk.eval("MidJpush", data);
  }
}
