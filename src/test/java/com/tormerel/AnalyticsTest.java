/*
 * Tests the tormerel analytics and anti-addiction code against the StandInServer, using the
 * tellelix Screen helpers. Each test starts a fresh screen, server and activity and initialises
 * CmgeAnalytics. play then sets an AddictionConfig, a real-name state based on age, and a Listener
 * whose callbacks are recorded in heard, then calls JtlySdk init; the test waits for the dialogs
 * the time limits bring up. stop calls JtlySdk setup and clears GameTimeManager's static tipShown
 * and dialog, which would otherwise survive into the next test. Other tests check the upload and
 * caching of point events and the events sent to the ThinkingData channel.
 */
package com.tormerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellelix.Screen;
import com.tormerel.jtlyanalyticsV2.PropertiesType;
import com.tormerel.jtlyanalyticsV2.plugin.PointDataProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private StandInServer server;
    private Activity activity;
    /**
     * Callbacks in the order they arrived, for example "start" then "state 1".
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        Screen.freshStart();
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Screen.activity = activity;
        CmgeAnalytics.getInstance().init(activity.getApplicationContext(), "2.0.3", "70", new HostDataProxy());
    }

    @After
    public void stop() {
        // setup is called with the activity, and the two GameTimeManager statics are cleared so a
        // later test starts without a leftover tip or dialog.
        JtlySdk.getInstance().setup(activity);
        GameTimeManager.tipShown = false;
        GameTimeManager.dialog = null;
    }

    private void play(int age, AddictionConfig config) {
        // A report interval of 0 becomes 60; the restart test sets 90 and keeps it.
        if (config.gameTimeReportInterval == 0) config.gameTimeReportInterval = 60;
        config.gameTimeLimitSwitch = 1;
        JtlySdk.getInstance().setAuthConfig(config, 2, 5);
        // A negative age marks the player unverified, which the tourist test uses with -1. The
        // nanoTime suffix gives every play its own token.
        JtlySdk.getInstance().setRealName("token-" + System.nanoTime(), new RealNameInfo(age >= 0, age));
        JtlySdk.getInstance().setListener(new Listener() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onStateChanged(int which) {
                heard.add("state " + which);
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        });
        JtlySdk.getInstance().init(activity);
    }

    @Test
    public void aTouristIsWarnedThenSentAwayWhenTheirTimeIsUp() {
        AddictionConfig config = new AddictionConfig();
        config.touristAlertGameTime = 60;
        config.touristLimitGameTime = 120;
        config.resetTouristGameTime = 1;
        config.textBeforeKickTouristForGameTime = "游客体验即将结束";
        config.textWhenKickTouristForGameTime = "游客体验时间已到";
        play(-1, config);
        Screen.await(() -> Screen.shows("游客体验即将结束"));
        Screen.tap("确定");
        assertEquals("start", heard.get(0));
        Screen.await(() -> Screen.shows("游客体验时间已到"));
        assertTrue(heard.contains("state 1"));
        Screen.tap("退出游戏");
        // wasKilled reports whether this process id was passed to killProcess.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aJuvenileIsSentAwayAtTheDailyLimit() {
        AddictionConfig config = new AddictionConfig();
        config.juvenileLimitGameTime = 60;
        // Limit datetimes are in seconds, so milliseconds are divided by 1000.
        config.juvenileLimitDatetime = System.currentTimeMillis() / 1000 + 3600;
        config.textWhenKickJuvenileForGameTime = "今日游戏时长已用完";
        play(12, config);
        Screen.await(() -> Screen.shows("今日游戏时长已用完"));
        assertTrue(heard.contains("state 2"));
    }

    @Test
    public void aJuvenileIsSentAwayAfterTheCurfew() {
        AddictionConfig config = new AddictionConfig();
        config.juvenileLimitGameTime = 3600;
        config.juvenileLimitDatetime = System.currentTimeMillis() / 1000 - 60;
        config.textWhenKickJuvenileForDateTime = "当前时段不可游戏";
        play(15, config);
        Screen.await(() -> Screen.shows("当前时段不可游戏"));
        assertTrue(heard.contains("state 4"));
    }

    @Test
    public void anAdultPlaysOnAfterTheReport() {
        // Counting from a baseline ignores reports from before this play.
        int reports = server.received("/api/anti-addiction/duration/report").size();
        play(30, new AddictionConfig());
        Screen.await(() -> server.received("/api/anti-addiction/duration/report").size() > reports);
        // One more second of looper time gives any late limit a chance to appear before the
        // checks.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(heard.isEmpty());
        assertFalse(Screen.shows("退出游戏"));
    }

    @Test
    public void aRestartReportsTheTimePlayedBeforeTheStop() {
        AddictionConfig config = new AddictionConfig();
        config.gameTimeReportInterval = 90;
        play(30, config);
        Screen.await(() -> GameTimeManager.getInstance().costTime == 60000);
        JtlySdk.getInstance().setup(activity);
        int reports = server.received("/api/anti-addiction/duration/report").size();
        Screen.await(() -> activity.getSharedPreferences("GameDurationStatistics", 0).getLong("costTime", 0) > 0);
        // Waits until no "saveCountTime" thread is alive, so the stored value read next is final.
        Screen.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "saveCountTime".equals(t.getName())));
        long left = activity.getSharedPreferences("GameDurationStatistics", 0).getLong("costTime", 0);
        JtlySdk.getInstance().init(activity);
        Screen.await(() -> server.received("/api/anti-addiction/duration/report").size() > reports);
        // get(reports) is the first report after the restart; its body is decrypted before
        // parsing.
        String sent = AesUtil2.decryptBytes(server.received("/api/anti-addiction/duration/report").get(reports).body);
        assertEquals((90000 - left) / 1000, JsonParser.parseString(sent).getAsJsonObject().get("intervalTs").getAsLong());
    }

    @Test
    public void pointEventsGoOutWithDeviceDataOrWaitInTheCacheUntilFlushed() {
        CommonData.getInstance().setRoleId("r1");
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 3);
        CmgeAnalytics.getInstance().trackEvent(activity, "create_role", params);
        Screen.await(() -> server.points().stream().anyMatch(p -> p.contains("create_role")));
        JsonObject point = JsonParser.parseString(server.points().get(server.points().size() - 1)).getAsJsonObject();
        JsonObject base = point.getAsJsonObject("behaviorPublic");
        assertFalse(base.get("deviceId").getAsString().isEmpty());
        assertEquals(activity.getPackageName(), base.get("applicationId").getAsString());
        assertEquals("r1", point.getAsJsonObject("DistributionParams").get("roleId").getAsString());

        server.setPointsDown(true);
        CmgeAnalytics.getInstance().trackEvent(activity, "level_up", params);
        // A count of 1 shows the refused event was kept locally rather than dropped.
        Screen.await(() -> PointDbHelper.getInstance(activity).getCount() == 1);
        server.setPointsDown(false);
        CmgeAnalytics.getInstance().uploadCache(activity);
        Screen.await(() -> PointDbHelper.getInstance(activity).getCount() == 0);
        assertTrue(server.points().stream().anyMatch(p -> p.contains("level_up")));

        PointDataProxy proxy = BaseDataManager.getInstance().getDataProxy();
        BaseDataManager.getInstance().setDataProxy(null);
        assertEquals("", BaseDataManager.getInstance().getImsi(activity));
        // The proxy is put back so later calls in this run still have one.
        BaseDataManager.getInstance().setDataProxy(proxy);
    }

    @Test
    public void thinkingDataGetsEventsUnderTheRoleAndUserProperties() {
        ThinkingAnalyticsChannel channel = ThinkingAnalyticsChannel.getInstance();
        assertEquals("true", channel.getMetaString(activity, ThinkingAnalyticsChannel.ENABLE_CONFIG_KEY));
        channel.init(activity.getApplicationContext());
        CommonData.getInstance().setRoleId("r42");
        HashMap<String, Object> options = new HashMap<>();
        options.put("server", "s1");
        channel.trackCustomEvent(activity, "enter_game", false, null, options);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("vip", 3);
        channel.updateUserProperties(activity, PropertiesType.user_set, properties);
        channel.trackCustomEvent(activity, "switch_roles", false, null, options);
        // The three events are read back by index in the order they were sent, so the server's
        // list is expected to keep that order.
        Screen.await(() -> server.thinkingData().size() >= 3);
        JsonObject enter = JsonParser.parseString(server.thinkingData().get(0)).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("enter_game", enter.get("#event_name").getAsString());
        assertEquals("r42", enter.get("#account_id").getAsString());
        assertEquals("r42", enter.getAsJsonObject("properties").get("role_id").getAsString());
        JsonObject user = JsonParser.parseString(server.thinkingData().get(1)).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("user_set", user.get("#type").getAsString());
        JsonObject switched = JsonParser.parseString(server.thinkingData().get(2)).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        assertFalse(switched.has("#account_id"));
    }
}
