/*
 * Sends a MidUserCheckGunFu request with the user id and level and always answers through the
 * caller's handler: the server's result on success, or a new result with ret -1 and the
 * exception's message on failure.
 */
package com.tellelix.api;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;

public class GunFuApi extends ApiManager {
    public static void checkGunFu(String userId, int level, final IMidApiHandler<MidResult> handler) {
        getFactory().getRequest("MidUserCheckGunFu")
                .send(new Object[]{userId, level}, MidResult.class, new IMidRequestHandler<MidResult>() {
                    @Override
                    public void OnSuccess(MidResult result) {
                        handler.onResult(result);
                    }

                    @Override
                    public void OnFail(Exception e) {
                        MidResult fail = new MidResult();
                        fail.ret = -1;
                        fail.msg = e.getMessage();
                        handler.onResult(fail);
                    }
                });
    }
}
