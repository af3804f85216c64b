/*
 * Drives the mid layer end to end under Robolectric. Each test builds a fresh Player, which starts
 * the StandInServer and an activity. The test then calls MidSdk's public entry points and uses
 * Screen.await to wait until the Player's handler fields or the server's recorded requests show
 * the expected outcome. The tests cover init gated by the privacy guide, login with real name and
 * logout, role events and device saving, a count-down timer, the exit confirm and the generic HTTP
 * api. Results reach the test only through callbacks and server records, so every check comes
 * after an await.
 */
package com.tellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tellelix.api.MidHttpApi;
import com.tellelix.common.MidCountDownTimer;
import com.tellelix.config.ConfigManager;
import com.tellelix.entity.MidEventParams;
import com.tellelix.entity.result.MidResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MidSdkJobsTest {
    /**
     * Recreated before every test, so handler results from one test never leak into the next.
     */
    private Player player;

    @Before
    public void start() throws Exception {
        player = new Player();
        // Set before any test calls init, so every init in this class sees policy 0.
        player.server.setRealNamePolicy(0);
    }

    @Test
    public void initWaitsForTheAgreementThenInitsTheChannelAndActivates() {
        MidSdk.init(player.activity, player);
        Screen.await(() -> Screen.shows("个人信息保护指引"));
        // Null here proves onInit is held back while the guide is showing.
        assertNull(player.init);
        player.answerAgreement(true);
        Screen.await(() -> player.init != null);
        assertEquals(0, player.init.ret);
        // Waits for the register request, then requires the first recorded loadsdkstep request to
        // carry StepId "0".
        Screen.await(() -> !player.server.received("/API/register").isEmpty());
        assertEquals("0", player.server.received("/API/loadsdkstep").get(0).params.get("StepId"));
    }

    @Test
    public void refusingTheAgreementExitsTheGame() {
        MidSdk.init(player.activity, player);
        Screen.await(() -> Screen.shows("个人信息保护指引"));
        player.answerAgreement(false);
        Screen.await(() -> player.exit != null);
        assertEquals(0, player.exit.ret);
        assertNull(player.init);
    }

    @Test
    public void loginGetsATokenThenRealNameAndLogoutReachTheGame() {
        player.started();
        // The account is registered first so the login form has a real name and password to
        // accept.
        String name = Player.newAccount("secret1");
        Player.logIn(name, "secret1");
        Screen.await(() -> player.login != null);
        assertEquals(0, player.login.ret);
        assertNotNull(player.login.token);
        // Real name is asked only after onLogin has delivered a token.
        MidSdk.Game.realName();
        Screen.await(() -> player.realName != null);
        assertEquals(0, player.realName.hasIdAuth);
        MidSdk.Game.logout();
        Screen.await(() -> player.logout != null);
        assertEquals(0, player.logout.ret);
    }

    @Test
    public void eventsSaveTheRoleAndTheDeviceAndThePlayerCountSeesThem() {
        player.started();
        String name = Player.newAccount("secret1");
        Player.logIn(name, "secret1");
        Screen.await(() -> player.login != null);
        java.util.List<StandInServer.Request> logins = player.server.received("/API/verifySdkUser");
        // Pulls the digits after "uid":" out of the last login request's LoginInfo, so
        // {"uid":"123",...} gives "123". If the pattern does not match, replaceAll leaves the
        // whole string unchanged.
        String uid = logins.get(logins.size() - 1).params.get("LoginInfo").replaceAll(".*\"uid\":\"(\\d+)\".*", "$1");
        MidEventParams role = new MidEventParams();
        role.type = 1;
        role.userId = uid;
        role.roleId = "r1";
        role.roleLevel = 30;
        role.serverId = 5;
        MidSdk.Game.event(role);
        MidSdk.Game.saveGameDevice(1, "r1", "5", uid);
        // Both requests are awaited together because the event and the device save are sent
        // independently, in no fixed order.
        Screen.await(() -> player.server.received("/API/saveUserGameDevice").size() > 0
                && player.server.received("/API/saveUserGameInfo").size() > 0);
        assertEquals(uid, player.server.received("/API/saveUserGameDevice").get(0).params.get("UserId"));
        // Before the device ID is known, each call waits on its own timer and sends once.
        ConfigManager.getInstance().getConfig().isIdfa = false;
        // The baseline is taken after isIdfa is cleared, so only the two calls below are counted.
        int devices = player.server.received("/API/saveUserGameDevice").size();
        MidSdk.Game.saveGameDevice(1, "r1", "5", uid);
        MidSdk.Game.saveGameDevice(1, "r1", "5", uid);
        Screen.await(() -> player.server.received("/API/saveUserGameDevice").size() == devices + 2);
        // A quiet window of 2.5 s of wall time. Each await pass also advances the main looper 500
        // ms, so a third send from a late timer would show up in the count below.
        long quiet = System.currentTimeMillis() + 2500;
        Screen.await(() -> System.currentTimeMillis() > quiet);
        assertEquals(devices + 2, player.server.received("/API/saveUserGameDevice").size());
        // One-element array so the lambda can hand the result back out.
        MidResult[] count = new MidResult[1];
        MidSdk.Game.getPlayerNum(player.login.token, 20, result -> count[0] = result);
        Screen.await(() -> count[0] != null);
        // For a count of 20 the test expects ret 1, not 0.
        assertEquals(1, count[0].ret);
    }

    @Test
    public void aCountDownFinishesOnceThoughTheMainThreadIsLate() throws Exception {
        int[] finished = new int[1];
        new MidCountDownTimer(300, 100, new MidCountDownTimer.CountDownListener() {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                finished[0]++;
            }
        }).start();
        Thread.sleep(800);
        // Advances the paused main looper clock by 500 ms, running every message due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(1, finished[0]);
    }

    @Test
    public void exitConfirmReachesTheGame() {
        player.started();
        MidSdk.Game.exit();
        Screen.await(() -> Screen.shows("要退出游戏？"));
        Screen.tap("确定");
        Screen.await(() -> player.exit != null);
        assertEquals(0, player.exit.ret);
        // The logout report goes out as action 2, then exits.
        player.exit = null;
        com.tellelix.sdk.account.UserActionReporter.reportLogoutEvent("u1");
        Screen.await(() -> player.exit != null);
        java.util.List<StandInServer.Request> actions = player.server.received("/antiAddiction/userActionSend");
        // The newest userActionSend request must carry bt "2".
        assertEquals("2", actions.get(actions.size() - 1).params.get("bt"));
    }

    /** Posts through the generic HTTP api and waits for its answer. */
    private static MidHttpApi.MidHttpResponse post(String url, Map<String, Object> params) {
        // Arrays let the anonymous handler pass the response or the error back out.
        MidHttpApi.MidHttpResponse[] answer = new MidHttpApi.MidHttpResponse[1];
        Exception[] failure = new Exception[1];
        MidHttpApi.post(url, params, new MidHttpApi.IMidHttpHandler() {
            @Override
            public void OnSuccess(MidHttpApi.MidHttpResponse response) {
                answer[0] = response;
            }

            @Override
            public void OnFail(Exception e) {
                failure[0] = e;
            }
        });
        // Returns as soon as either callback has fired. On failure the answer stays null and the
        // exception is dropped.
        Screen.await(() -> answer[0] != null || failure[0] != null);
        return answer[0];
    }

    @Test
    public void genericHttpReachesTheGameConfigAndIpServices() {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", "");
        MidHttpApi.MidHttpResponse config = post(MidSdk.Config.customConfigReader().readMS("game.config.url"), params);
        assertEquals(200, config.getStatus());
        assertFalse(player.server.received("/api/v1/config").isEmpty());
        // No params are passed. The body must contain the loopback address 127.0.0.1.
        assertTrue(post(MidSdk.Config.customConfigReader().readMS("ip.service.url"), null).getStr().contains("127.0.0.1"));
    }
}
