package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selvora.xianjian.QiQuActivity;
import com.selvora.xianjian.QiQuSplashActivity;
import com.tellelix.Screen;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * The app's start as Android does it, on Robolectric with the stand-in servers running, and the
 * game's part played from a script (-Dscript=FILE), one step a line:
 * <pre>
 *   invoke NAME [JSON]   the game calls QiQuActivity.invoke
 *   eval NAME [JSON]     the game calls QiQuActivity.eval; its answer is printed
 *   tap TEXT | tap #ID   the player taps the view showing TEXT (or with that view id)
 *   type HINT = VALUE    the player types VALUE into the field whose hint or text is HINT
 *   link URL             the web page on screen goes to URL (a link or script in the page)
 *   allow | deny         the player answers the system's permission request
 *   wait SECONDS         time passes
 * </pre>
 * Every message to Unity, eval answer, toast and newly shown screen text is printed.
 * Run: mvn -q test -Dtest=PlayScript -Dscript=scripts/new-player.txt
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScript {
    private final Map<WebView, String> finishedPages = new HashMap<>();
    private final List<String> shownScreens = new ArrayList<>();
    private Activity current;
    private CharSequence lastToast;

    @Test
    public void play() throws Exception {
        List<String> steps = Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8);
        Screen.freshStart();
        StandInServer.start();
        UnityPlayer.setReceiver((gameObject, method, message) -> print("[to Unity] " + message.replaceAll("\\s*\\n\\s*", " ")));
        current = Robolectric.buildActivity(QiQuSplashActivity.class).setup().get();
        Screen.activity = current;
        print("[activity] " + current.getClass().getSimpleName());
        settle(2);
        for (String line : steps) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            print("> " + line);
            step(line);
            settle(2);
        }
    }

    private void step(String line) throws InterruptedException {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "invoke":
            case "eval": {
                String[] call = arg.split("\\s+", 2);
                QiQuActivity game = (QiQuActivity) current;
                if (parts[0].equals("invoke")) {
                    game.invoke(call[0], call.length > 1 ? call[1] : "");
                } else {
                    print("[eval answer] " + game.eval(call[0], call.length > 1 ? call[1] : ""));
                }
                break;
            }
            case "tap":
                if (arg.startsWith("#")) Screen.tapId(Integer.parseInt(arg.substring(1)));
                else Screen.tap(arg);
                break;
            case "type": {
                String[] field = arg.split("\\s*=\\s*", 2);
                EditText input = Screen.find(EditText.class, v -> field[0].contentEquals(v.getHint() == null ? "" : v.getHint())
                        || field[0].contentEquals(v.getText()));
                if (input == null) Screen.type(field[0], field[1]);
                else input.setText(field[1]);
                break;
            }
            case "link": {
                WebView page = Screen.webView();
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, arg);
                break;
            }
            case "allow":
            case "deny": {
                ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, parts[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (parts[0].equals("allow")) shadowOf(current.getApplication()).grantPermissions(request.requestedPermissions);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            }
            case "wait":
                settle(Integer.parseInt(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** Lets the main looper and the clock run, as the host does, and prints what came up. */
    private void settle(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(seconds * 150L, 600L);
        for (int tick = 0; tick < seconds * 2 || System.currentTimeMillis() < end; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            finishPageLoads();
            followStartedActivity();
            printScreens();
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast != lastToast) {
                lastToast = toast;
                print("[toast] " + toast);
            }
            Thread.sleep(20);
        }
    }

    /** A page a web view loads has finished loading. */
    private void finishPageLoads() {
        for (View root : Screen.roots()) {
            for (WebView page : webViews(root, new ArrayList<>())) {
                String url = shadowOf(page).getLastLoadedUrl();
                if (url != null && !url.equals(finishedPages.get(page)) && shadowOf(page).getWebViewClient() != null) {
                    finishedPages.put(page, url);
                    shadowOf(page).getWebViewClient().onPageFinished(page, url);
                }
            }
        }
    }

    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) found.add((WebView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** An activity of this app that the current one started comes up; others are only printed. */
    private void followStartedActivity() throws InterruptedException {
        Intent intent = shadowOf(current).getNextStartedActivity();
        if (intent == null) return;
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(current.getPackageName())
                && intent.getComponent().getClassName().equals(QiQuActivity.class.getName())) {
            current = Robolectric.buildActivity(QiQuActivity.class, intent).setup().get();
            Screen.activity = current;
            print("[activity] QiQuActivity");
        } else {
            print("[started] " + intent);
        }
    }

    /** The texts of each screen or dialog when it shows or changes. */
    private void printScreens() {
        Screen.activity = current;
        List<String> showing = new ArrayList<>();
        for (View root : Screen.roots()) {
            List<String> texts = texts(root, new ArrayList<>());
            String screen = String.join(" | ", texts);
            if (!texts.isEmpty() && !showing.contains(screen)) {
                showing.add(screen);
                if (!shownScreens.contains(screen)) print("[screen] " + screen);
            }
        }
        shownScreens.clear();
        shownScreens.addAll(showing);
    }

    private static List<String> texts(View view, List<String> found) {
        if (!view.isShown()) return found;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().toString().trim();
            if (value.isEmpty() && text.getHint() != null) value = "[" + text.getHint() + "]";
            if (!value.isEmpty()) found.add(value.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static void print(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
