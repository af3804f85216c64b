/*
 * Builds one JSON record per call, stamped with the current ids and time, and posts it on a single
 * background thread, so posts keep call order. Failed posts are only printed.
 */
package cn.thinkingdata.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for ThinkingData's tracker (the ThinkingData SDK is not served here): each event and
 * user update is posted at once, in order, as JSON to the configured server URL + "/sync", with
 * the visitor (identify) and account (login) ids it was made under.
 */
public class ThinkingAnalyticsSDK {
    private final TDConfig config;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private String distinctId;
    private String accountId;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    public static ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        return new ThinkingAnalyticsSDK(config);
    }

    public void identify(String id) {
        distinctId = id;
    }

    public void login(String id) {
        accountId = id;
    }

    public void logout() {
        accountId = null;
    }

    public void track(String eventName, JSONObject properties) {
        send("track", eventName, null, properties);
    }

    public void track(TDFirstEvent event) {
        // Without a check id, a first event here uses the visitor id; ThinkingData's SDK uses the
        // device id.
        send("track_first", event.eventName, event.firstCheckId == null ? distinctId : event.firstCheckId, event.properties);
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, null, properties);
    }

    public void user_add(JSONObject properties) {
        send("user_add", null, null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, null, properties);
    }

    private void send(String type, String eventName, String firstCheckId, JSONObject properties) {
        final JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("#type", type);
            data.put("#event_name", eventName);
            data.put("#first_check_id", firstCheckId);
            data.put("#distinct_id", distinctId);
            data.put("#account_id", accountId);
            data.put("#time", System.currentTimeMillis());
            data.put("properties", properties);
            body.put("#app_id", config.appId);
            body.put("data", new JSONArray().put(data));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(config.serverUrl + "/sync").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
