package com.tellelix.eval;

import com.tellelix.common.IMidEval;
import com.tellelix.entity.result.MidResult;

import java.util.Map;

/**
 * Stand-in for the video ad plug-in (ad services are not served here): Init offers ads, and a
 * load reports back the placement it was asked for.
 */
public class MidTTAd extends IMidEval {
    @Override
    public boolean onEval(Map<String, Object> params) {
        Object method = params.get("method");
        if ("LoadVideoAd".equals(method)) {
            MidResult result = new MidResult();
            result.msg = String.valueOf(params.get("placementID"));
            eval(getClass().getSimpleName(), result);
            return true;
        }
        return "Init".equals(method);
    }
}
