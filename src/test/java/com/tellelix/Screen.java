/*
 * Acts as a user on the Robolectric screen and waits for the app. await advances the paused main
 * looper in 500 ms steps and checks a condition after each step, for up to 15 s of wall time.
 * Lookups gather root views (the activity's decor, windows added through its WindowManager, and
 * showing dialogs) and search them depth first, newest root first, for a visible view that passes
 * a predicate. tap, type and webView build on that search. Player and AnalyticsTest call
 * freshStart before building their activity.
 */
package com.tellelix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What a player does on the screen, and waiting for the app: looks through the dialogs that are
 * showing, taps views, types into fields, and lets the main looper run until a condition holds.
 */
public final class Screen {
    private Screen() {
    }

    /**
     * Each pass runs 500 ms of queued main-looper work, checks the condition, then sleeps 20 ms so
     * background threads can progress. The deadline is wall-clock time, so at most about 750
     * passes fit. The condition is checked only after idling, so even a condition already true
     * costs one step.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure.
                throw new AssertionError(e);
            }
        }
        // fail throws AssertionError, so callers never continue past a missed condition.
        fail("condition not reached in time");
    }

    /** The game's activity; its content and the windows it adds are searched after the dialogs. */
    public static Activity activity;

    /**
     * Roots are added content first, then added windows, then dialogs, so the last root is the one
     * on top.
     */
    public static List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (activity != null) {
            roots.add(activity.getWindow().getDecorView());
            ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
            roots.addAll(windows.getViews());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Shown dialogs are kept after dismissal, so isShowing filters out those already
            // closed.
            if (dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    public static <T extends View> T find(Class<T> type, java.util.function.Predicate<T> test) {
        List<View> roots = roots();
        // Searched from the last root back, so a dialog wins over the activity content behind it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            T found = find(roots.get(i), type, test);
            if (found != null) return found;
        }
        return null;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, v -> true);
    }

    public static <T extends View> T find(View view, Class<T> type, java.util.function.Predicate<T> test) {
        // isShown is false for a detached view or one under a hidden ancestor. A view that fails
        // the type or the test still has its children searched.
        if (type.isInstance(view) && view.isShown() && test.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view showing exactly this text, else one whose text contains it. */
    public static TextView text(String text) {
        // EditText is excluded so typed values cannot match. An exact trimmed match wins first, so
        // "确定" finds that button before any longer sentence containing it.
        TextView exact = find(TextView.class, v -> !(v instanceof EditText) && v.getText().toString().trim().equals(text));
        return exact != null ? exact : find(TextView.class, v -> !(v instanceof EditText) && v.getText().toString().contains(text));
    }

    public static boolean shows(String text) {
        return text(text) != null;
    }

    public static void tap(String text) {
        // Fails the test at once when no view shows the text.
        TextView view = text(text);
        if (view == null) fail("no view shows \"" + text + "\"");
        view.performClick();
        // performClick calls the listener directly. The 50 ms idle then lets posted work after the
        // click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void tapId(int id) {
        View view = find(View.class, v -> v.getId() == id);
        if (view == null) fail("no view with id " + id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    public static void type(String hint, String value) {
        // Fields are found by a hint that contains the given text. setText does not run the
        // looper.
        EditText field = find(EditText.class, v -> v.getHint() != null && v.getHint().toString().contains(hint));
        if (field == null) fail("no field with hint \"" + hint + "\"");
        field.setText(value);
    }

    public static WebView webView() {
        // The first visible WebView, newest root first.
        return find(WebView.class, v -> true);
    }

    /** The page in the agreement dialog: loaded, box ticked, then agree or refuse. */
    public static void answerAgreement(boolean agree) {
        await(() -> webView() != null);
        WebView page = webView();
        // The page is reported finished before the box is ticked, and the box is ticked before the
        // answer, as a player would do.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1/agreement");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "xingqiwan://select.box?selected=true");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, agree ? "xingqiwan://protocol.agree" : "xingqiwan://protocol.disagree");
    }

    /**
     * Frames wait for the clock and the microphone delivers its samples in real time, as on a
     * device, and each test starts the app afresh.
     */
    public static void freshStart() throws Exception {
        // A paused choreographer delivers frames only as the looper clock advances, 16 ms apart.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // 16-bit samples: at 16000 Hz mono that is 32000 bytes per second, so a 3200-byte
                // read sleeps 0.1 s.
                long bytesPerSecond = record.getSampleRate() * record.getChannelCount() * 2L;
                try {
                    TimeUnit.NANOSECONDS.sleep(sizeInBytes * 1_000_000_000L / bytesPerSecond);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and the read still returns.
                    Thread.currentThread().interrupt();
                }
                // The buffer is filled with zeros, so recordings are silence of the requested
                // length.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 0);
                return sizeInBytes;
            }
        });
    }

    public static String toast() {
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }
}
