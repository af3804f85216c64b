package com.tellelix.eval;

import com.tellelix.common.IMidEval;
import com.tellelix.entity.result.MidResult;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the QC share plug-in (its SDK is not served here): it follows the lifecycle calls,
 * and a share of an image that exists is reported done under the name of its image file.
 */
public class MidQCShare extends IMidEval {
    @Override
    public boolean onEval(Map<String, Object> params) {
        if (!"share".equals(params.get("method"))) {
            return params.get("method") != null;
        }
        Object imgPath = params.get("imgPath");
        MidResult result = new MidResult();
        boolean shared = imgPath instanceof String && new File((String) imgPath).isFile();
        result.ret = shared ? 0 : -1;
        result.msg = shared ? new File((String) imgPath).getName() : "no image";
        eval("MidQCShare", result);
        return true;
    }
}
