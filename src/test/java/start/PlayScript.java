/*
 * Replays a script of player and game actions against the app inside Robolectric and prints
 * everything that can be observed. play installs a security manager that turns System.exit into an
 * Exited exception, brings up the splash activity, and settles after every step. settle advances
 * the main looper in half-second ticks. On each tick it finishes pending web page loads, moves
 * activities onto and off the stack, and prints new screens and toasts. stack, current, request
 * and requester are shared between step, pick and followActivities. current is the activity last
 * brought up or returned to, and request is the one outside-app request that a pick can answer.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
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
 *   invoke NAME [JSON]   the game calls QiQuActivity.invoke (on the game's activity, whichever
 *                        activity is current)
 *   eval NAME [JSON]     the game calls QiQuActivity.eval; its answer is printed
 *   tap TEXT | tap #ID   the player taps the view showing TEXT (or with that view id, or of that
 *                        class when it shows no text); the nearest clickable view takes the tap
 *   type HINT = VALUE    the player types VALUE into the field whose hint or text is HINT;
 *                        sms:PHONE types the SMS code last sent to that phone or account name
 *   link URL             the web page on screen goes to URL (a link or script in the page)
 *   allow | deny         the player answers the system's permission request
 *   pick FILE            the gallery or camera the app asked for answers with this picture
 *   back                 the back key on the current activity
 *   wait SECONDS         time passes, on the main looper's clock and in real time
 * </pre>
 * Activities of this app that are started come up as the current one; when one finishes, its
 * result goes back to the activity that started it for a result. Every message to Unity, eval
 * answer, toast, newly shown screen text and activity is printed, and so is the app's exit.
 * Run: mvn -q test -Dtest=PlayScript -Dscript=scripts/new-player.txt
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScript {
    /** For each web view, the last URL load and the last data loads already finished. */
    private final Map<WebView, Object[]> finishedPages = new HashMap<>();
    /**
     * The screen texts visible on the previous tick. A screen prints only when it is not among
     * them, so an unchanged screen is not printed again.
     */
    private final List<String> shownScreens = new ArrayList<>();
    /** The activities of this app, the current one last, and the request that started each. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The request that started each activity, keyed by instance. It routes the activity's result
     * back when it finishes. The splash activity is brought up with null, so it never has an
     * entry.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> startedWith = new HashMap<>();
    private Activity current;
    /**
     * How many toasts have already been printed. The application's shown-toast list only grows, so
     * printing resumes at this index.
     */
    private int toastsShown;
    /** The gallery or camera request the app is waiting on, and the activity that asked. */
    private ShadowActivity.IntentForResult request;
    private Activity requester;
    /**
     * Written from checkExit on whichever thread called System.exit. It is volatile so that
     * settle's check on the main thread sees it.
     */
    private volatile Integer exitStatus;

    /** The app ends its process: the run stops there. */
    private static final class Exited extends RuntimeException {
    }

    /**
     * The annotation silences the removal warning for SecurityManager. checkPermission is
     * overridden with an empty body so that installing the manager refuses nothing.
     */
    @SuppressWarnings("removal")
    @Test
    public void play() throws Exception {
        // The script is read first. Without -Dscript, Paths.get receives null and the run fails
        // before anything starts.
        List<String> steps = Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8);
        Screen.freshStart();
        System.setProperty("log4j2.disable.jmx", "true");
        StandInServer.start();
        // Line breaks and the spaces around them collapse to one space, so every message to Unity
        // prints on one line.
        UnityPlayer.setReceiver((gameObject, method, message) -> print("[to Unity] " + message.replaceAll("\\s*\\n\\s*", " ")));
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Only the first exit status is kept, but every later exit still throws. Whatever
                // called System.exit therefore never continues past that call.
                if (exitStatus == null) exitStatus = status;
                throw new Exited();
            }
        });
        try {
            bringUp(Robolectric.buildActivity(QiQuSplashActivity.class), null);
            // The splash screen gets two settled seconds before the first step runs.
            settle(2, false);
            for (String line : steps) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped and not echoed.
                if (line.isEmpty() || line.startsWith("#")) continue;
                print("> " + line);
                step(line);
                settle(2, false);
            }
        } catch (Exited e) {
            // the app called System.exit; printed below
        } finally {
            // Removed in finally so that System.exit is no longer intercepted once the run is
            // over, whether or not it ended by exit.
            System.setSecurityManager(null);
        }
        if (exitStatus != null) print("[exit] the app exited with status " + exitStatus);
    }

    private void step(String line) throws Exception {
        // Splits off the verb at the first whitespace. The rest, possibly empty, is the argument.
        // For example "invoke login {\"a\":1}" gives verb invoke and argument "login {\"a\":1}".
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "invoke":
            case "eval": {
                String[] call = arg.split("\\s+", 2);
                QiQuActivity game = null;
                // The loop keeps overwriting game, so the QiQuActivity highest on the stack is
                // used. A QiQuActivity must be on the stack, or game stays null.
                for (ActivityController<? extends Activity> page : stack) {
                    if (page.get() instanceof QiQuActivity) game = (QiQuActivity) page.get();
                }
                if (parts[0].equals("invoke")) {
                    game.invoke(call[0], call.length > 1 ? call[1] : "");
                } else {
                    print("[eval answer] " + game.eval(call[0], call.length > 1 ? call[1] : ""));
                }
                break;
            }
            case "tap":
                tap(arg);
                break;
            case "type": {
                // Splits only at the first = and its surrounding spaces, so the value may contain
                // =. For example "type Phone = a=b" gives hint Phone and value a=b. A line without
                // = has no field[1].
                String[] field = arg.split("\\s*=\\s*", 2);
                String value = field[1];
                if (value.startsWith("sms:")) {
                    // The text after "sms:" names the phone or account whose last code is looked
                    // up. null means no code was sent there yet, and the step fails.
                    value = StandInServer.start().smsCode(value.substring(4));
                    if (value == null) throw new IllegalStateException("no SMS code was sent to " + field[1].substring(4));
                }
                // A null hint is compared as empty text, so a field without a hint matches only by
                // its current text.
                EditText input = Screen.find(EditText.class, v -> field[0].contentEquals(v.getHint() == null ? "" : v.getHint())
                        || field[0].contentEquals(v.getText()));
                // When no EditText matches, the hint and value go to Screen.type instead of
                // setting a field here.
                if (input == null) Screen.type(field[0], value);
                else input.setText(value);
                break;
            }
            case "link": {
                WebView page = Screen.webView();
                // The page's WebViewClient is asked directly, as a clicked link would ask it;
                // nothing is loaded here. The boolean answer is ignored, so any navigation is up
                // to the client. The page must have a client.
                shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, arg);
                break;
            }
            case "allow":
            case "deny": {
                // The last request the current activity made; every permission in it gets the same
                // answer.
                ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
                if (asked == null) throw new IllegalStateException("the app asked for no permission");
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, parts[0].equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                // Allowing also grants the permissions to the application, so later permission
                // checks see them granted. Denying only reports the result.
                if (parts[0].equals("allow")) shadowOf(current.getApplication()).grantPermissions(asked.requestedPermissions);
                current.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                break;
            }
            case "pick":
                pick(new File(arg).getAbsoluteFile());
                break;
            case "back":
                // A down event and then an up event, as a real key press delivers them.
                current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                // wait is the only step that settles in real time. The other steps and the start
                // settle two seconds on a faster wall clock.
                settle(Integer.parseInt(arg), true);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** A finger on the view: the nearest clickable view that holds it takes the tap. */
    private static void tap(String what) {
        // "#123" looks up a view by the decimal id 123. Any other text goes to Screen.text.
        View view = what.startsWith("#") ? Screen.find(View.class, v -> v.getId() == Integer.parseInt(what.substring(1))) : Screen.text(what);
        // When no view matches, the text is tried as a view's simple class name. printScreens
        // names clickable views without text by "#ID" or class in the same way, so printed names
        // can be tapped.
        if (view == null) view = Screen.find(View.class, v -> v.getClass().getSimpleName().equals(what));
        if (view == null) throw new IllegalStateException("nothing on screen shows \"" + what + "\"");
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        (target.isClickable() ? target : view).performClick();
    }

    /** The gallery gives the file's URI; the camera writes the file where the app asked. */
    private void pick(File file) throws Exception {
        if (request == null) throw new IllegalStateException("the app asked for no picture");
        Intent result = new Intent();
        // For a camera request with EXTRA_OUTPUT, the file's bytes are written to that URI.
        // Without EXTRA_OUTPUT, the decoded bitmap goes back in the "data" extra. For a gallery
        // request, the file's URI is the result data.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) {
                result.putExtra("data", BitmapFactory.decodeFile(file.getPath()));
            } else {
                try (OutputStream out = current.getContentResolver().openOutputStream(output)) {
                    Files.copy(file.toPath(), out);
                }
            }
        } else {
            result.setData(Uri.fromFile(file));
        }
        // Cleared before delivery, so each pick answers one request and a second pick needs a new
        // one.
        ShadowActivity.IntentForResult answered = request;
        request = null;
        // Delivered to the activity that asked, which may no longer be current.
        shadowOf(requester).receiveResult(answered.intent, Activity.RESULT_OK, result);
    }

    /** Lets the main looper and the clock run, as the host does, and prints what came up. */
    private void settle(int seconds, boolean realTime) throws Exception {
        long start = System.currentTimeMillis();
        // In real time this is seconds*1000 ms. Otherwise it is max(seconds*150, 600) ms:
        // settle(2, false) runs at least 4 ticks and lasts at least 600 ms of wall time. Each tick
        // advances the looper 500 ms.
        long end = start + (realTime ? seconds * 1000L : Math.max(seconds * 150L, 600L));
        // At least two ticks per second are run, and more while the wall-clock end has not come.
        for (int tick = 0; tick < seconds * 2 || System.currentTimeMillis() < end; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            finishPageLoads();
            followActivities();
            printScreens();
            // Each toast's text is read from its shadow's "text" field by reflection.
            List<android.widget.Toast> toasts = shadowOf(current.getApplication()).getShownToasts();
            for (; toastsShown < toasts.size(); toastsShown++) {
                print("[toast] " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
            }
            // Checked only after this tick's output is printed, so what the app showed before
            // exiting still appears.
            if (exitStatus != null) throw new Exited();
            // In real time, ticks are paced at 500 ms apart from start, so looper time and wall
            // time keep together. Otherwise each tick pauses 20 ms, giving other threads time to
            // run.
            long due = realTime ? start + (tick + 1) * 500L : System.currentTimeMillis() + 20;
            Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
        }
    }

    /**
     * A page a web view loads has finished loading: a URL once each time it changes, a page loaded
     * from data once for each load, with the base URL as its URL (about:blank without one), or a
     * data: URL for loadData's.
     */
    private void finishPageLoads() {
        // finished[0] is the last URL reported, and finished[1] and finished[2] are the last
        // data-load objects reported. URLs are compared by equals, so reloading the same URL is
        // not reported twice. Data loads are compared by identity, so each new load is reported.
        for (View root : Screen.roots()) {
            for (WebView page : webViews(root, new ArrayList<>())) {
                ShadowWebView shadow = shadowOf(page);
                // Pages without a client are skipped and not recorded. Their current load is
                // reported once a client is set.
                if (shadow.getWebViewClient() == null) continue;
                Object[] finished = finishedPages.computeIfAbsent(page, p -> new Object[3]);
                String url = shadow.getLastLoadedUrl();
                if (url != null && !url.equals(finished[0])) {
                    finished[0] = url;
                    shadow.getWebViewClient().onPageFinished(page, url);
                }
                ShadowWebView.LoadDataWithBaseURL withBase = shadow.getLastLoadDataWithBaseURL();
                if (withBase != null && withBase != finished[1]) {
                    finished[1] = withBase;
                    // For example, loadDataWithBaseURL(null, html, ...) is reported as finished at
                    // about:blank.
                    shadow.getWebViewClient().onPageFinished(page, withBase.baseUrl == null ? "about:blank" : withBase.baseUrl);
                }
                ShadowWebView.LoadData data = shadow.getLastLoadData();
                if (data != null && data != finished[2]) {
                    finished[2] = data;
                    // For example, loadData("<p>", "text/html", ...) is reported as
                    // "data:text/html,<p>".
                    shadow.getWebViewClient().onPageFinished(page, "data:" + data.mimeType + "," + data.data);
                }
            }
        }
    }

    /**
     * Collects depth-first into found and returns that same list.
     */
    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) found.add((WebView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * As Android does: an activity of this app that is started comes up over the current one;
     * others are printed, and a gallery or camera asked for a result waits for a pick. A finished
     * activity goes, its result goes to the one that started it for one, and the one below is
     * current again.
     */
    private void followActivities() throws Exception {
        ShadowActivity.IntentForResult started;
        // Drains every start the current activity made. A plain startActivity comes through here
        // with a request code below zero.
        while ((started = shadowOf(current).getNextStartedActivityForResult()) != null) {
            ComponentName target = started.intent.getComponent();
            // Same-package starts follow Android's order: the one below pauses, the new one is
            // created and resumed, and then the one below stops. The one below is the stack's top.
            if (target != null && target.getPackageName().equals(current.getPackageName())) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.pause();
                bringUp(Robolectric.buildActivity(Class.forName(target.getClassName()).asSubclass(Activity.class), started.intent), started);
                below.stop();
            } else {
                print("[started] " + started.intent + (started.intent.getData() == null ? "" : " " + started.intent.getData()));
                // A start into another app with a request code, other than the permission dialog,
                // is kept as the request a pick answers. A later one replaces it. Permission
                // requests are left to allow and deny.
                if (started.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                    request = started;
                    requester = current;
                }
            }
        }
        // Walks from the top down, so removing index i leaves the lower indexes valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> page = stack.get(i);
            if (!page.get().isFinishing()) continue;
            stack.remove(i);
            print("[finished] " + page.get().getClass().getSimpleName());
            // After removal, i == stack.size() means the finished activity was on top, and i > 0
            // means one lies below it. A finishing activity that is not on top is only destroyed,
            // with no change of current.
            if (i == stack.size() && i > 0) {
                page.pause();
                ActivityController<? extends Activity> below = stack.get(i - 1);
                ShadowActivity.IntentForResult with = startedWith.get(page.get());
                // The one below restarts and receives the result before it resumes, the order in
                // which Android delivers onActivityResult.
                below.restart();
                if (with != null && with.requestCode >= 0) {
                    // The result code and intent are whatever the finished activity set. A result
                    // is sent only when that activity was started for one.
                    shadowOf(below.get()).receiveResult(with.intent, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
                }
                below.resume();
                current = below.get();
                print("[activity] " + current.getClass().getSimpleName());
                page.stop();
            }
            page.destroy();
            startedWith.remove(page.get());
        }
        // Screen's lookups then search the activity now current.
        Screen.activity = current;
    }

    private void bringUp(ActivityController<? extends Activity> page, ShadowActivity.IntentForResult with) {
        stack.add(page);
        // setup runs create, start, resume and makes the window visible before the activity is
        // recorded as current.
        current = page.setup().get();
        if (with != null) startedWith.put(current, with);
        Screen.activity = current;
        print("[activity] " + current.getClass().getSimpleName());
    }

    /** The texts of each screen or dialog when it shows or changes. */
    private void printScreens() {
        // Each root's texts are joined with " | ". For example, a root with a "Login" label and an
        // empty field hinted Phone gives "Login | [Phone]". Identical texts from two roots count
        // once.
        List<String> showing = new ArrayList<>();
        for (View root : Screen.roots()) {
            List<String> texts = texts(root, new ArrayList<>());
            String screen = String.join(" | ", texts);
            if (!texts.isEmpty() && !showing.contains(screen)) {
                showing.add(screen);
                if (!shownScreens.contains(screen)) print("[screen] " + screen);
            }
        }
        // Replaced every tick, so a screen that goes away and comes back prints again.
        shownScreens.clear();
        shownScreens.addAll(showing);
    }

    /** The texts a view shows; a clickable view that shows none is named by #ID or its class. */
    private static List<String> texts(View view, List<String> found) {
        // A hidden view and everything under it add nothing.
        if (!view.isShown()) return found;
        int before = found.size();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().toString().trim();
            if (value.isEmpty() && text.getHint() != null) value = "[" + text.getHint() + "]";
            if (!value.isEmpty()) found.add(value.replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), found);
        }
        // found.size() == before means neither this view nor its children added text, so it is
        // named for tapping.
        if (view.isClickable() && found.size() == before) {
            found.add(view.getId() != View.NO_ID ? "#" + view.getId() : view.getClass().getSimpleName());
        }
        return found;
    }

    private static void print(String line) {
        // Flushed at once so lines keep their order with output from other threads.
        System.out.println(line);
        System.out.flush();
    }
}
