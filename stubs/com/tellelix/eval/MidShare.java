package com.tellelix.eval;

import com.tellelix.common.IMidEval;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the social share plug-in (QQ, WeChat, Weibo; their SDKs are not served here): a
 * share is taken when it names a known target and an image that exists.
 */
public class MidShare extends IMidEval {
    @Override
    public boolean onEval(Map<String, Object> params) {
        Object method = params.get("method");
        Object img = params.get("img");
        return ("qq".equals(method) || "wx".equals(method) || "wb".equals(method))
                && img instanceof String && new File((String) img).isFile();
    }
}
