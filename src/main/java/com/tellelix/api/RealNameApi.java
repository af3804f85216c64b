/*
 * Answers real-name checks from the mid_real_name_info cache when it shows hasIdAuth of 1, and
 * otherwise asks the channel API, whose later result reaches the game handler through
 * realNameHandler. getCachedRealName never returns null, giving an empty result when nothing is
 * cached.
 */
package com.tellelix.api;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.common.MidCache;
import com.tellelix.entity.result.MidRealNameResult;

public final class RealNameApi extends ApiManager {
    private static final IMidApiHandler<MidRealNameResult> realNameHandler = new IMidApiHandler<MidRealNameResult>() {
        @Override
        public void onResult(MidRealNameResult result) {
            if (getHandler() != null) getHandler().onRealName(result);
        }
    };

    public static void registerRealNameHandler(MidBaseChannelApi api) {
        api.setRealNameApiHandler(realNameHandler);
    }

    public static void checkRealName() {
        MidRealNameResult cached = MidCache.getCache("mid_real_name_info", MidRealNameResult.class);
        // A cached entry with any other hasIdAuth value still triggers a fresh check.
        if (cached != null && cached.hasIdAuth == 1) {
            if (getHandler() != null) getHandler().onRealName(cached);
        } else {
            getApi().onRealName();
        }
    }

    public static MidRealNameResult getCachedRealName() {
        MidRealNameResult cached = MidCache.getCache("mid_real_name_info", MidRealNameResult.class);
        return cached == null ? new MidRealNameResult() : cached;
    }
}
