/*
 * Wraps the order requests: creating an order id, creating Alipay and WeChat orders for an id, and
 * checking an order's status. Each create call keeps its caller's handler in a static field read
 * by one shared request handler per kind. A later call of the same kind therefore replaces the
 * handler of an earlier pending one. Status checks instead build a fresh OrderCheckHandler per
 * request, which carries the order id, check variant and retry count and re-issues the query
 * itself.
 */
package com.tellelix.sdk.account;

import android.os.Handler;

import com.tellelix.common.IMidApiHandler;
import com.tellelix.entity.MidPayParams;
import com.tellelix.entity.result.MidResult;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.sdk.entity.MidOrderResult;

/***
 * 订单相关接口
 */
public final class OrderApi extends SdkBaseApi {
    private static IMidApiHandler<MidOrderResult> orderCallback;
    private static IMidApiHandler<MidResult> aliOrderCallback;
    private static IMidApiHandler<MidResult> wxOrderCallback;
    
    
    /**
     * Failure results carry ret -1 and a prefixed exception text. If no callback is set, the
     * failure is dropped and no stack trace is printed.
     */
    private static final IMidRequestHandler<MidResult> aliOrderRequestHandler = new IMidRequestHandler<MidResult>() {

        @Override
        public void OnSuccess(MidResult msg) {
            if (aliOrderCallback != null) {
                aliOrderCallback.onResult(msg);
            }
        }

        @Override
        public void OnFail(Exception e) {
            if (aliOrderCallback != null) {
                e.printStackTrace();
                MidResult result = new MidResult();
                result.ret = -1;
                result.msg = "获取支付宝订单失败：" + e.toString();
                aliOrderCallback.onResult(result);
            }
        }
    };
    
    
    private static final IMidRequestHandler<MidResult> wxOrderRequestHandler = new IMidRequestHandler<MidResult>() {

        @Override
        public void OnSuccess(MidResult msg) {
            if (wxOrderCallback != null) {
                wxOrderCallback.onResult(msg);
            }
        }

        @Override
        public void OnFail(Exception e) {
            if (wxOrderCallback != null) {
                e.printStackTrace();
                MidResult result = new MidResult();
                result.ret = -1;
                result.msg = "获取微信订单失败：" + e.toString();
                wxOrderCallback.onResult(result);
            }
        }
    };
    
    private static final IMidRequestHandler<MidOrderResult> orderRequestHandler = new IMidRequestHandler<MidOrderResult>() {

        @Override
        public void OnSuccess(MidOrderResult msg) {
            if (orderCallback != null) {
                orderCallback.onResult(msg);
            }
        }

        @Override
        public void OnFail(Exception e) {
            if (orderCallback != null) {
                e.printStackTrace();
                MidOrderResult result = new MidOrderResult();
                result.ret = -1;
                result.msg = "获取oid失败：" + e.toString();
                orderCallback.onResult(result);
            }
        }
    };
    
    /**
     * The argument and the callback's result are two different MidOrderResult types from separate
     * packages. Only sdkUserId, orderId, payParams, discount and userGameInfo are read from the
     * argument, in the order the request expects.
     */
    public static void createOrder(com.tellelix.entity.result.MidOrderResult orderInfo,
            IMidApiHandler<MidOrderResult> callback) {
        // 调用api为客户端分配单号
        orderCallback = callback;
        MidPayParams payParams = orderInfo.payParams;
        getFactory()
                .getRequest("MidSdkCreateOrder")
                .sendL(
                        new Object[] { orderInfo.sdkUserId, orderInfo.orderId, payParams.productId,
                                payParams.buyCount, orderInfo.discount, orderInfo.userGameInfo },
                        MidOrderResult.class, orderRequestHandler);
    }
    
    /**
     * Uses the one-parameter check variant and starts the retry count at 1.
     */
    public static void checkOrder(String orderId, IMidApiHandler<MidResult> handler) {
        queryOrder(orderId, 0, 1, handler);
    }
    
    /**
     * Handles one status reply and decides between reporting and retrying. Its fields are fixed at
     * construction, and each retry gets a new instance with the count raised by one.
     */
    private static final class OrderCheckHandler implements IMidRequestHandler<MidResult> {
        private String orderId;
        private int checkType;
        private int retryCount;
        private IMidApiHandler<MidResult> callback;
        
        OrderCheckHandler(String orderId, int checkType, int retryCount, IMidApiHandler<MidResult> callback) {
            this.orderId = orderId;
            this.checkType = checkType;
            this.retryCount = retryCount;
            this.callback = callback;
        }
        
        @Override
        public void OnFail(Exception e) {
            e.printStackTrace();
            if (callback != null) { // 出错，最终状态也需要回调给开发商
                MidResult result = new MidResult();
                result.ret = -1;
                result.msg = e.toString();
                callback.onResult(result);
            }
        }
        
        @Override
        public void OnSuccess(final MidResult orderStatus) {
            // Starting from a count of 1, a check that keeps returning non-zero is sent at counts
            // 1 through 5. That makes at most five requests with four 10-second waits, about 40
            // seconds, before the last non-zero reply is passed on.
            if (orderStatus.ret == 0 || this.retryCount >= 5) { // 成功或重试次数达到5次，返回结果
                if (callback != null) callback.onResult(orderStatus);
            } else { // 失败，重试（10秒后重试）
                // A no-argument Handler binds to the Looper of the thread running OnSuccess, so
                // that thread needs a Looper for the delayed retry to run.
                new Handler().postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        queryOrder(orderId, checkType, retryCount + 1, callback);
                    }
                }, 10000L);
            }
        }
    }
    
    
    /**
     * checkType picks how many parameters go out: 0 sends only the order id, 1 adds one empty
     * string, and 2 or any other value adds two empty strings.
     */
    private static void queryOrder(String orderId, int checkType, int retryCount, IMidApiHandler<MidResult> callback) {
        Object[] params;
        switch (checkType) {
        case 0:
            params = new Object[] { orderId };
            break;
        case 1:
            params = new Object[] { orderId, "" };
            break;
        case 2:
        default:
            params = new Object[] { orderId, "", "" };
            break;

        }
        
        getFactory()
                .getRequest("MidSdkCheckOrder")
                .send(params, MidResult.class, new OrderCheckHandler(orderId, checkType, retryCount, callback));
    }
    
    public static void checkOrderWithExtras(String orderId, IMidApiHandler<MidResult> handler) {
        queryOrder(orderId, 2, 1, handler);
    }
    
    public static void checkOrderWithUser(String orderId, IMidApiHandler<MidResult> handler) {
        queryOrder(orderId, 1, 1, handler);
    }
    
    
    /**
     * Only the most recent handler passed here receives the reply, since aliOrderCallback is
     * overwritten on each call; createWxOrder works the same way.
     */
    public static void createAliOrder(String oid, IMidApiHandler<MidResult> handler) {
        aliOrderCallback = handler;
        getFactory().getRequest("MidSdkCreateAliOrder").sendL(new Object[] { oid }, MidResult.class,
                aliOrderRequestHandler);
    }

    public static void createWxOrder(String oid, IMidApiHandler<MidResult> handler) {
        wxOrderCallback = handler;
        getFactory().getRequest("MidSdkCreateWxOrder").sendL(new Object[] { oid }, MidResult.class,
                wxOrderRequestHandler);
    }
}
