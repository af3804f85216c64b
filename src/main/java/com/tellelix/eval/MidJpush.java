/*
 * Handles JPush requests chosen by a "method" entry. A registration id is wrapped in a MidResult
 * and passed on through the inherited eval. A collection-consent flag is applied to JPush, and
 * granting it also starts JPush after a delay and fetches the registration id directly.
 */
package com.tellelix.eval;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.tellelix.common.IMidEval;
import com.tellelix.entity.result.MidResult;

import java.util.Map;

public class MidJpush extends IMidEval {

  private void dump(String message) {
    Log.i("MS.jpush", message);
  }

  /**
   * Returns true whenever a "method" key exists, even if its value is not a String or names no
   * known case; returns false only when the key is absent.
   */
  @Override
  public boolean onEval(Map<String, Object> data) {
    if (data.containsKey("method")) {
      Object method = data.get("method");
      dump("method = " + method);
      if (method instanceof String) {
        switch ((String) method) {
          case "JPushRegister":
            if (data.containsKey("id")) {
              Object id = data.get("id");
              if (id instanceof String) {
                evalPushId((String) id);
              }
            }
            break;
          // Needs a Context under "context" and a Boolean under "flag"; if either key is missing,
          // nothing happens.
          case "JCollectionAuth": {
            if (data.containsKey("context")) {
              Object context = data.get("context");
              if (data.containsKey("flag")) {
                Object flag = data.get("flag");
                if (flag instanceof Boolean) {
                  Context mContext = (Context) context;
                  Boolean isAuth = (Boolean) flag;
                  JCollectionAuth.setAuth(mContext, isAuth);
                  // Only granting consent starts JPush; revoking it just updates the flag.
                  if(isAuth) {
                    init(mContext);
                  }

                }
              }
            }
          }
          break;
          default:
            break;
        }
      }
      return true;
    }
    return false;
  }

  private void evalPushId(String id) {
    MidResult result = new MidResult();
    result.msg = id;

    eval("MidJpush", result);
  }

  /**
   * The task runs on the main thread after 1000 ms; a null or empty registration id is not
   * forwarded.
   */
  private void init(final Context context) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        //不阻塞的获取jpush regid
        JPushInterface.init(context);
        String id = JPushInterface.getRegistrationID(context);
        if(!TextUtils.isEmpty(id)){
           evalPushId(id);
        }
      }
    }, 1000);
  }

}
