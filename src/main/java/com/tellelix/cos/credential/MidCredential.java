/*
 * Temporary credentials parsed by Gson from the token service reply, with checks on their time
 * window and completeness.
 */
package com.tellelix.cos.credential;

import android.text.TextUtils;

public class MidCredential {
    public String Token;
    public String TmpSecretId;
    public String TmpSecretKey;
    public int StartTime;
    public int ExpiredTime;

    protected boolean checkCredentialsTime(){
        long currentTimeS = System.currentTimeMillis() / 1000;
        // Times are Unix seconds. Validity needs StartTime reached and at least 60 s left; for
        // example, ExpiredTime 1000 at now 950 fails.
        return currentTimeS >= StartTime && ExpiredTime - currentTimeS >= 60;
    }

    protected boolean hasValid(){
        return checkCredentialsTime() && !TextUtils.isEmpty(TmpSecretId) && !TextUtils.isEmpty(TmpSecretKey) && !TextUtils.isEmpty(Token);
    }
}
