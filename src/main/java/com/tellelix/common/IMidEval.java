/*
 * Base for pluggable eval adapters: a subclass handles a call in onEval, and eval passes a named
 * result on through ApiManager.
 */
package com.tellelix.common;

import com.tellelix.api.ApiManager;
import com.tellelix.entity.result.MidResult;

import java.util.Map;

public abstract class IMidEval {

    abstract public boolean onEval(Map<String, Object> params);

    public final void eval(String method, MidResult result) {
        ApiManager.getApi().eval(method, result);
    }
}
