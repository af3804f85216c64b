/*
 * End-to-end checks of the Unity bridge against StandInServer. Each test builds a fresh Game,
 * invokes a bridge method, then waits for the reply or for the requests the server received. The
 * real-name policy is 0 unless a test changes it.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.tellelix.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = new Game();
        game.server.setRealNamePolicy(0);
    }

    @Test
    public void initAnswersAndOpensTheLoginScreen() {
        game.started();
        JsonObject init = game.last("Init");
        // Partner id "1" matches the game.partner.id meta-data that AppStartTest checks.
        assertEquals("1", init.get("partnerId").getAsString());
        assertEquals("2.0.3.0", init.get("version").getAsString());
        Screen.await(() -> Screen.shows("版本号"));
    }

    @Test
    public void loginSendsDevicesThenTokenPlayerCountConfigAndPushId() {
        game.started().loggedIn();
        JsonObject login = game.last("Login");
        assertFalse(login.get("token").getAsString().isEmpty());
        assertEquals(0, login.get("gunFuNum").getAsInt());
        assertEquals("0", login.get("debug").getAsString());
        assertFalse(login.getAsJsonObject("SdkExtraData").get("push_id").getAsString().isEmpty());
        // sdkAppId "2001" is the midId that AppStartTest expects.
        assertEquals("2001", game.last("Devices").get("sdkAppId").getAsString());
        game.invoke("Logout", "");
        game.await("Logout");
    }

    @Test
    public void eventsReachTheServerAndEnterGameSavesTheDevice() {
        game.started().loggedIn();
        // Counted first so that the wait below looks for exactly four new saveUserGameInfo
        // requests, one per event.
        int saved = game.server.received("/API/saveUserGameInfo").size();
        for (String method : new String[]{"CreateRole", "EnterGame", "LevelChanged", "ChangedName"}) {
            game.invoke("Event", "{\"Method\":\"" + method + "\",\"RoleId\":\"r9\",\"RoleName\":\"侠客\",\"RoleLevel\":\"12\",\"ServerId\":\"3\",\"UserId\":\"u9\"}");
        }
        Screen.await(() -> game.server.received("/API/saveUserGameInfo").size() == saved + 4
                && !game.server.received("/API/saveUserGameDevice").isEmpty());
        // The device request must also have arrived, and its PartnerId is the meta-data value.
        assertEquals("1", game.server.received("/API/saveUserGameDevice").get(0).params.get("PartnerId"));
    }

    @Test
    public void rechargeEndsWithTheOrderChecksAnswer() {
        // Policy 1 is set before started, so it holds when Init and the login run.
        game.server.setRealNamePolicy(1);
        game.started();
        // The steps of Game.loggedIn are repeated here because the id number must be bound before
        // the Login reply is awaited.
        String name = com.tellelix.Player.newAccount("secret1");
        Screen.await(() -> !Screen.roots().isEmpty());
        Screen.tapId(com.tellelix.sdk.ui.action.MenuRouter.registerLoginRoute());
        com.tellelix.Player.fillLogin(name, "secret1");
        com.tellelix.Player.bindId("110105199003071239");
        game.await("Login");
        game.invoke("Recharge", "{\"UserId\":\"u1\",\"RoleId\":\"r1\",\"ServerId\":\"2\",\"ProductId\":\"p6\",\"ProductName\":\"60元宝\",\"Price\":6,\"OrderId\":\"cp-77\"}");
        Screen.await(() -> Screen.shows("请选择支付方式"));
        Screen.tapId(com.tellelix.sdk.ui.action.ActionRegistry.registerQrCodePay());
        Screen.await(() -> Screen.webView() != null);
        android.webkit.WebView page = Screen.webView();
        // Calls the WebView client as if the payment page had navigated to its close URL with a
        // scanned code.
        org.robolectric.Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xingqiwan://qrcode.pay.close?isScannedQrCode=true");
        Screen.await(() -> Screen.shows("继续游戏！"));
        Screen.tap("确定");
        // The reply comes only after the confirm tap, and its code is expected to be "-1"; the
        // order request must carry the game's OrderId.
        assertEquals("-1", game.await("Recharge").get("code").getAsString());
        assertEquals("cp-77", game.server.received("/API/generateOrderId").get(0).params.get("OrderId"));
    }

    @Test
    public void popUpExitConfirmedSendsExit() {
        game.started();
        game.invoke("PopUpExit", "");
        // Exit is only expected once the confirm dialog has been tapped.
        Screen.await(() -> Screen.shows("要退出游戏？"));
        Screen.tap("确定");
        game.await("Exit");
    }
}
