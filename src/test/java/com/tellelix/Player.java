/*
 * Plays the game's part in tests. Constructing a Player resets Screen, starts the StandInServer,
 * builds an activity and passes it to MidSdk.LifeCycle.onCreate. The IMidHandler callbacks only
 * store each result in a public field, which tests poll with Screen.await. Static helpers replay a
 * user's steps in order: newAccount registers, logIn opens the login menu and fills the form, and
 * bindId answers the forced real-name prompt. started and adultLoggedIn chain these steps.
 */
package com.tellelix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.tellelix.common.IMidHandler;
import com.tellelix.entity.result.MidLoginResult;
import com.tellelix.entity.result.MidRealNameResult;
import com.tellelix.entity.result.MidResult;
import com.tellelix.sdk.account.RegisterApi;
import com.tellelix.sdk.entity.MidLoginInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import java.util.UUID;

import standin.StandInServer;

/**
 * The game's side of the mid layer in tests: an activity that starts MidSdk as the game does, and
 * a handler that keeps what MidSdk reports.
 */
public class Player implements IMidHandler {
    public final Activity activity;
    public final StandInServer server;
    /**
     * Each field stays null until its callback fires. Tests set a field back to null to wait for a
     * later callback.
     */
    public MidResult init, logout, pay, exit;
    public MidLoginResult login;
    public MidRealNameResult realName;

    public Player() throws Exception {
        // Runs first so the choreographer and microphone settings apply before the activity is
        // built.
        Screen.freshStart();
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Screen searches this activity's windows, so it must be set before any lookup.
        Screen.activity = activity;
        MidSdk.LifeCycle.onCreate(activity, null);
    }

    public void answerAgreement(boolean agree) {
        Screen.answerAgreement(agree);
    }

    /** Init as the game calls it, agreeing to the privacy guide. */
    public Player started() {
        MidSdk.init(activity, this);
        Screen.await(() -> Screen.shows("个人信息保护指引"));
        answerAgreement(true);
        // Returns only once onInit has fired; its ret is not checked.
        Screen.await(() -> init != null);
        return this;
    }

    /** A new account registered through the account SDK; returns its name. */
    public static String newAccount(String password) {
        // Nine characters: "u" followed by the first eight hex digits of a random UUID, so
        // repeated calls give distinct names.
        String name = "u" + UUID.randomUUID().toString().substring(0, 8);
        MidLoginInfo[] done = new MidLoginInfo[1];
        RegisterApi.registerWithoutCode(name, password, true, result -> done[0] = result);
        // Waits for the register callback but ignores its content, so the name is returned even if
        // registering failed.
        Screen.await(() -> done[0] != null);
        return name;
    }

    /** Login as a player does it: the account login form, the agreement box, the button. */
    public static void logIn(String name, String password) {
        MidSdk.Game.login();
        // Waits for any root view, then taps the login route by the id it was registered under.
        Screen.await(() -> !Screen.roots().isEmpty());
        Screen.tapId(com.tellelix.sdk.ui.action.MenuRouter.registerLoginRoute());
        fillLogin(name, password);
    }

    /** The account login form: name, password, the agreement box, the button. */
    public static void fillLogin(String name, String password) {
        Screen.type("请输入用户名", name);
        Screen.type("请输入密码", password);
        // The agreement box is ticked only when the cached "mid.protocol.flag" is nonzero.
        if (com.tellelix.common.MidCache.getSharedInt("mid.protocol.flag") != 0) Screen.tap("已阅读并同意");
        // The button text keeps its inner spaces as shown, so the lookup matches it exactly.
        Screen.tap("登        录");
    }

    /** The forced real-name step a login is held by: the alert, the prompt, the ID form. */
    public static void bindId(String idNumber) {
        // Each step waits for the next screen before tapping, because the alert, the prompt and
        // the form appear one after another.
        Screen.await(() -> Screen.shows("未实名认证的账号无法体验游戏"));
        Screen.tap("确定");
        Screen.await(() -> Screen.shows("退出游戏"));
        Screen.tap("实名认证");
        Screen.await(() -> Screen.shows("提交"));
        Screen.type("请输入真实姓名", "张三");
        Screen.type("请输入身份证号", idNumber);
        Screen.tap("提交");
    }

    /** A new adult account, logged in and verified, as a player who can pay. */
    public String adultLoggedIn() {
        String name = newAccount("secret1");
        logIn(name, "secret1");
        // The adult's ID is bound before login is awaited, because onLogin arrives only after this
        // step.
        bindId("110105199003071239");
        Screen.await(() -> login != null);
        return name;
    }

    @Override
    public void onInit(MidResult result) {
        init = result;
    }

    @Override
    public void onLogin(MidLoginResult result) {
        login = result;
    }

    @Override
    public void onLogout(MidResult result) {
        logout = result;
    }

    @Override
    public void onPay(MidResult result) {
        pay = result;
    }

    @Override
    public void onExit(MidResult result) {
        exit = result;
    }

    @Override
    public void onRealName(MidRealNameResult result) {
        realName = result;
    }
}
