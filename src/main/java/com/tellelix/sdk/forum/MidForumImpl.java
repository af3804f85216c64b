/*
 * Provides the forum features of MidBaseForum from MidConfig settings: opening the community,
 * fetching an unread message count and sharing an image. openCommunityApp starts the forum app if
 * a package and download URL are configured, and opens that URL when the app is missing or won't
 * launch. Otherwise it opens MidForumActivity for the cached login. share starts
 * MidForumShareActivity for a result, and onActivityResult sends that result to the stored share
 * callback. Each call replaces the stored callback, so only the latest caller of share or
 * getForumMsgCount is told the outcome.
 */
package com.tellelix.sdk.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tellelix.common.MidCache;
import com.tellelix.common.MidDialog;
import com.tellelix.common.DeviceUtils;
import com.tellelix.config.MidConfig;
import com.tellelix.forum.IMidForumMsgCountCallback;
import com.tellelix.forum.IMidForumShareCallback;
import com.tellelix.forum.MidBaseForum;
import com.tellelix.request.IMidRequestHandler;
import com.tellelix.request.impl.MidBaseRequest;
import com.tellelix.sdk.account.SdkBaseApi;
import com.tellelix.sdk.entity.MidLoginInfo;
import com.tellelix.sdk.forum.entity.MidForumMsgCount;

public class MidForumImpl extends MidBaseForum {
    private final MidConfig config;
    private IMidForumShareCallback shareCallback;
    private IMidForumMsgCountCallback msgCountCallback;
    /**
     * One handler is shared by every count request; a failed request is reported as 0, the same as
     * having no messages.
     */
    private final IMidRequestHandler<MidForumMsgCount> msgCountHandler = new IMidRequestHandler<MidForumMsgCount>() {
        @Override
        public void OnFail(Exception e) {
            notifyMsgCount(0);
        }

        @Override
        public void OnSuccess(MidForumMsgCount response) {
            notifyMsgCount(response.total);
        }
    };

    public MidForumImpl(Context context, MidConfig config) {
        super(context);
        this.config = config;
    }


    private void notifyMsgCount(int count) {
        if (msgCountCallback != null)
            msgCountCallback.onResult(count);

    }

    private void handleShareResult(Intent data) {
        // Both extras are set only by MidForumShareActivity.finishWithResult; leaving that
        // activity another way, such as with back, gives null data and nothing is reported.
        if (shareCallback != null && data != null && data.hasExtra("success") && data.hasExtra("msg")) {
            boolean success = data.getBooleanExtra("success", false);
            String msg = data.getStringExtra("msg");
            // On success a fixed toast text replaces the returned message, but the callback still
            // receives msg as sent.
            MidDialog.showToast(success ? "分享成功" : msg);
            shareCallback.onResult(success, msg);
        }
    }

    private void openForumActivity(MidConfig config) {
        // Any of these cases ends with the same toast and no activity: no cached login under
        // "mid_login_info", no config, openFloat off, or an empty forumHost or forum key.
        MidLoginInfo loginInfo = MidCache.getCache("mid_login_info", MidLoginInfo.class);
        if (loginInfo == null || config == null || !config.openFloat || TextUtils.isEmpty(config.forumHost) || TextUtils.isEmpty(config.forum)) {
            MidDialog.showToast("该功能暂时未开放");
            return;
        }
        // An account without a user name is stopped here with a different toast.
        if (TextUtils.isEmpty(loginInfo.userName)) {
            MidDialog.showToast("游客转正后可以进入论坛");
            return;
        }
        Intent intent = new Intent(getContext().getApplicationContext(), MidForumActivity.class);
        intent.putExtra("key", config.forum);
        intent.putExtra("name", loginInfo.userName);
        // MidForumActivity URL-encodes this value again as the p parameter.
        intent.putExtra("password", MidBaseRequest.md5(loginInfo.password));
        intent.putExtra("host", config.forumHost);
        getContext().startActivity(intent);
    }

    /**
     * Falls back to the download URL both when the package is missing and when launchApp returns
     * false.
     */
    private void launchGameOrDownload(String packageName, String downloadUrl, String gameId, int type) {
        if (DeviceUtils.isPackageInstalled(getContext(), packageName)) {
            if (launchApp(packageName, gameId, type))
                return;
        }
        DeviceUtils.openUrl(getContext(), downloadUrl);
    }

    /**
     * Returns false if the package has no launch intent or if starting it throws; the exception is
     * swallowed so the caller can fall back. A null or empty gameId is sent as "".
     */
    private boolean launchApp(String packageName, String gameId, int type) {
        boolean launched = false;
        try {
            Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.putExtra("GameId", TextUtils.isEmpty(gameId) ? "" : gameId);
                launchIntent.putExtra("Type", type);
                getContext().startActivity(launchIntent);
                launched = true;
            }
        } catch (Exception e) {
        }
        return launched;
    }

    @Override
    public void getForumMsgCount(String uid, IMidForumMsgCountCallback callback) {
        msgCountCallback = callback;
        // Arguments go in the order uid, then forum key; the reply reaches the callback through
        // msgCountHandler.
        SdkBaseApi.getFactory().getRequest("MidForumMsgCount").send(new String[]{uid, config.forum}, MidForumMsgCount.class, msgCountHandler);
    }

    @Override
    public String getForumUrl(String uid) {
        // Same host and key as the forum activity, but uid is appended without URL encoding.
        return config.forumHost + "?key=" + config.forum + "&uid=" + uid;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5257 is the request code used when starting the share activity
        if (requestCode == 5257) {
            handleShareResult(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void openCommunityApp(int type) {
        // With no config this returns at once, with no toast.
        if (config == null) return;
        // Both the package name and the download URL must be set to take the app path; if either
        // is empty the built-in forum activity is used.
        if (!TextUtils.isEmpty(config.forumAppPackageName) && !TextUtils.isEmpty(config.forumAppDownloadUrl)) {
            launchGameOrDownload(config.forumAppPackageName, config.forumAppDownloadUrl, config.forumAppGameId, type);
        } else {
            openForumActivity(config);
        }
    }

    @Override
    public void share(String uid, String imagePath, IMidForumShareCallback callback) {
        this.shareCallback = callback;
        // A missing forum key or share host fails at once through the callback, with no toast.
        if (TextUtils.isEmpty(config.forum) || TextUtils.isEmpty(config.forumShareHost)) {
            if (shareCallback != null) shareCallback.onResult(false, "未配置参数");
            return;
        }
        // The cast needs getContext() to be an Activity, and that Activity must forward
        // onActivityResult here for handleShareResult to run.
        Intent intent = new Intent(getContext(), MidForumShareActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("uid", uid);
        intent.putExtra("key", config.forum);
        intent.putExtra("host", config.forumShareHost);
        ((Activity) getContext()).startActivityForResult(intent, 5257);
    }
}
