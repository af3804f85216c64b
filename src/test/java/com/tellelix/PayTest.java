/*
 * Drives the pay flow from MidSdk.Game.pay through the payment-method panel, a hidden pay web view
 * and the order checks, against the StandInServer. Each test starts from a Player that has passed
 * init but is not logged in. openPanel logs an adult in and opens the panel for a price of 6. A
 * method button is then tapped by its registered id, and the web view is steered with pageGoesTo.
 * Outcomes are read from Player.pay and from the recorded requests, matched by the "oid"
 * parameter.
 */
package com.tellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.tellelix.entity.MidPayParams;
import com.tellelix.sdk.ui.action.ActionRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Player player;

    @Before
    public void start() throws Exception {
        player = new Player();
        // Init and the privacy guide are done here; login is left to each test.
        player.started();
    }

    /**
     * All fields except the price are fixed.
     */
    private void pay(double price) {
        MidPayParams params = new MidPayParams();
        params.userId = "u1";
        params.roleId = "r1";
        params.serverId = 5;
        params.productId = "p60";
        params.productName = "60元宝";
        params.buyCount = 1;
        params.price = price;
        // nanoTime gives each call its own id, so two orders placed back to back do not share one.
        params.orderId = "cp" + System.nanoTime();
        MidSdk.Game.pay(params);
    }

    private void openPanel() {
        // Payment needs an adult who is logged in and has passed the real-name step.
        player.adultLoggedIn();
        pay(6);
        Screen.await(() -> Screen.shows("请选择支付方式"));
        // The panel shows the price as a double, so 6 appears as "6.0".
        assertTrue(Screen.shows("6.0"));
    }

    /** The page in the hidden pay web view moves on to this address. */
    private static void pageGoesTo(String url) {
        WebView page = Screen.webView();
        // Calls the client's shouldOverrideUrlLoading directly, as though the page had navigated.
        // A web view must already be showing.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    private long checks(String path, String oid) {
        // Requests whose oid is missing never match, because equals(null) is false.
        return player.server.received(path).stream().filter(r -> oid.equals(r.params.get("oid"))).count();
    }

    private String lastOid(String path) {
        List<StandInServer.Request> sent = player.server.received(path);
        // Takes the oid of the newest request on the path. With no requests recorded, this throws.
        return sent.get(sent.size() - 1).params.get("oid");
    }

    @Test
    public void alipayEndsInAnOrderCheckThatReachesTheGame() throws Exception {
        openPanel();
        Screen.tapId(ActionRegistry.registerAlipay());
        // Waits for both the order request and the web view, since pageGoesTo needs the view.
        Screen.await(() -> !player.server.received("/pay/alipay_web").isEmpty() && Screen.webView() != null);
        pageGoesTo("alipays://platformapi/startapp?appId=20000067");
        Screen.await(() -> Screen.shows("继续游戏！"));
        Screen.tap("确定");
        Screen.await(() -> player.pay != null);
        assertEquals("订单未支付", player.pay.msg);
        assertEquals(5, checks("/pay/alipay_query", lastOid("/pay/alipay_web")));
    }

    @Test
    public void aPaidAlipayOrderReportsSuccess() throws Exception {
        openPanel();
        Screen.tapId(ActionRegistry.registerAlipay());
        Screen.await(() -> !player.server.received("/pay/alipay_web").isEmpty() && Screen.webView() != null);
        // Marked paid before the page moves on, so the checks that follow find the order paid and
        // report ret 0.
        player.server.markPaid(lastOid("/pay/alipay_web"));
        pageGoesTo("alipays://platformapi/startapp?appId=20000067");
        Screen.await(() -> Screen.shows("继续游戏！"));
        Screen.tap("确定");
        Screen.await(() -> player.pay != null);
        assertEquals(0, player.pay.ret);
    }

    @Test
    public void weChatChecksItsOwnOrderAfterThePageCallsBack() throws Exception {
        openPanel();
        Screen.tapId(ActionRegistry.registerWeChatPay());
        Screen.await(() -> !player.server.received("/pay/weixin_web").isEmpty() && Screen.webView() != null);
        pageGoesTo("weixin://wap/pay?prepayid=1");
        pageGoesTo(StandInServer.URL + "/h5/pay/callback");
        Screen.await(() -> Screen.shows("继续游戏！"));
        Screen.tap("确定");
        Screen.await(() -> player.pay != null);
        assertNotEquals(0, player.pay.ret);
        assertEquals(5, checks("/pay/weixin_query", lastOid("/pay/weixin_web")));
    }

    @Test
    public void qrCodeChecksTheOrderOnceScanned() throws Exception {
        openPanel();
        Screen.tapId(ActionRegistry.registerQrCodePay());
        Screen.await(() -> Screen.webView() != null);
        // The close address with isScannedQrCode=true starts the checks. The oid is taken from
        // queryOrder itself because no order-page request is awaited first.
        pageGoesTo("xingqiwan://qrcode.pay.close?isScannedQrCode=true");
        Screen.await(() -> Screen.shows("继续游戏！"));
        Screen.tap("确定");
        Screen.await(() -> player.pay != null);
        assertNotEquals(0, player.pay.ret);
        assertEquals(5, checks("/pay/queryOrder", lastOid("/pay/queryOrder")));
    }

    @Test
    public void minorsArePaidUpToTheirLimitOnly() {
        String name = Player.newAccount("secret1");
        Player.logIn(name, "secret1");
        Player.bindId("110105201401011231");
        Screen.await(() -> player.login != null);
        // The anti-addiction tip must be up before paying, which shows the real-name step for the
        // minor finished.
        Screen.await(() -> Screen.shows("防沉迷提示"));
        int orders = player.server.received("/API/generateOrderId").size();
        pay(60);
        assertEquals("8周岁以上未满16周岁用户，单次充值上限50元人民币", Screen.toast());
        // An unchanged count shows the refusal happened before any order was requested.
        assertEquals(orders, player.server.received("/API/generateOrderId").size());
        pay(19.99);
        Screen.await(() -> Screen.shows("请选择支付方式"));
        // Opening the panel alone reports no pay result.
        assertNull(player.pay);
        List<StandInServer.Request> sent = player.server.received("/API/generateOrderId");
        assertEquals("1999", sent.get(sent.size() - 1).params.get("ChargeMoney"));
    }

    @Test
    public void twoOrdersInFlightEachOpenTheirPayment() {
        player.adultLoggedIn();
        int orders = player.server.received("/charge/create_order").size();
        pay(6);
        pay(6);
        Screen.await(() -> player.server.received("/charge/create_order").size() == orders + 2 && Screen.shows("请选择支付方式"));
    }
}
