/*
 * Covers the logged-in account services reached through the floating hover icon, and the forum and
 * mini-game pages. Helpers create and log in a fresh account, open the hover menu, request and
 * type an SMS code, and take the next launched intent. Menu entries are tapped by the ids that
 * ActionRegistry and MenuRouter register. Pages started as activities are built by hand from their
 * intents. Their WebView links and JS alerts are then fed in through the shadow clients.
 */
package com.tellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tellelix.forum.IMidForum;
import com.tellelix.request.http.HttpResponse;
import com.tellelix.sdk.cs.CustomerServiceManager.CustomerServiceResult;
import com.tellelix.sdk.request.impl.MidCustomerUserIsBlacklist;
import com.tellelix.sdk.request.impl.MidCustomerUserUnReader;
import com.tellelix.sdk.forum.MidForumActivity;
import com.tellelix.sdk.forum.MidForumShareActivity;
import com.tellelix.sdk.mg.MidMiniGameActivity;
import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {
    private Player player;

    @Before
    public void start() throws Exception {
        player = new Player();
        player.server.setRealNamePolicy(0);
        player.started();
    }

    /**
     * Creates an account with password secret1, logs it in and waits for the login result, then
     * returns the account name for later steps.
     */
    private String loggedIn() {
        String name = Player.newAccount("secret1");
        Player.logIn(name, "secret1");
        Screen.await(() -> player.login != null);
        return name;
    }

    private void openHover() {
        // The icon is matched by its runtime simple class name, so renaming that class makes every
        // hover test fail here.
        View cat = Screen.find(View.class, v -> v.getClass().getSimpleName().equals("CatIconView"));
        assertNotNull("hover icon", cat);
        cat.performClick();
    }

    private void sendCodeAndType(String phone) {
        Screen.tap("获取验证码");
        // Waits until the server holds a code for this phone or account name before reading it, so
        // the typed code is the one just requested.
        Screen.await(() -> player.server.smsCode(phone) != null);
        Screen.type("请输入验证码", player.server.smsCode(phone));
    }

    private static Intent startedActivity() {
        // getNextStartedActivity consumes the intent, so each call returns the following launch
        // and a second call for the same launch gets null.
        return shadowOf(Screen.activity).getNextStartedActivity();
    }

    @Test
    public void aLoginWithoutPhoneIsAskedToBindOneAndCanChangeItLater() {
        String name = loggedIn();
        // An account without a phone is prompted to bind one right after login.
        Screen.await(() -> Screen.shows("为了您的账号安全，请绑定手机号。"));
        Screen.tapId(MenuRouter.registerBindPhoneRoute());
        Screen.type("请输入手机号", "13900000002");
        sendCodeAndType("13900000002");
        Screen.tap("绑定");
        Screen.await(() -> "成功".equals(Screen.toast()));

        MidSdk.Game.logout();
        player.login = null;
        MidSdk.Game.login();
        Screen.await(() -> player.login != null);
        openHover();
        Screen.tapId(MenuRouter.registerSecurityRoute());
        // Changing the phone takes two steps: the old number is unbound with a code sent to it,
        // then the new number needs its own code plus the account password.
        Screen.tap("更换手机");
        Screen.await(() -> Screen.shows("解除绑定"));
        sendCodeAndType("13900000002");
        Screen.tap("解除绑定");
        Screen.await(() -> Screen.shows("绑定新手机"));
        Screen.type("请输入手机号", "13900000003");
        sendCodeAndType("13900000003");
        Screen.type("请输入密码", "secret1");
        Screen.tap("绑定");
        Screen.await(() -> "成功".equals(Screen.toast()));
    }

    @Test
    public void hoverMenuOpensCustomerServiceForumRealNameAndMiniGame() {
        loggedIn();
        openHover();
        Screen.tapId(ActionRegistry.registerCustomerService());
        // Customer service first queries the blacklist endpoint and only then opens the customer
        // page for app id 2001.
        Screen.await(() -> !player.server.received("/Api/UserWork/GetIsBlacklist").isEmpty());
        Screen.await(() -> shadowOf(Screen.activity).peekNextStartedActivity() != null);
        assertTrue(startedActivity().getDataString().startsWith(standin.StandInServer.URL + "/h5/customer?appid=2001"));

        openHover();
        Screen.tapId(ActionRegistry.registerCommunityApp());
        assertEquals(MidForumActivity.class.getName(), startedActivity().getComponent().getClassName());

        openHover();
        Screen.tapId(ActionRegistry.registerMiniGame());
        assertEquals(MidMiniGameActivity.class.getName(), startedActivity().getComponent().getClassName());

        openHover();
        Screen.tapId(MenuRouter.registerRealNameRoute());
        // The real-name page counts as shown if either its text or an EditText hint mentions the
        // ID number.
        Screen.await(() -> Screen.shows("请输入身份证号") || Screen.find(android.widget.EditText.class, v -> v.getHint() != null && v.getHint().toString().contains("身份证")) != null);
    }

    @Test
    public void customerServiceErrorsKeepTheServersMessage() throws Exception {
        // The response is an HTTP 200 whose body has a nonzero code; both parsers must still
        // return the server's msg.
        HttpResponse error = new HttpResponse(200, "{\"code\":1,\"msg\":\"用户不存在\"}".getBytes("UTF-8"), new java.util.HashMap<>());
        assertEquals("用户不存在", new MidCustomerUserIsBlacklist().parseResponse(error, CustomerServiceResult.class).msg);
        assertEquals("用户不存在", new MidCustomerUserUnReader().parseResponse(error, CustomerServiceResult.class).msg);
    }

    @Test
    public void logoffFromTheSecurityPageCancelsTheAccountAndLogsOut() {
        loggedIn();
        openHover();
        Screen.tapId(MenuRouter.registerSecurityRoute());
        // Logoff asks for confirmation first; confirming must produce a logout callback and the
        // submitted-request toast.
        Screen.tap("注销账号");
        Screen.await(() -> Screen.shows("注销账号提示"));
        Screen.tap("确定");
        Screen.await(() -> player.logout != null);
        assertEquals("注销申请已提交", Screen.toast());
    }

    @Test
    public void aSealedAccountIsToldHowLongItIsSealedFor() {
        String name = Player.newAccount("secret1");
        // 1565 minutes is expected as 1 day, 2 hours and 5 minutes: 1440 + 120 + 5 = 1565.
        player.server.seal(name, 1565);
        Player.logIn(name, "secret1");
        Screen.await(() -> Screen.shows("剩余1天2小时5分钟"));
    }

    @Test
    public void forumCountsMessagesAndAShareResultReachesTheGame() {
        loggedIn();
        IMidForum forum = MidSdk.Forum.obtain();
        Integer[] count = new Integer[1];
        // The count arrives through a callback, so it is stored in a one-element array and polled
        // until set.
        forum.getForumMsgCount("100001", c -> count[0] = c);
        Screen.await(() -> count[0] != null);
        assertEquals(0, (int) count[0]);

        String[] shared = new String[1];
        // The share callback gets a success flag and a message, recorded as "success:msg" so both
        // can be compared at once.
        forum.share("100001", "/sdcard/shot.png", (success, msg) -> shared[0] = success + ":" + msg);
        Intent intent = startedActivity();
        assertEquals(MidForumShareActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(MidForumShareActivity.class, intent).setup().get();
        Screen.await(() -> Screen.find(page.getWindow().getDecorView(), WebView.class) != null);
        WebView web = Screen.find(page.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xingqiwanbbs://share.callback?code=0&msg=ok");
        // The page's result is passed to the SDK lifecycle by hand with request code 5257; the
        // code=0&msg=ok link must become success true with message ok, plus a success toast.
        MidSdk.LifeCycle.onActivityResult(5257, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("true:ok", shared[0]);
        assertEquals("分享成功", Screen.toast());
    }

    @Test
    public void theMiniGamePageClosesWhenItsPageAsks() {
        loggedIn();
        Activity game = Robolectric.buildActivity(MidMiniGameActivity.class).setup().get();
        Screen.await(() -> Screen.find(game.getWindow().getDecorView(), WebView.class) != null);
        WebView web = Screen.find(game.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/h5/minigame"));
        // The alert's URL carries a space and a pipe, and the message must still show on screen;
        // the JsResult passed is null.
        shadowOf(web).getWebChromeClient().onJsAlert(web, standin.StandInServer.URL + "/h5/minigame?q=a b|c", "领取成功", null);
        assertTrue(Screen.shows("领取成功"));
        // The close link must finish the mini-game activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xingqiwan://minigame.close");
        assertTrue(game.isFinishing());
    }
}
