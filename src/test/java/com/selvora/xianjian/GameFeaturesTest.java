/*
 * Drives the game-facing bridge of the app under Robolectric, grouped by feature. game.invoke
 * makes calls whose answer comes later as a named JSON callback, read with game.await or
 * game.last. game.eval makes calls that answer at once with a string. Each test starts from a
 * newly started Game whose server uses real-name policy 0. Platform effects are checked through
 * Robolectric shadows: clipboard, started activities, permission requests and WebView clients.
 * Screen helpers poll until asynchronous work shows up.
 */
package com.selvora.xianjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCRoomConfig;
import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.ChannelProfile;
import com.tellelix.Screen;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameFeaturesTest {
    /**
     * Replaced in start() before every test; tests reach the app only through its invoke, eval,
     * await and last calls and its activity and server fields.
     */
    private Game game;

    @Before
    public void start() throws Exception {
        game = new Game();
        // The policy is set before started() so the game comes up under it; policy 1 would hold
        // the login for identity binding, as the forced real-name test in AccountScreensTest
        // shows.
        game.server.setRealNamePolicy(0);
        game.started();
    }

    @Test
    public void deviceInfoAnswersFromTheDevice() throws Exception {
        // Each value is read twice, once from the "battery" or "type" field of the callback that
        // invoke triggers and once from eval directly, and the two answers must agree.
        game.invoke("Battery", "");
        assertEquals(game.eval("Battery", ""), game.await("Battery").get("battery").getAsString());
        game.invoke("Network", "");
        assertEquals(game.eval("Network", ""), game.await("Network").get("type").getAsString());
        assertEquals("1", game.eval("IsNewNotchSize", ""));
        // Only checks that the notch size is an integer: parseInt throws NumberFormatException for
        // anything else, including an empty string, and that fails the test.
        Integer.parseInt(game.eval("GetNotchSize", ""));
        game.invoke("Clipboard", "邀请码 8848");
        ClipboardManager clipboard = (ClipboardManager) game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is read back from the system clipboard service, so the invite text must reach
        // the ClipboardManager and not merely be echoed in a callback.
        assertEquals("邀请码 8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("true", game.eval("SaveImage2Gallery", game.image("shot.png").getAbsolutePath()));
        // A saved image lands in an LS folder under the public Downloads directory and keeps its
        // source file name.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "LS/shot.png").isFile());
        // A path to a missing file answers "false" instead of throwing.
        assertEquals("false", game.eval("SaveImage2Gallery", "/no/such/file.png"));
    }

    @Test
    public void buglyTakesTheUserAndTheError() {
        game.invoke("BuglySetUserId", "player-42");
        assertEquals("player-42", CrashReport.getUserId());
        int before = game.server.received().size();
        game.invoke("BuglyPostErr", "boom");
        // Only requests that arrive after the count taken before the post are searched, so an
        // earlier request to a /bugly path cannot end the wait.
        Screen.await(() -> game.server.received().stream().skip(before).anyMatch(r -> r.path.startsWith("/bugly")));
    }

    @Test
    public void theWebViewOverlayLoadsAndPassesItsSchemeToTheGame() {
        game.invoke("WebView", "{\"url\":\"http://127.0.0.1:18080/h5/event\",\"JSInterfaceScheme\":\"game\",\"width\":-1,\"height\":-1}");
        // The overlay is created asynchronously, so the poll waits both for the WebView to exist
        // and for its last loaded URL to match the requested one.
        Screen.await(() -> Screen.webView() != null && "http://127.0.0.1:18080/h5/event".equals(shadowOf(Screen.webView()).getLastLoadedUrl()));
        WebView page = Screen.webView();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "game://reward?id=7");
        assertEquals("game://reward?id=7", game.await("OnJSCallback").get("url").getAsString());
        // The literal argument "close", in place of a JSON config, removes the overlay, after
        // which Screen.webView() returns null.
        game.invoke("WebView", "close");
        Screen.await(() -> Screen.webView() == null);
    }

    @Test
    public void sharesAndAdsGoThroughTheirPlugIns() throws Exception {
        game.invoke("QCShare", game.image("qc.png").getAbsolutePath());
        // The type field of the QCShare callback carries the shared image's file name.
        assertEquals("qc.png", game.await("QCShare").get("type").getAsString());
        assertEquals("1", game.eval("HasAd", ""));
        game.invoke("AdLoad", "placement-3");
        assertEquals("placement-3", game.await("AdLoad").get("placementID").getAsString());
        game.invoke("ShareQQ", game.image("qq.png").getAbsolutePath());
    }

    @Test
    public void channelOnlyCallsAreNotOfferedByThisChannel() {
        // This channel answers 0 or "false" for every channel-specific feature.
        assertEquals("0", game.eval("HasProtocol", ""));
        assertEquals("false", game.eval("IsShowZsyServicer", ""));
        assertEquals("false", game.eval("IsShowQcAccountCenter", ""));
        // Invoking the calls that are not offered must not change the answer, which is why
        // IsShowZsyServicer is asked again afterwards.
        game.invoke("ShowZsyServicer", "{\"RoleId\":\"r1\",\"RoleLevel\":\"3\"}");
        game.invoke("ShowProtocol", "");
        assertEquals("false", game.eval("IsShowZsyServicer", ""));
    }

    @Test
    public void smallPackageDownloadReportsItsProgress() {
        // IsSmallPkg is "0" here, and the first progress report the test waits for must already be
        // 100.
        assertEquals("0", game.eval("IsSmallPkg", ""));
        game.invoke("OpenDownload", "");
        assertEquals(100, game.await("LBDownloadProportion").get("result").getAsInt());
        // The download status reads 1 while the download is open and 0 after CloseDownload.
        assertEquals("1", game.eval("GetDownloadStatus", ""));
        game.invoke("CloseDownload", "");
        assertEquals("0", game.eval("GetDownloadStatus", ""));
    }

    @Test
    public void forumCallsReachTheForum() {
        // The forum calls run with a logged-in account, and HasForum must then be "true".
        game.loggedIn();
        assertEquals("true", game.eval("HasForum", ""));
        game.invoke("ForumMsgCount", "100001");
        assertEquals(0, game.await("ForumMsgCountCallback").get("count").getAsInt());
        game.invoke("OpenForum", "100001");
        // The peek waits without consuming the intent; getNextStartedActivity then consumes it, so
        // the later OpenCommunityApp check sees a new launch.
        Screen.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        assertEquals(MidForumActivity.class.getName(), shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
        game.invoke("Share2Forum", "{\"userId\":\"100001\",\"imgPath\":\"/sdcard/shot.png\"}");
        Screen.await(() -> shadowOf(game.activity).peekNextStartedActivityForResult() != null);
        android.content.Intent share = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        // Robolectric records the share launch but does not run it, so the test builds
        // MidForumShareActivity itself from the captured intent.
        android.app.Activity sharePage = org.robolectric.Robolectric.buildActivity(com.tellelix.sdk.forum.MidForumShareActivity.class, share).setup().get();
        Screen.await(() -> Screen.find(sharePage.getWindow().getDecorView(), WebView.class) != null);
        WebView web = Screen.find(sharePage.getWindow().getDecorView(), WebView.class);
        // Simulates the share page's callback link; code=0 is the outcome the test expects to see
        // as success 0.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xingqiwanbbs://share.callback?code=0&msg=ok");
        // The share page's result code and data are handed back to the game activity by hand,
        // which turns them into the Share2ForumCallback.
        shadowOf(game.activity).receiveResult(share, shadowOf(sharePage).getResultCode(), shadowOf(sharePage).getResultIntent());
        assertEquals(0, game.await("Share2ForumCallback").get("success").getAsInt());
        game.invoke("OpenCommunityApp", "1");
        Screen.await(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        assertEquals(com.tellelix.sdk.forum.MidForumActivity.class.getName(), shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void voiceRoomJoinsHearsOthersAndLeaves() {
        assertEquals("1", game.eval("HasRTC", ""));
        game.invoke("JoinRoom", "{\"roomId\":\"guild-1\",\"userId\":\"p1\"}");
        assertEquals(0, game.await("JoinRoom").get("code").getAsInt());

        List<String> seen = new ArrayList<>();
        // A second RTC engine in the same process acts as another player, p2, in room guild-1; its
        // room handler records leave events so the test can see when p1 leaves.
        RTCVideo other = RTCVideo.createRTCVideo(game.activity, "app", new IRTCVideoEventHandler() {
        }, null, null);
        RTCRoom room = other.createRTCRoom("guild-1");
        room.setRTCRoomEventHandler(new IRTCRoomEventHandler() {
            @Override
            public void onUserLeave(String uid, int reason) {
                seen.add("leave " + uid);
            }
        });
        room.joinRoom("token", new UserInfo("p2", null), new RTCRoomConfig(ChannelProfile.CHANNEL_PROFILE_INTERACTIVE_PODCAST, true, true, false));
        // The game reports p2's arrival as RTCUserJoined, and its remote volume reports then list
        // p2 under userIds.
        assertEquals("p2", game.await("RTCUserJoined").get("userId").getAsString());
        JsonObject volume = game.await("RTCTotalRemoteVolume");
        assertTrue(volume.getAsJsonObject("userIds").has("p2"));
        // A local volume report is also awaited, so both kinds of report are seen flowing before
        // audio is switched.
        game.await("RTCTotalLocalVolume");
        game.invoke("CloseAudio", "");
        // game.last reads the latest report instead of waiting for a new one, so the poll ends
        // once a report without p2 arrives after CloseAudio; OpenAudio must bring p2 back.
        Screen.await(() -> !game.last("RTCTotalRemoteVolume").getAsJsonObject("userIds").has("p2"));
        game.invoke("OpenAudio", "");
        Screen.await(() -> game.last("RTCTotalRemoteVolume").getAsJsonObject("userIds").has("p2"));

        game.invoke("OpenMicrophone", "");
        // Opening the microphone first shows a rationale dialog, and confirming it leads to the
        // permission request.
        Screen.await(() -> Screen.shows("语音聊天需要访问麦克风"));
        Screen.tap("确定");
        // Robolectric records the request but never answers it, so the test grants RECORD_AUDIO on
        // the application shadow and delivers the result itself; code 1 then means the microphone
        // is on, and CloseMicrophone drives it back to 0.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(game.activity).getLastRequestedPermission();
        shadowOf(game.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals(1, game.await("RTCMicrophone").get("code").getAsInt());
        game.invoke("CloseMicrophone", "");
        Screen.await(() -> game.last("RTCMicrophone").get("code").getAsInt() == 0);

        game.invoke("LeaveRoom", "");
        // p1's departure is seen from the other client's handler; that client then leaves the room
        // as well.
        Screen.await(() -> seen.contains("leave p1"));
        room.leaveRoom();
    }
}
