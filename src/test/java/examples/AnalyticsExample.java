/*
 * Calls the analytics, ThinkingData, game-time and play-time-limit entry points once each inside
 * Robolectric and prints what came back. Screen.freshStart and StandInServer.start run before the
 * activity is built. Screen.activity is set so Screen's waits and lookups use that activity. Each
 * send that is answered later is followed by a Screen.await on the server's records before they
 * are read. The limit settings and real-name state are given before JtlySdk.init.
 */
package examples;

import android.app.Activity;

import com.tellelix.Screen;
import com.tormerel.AddictionConfig;
import com.tormerel.CmgeAnalytics;
import com.tormerel.CommonData;
import com.tormerel.DurationInfo;
import com.tormerel.GameTimeApi;
import com.tormerel.HostDataProxy;
import com.tormerel.JtlySdk;
import com.tormerel.RealNameInfo;
import com.tormerel.ThinkingAnalyticsChannel;
import com.tormerel.jtlyanalyticsV2.PropertiesType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standin.StandInServer;

/**
 * The analytics library's public calls in order, against the stand-in server, printing what the
 * server received and answered. Run: mvn -q test -Dtest=AnalyticsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

    @Test
    public void run() throws Exception {
        Screen.freshStart();
        StandInServer server = StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Screen.activity = activity;

        CmgeAnalytics.getInstance().init(activity.getApplicationContext(), "2.0.3", "70", new HostDataProxy());
        CommonData.getInstance().setUserId("100001");
        CommonData.getInstance().setServerId("5");
        CommonData.getInstance().setRoleId("r7");
        CommonData.getInstance().setRoleName("侠客");

        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 12);
        CmgeAnalytics.getInstance().trackEvent(activity, "level_up", params);
        // Blocks until the server holds at least one point. Reading get(0) on the still-empty list
        // would throw.
        Screen.await(() -> !server.points().isEmpty());
        System.out.println("point received: " + server.points().get(0));

        // The ThinkingData channel gets its own init before its first event.
        ThinkingAnalyticsChannel.getInstance().init(activity.getApplicationContext());
        ThinkingAnalyticsChannel.getInstance().trackCustomEvent(activity, "enter_game", false, null, params);
        HashMap<String, Object> vip = new HashMap<>();
        vip.put("vip", 3);
        ThinkingAnalyticsChannel.getInstance().updateUserProperties(activity, PropertiesType.user_set, vip);
        // Two records are awaited: the enter_game event and the vip user_set update.
        Screen.await(() -> server.thinkingData().size() >= 2);
        server.thinkingData().forEach(record -> System.out.println("ThinkingData received: " + record));

        // Unlike the sends above, this returns its answer directly, so it is read at once with no
        // await.
        DurationInfo played = GameTimeApi.reportGameTime(activity, "example-token", activity.getPackageName(), 5, 60);
        System.out.println("game-time answer: today " + played.getCurDayDuration() + " s, in all " + played.getTotalDuration() + " s");

        AddictionConfig config = new AddictionConfig();
        config.gameTimeReportInterval = 60;
        config.gameTimeLimitSwitch = 1;
        config.juvenileLimitGameTime = 120;
        // Seconds since the epoch plus 3600, which is one hour after this line runs.
        config.juvenileLimitDatetime = System.currentTimeMillis() / 1000 + 3600;
        config.textWhenKickJuvenileForGameTime = "今日游戏时长已用完";
        JtlySdk.getInstance().setAuthConfig(config, 2, 5);
        JtlySdk.getInstance().setRealName("example-token", new RealNameInfo(true, 12));
        JtlySdk.getInstance().init(activity);
        // Blocks until the kick text from the config above shows on the current screen.
        Screen.await(() -> Screen.shows("今日游戏时长已用完"));
        System.out.println("after the next report the juvenile player sees: 今日游戏时长已用完");
        JtlySdk.getInstance().setup(activity);
    }
}
