/*
 * Connects game script to Android services and SDKs through public entry points, each tagged with
 * @MidInvokeEval. In every entry point, the annotation's context, jstr and eval flags match the
 * signature: a Context parameter, a String parameter, and a String return value. Two names,
 * Battery and Network, appear twice and differ only by the eval flag. Many void entry points hand
 * their argument to QiQuGameAgent as a numbered message, often after Gson parses it into an
 * entity, or push a QiQuMsg back through sendToUnity. The rest call MidSdk, LebianSdk,
 * CrashReport, MidCloudObjectStorage, MidRecordAudio or MidRTC directly. The only mutable field,
 * playerId, is written by Event and read by AdLoad.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.excelliance.lbsdk.LebianSdk;
import com.google.gson.Gson;
import com.tellelix.MidSdk;
import com.tellelix.cos.MidCloudObjectStorage;
import com.tellelix.cos.listener.IMidUploadCosListener;
import com.tellelix.crop.MidProfilePhoto;
import com.tellelix.crop.MidProfilePhotoParams;
import com.selvora.xianjian.annotation.MidInvokeEval;
import com.selvora.xianjian.entity.MidCosInfo;
import com.selvora.xianjian.entity.MidRTCInfo;
import com.selvora.xianjian.entity.QiQuEvent;
import com.selvora.xianjian.entity.QiQuRecharge;
import com.selvora.xianjian.entity.QiQuShareForum;
import com.selvora.xianjian.entity.QiQuShareTikTok;
import com.selvora.xianjian.entity.QiQuZsyServicer;
import com.tencent.bugly.crashreport.CrashReport;
import com.soldanex.rtc.MidRTC;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MidUnityJavaBridge {

    /**
     * Log tag used by dump; the only caller is the SetFPS parse failure.
     */
    private static final String QIQU_INVOKE_TAG = "MS.game.invoke";
    /**
     * Shared agent: Init writes isInit and minLv, SetFPS writes fps, and WebView delegates to it.
     */
    private final QiQuGameAgent agent;
    /**
     * Starts empty and is replaced by the RoleId of each Event, so an AdLoad before any Event
     * passes an empty id.
     */
    private String playerId = "";

    /**
     * Package-private, so only classes in this package can build a bridge around an agent.
     */
    MidUnityJavaBridge(QiQuGameAgent agent) {
        this.agent = agent;
    }

    /**
     * Debug-level log line under QIQU_INVOKE_TAG.
     */
    private static void dump(String msg) {
        Log.d(QIQU_INVOKE_TAG, msg);
    }

    /**
     * Decodes the bytes to a Bitmap, re-encodes it as JPEG into the public Downloads/LS folder
     * under fileName, then registers it with the media store and the media scanner; an IOException
     * while writing returns false.
     */
    private static boolean saveImage2Gallery(Context context, byte[] bytes, String fileName) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The target folder is the public Downloads directory plus the subfolder LS, e.g.
        // .../Download/LS.
        String dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "LS";
        File fileDir = new File(dirFile);
        if (!fileDir.exists()) {
            // mkdirs also creates Downloads when it is missing; its result is not checked.
            fileDir.mkdirs();
        }
        // FileOutputStream truncates an existing file, so saving the same name twice overwrites
        // the earlier copy.
        File saveFile = new File(fileDir, fileName);
        try {
            FileOutputStream isOutputStream = new FileOutputStream(saveFile);
            // JPEG at quality 80; this boolean becomes the method's result.
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, isOutputStream);
            // Flush and close before insertImage so the media store reads a complete file.
            isOutputStream.flush();
            isOutputStream.close();
            try {
                String description = "save to gallery: " + fileName;
                // insertImage copies the saved file into the image collection with fileName as
                // title; its FileNotFoundException is caught here so it does not turn a successful
                // write into false.
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        saveFile.getAbsolutePath(), fileName, description);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Uri uri = Uri.fromFile(saveFile);
            // The scan broadcast makes the copy in Downloads/LS itself visible to media indexing
            // as well.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            // The result reflects only the JPEG compression, not the insertion or the broadcast.
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Marks the agent initialised, optionally sets the minimum level, then sends the init settings
     * to Unity followed by message 1.
     */
    @MidInvokeEval(method = "Init",
            context = true,
            jstr = true
    )
    public void init(Context context, String jsonStr) {
        agent.isInit = true;
        // An empty string keeps the previous minLv; "30" sets 30, while "abc" fails to parse and
        // resets it to 0.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                agent.minLv = Integer.parseInt(jsonStr);
            } catch (NumberFormatException e) {
                agent.minLv = 0;
            }
        }
        QiQuGameAgent.sendToUnity(agent.getInitSettingString(context));
        // Message 1 is the same code Login sends, so Init also starts what Login starts.
        QiQuGameAgent.sendEmptyMessage(1);
    }

    @MidInvokeEval(method = "Login")
    public void login() {
        // Message code 1, shared with the end of Init.
        QiQuGameAgent.sendEmptyMessage(1);
    }

    @MidInvokeEval(method = "Logout")
    public void logout() {
        // Message code 2.
        QiQuGameAgent.sendEmptyMessage(2);
    }

    @MidInvokeEval(method = "Event", jstr = true)
    public void event(String jsonStr) {
        // The raw JSON goes to the QiQuEvent constructor rather than Gson; its RoleId is
        // remembered before message 4 is posted.
        QiQuEvent qiQuEvent = new QiQuEvent(jsonStr);
        playerId = qiQuEvent.RoleId;
        QiQuGameAgent.sendMessage(4, qiQuEvent);
    }

    @MidInvokeEval(method = "Recharge", jstr = true)
    public void recharge(String jsonStr) {
        // Gson returns null for an empty string, in which case message 3 carries null.
        QiQuRecharge qiQuRecharge = new Gson().fromJson(jsonStr, QiQuRecharge.class);
        QiQuGameAgent.sendMessage(3, qiQuRecharge);
    }

    @MidInvokeEval(method = "Exit", context = true)
    public void exit(Context context) {
        ((Activity) context).finish();
        System.exit(0);
    }

    @MidInvokeEval(method = "Battery")
    public void battery() {
        // Void form of Battery: the level is pushed to Unity inside a QiQuMsg.
        QiQuGameAgent.sendToUnity((new QiQuMsg()).battery(QiQuGameAgent.getBatteryLevel()));
    }

    @MidInvokeEval(eval = true, method = "Battery")
    public String batteryEval() {
        // Eval form of Battery: the same level is returned directly as Float.toString text.
        return Float.toString(QiQuGameAgent.getBatteryLevel());
    }

    @MidInvokeEval(method = "Network", context = true)
    public void network(Context context) {
        // Void form of Network: the result is pushed to Unity instead of returned.
        QiQuGameAgent.sendToUnity((new QiQuMsg()).network(QiQuGameAgent.getNetworkType(context)));
    }

    @MidInvokeEval(eval = true, method = "Network", context = true)
    public String networkEval(Context context) {
        // Eval form of Network, returning the network type string unchanged.
        return QiQuGameAgent.getNetworkType(context);
    }

    @MidInvokeEval(method = "BuglySetUserId", jstr = true)
    public void BuglySetUserId(String userId) {
        // Tags later crash reports with the given id.
        CrashReport.setUserId(userId);
    }

    @MidInvokeEval(method = "BuglyPostErr", jstr = true)
    public void buglyPostErr(String errCode) {
        // Wraps the code in a new Exception so it is reported as a caught exception whose stack is
        // this call site.
        CrashReport.postCatchedException(new Exception(errCode));
    }

    @MidInvokeEval(method = "Clipboard", jstr = true, context = true)
    public void clipboard(Context context, String text) {
        // Null or empty text returns early and leaves the clipboard as it was.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        // The label includes the current time in milliseconds, so it differs on every call; only
        // text is the content.
        ClipData clipData = ClipData.newPlainText("XianJian" + System.currentTimeMillis(), text);
        clipboard.setPrimaryClip(clipData);
    }

    @MidInvokeEval(method = "PopUpExit")
    public void popUpExit() {
        // Unlike Exit, this leaves finishing to MidSdk.Game.exit.
        MidSdk.Game.exit();
    }

    @MidInvokeEval(method = "HasProtocol", eval = true)
    public String hasProtocol() {
        List<String> channels = Arrays.asList("qc-bilibili", "zsy");
        // "1" only when the platform id equals one of the two listed ids; any other id, including
        // null, gives "0".
        return channels.contains(MidSdk.Game.getPlatformId()) ? "1" : "0";
    }

    @MidInvokeEval(method = "QCShare", jstr = true)
    public void qcShare(String param) {
        // Message 33 with the raw, unparsed parameter string.
        QiQuGameAgent.sendMessage(33, param);
    }

    @MidInvokeEval(method = "WebView", jstr = true)
    public void webView(String url) {
        // Calls the agent directly instead of posting a numbered message.
        agent.webView(url);
    }

    @MidInvokeEval(method = "OpenForum", jstr = true)
    public void openForum(String param) {
        // Message 19 with the raw parameter string.
        QiQuGameAgent.sendMessage(19, param);
    }

    @MidInvokeEval(method = "HasForum", eval = true)
    public String hasForum() {
        // String.valueOf on the manager's answer, so the text format follows that method's return
        // type.
        return String.valueOf(QiQuSdkManager.getInstance().hasForum());
    }

    @MidInvokeEval(method = "ForumMsgCount", jstr = true)
    public void forumMsgCount(String count) {
        // The count stays a string; it is not parsed here.
        QiQuGameAgent.sendMessage(21, count);
    }

    @MidInvokeEval(method = "Share2Forum", jstr = true)
    public void share2Forum(String param) {
        // Parsed into QiQuShareForum before message 20.
        QiQuShareForum qiQuShareForum = new Gson().fromJson(param, QiQuShareForum.class);
        QiQuGameAgent.sendMessage(20, qiQuShareForum);
    }

    @MidInvokeEval(method = "ShareTikTok", jstr = true)
    public void shareTikTok(String param) {
        // Parsed into QiQuShareTikTok before message 7.
        QiQuShareTikTok shareTikTok = new Gson().fromJson(param, QiQuShareTikTok.class);
        QiQuGameAgent.sendMessage(7, shareTikTok);
    }

    @MidInvokeEval(method = "ShareQQ", jstr = true)
    public void shareQQ(String param) {
        // Message 8 with the raw string.
        QiQuGameAgent.sendMessage(8, param);
    }

    @MidInvokeEval(method = "ShareWeChat", jstr = true)
    public void shareWeChat(String param) {
        // Message 9 with the raw string.
        QiQuGameAgent.sendMessage(9, param);
    }

    @MidInvokeEval(method = "ShareWeChatTimeline", jstr = true)
    public void shareWeChatTimeline(String param) {
        // Message 16 with the raw string.
        QiQuGameAgent.sendMessage(16, param);
    }

    @MidInvokeEval(method = "ShareWeibo", jstr = true)
    public void shareWeibo(String param) {
        // Message 17 with the raw string.
        QiQuGameAgent.sendMessage(17, param);
    }

    @MidInvokeEval(method = "OpenCommunityApp", jstr = true)
    public void openCommunityApp(String params) {
        // Uses the named agent constant instead of a numeric literal.
        QiQuGameAgent.sendMessage(QiQuGameAgent.AGENT_OPEN_COMMUNITY_APP, params);
    }

    @MidInvokeEval(method = "ShowZsyServicer", jstr = true)
    public void showZsyServicer(String serverId) {
        // The server id is wrapped in QiQuZsyServicer before message 18.
        QiQuZsyServicer qiQuZsyServicer = new QiQuZsyServicer(serverId);
        QiQuGameAgent.sendMessage(18, qiQuZsyServicer);
    }

    @MidInvokeEval(method = "IsShowZsyServicer", eval = true)
    public String isShowZsyServicer() {
        // This and the IsShow entry points below return String.valueOf of the MidEvalHelper
        // answer.
        return String.valueOf(MidEvalHelper.getInstance().isShowServicer());
    }

    @MidInvokeEval(method = "IsShowZsyServicerRedDot", eval = true)
    public String isShowZsyServicerRedDot() {
        return String.valueOf(MidEvalHelper.getInstance().isShowServiceRedDot());
    }
    @MidInvokeEval(method = "IsShowZsyAccountCenter", eval = true)
    public String isShowZsyAccountCenter() {
        return String.valueOf(MidEvalHelper.getInstance().isShowAccountCenter());
    }
    @MidInvokeEval(method = "IsShowQcAccountCenter", eval = true)
    public String isShowQcAccountCenter() {
        return String.valueOf(MidEvalHelper.getInstance().isShowQcAccountCenter());
    }

    @MidInvokeEval(method = "IsShowZsyPrivacySetting", eval = true)
    public String isShowZsyPrivacySetting() {
        return String.valueOf(MidEvalHelper.getInstance().isShowPrivacySetting());
    }

    @MidInvokeEval(method = "QCJoinQQGroup")
    public void qcJoinQQGroup() {
        // Takes no argument; everything is decided inside MidEvalHelper.
        MidEvalHelper.getInstance().qcJoinQqGroup();
    }

    @MidInvokeEval(method = "ShowZsyAccountCenter", jstr = true)
    public void showZsyAccountCenter(String param) {
        // Messages 22 to 25 in this and the next three entry points each forward the raw param.
        QiQuGameAgent.sendMessage(22, param);
    }

    @MidInvokeEval(method = "ShowZsyPrivacySetting", jstr = true)
    public void showZsyPrivacySetting(String param) {
        QiQuGameAgent.sendMessage(23, param);
    }

    @MidInvokeEval(method = "ShowQcAccountCenter", jstr = true)
    public void showQcAccountCenter(String param) {
        QiQuGameAgent.sendMessage(24, param);
    }

    @MidInvokeEval(method = "ShowQcServicer", jstr = true)
    public void showQcServicer(String param) {
        QiQuGameAgent.sendMessage(25, param);
    }

    @MidInvokeEval(method = "OpenServiceAgreement", context = true)
    public void openServiceAgreement(Context context) {
        // Context is unused; message 34 with an empty string, the same code that OpenPrivacyPolicy
        // and ShowProtocol send.
        QiQuGameAgent.sendMessage(34, "");
    }

    @MidInvokeEval(method = "ShowServiceAgreement", context = true)
    public void showPrivacyPolicy(Context context) {
        // Despite the Java name, this is ShowServiceAgreement and sends message 35.
        QiQuGameAgent.sendMessage(35, "");
    }

    @MidInvokeEval(method = "OpenChildPrivacyPolicy", context = true)
    public void openChildPrivacyPolicy(Context context) {
        // Message 36 with an empty string.
        QiQuGameAgent.sendMessage(36, "");
    }

    @MidInvokeEval(method = "OpenPrivacyPolicy", context = true)
    public void openPrivacyPolicy(Context context) {
        QiQuGameAgent.sendMessage(34, "");
    }

    @MidInvokeEval(method = "ShowProtocol", context = true)
    public void showProtocol(Context context) {
        QiQuGameAgent.sendMessage(34, "");
    }

    @MidInvokeEval(method = "HasServiceAgreement", eval = true)
    public String hasServiceAgreement() {
        // Narrower than HasProtocol: "1" only for the single id checked here.
        return "qc-bilibili".equals(MidSdk.Game.getPlatformId()) ? "1" : "0";
    }

    @MidInvokeEval(method = "OpenDownload", context = true)
    public void openDownload(Context context) {
        // Download control is delegated to LebianSdk with the caller's context.
        LebianSdk.openDownload(context);
    }

    @MidInvokeEval(method = "CloseDownload", context = true)
    public void closeDownload(Context context) {
        LebianSdk.closeDownload(context);
    }

    @MidInvokeEval(method = "GetDownloadStatus", eval = true)
    public String getDownloadStatus() {
        // String.valueOf of LebianSdk's status value.
        return String.valueOf(LebianSdk.getDownloadStatus());
    }

    @MidInvokeEval(method = "IsSmallPkg", eval = true, context = true)
    public String isSmallPkg(Context context) {
        // Converts the boolean to "1" or "0".
        return LebianSdk.isSmallPkg(context) ? "1" : "0";
    }

    @MidInvokeEval(method = "SaveImage2Gallery", context = true, jstr = true, eval = true)
    public String saveImage2Gallery(Context context, String path) {
        String isSave = "false";
        try {
            File file = new File(path);
            String fileName = file.getName();
            BufferedInputStream inBuffer = new BufferedInputStream(new FileInputStream(file));
            ByteArrayOutputStream outBuffer = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[2048];
            int size;
            // read returns -1 at end of file; each pass copies at most 2048 bytes.
            while ((size = inBuffer.read(buffer)) != -1) {
                outBuffer.write(buffer, 0, size);
            }
            // The input is closed before the bytes are decoded and written.
            inBuffer.close();
            boolean isSuccess = saveImage2Gallery(context, outBuffer.toByteArray(), fileName);
            if (isSuccess) {
                isSave = "true";
            }
            return isSave;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSave;
    }

    @MidInvokeEval(method = "SetFPS", jstr = true)
    public void setFPS(String fpsStr) {
        try {
            // Integer only: "60" sets fps to 60, while "60.0" or "" throws, is logged, and keeps
            // the previous fps.
            agent.fps = Integer.parseInt(fpsStr);
        } catch (NumberFormatException e) {
            final String err = e.toString();
            dump("MidUnityJavaBridge,invoke SetFPS：error：" + err);
        }
    }

    @MidInvokeEval(method = "IsNewNotchSize", eval = true, context = true)
    public String isNewNotchSize(Context context) {
        // Answers "1" on every call, whatever the context.
        return "1";
    }

    @MidInvokeEval(method = "GetNotchSize", eval = true, context = true)
    public String getNotchSize(Context context) {
        // Context must be an Activity; the notch size integer is returned as text.
        int size = MidNotchScreenUtil.getNotchSize((Activity) context);
        return String.valueOf(size);
    }

    @MidInvokeEval(method = "AdLoad", context = true, jstr = true)
    public void adLoad(Context context, String json) {
        // Adds the playerId recorded by the last Event to the request.
        MidEvalHelper.getInstance().AdLoad(context, json, playerId);
    }

    @MidInvokeEval(method = "HasAd", eval = true)
    public String hasAd() {
        // Converts the boolean to "1" or "0".
        return MidEvalHelper.getInstance().hasAd() ? "1" : "0";
    }

    /**
     * 图片选择上传至Cos
     */
    @MidInvokeEval(method = "SelectImage2Cos", jstr = true)
    public void selectImage2Cos(String jsonStr) {
        // Forwards only playerId, bucket, region and exData from the parsed MidCosInfo.
        MidCosInfo cosInfo = new Gson().fromJson(jsonStr, MidCosInfo.class);
        MidCloudObjectStorage.getInstances().selectImage2Cos(cosInfo.playerId,
                cosInfo.bucket, cosInfo.region, cosInfo.exData);
    }

    /**
     * 拍照上传至Cos
     */
    @MidInvokeEval(method = "TakePicture2Cos", jstr = true)
    public void takePicture2Cos(String jsonStr) {
        // Same four fields as SelectImage2Cos, passed to the camera flow.
        MidCosInfo cosInfo = new Gson().fromJson(jsonStr, MidCosInfo.class);
        MidCloudObjectStorage.getInstances().takePicture2Cos(cosInfo.playerId,
                cosInfo.bucket,
                cosInfo.region,
                cosInfo.exData);
    }

    /**
     * 指定路径图片上传至cos
     */
    @MidInvokeEval(method = "UploadImage2Cos", jstr = true)
    public void uploadImage2Cos(String jsonStr) {
        // Adds imagePath to the fields used by the other single-image uploads.
        MidCosInfo cosInfo = new Gson().fromJson(jsonStr, MidCosInfo.class);
        MidCloudObjectStorage.getInstances().
                uploadImage2Cos(cosInfo.playerId,
                        cosInfo.bucket,
                        cosInfo.region,
                        cosInfo.imagePath,
                        cosInfo.exData);
    }

    /**
     * 指定路径文件列表，批量上传至cos
     */
    @MidInvokeEval(method = "Upload2CosPath", jstr = true)
    public void upload2CosPath(String jsonStr) {
        // A batch upload uses filePaths and cosDirPath and sends no playerId.
        MidCosInfo cosInfo = new Gson().fromJson(jsonStr, MidCosInfo.class);
        MidCloudObjectStorage.getInstances()
                .upload2CosPath(cosInfo.filePaths,
                        cosInfo.bucket,
                        cosInfo.region,
                        cosInfo.cosDirPath,
                        cosInfo.exData);

    }

    /**
     * 删除cos云端上的指定资源
     */
    @MidInvokeEval(method = "DeleteImageByCos", jstr = true)
    public void deleteImageByCos(String jsonStr) {
        // Deletion is addressed by cosPaths alone, with no playerId.
        MidCosInfo cosInfo = new Gson().fromJson(jsonStr, MidCosInfo.class);
        MidCloudObjectStorage.getInstances()
                .deleteImageByCos(cosInfo.cosPaths,
                        cosInfo.bucket,
                        cosInfo.region,
                        cosInfo.exData);
    }

    /**
     * 批量下载cos云端资源至指定目录
     */
    @MidInvokeEval(method = "DownloadImageByCos", jstr = true)
    public void downloadImageByCos(String jsonStr) {
        // cosPaths is converted to a String[] because this call takes an array, unlike the delete
        // call.
        MidCosInfo cosInfo = new Gson().fromJson(jsonStr, MidCosInfo.class);
        MidCloudObjectStorage.getInstances()
                .downloadImageByCos(cosInfo.cosPaths.toArray(new String[0]),
                        cosInfo.bucket,
                        cosInfo.region,
                        cosInfo.saveDirPath,
                        cosInfo.exData);
    }

    /**
     * Unity请求，上传图片Cos
     */
    @MidInvokeEval(method = "UpdateProfilePhoto", context = true, jstr = true)
    public void updateProfilePhoto(Context context, String json) {
        // Gson builds the crop and upload parameters straight from the JSON.
        MidProfilePhotoParams profilePhotoParams = new Gson().fromJson(json,
                MidProfilePhotoParams.class);

        // Context must be an Activity; the listener turns the upload outcome into a QiQuMsg for
        // Unity.
        MidProfilePhoto.getInstance().update((Activity) context,
                profilePhotoParams,
                new IMidUploadCosListener() {
                    @Override
                    public void onUpload(boolean success,
                                         Map<String, String> cosPathsmap,
                                         String exData,
                                         boolean isSelect) {

                        // Only the first entry of the map is used; an empty map leaves both values
                        // as "".
                        String cosID = "", cosResultPath = "";
                        for (Map.Entry<String, String> map : cosPathsmap.entrySet()) {
                            cosID = map.getKey();
                            cosResultPath = map.getValue();
                            break;
                        }

                        // Success is sent as "0" and failure as "1", the reverse of the "1"/"0"
                        // flags elsewhere in this class.
                        QiQuGameAgent.sendToUnity((new QiQuMsg())
                                .onUpdateProfilePhoto(success ? "0" : "1",
                                        cosID,
                                        cosResultPath,
                                        exData));
                    }
                });
    }

    /**
     * 开始录音
     */
    @MidInvokeEval(method = "StartRecordAudio", context = true)
    public void startRecordAudio(Context context) {
        // Context must be an Activity for recording to start.
        MidRecordAudio.getInstance().startRecord((Activity) context);
    }

    @MidInvokeEval(method = "StopRecordAudio", context = true, jstr = true)
    public void stopRecordAudio(Context context, String jsonStr) {
        // 根据是否有Json内容来判定是上传还是单纯停止录音

        if (TextUtils.isEmpty(jsonStr)) {
            // All four upload fields are null on this path.
            MidRecordAudio.getInstance().stopRecord(null,
                    null,
                    null,
                    null);
            return;
        }
        // With JSON present, the same four MidCosInfo fields as the image uploads are passed on.
        MidCosInfo cosInfo = new Gson().fromJson(jsonStr, MidCosInfo.class);

        MidRecordAudio.getInstance().stopRecord(cosInfo.playerId,
                cosInfo.bucket, cosInfo.region, cosInfo.exData);
    }


    @MidInvokeEval(method = "PlayAudio", context = true, jstr = true)
    public void playAudio(Context context, String paths) {
        // The paths string is forwarded unparsed; context is unused.
        MidRecordAudio.getInstance().playAudio(paths);
    }

    @MidInvokeEval(method = "StopPlayAudio", context = true, jstr = true)
    public void stopPlayAudio(Context context, String jstr) {
        // Both arguments are ignored.
        MidRecordAudio.getInstance().stopPlayAudio();
    }

    @MidInvokeEval(method = "OpenAudio")
    public void RTCOpenAudio() {
        // true turns audio on and the CloseAudio entry point below passes false.
        MidRTC.getInstance().makeAudio(true);
    }

    @MidInvokeEval(method = "CloseAudio")
    public void RTCCloseAudio() {
        MidRTC.getInstance().makeAudio(false);
    }

    @MidInvokeEval(method = "OpenMicrophone", context = true)
    public void RTCOpenMicrophone(Context context) {
        // Context must be an Activity.
        MidRTC.getInstance().openMicrophone((Activity) context);
    }

    @MidInvokeEval(method = "CloseMicrophone")
    public void RTCCloseMicrophone() {
        MidRTC.getInstance().closeMicrophone();
    }

    @MidInvokeEval(method = "HasRTC", eval = true)
    public String hasRTC() {
        // Converts the boolean to "1" or "0".
        return MidRTC.getInstance().hasRTC() ? "1" : "0";
    }

    @MidInvokeEval(method = "JoinRoom", context = true, jstr = true)
    public void RTCJoinRoom(Context context, String json) {
        // A null or empty JSON returns without joining a room, so no room callbacks reach Unity.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        // Only roomId and userId from the parsed MidRTCInfo are used.
        MidRTCInfo rtcInfo = new Gson().fromJson(json, MidRTCInfo.class);
        MidRTC.getInstance().joinRoom(context, rtcInfo.roomId, rtcInfo.userId,
                new MidRTC.IMidRTCEventHandler() {
                    @Override
                    public void onRoomStateChanged(int state) {
                        // Each handler callback wraps its arguments in a QiQuMsg and pushes it to
                        // Unity; this one carries the room state.
                        QiQuGameAgent.sendToUnity((new QiQuMsg()).onRTCJoinRoom(state));
                    }

                    @Override
                    public void onRemoteAudioPropertiesReport(Map<String, String> userVolume,
                                                              int totalRemoteVolume) {

                        // Per-user volumes and the total remote volume go out in one message.
                        QiQuGameAgent.sendToUnity((new QiQuMsg()).onTotalRemoteVolume(userVolume, totalRemoteVolume));
                    }

                    @Override
                    public void onLocalAudioPropertiesReport(int localTotalVolume) {

                        // The local volume is sent through the method named
                        // onLocalTotalRemoteVolume.
                        QiQuGameAgent.sendToUnity((new QiQuMsg()).onLocalTotalRemoteVolume(localTotalVolume));

                    }

                    @Override
                    public void onMicrophone(int state) {
                        // Microphone state changes are reported as an int.
                        QiQuGameAgent.sendToUnity((new QiQuMsg()).onRTCMicrophone(state));
                    }

                    @Override
                    public void onUserJoined(String userId) {
                        // Reports the id of the user who joined.
                        QiQuGameAgent.sendToUnity((new QiQuMsg()).onUserJoined(userId));
                    }

                    @Override
                    public void onUserLeave(String userId, int reason) {
                        // Reports the id and the int reason of the user who left.
                        QiQuGameAgent.sendToUnity((new QiQuMsg()).onUserLeave(userId, reason));
                    }
                });
    }

    @MidInvokeEval(method = "LeaveRoom")
    public void RTCLeaveRoom() {
        // Takes no argument; the room is the one MidRTC currently holds.
        MidRTC.getInstance().leaveRoom();
    }
}
