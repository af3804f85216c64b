/*
 * Runs the login and registration screens end to end through MidSdk.Game and the Screen helpers,
 * with results checked on player.login, player.logout and player.realName as they arrive. Accounts
 * come from Player.newAccount, and SMS codes are read back from player.server. Every test starts
 * with real-name policy 0 except the one that switches to forced identity binding.
 */
package com.tellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tellelix.sdk.ui.action.ActionRegistry;
import com.tellelix.sdk.ui.action.MenuRouter;
import com.tellelix.sdk.ui.action.ViewFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private Player player;

    @Before
    public void start() throws Exception {
        player = new Player();
        player.server.setRealNamePolicy(0);
        player.started();
    }

    @Test
    public void eachScreenGetsItsOwnLoginViews() {
        android.app.Activity other = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertSame(player.activity, ViewFactory.getLoginView(player.activity).getContext());
        assertSame(other, ViewFactory.getLoginView(other).getContext());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        String name = Player.newAccount("secret1");
        Player.logIn(name, "wrong1");
        Screen.await(() -> player.login != null);
        // A wrong password still yields a login result, but with a nonzero ret, and the toast
        // shows the server's message.
        assertNotEquals(0, player.login.ret);
        assertEquals("密码错误", Screen.toast());
    }

    @Test
    public void aSavedAccountLogsInByItselfAfterTheCountdown() {
        String name = Player.newAccount("secret1");
        Player.logIn(name, "secret1");
        Screen.await(() -> player.login != null);
        MidSdk.Game.logout();
        Screen.await(() -> player.logout != null);
        // Cleared so the next wait can only end on the login that follows logout, not on the
        // earlier one.
        player.login = null;
        MidSdk.Game.login();
        // The switch-account prompt appears first; nothing is tapped, so the login result that
        // follows comes from the countdown alone.
        Screen.await(() -> Screen.shows("更换账号"));
        Screen.await(() -> player.login != null);
        assertEquals(0, player.login.ret);
    }

    @Test
    public void phoneRegistrationSendsAnSmsCodeAndLogsTheNewAccountIn() {
        MidSdk.Game.register(false);
        Screen.await(() -> Screen.shows("手机注册"));
        Screen.type("请输入手机号", "13800000001");
        Screen.tap("获取验证码");
        // The code is read only after the server has recorded one for this number, so the typed
        // code is the one just sent.
        Screen.await(() -> player.server.smsCode("13800000001") != null);
        Screen.type("请输入验证码", player.server.smsCode("13800000001"));
        Screen.type("请输入密码", "secret1");
        Screen.tap("同意");
        Screen.tap("立即注册");
        Screen.await(() -> player.login != null);
        assertEquals(0, player.login.ret);
    }

    @Test
    public void nameRegistrationChecksTheConfirmationAndLogsIn() {
        MidSdk.Game.login();
        Screen.await(() -> !Screen.roots().isEmpty());
        Screen.tapId(MenuRouter.registerNameRegisterRoute());
        Screen.await(() -> Screen.shows("用户名注册"));
        // nanoTime modulo 100000 gives a suffix from 0 to 99999, so repeated runs against the same
        // server rarely reuse a name.
        Screen.type("请输入用户名", "player" + System.nanoTime() % 100000);
        Screen.type("请输入密码", "secret1");
        Screen.type("请再次输入密码", "secret2");
        Screen.tap("同意");
        Screen.tap("立即注册");
        // A mismatched confirmation is refused with a toast and no login; only the confirmation
        // field is then retyped.
        assertEquals("两次密码输入不一致", Screen.toast());
        Screen.type("请再次输入密码", "secret1");
        Screen.tap("立即注册");
        Screen.await(() -> player.login != null);
        assertEquals(0, player.login.ret);
    }

    @Test
    public void modifyPasswordWithTheCodeSentToTheAccount() {
        String name = Player.newAccount("secret1");
        MidSdk.Game.login();
        Screen.await(() -> !Screen.roots().isEmpty());
        Screen.tapId(MenuRouter.registerLoginRoute());
        Screen.tap("修改密码");
        Screen.type("请输入账号", name);
        Screen.tap("获取验证码");
        Screen.await(() -> player.server.smsCode(name) != null);
        Screen.type("请输入验证码", player.server.smsCode(name));
        Screen.type("请输入新密码", "secret9");
        Screen.tap("提交");
        // The server drops the code once it has been used, so its disappearance shows the password
        // change went through before the test goes back.
        Screen.await(() -> player.server.smsCode(name) == null);
        Screen.tapId(ActionRegistry.registerBack());
        Player.fillLogin(name, "secret9");
        Screen.await(() -> player.login != null);
        assertEquals(0, player.login.ret);
    }

    @Test
    public void theAgreementPageShowsTheServersProtocol() {
        MidSdk.Game.login();
        Screen.await(() -> !Screen.roots().isEmpty());
        Screen.tapId(MenuRouter.registerLoginRoute());
        Screen.tap("用户协议");
        Screen.await(() -> Screen.webView() != null);
        assertTrue(org.robolectric.Shadows.shadowOf(Screen.webView()).getLastLoadedUrl().endsWith("/h5/agreement.html"));
    }

    @Test
    public void forcedRealNameRefusesABadIdAndHoldsTheLoginUntilDone() {
        player.server.setRealNamePolicy(1);
        String name = Player.newAccount("secret1");
        Player.logIn(name, "secret1");
        // The first ID number is refused with an invalid-ID toast and login stays null; under
        // policy 1 the login result waits until an accepted number is submitted, after which
        // realName reports hasIdAuth 1.
        Player.bindId("110105199003071238");
        assertEquals("身份证号无效", Screen.toast());
        assertNull(player.login);
        Screen.type("请输入身份证号", "110105199003071239");
        Screen.tap("提交");
        Screen.await(() -> player.login != null && player.realName != null);
        assertEquals(0, player.login.ret);
        assertEquals(1, player.realName.hasIdAuth);
    }
}
