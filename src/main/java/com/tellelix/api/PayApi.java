/*
 * Creates server orders and hands them to a channel API for payment. startRecharge stores the
 * params in pendingPayParams and requests an order; a ret of 0 records lastOrderId, reports
 * chargeBeg and passes the order to getMidApi() or getApi() by type, otherwise the result goes
 * straight to the game handler. The channel API's final result returns through payResultHandler,
 * which reports charegeEnd for lastOrderId on success.
 */
package com.tellelix.api;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.common.MidBaseChannelApi;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidOrderResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;

public final class PayApi extends ApiManager {
    private static MidPayParams pendingPayParams;
    /**
     * Holds only the latest successful order, so charegeEnd in payResultHandler names the most
     * recent one.
     */
    private static String lastOrderId;

    private static final IMidRequestHandler<MidOrderResult> orderHandler = new IMidRequestHandler<MidOrderResult>() {
        @Override
        public void OnSuccess(MidOrderResult result) {
            // Relies on pendingPayParams, which generateOrderId's handler sets to its request's
            // params. It is cleared at the end of this handler, on both success and failure.
            if (result.ret == 0) {
                getEventApi().chargeBeg(result.orderId,
                        pendingPayParams.productId, pendingPayParams.price, pendingPayParams.buyCount);
                lastOrderId = result.orderId;
                result.payParams = pendingPayParams;
                // An expired value of 1 sets the agreed flag that EventApiDelegate's charge
                // methods require, which lets the later charegeEnd through; setAgreed ignores it
                // while events are disabled.
                if (result.expired == 1) EventApiDelegate.setAgreed(true);
                MidBaseChannelApi midApi;
                // Type 1 routes to getMidApi() with a fixed sdkUserId; any other type goes to
                // getApi().
                if (result.type == 1) {
                    result.sdkUserId = "hss6";
                    midApi = getMidApi();
                } else {
                    midApi = getApi();
                }
                midApi.onPay(result);
            } else {
                getHandler().onPay(result);
            }
            // Cleared after every reply, so retryPendingOrder has nothing to resend once an order
            // reply has arrived.
            pendingPayParams = null;
        }

        @Override
        public void OnFail(Exception e) {
            MidResult fail = new MidResult();
            fail.ret = -1;
            fail.msg = "获取订单失败：" + e.getMessage();
            getHandler().onPay(fail);
            pendingPayParams = null;
        }
    };

    private static final IMidApiHandler<MidResult> payResultHandler = new IMidApiHandler<MidResult>() {
        @Override
        public void onResult(MidResult result) {
            if (result.ret == 0) getEventApi().charegeEnd(lastOrderId);
            getHandler().onPay(result);
        }
    };

    public static void registerPayHandler(MidBaseChannelApi api) {
        api.setPayApiHandler(payResultHandler);
    }

    private static void generateOrderId(MidPayParams params) {
        // Price is sent in whole hundredths rounded to the nearest, e.g. 19.99 becomes 1999.
        getFactory().getRequest("MidGenerateOrderId")
                .sendL(new Object[]{params.userId, params.productId, params.orderId, params.extraInfo,
                                params.roleId, params.serverId, params.notifyUrl, (int) Math.round(params.price * 100.0)},
                        getApi().onOrder(), MidOrderResult.class, new IMidRequestHandler<MidOrderResult>() {
                            // Each reply pays with its own request's params, so overlapping orders
                            // each start their payment.
                            @Override
                            public void OnSuccess(MidOrderResult result) {
                                pendingPayParams = params;
                                orderHandler.OnSuccess(result);
                            }

                            @Override
                            public void OnFail(Exception e) {
                                orderHandler.OnFail(e);
                            }
                        });
    }

    public static void startRecharge(MidPayParams params) {
        // When isRecharge returns false, nothing is stored or sent.
        if (getApi().isRecharge(params)) {
            pendingPayParams = params;
            generateOrderId(params);
        }
    }

    public static void retryPendingOrder() {
        // Resends the stored params only while no order reply or failure has cleared them.
        if (pendingPayParams != null) generateOrderId(pendingPayParams);
    }
}
