package com.tellelix.sdk.cs;

import android.content.Context;
import android.net.Uri;

import com.tellelix.common.DeviceUtils;
import com.tellelix.common.MidCache;
import com.tellelix.common.MidDialog;
import com.tellelix.config.MidConfig;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.sdk.account.SdkBaseApi;
import com.tellelix.sdk.dialog.DialogController;
import com.tellelix.sdk.entity.MidLoginInfo;

/**
 * Customer service: the unread-message dot on the hover menu, and opening the service page.
 */
public final class CustomerServiceManager extends SdkBaseApi {
    private static DialogController dotListener;
    private static MidEventParams eventParams;

    public static class CustomerServiceResult extends MidResult {
        public int total;
        public boolean isSession;
        public boolean isBlackList;
    }

    public static void setDotListener(DialogController listener) {
        dotListener = listener;
    }

    /**
     * Keeps the role that entered the game and asks the service for its unread messages.
     */
    public static void setParamsAndRefresh(MidEventParams params) {
        eventParams = params;
        getFactory().getRequest("MidCustomerUserUnReader").send(new Object[]{getUid(), params.roleId},
                CustomerServiceResult.class, new IMidRequestHandler<CustomerServiceResult>() {
                    @Override
                    public void OnSuccess(CustomerServiceResult result) {
                        showDot(result.ret == 0 && (result.total > 0 || result.isSession));
                    }

                    @Override
                    public void OnFail(Exception e) {
                    }
                });
    }

    /**
     * A blacklisted user is told so; anyone else gets the service page and the dot is cleared.
     */
    public static void openCustomerService(final Context context, final MidConfig config, MidEventParams params) {
        final MidEventParams role = params != null ? params : eventParams;
        final String roleId = role == null ? "" : role.roleId;
        getFactory().getRequest("MidCustomerUserIsBlacklist").send(new Object[]{getUid(), roleId},
                CustomerServiceResult.class, new IMidRequestHandler<CustomerServiceResult>() {
                    @Override
                    public void OnSuccess(CustomerServiceResult result) {
                        if (result.isBlackList) {
                            MidDialog.showToast("您已被限制使用在线客服");
                            return;
                        }
                        DeviceUtils.openUrl(context, Uri.parse(config.customerHost).buildUpon()
                                .appendQueryParameter("appid", config.midId)
                                .appendQueryParameter("user_id", getUid())
                                .appendQueryParameter("playerId", roleId)
                                .build().toString());
                        showDot(false);
                    }

                    @Override
                    public void OnFail(Exception e) {
                        MidDialog.showToast("客服暂时无法连接");
                    }
                });
    }

    private static void showDot(boolean show) {
        if (dotListener == null) return;
        if (show) {
            dotListener.showRedDots();
        } else {
            dotListener.hideRedDots();
        }
    }

    private static String getUid() {
        MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
        return loginInfo == null ? "" : loginInfo.uid;
    }
}
