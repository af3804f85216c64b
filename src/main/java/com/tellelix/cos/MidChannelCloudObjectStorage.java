/*
 * Moves objects between the app and OBS buckets on background threads and reports results through
 * listener callbacks. Each entry point (download, upload, delete) starts a TOSActionThread, which
 * gets a client for the bucket from getObsClient and then runs the matching private worker.
 * Downloads and uploads record each object's outcome in a shared ActionStatus through synchronized
 * callbacks and call the listener once every object is accounted for. Uploads also post BEG and
 * END messages to a main-looper handler, which shows and cancels a spinner dialog around the
 * batch.
 */
package com.tellelix.cos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import android.text.TextUtils;

import com.tellelix.MidSdk;
import com.tellelix.cos.credential.MidObsCredentialsProvider;
import com.tellelix.cos.listener.IMidDownloadCosListener;
import com.tellelix.cos.listener.IMidUploadCosListener;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.exception.ObsException;
import com.obs.services.model.ObsObject;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;
import com.obs.services.model.TemporarySignatureRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MidChannelCloudObjectStorage extends MidBaseChannelCloudObjectStorage {
    /**
     * Maps a region id to its endpoint. It is consulted only when the configured override is
     * empty; a region not listed here yields an empty endpoint.
     */
    private static final Map<String, String> endpointMap = new HashMap<String, String>() {
        {
            put("af-south-1", "https://obs.af-south-1.myhuaweicloud.com");
            put("cn-north-4", "https://obs.cn-north-4.myhuaweicloud.com");
            put("cn-north-1", "https://obs.cn-north-1.myhuaweicloud.com");
            put("cn-north-9", "https://obs.cn-north-9.myhuaweicloud.com");
            put("cn-east-2", "https://obs.cn-east-2.myhuaweicloud.com");
            put("cn-east-3", "https://obs.cn-east-3.myhuaweicloud.com");
            put("cn-south-1", "https://obs.cn-south-1.myhuaweicloud.com");
            put("la-north-2", "https://obs.la-north-2.myhuaweicloud.com");
            put("na-mexico-1", "https://obs.na-mexico-1.myhuaweicloud.com");
            put("sa-brazil-1", "https://obs.sa-brazil-1.myhuaweicloud.com");
            put("la-south-2", "https://obs.la-south-2.myhuaweicloud.com");
            put("tr-west-1", "https://obs.tr-west-1.myhuaweicloud.com");
            put("cn-southwest-2", "https://obs.cn-southwest-2.myhuaweicloud.com");
            put("ap-southeast-2", "https://obs.ap-southeast-2.myhuaweicloud.com");
            put("ap-southeast-3", "https://obs.ap-southeast-3.myhuaweicloud.com");
            put("ap-southeast-1", "https://obs.ap-southeast-1.myhuaweicloud.com");
        }
    };

    /**
     * Clients are cached by bucket name only, so a later request for the same bucket reuses the
     * first client even if it names another region or type. The map is touched only inside the
     * synchronized getObsClient.
     */
    private final Map<String, ObsClient> tosClientMap = new HashMap<>();

    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncation: 240 dp
     * at density 2.0 gives 480.5, which becomes 480.
     */
    private static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void dump(String msg) {
        Log.d("MS.cos.huawei", msg);
    }

    private String getEndpointByRegion(String region) {
        // ms.txt "obs.endpoint" points every region at one endpoint.
        String endpoint = MidSdk.Config.customConfigReader().readMS("obs.endpoint");
        if (!TextUtils.isEmpty(endpoint)) {
            return endpoint;
        }
        if (endpointMap.containsKey(region)) {
            return endpointMap.get(region);
        }
        // With no override and an unknown region, the empty string is passed to the client
        // configuration as its endpoint.
        return "";
    }

    private synchronized ObsClient getObsClient(String bucket, String region, String type) {
        // The endpoint is resolved here only for the log, and resolved again below when a new
        // client is built.
        this.dump("ObsClient:" + bucket + "," + region + "," + this.getEndpointByRegion(region) + "," + type);

        // A cache hit returns the stored client at once; the region and type of this call are not
        // compared with the ones it was built for.
        if (this.tosClientMap.containsKey(bucket)) {
            ObsClient tempClient = this.tosClientMap.get(bucket);
            if (tempClient != null) {
                return tempClient;
            }
        }

        ObsConfiguration config = new ObsConfiguration();
        config.setEndPoint(this.getEndpointByRegion(region));
        // The socket timeout is in milliseconds (30 s), and a failed request is retried once.
        config.setSocketTimeout(30000);
        config.setMaxErrorRetry(1);

        ObsClient obsClient;
        try {
            // Credentials come from a provider bound to this bucket, region and type. If
            // construction throws, null is returned and nothing is cached, so the next request
            // tries again; each worker treats a null client as a failed request.
            obsClient = new ObsClient(new MidObsCredentialsProvider(bucket, region, type), config);
        } catch (Exception e) {
            return null;
        }

        this.tosClientMap.put(bucket, obsClient);
        return obsClient;
    }

    /**
     * Builds a temporary signed link for an uploaded object. The leading slash is stripped as in
     * the other calls, so "/img/a.png" signs the key "img/a.png".
     */
    private String getPresignedURL(ObsClient client, String bucket, String region, final String cosPath) {
        TemporarySignatureRequest request = new TemporarySignatureRequest();
        request.setBucketName(bucket);
        request.setObjectKey(cosPath.startsWith("/") ? cosPath.substring(1) : cosPath);
        // setExpires takes seconds: the link holds for one hour.
        request.setExpires(3600);
        return client.createTemporarySignature(request).getSignedUrl();
    }

    @Override
    void download(MidBaseChannelCloudObjectStorage.ActionParams params) {
        // Each call starts its own thread, and nothing waits for it; results arrive only through
        // the listeners in params.
        new TOSActionThread(params, TOSActionThread.DOWNLOAD).start();
    }

    @Override
    void upload(MidBaseChannelCloudObjectStorage.ActionParams params) {
        new TOSActionThread(params, TOSActionThread.UPLOAD).start();
    }

    @Override
    void delete(MidBaseChannelCloudObjectStorage.ActionParams params) {
        new TOSActionThread(params, TOSActionThread.DELETE).start();
    }

    // 下载文件
    private void download(ObsClient client, MidBaseChannelCloudObjectStorage.ActionParams params) {
        // With a null client, every requested path is reported as failed, with an empty success
        // list, in a single callback.
        if (client == null) {
            if (params.downloadCosListener != null) {
                params.downloadCosListener.onDownload(false, Arrays.asList(params.cosPaths),
                        new ArrayList<>(), params.exData);
            }
            return;
        }
        final int total = params.cosPaths.length;
        // An empty path array returns without any listener call.
        if (total <= 0) {
            return;
        }

        // One status object collects all results, and the loop runs the downloads one after
        // another on this thread.
        final ActionStatus actionStatus = new ActionStatus(params.bucket, params.exData,
                params.isSelect, total);

        for (String cosPath : params.cosPaths) {
            this.download(actionStatus, client, params.bucket, cosPath, params.savePathDir,
                    params.downloadCosListener);
        }
    }

    /**
     * Saves the object under savePathDir using only the last path segment, so "/img/a.png" becomes
     * savePathDir/a.png.
     */
    private void download(final ActionStatus actionStatus, final ObsClient client, String bucket, final String cosPath, final String savePathDir, final IMidDownloadCosListener cosListener) {
        String fileName = new File(cosPath).getName();
        File temp = new File(savePathDir, fileName);
        // An existing file counts as a successful download without contacting the bucket, so two
        // keys ending in the same file name share one local file.
        if (temp.exists()) {
            this.downloadCallback(actionStatus, cosPath, true, cosListener);
            return;
        }

        try {
            // The request uses the key without its leading slash: "/img/a.png" fetches
            // "img/a.png", while callbacks still report the path as given.
            ObsObject obsObject = client.getObject(bucket, cosPath.startsWith("/") ? cosPath.substring(1) : cosPath);
            try (InputStream input = obsObject.getObjectContent();
                 FileOutputStream fos = new FileOutputStream(temp)) {
                byte[] b = new byte[1024];
                int len;
                // 循环将输入流读入到缓冲区当中，直到读到流末尾(-1)
                while ((len = input.read(b)) != -1) {
                    //使用FileOutputStream输出流将缓冲区的数据写入到指定的目录(savePath + 文件名 )当中
                    fos.write(b, 0, len);
                }
                this.downloadCallback(actionStatus, cosPath, true, cosListener);
            } catch (IOException e) {
                this.dump("IOException read data in object failed");
                // A partial file would pass the existence check of the next download.
                temp.delete();
                this.downloadCallback(actionStatus, cosPath, false, cosListener);
                e.printStackTrace();
            }
        } catch (ObsException e) {
            // A failed getObject leaves no local file behind, because the output stream is opened
            // only after the object has been fetched.
            this.dump("ObsException : " + e);
            this.downloadCallback(actionStatus, cosPath, false, cosListener);
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this storage, so the counters and lists of a status change under one lock.
     * The listener fires when complete plus fail equals total: with 3 paths, 2 fetched and 1
     * failing, it gets false, a one-item fail list and a two-item success list.
     */
    private synchronized void downloadCallback(final ActionStatus actionStatus, String cosPath, boolean status, IMidDownloadCosListener cosListener) {
        if (status) {
            actionStatus.complete += 1;
            actionStatus.completeCosPaths.add(cosPath);
        } else {
            actionStatus.fail += 1;
            actionStatus.failCosPathList.add(cosPath);
        }
        if (actionStatus.complete + actionStatus.fail == actionStatus.total && cosListener != null) {
            cosListener.onDownload(actionStatus.fail == 0, actionStatus.failCosPathList,
                    actionStatus.completeCosPaths, actionStatus.exData);
        }
    }

    // 上传文件
    private void upload(ObsClient client, MidBaseChannelCloudObjectStorage.ActionParams params) {
        // With a null client, the listener gets false and an empty map, and the spinner is never
        // shown.
        if (client == null) {
            if (params.uploadCosListener != null) {
                params.uploadCosListener.onUpload(false, new HashMap<>(), params.exData, params.isSelect);
            }
            return;
        }

        final int total = params.bytesMap.size();
        // An empty map returns before BEG is posted, so no dialog appears and no listener is
        // called.
        if (total <= 0) {
            return;
        }

        // The message is handled on the main looper, so the spinner appears on the UI thread while
        // the uploads continue here.
        this.handler.sendEmptyMessage(CosHandler.BEG);

        final ActionStatus actionStatus = new ActionStatus(params.bucket, params.exData,
                params.isSelect, total);

        this.dump("PutObjectOutput:start");
        for (Map.Entry<String, byte[]> entry : params.bytesMap.entrySet()) {
            String objectKey = entry.getKey();
            this.dump("PutObjectOutput objectKey:" + objectKey);
            try {
                byte[] ba = entry.getValue();
                // A null byte array is turned into an ObsException so that the catch below counts
                // it as a failed item and the batch can still finish.
                if (ba == null) throw new ObsException("local file not read");
                ByteArrayInputStream inputStream = new ByteArrayInputStream(ba);
                PutObjectRequest request = new PutObjectRequest();
                request.setBucketName(params.bucket);
                // Only the request key is stripped; the listener's map is keyed by the original
                // key, leading slash included.
                request.setObjectKey(objectKey.startsWith("/") ? objectKey.substring(1) : objectKey);
                request.setInput(inputStream);
                PutObjectResult result = client.putObject(request);
                this.dump("PutObjectResult:" + result);
                this.uploadCallback(actionStatus, client, params.region, objectKey, true,
                        params.uploadCosListener);
            } catch (ObsException e) {
                this.dump("PutObjectResult:" + e);
                e.printStackTrace();
                this.uploadCallback(actionStatus, client, params.region, objectKey, false,
                        params.uploadCosListener);
            }
        }
    }

    /**
     * On success, stores a signed link under the original key. The listener gets the whole map
     * only if every item succeeded; otherwise it gets false and an empty map, even when some
     * objects were stored. END is posted whenever the batch finishes, so the dialog closes in both
     * cases.
     */
    private synchronized void uploadCallback(final ActionStatus status, ObsClient client, String region,
                                             final String cosPath, final boolean result, final IMidUploadCosListener listener) {
        if (result) {
            status.cosPathsMap.put(cosPath, this.getPresignedURL(client, status.bucket, region, cosPath));
            status.complete += 1;
        } else {
            status.fail += 1;
        }
        if (status.complete + status.fail == status.total) {
            this.handler.sendEmptyMessage(CosHandler.END);
            if (listener != null) {
                if (status.fail == 0) {
                    listener.onUpload(true, status.cosPathsMap, status.exData, status.isSelect);
                } else {
                    listener.onUpload(false, new HashMap<>(), status.exData, status.isSelect);
                }
            }
        }
    }

    // 删除文件
    private void delete(ObsClient client, MidBaseChannelCloudObjectStorage.ActionParams params) {
        // Deletes keys in order and stops at the first failure: with keys a, b and c and b
        // failing, c is never attempted. The listener receives the full objectList, not just the
        // keys that were deleted.
        boolean success = client != null;
        for (int i = 0; success && i < params.objectList.size(); i++) {
            String cosPath = params.objectList.get(i);
            try {
                client.deleteObject(params.bucket, cosPath.startsWith("/") ? cosPath.substring(1) : cosPath);
            } catch (ObsException e) {
                this.dump("DeleteObject:" + e);
                success = false;
            }
        }
        if (params.deleteCosListener != null) {
            params.deleteCosListener.onDelete(success, params.objectList, params.exData);
        }
    }

    /**
     * A single dialog is reused across batches; it is created with the first context passed in and
     * kept after it is cancelled.
     */
    private ProgressDialog loading;

    // 开始loading动画
    private synchronized void loadingBeg(Context context) {
        if (this.loading == null) {
            this.loading = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        }
        this.loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.loading.setMessage("请稍后...");
        this.loading.setIndeterminate(true);
        this.loading.setCancelable(false);
        this.loading.isShowing();
        this.loading.show();
        Window window = this.loading.getWindow();
        if (window != null) {
            // Apply immersive system UI flags while the window is temporarily non-focusable
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);

            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog has a fixed size of 240 x 70 dp, which at density 3.0 is 720 x 210 px.
            params.width = dip2px(this.loading.getContext(), 240);
            params.height = dip2px(this.loading.getContext(), 70);
            window.setAttributes(params);
        }
    }

    // 结束loading动画
    private synchronized void loadingEnd() {
        // Cancels the dialog but keeps it, so the next BEG shows the same instance again; END
        // before any BEG does nothing.
        if (this.loading != null) {
            this.loading.cancel();
        }
    }

    /**
     * Handles messages on the looper given at construction, so the dialog calls run on that
     * thread. BEG is 0 and END is 1.
     */
    private static class CosHandler extends Handler {
        static final int BEG = 0;
        static final int END = BEG + 1;

        private final MidChannelCloudObjectStorage cos;
        private final Context context;

        CosHandler(MidChannelCloudObjectStorage cos, Context context, Looper looper) {
            super(looper);
            this.cos = cos;
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CosHandler.BEG) {
                this.cos.loadingBeg(this.context);
            } else if (msg.what == CosHandler.END) {
                this.cos.loadingEnd();
            }
        }
    }

    /**
     * Holds the tally for one request, shared by its callbacks: uploads fill cosPathsMap and
     * downloads fill the two lists. complete and fail only grow, and the batch is finished when
     * their sum equals total.
     */
    private static class ActionStatus {
        final String bucket;
        final String exData;
        final boolean isSelect;
        final int total;
        int complete = 0;
        int fail = 0;

        final Map<String, String> cosPathsMap = new ArrayMap<>();
        final List<String> completeCosPaths = new ArrayList<>();
        final List<String> failCosPathList = new ArrayList<>();

        ActionStatus(String bucket, String exData, boolean isSelect, int total) {
            this.bucket = bucket;
            this.exData = exData;
            this.isSelect = isSelect;
            this.total = total;
        }
    }

    /**
     * A non-static inner thread, so it can call the private workers of its storage. The client is
     * fetched on this thread, not the caller's.
     */
    private class TOSActionThread extends Thread {
        static final int UPLOAD = 1;
        static final int DOWNLOAD = UPLOAD + 1;
        static final int DELETE = DOWNLOAD + 1;

        private final int method;
        private final MidBaseChannelCloudObjectStorage.ActionParams params;

        private TOSActionThread(MidBaseChannelCloudObjectStorage.ActionParams params, int method) {
            this.params = params;
            this.method = method;
        }

        @Override
        public void run() {
            // An unknown method code does nothing, and no listener is called.
            switch (this.method) {
                case TOSActionThread.UPLOAD:
                    MidChannelCloudObjectStorage.this.upload(
                            MidChannelCloudObjectStorage.this.getObsClient(this.params.bucket,
                                    this.params.region, this.params.cloudType),
                            this.params);
                    break;
                case TOSActionThread.DOWNLOAD:
                    MidChannelCloudObjectStorage.this.download(
                            MidChannelCloudObjectStorage.this.getObsClient(this.params.bucket,
                                    this.params.region, this.params.cloudType),
                            this.params);
                    break;
                case TOSActionThread.DELETE:
                    MidChannelCloudObjectStorage.this.delete(
                            MidChannelCloudObjectStorage.this.getObsClient(this.params.bucket,
                                    this.params.region, this.params.cloudType),
                            this.params);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created once in the constructor and shared by all upload threads to post BEG and END.
     */
    private final CosHandler handler;

    public MidChannelCloudObjectStorage(Context context) {
        // 用于解决：Can't create handler inside thread that has not called Looper.prepare()
        this.handler = new CosHandler(this, context, Looper.getMainLooper());
    }
}
