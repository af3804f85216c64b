/*
 * Test driver standing in for the Unity side. The constructor resets Screen, starts StandInServer
 * and registers itself as UnityPlayer's receiver before building QiQuActivity, so messages sent
 * during startup are kept. invoke and eval call the activity as the bridge would; onMessage stores
 * every reply, and last and await find replies by their method field. started and loggedIn chain
 * the common opening steps.
 */
package com.selvora.xianjian;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellelix.Player;
import com.tellelix.Screen;
import com.tellelix.sdk.ui.action.MenuRouter;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * The Unity game's part in tests: it starts the main activity, calls the bridge as Unity does, and
 * keeps each message the app sends back.
 */
public class Game implements UnityPlayer.Receiver {
    public final StandInServer server;
    public final QiQuActivity activity;
    /**
     * Iteration in last holds this list's lock, as Collections.synchronizedList requires.
     */
    private final List<JsonObject> messages = Collections.synchronizedList(new ArrayList<>());

    public Game() throws Exception {
        Screen.freshStart();
        server = StandInServer.start();
        UnityPlayer.setReceiver(this);
        activity = Robolectric.buildActivity(QiQuActivity.class).setup().get();
        Screen.activity = activity;
    }

    @Override
    public void onMessage(String gameObject, String method, String message) {
        // Each message must be a JSON object with a method field, or parsing here or the lookup in
        // last throws.
        messages.add(JsonParser.parseString(message).getAsJsonObject());
    }

    /** The newest message of this kind, once it has come. */
    public JsonObject await(String method) {
        Screen.await(() -> last(method) != null);
        return last(method);
    }

    public JsonObject last(String method) {
        synchronized (messages) {
            // Searches from the end so that a repeated method yields its newest message.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (method.equals(messages.get(i).get("method").getAsString())) return messages.get(i);
            }
        }
        return null;
    }

    public void invoke(String type, String json) {
        activity.invoke(type, json);
    }

    public String eval(String type, String json) {
        return activity.eval(type, json);
    }

    /** A picture file in the app's cache, as the game would hand one over. */
    public File image(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        // A 640x480 single-color bitmap written as PNG; PNG compression ignores the quality of
        // 100.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF33AA66);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The privacy guide agreed, then Init as Unity calls it. */
    public Game started() {
        Screen.await(() -> Screen.shows("个人信息保护指引"));
        Screen.answerAgreement(true);
        invoke("Init", "10");
        await("Init");
        return this;
    }

    /** A new account logged in through the login screen that Init opened. */
    public String loggedIn() {
        String name = Player.newAccount("secret1");
        Screen.await(() -> !Screen.roots().isEmpty());
        // Opens the login screen by tapping the view whose id is the registered login route.
        Screen.tapId(MenuRouter.registerLoginRoute());
        Player.fillLogin(name, "secret1");
        await("Login");
        return name;
    }
}
