/*
 * Singleton that records microphone audio through MidAudioRecordManager, uploads the finished file
 * with MidCloudObjectStorage, and plays local files through a one-stream SoundPool. startRecord
 * checks the permission, configures the manager once, clears the upload target and drives the
 * manager from prepare to start. stopRecord stores the player id, bucket, region and extra data,
 * then drives stop and release. onResult, registered as the result listener, uploads the file only
 * if stopRecord supplied a player id and bucket, and deletes it otherwise. The RecordStatus object
 * is the lock shared by these three methods. Playback loads a file asynchronously and starts it in
 * onLoadComplete.
 */
package com.selvora.xianjian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tellelix.audio.MidAudioRecordManager;
import com.tellelix.audio.listener.IMidRecordResultListener;
import com.tellelix.audio.listener.IMidRecordStateListener;
import com.tellelix.audio.state.MidAudioRecordStatus;
import com.tellelix.audio.state.MidRecordConfig;
import com.tellelix.cos.MidCloudObjectStorage;
import com.tellelix.cos.listener.IMidUploadCosListener;

import java.io.File;
import java.util.Locale;

public class MidRecordAudio implements IMidRecordResultListener, IMidRecordStateListener, SoundPool.OnLoadCompleteListener {

    private static MidRecordAudio instances;
    /**
     * Lock and upload target shared by startRecord, stopRecord and onResult. Its target fields
     * stay null until stopRecord fills them.
     */
    private final RecordStatus status = new RecordStatus();
    private static final String RECORD_AUDIO_REQUEST_PERMISSION_TIP = "语音聊天需要访问麦克风，是否申请访问麦克风的权限？";
    private static final String RECORD_AUDIO_REQUEST_PERMISSION = android.Manifest.permission.RECORD_AUDIO;
    /**
     * Identifies this request in the activity's permission result callback.
     */
    private static final int RECORD_AUDIO_REQUEST_PERMISSION_CODE = 63219;
    /**
     * Makes init run once per instance, so the manager config and listeners are set only on the
     * first startRecord.
     */
    private boolean isInit = false;
    /**
     * 0 marks "no stream playing" and "no sound loaded"; SoundPool.play returns 0 on failure.
     */
    private static final int DEFAULT_INVALID_STREAM_ID = 0;
    private static final int DEFAULT_INVALID_SOUND_ID = 0;
    private int mStreamID = DEFAULT_INVALID_STREAM_ID;
    private int mSoundId = DEFAULT_INVALID_SOUND_ID;
    private SoundPool mSoundPool;
    private IMidUploadCosListener uploadCosListener;

    private MidRecordAudio() {

    }

    /**
     * Built lazily on the first playAudio call. One max stream means a new sound replaces the old
     * one. The listener is registered so that onLoadComplete can start playback once a load
     * finishes.
     */
    private void createSoundPoolIfNeeded() {
        if (mSoundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes;
                audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                mSoundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(audioAttributes).build();
            } else {
                mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
            mSoundPool.setOnLoadCompleteListener(this);
        }

    }

    /**
     * 获得单例
     *
     * @return 返回单例对象
     */
    public static MidRecordAudio getInstance() {
        // Created on the first call and reused afterwards, so the sound pool, init flag and
        // listener persist across callers.
        if (instances == null) {
            instances = new MidRecordAudio();
        }
        return instances;
    }

    private synchronized void init(Context context) {
        if (isInit) {
            return;
        }
        isInit = true;
        MidRecordConfig midRecordConfig = new MidRecordConfig();
        midRecordConfig.setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT);
        midRecordConfig.setFormat(MidRecordConfig.RecordFormat.MP3);
        midRecordConfig.setSampleRate(16000);
        // getExternalCacheDir returns null when shared storage is unavailable; the internal files
        // directory is then used.
        File sdcardDir = context.getExternalCacheDir();
        if (sdcardDir == null) {
            sdcardDir = context.getFilesDir();
        }
        // A cache dir of "/x/cache" gives "/x/cache/record/audio/".
        midRecordConfig.setRecordDir(String.format(Locale.getDefault(), "%s/record/audio/", sdcardDir.getAbsolutePath()));
        MidAudioRecordManager.getInstance().setCurrentConfig(midRecordConfig);
        // Registering this object is what routes finished files to onResult and state changes to
        // onStateChange.
        MidAudioRecordManager.getInstance().setRecordResultListener(this);
        MidAudioRecordManager.getInstance().setRecordStateListener(this);
    }

    /**
     * 申请获取麦克风权限
     *
     * @param activity 界面对象
     * @return 返回是否授权
     */
    private boolean requestRecordAudioPermission(final Activity activity) {
        // Returns false whenever the dialog is shown, even if the user then grants access, so the
        // caller must call startRecord again to record.
        if (ContextCompat.checkSelfPermission(activity,
                RECORD_AUDIO_REQUEST_PERMISSION) != PackageManager.PERMISSION_GRANTED) { // 表示未授权时
            // 还没有授权，弹出dialog申请授权
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            // Non-cancelable, so only the two buttons close the dialog; the negative button has no
            // listener and just dismisses it.
            builder.setMessage(RECORD_AUDIO_REQUEST_PERMISSION_TIP).setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, new String[]{RECORD_AUDIO_REQUEST_PERMISSION},
                            RECORD_AUDIO_REQUEST_PERMISSION_CODE);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
            return false;
        }
        return true;
    }

    protected void onDestroy() {
        MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_RELEASE);
    }

    @Override
    public void onResult(File result) {
        synchronized (status) {
            // A missing player id or bucket means no upload target was set, for example after a
            // restart cleared it, so the file is deleted. region and exData may still be null when
            // uploading.
            if (status.mPlayerId == null || status.bucket == null) {
                if (result.exists()) {
                    result.delete();
                }
                return;
            }
            // 发送服务器
            MidCloudObjectStorage.getInstances()
                    .upload2Cos(status.mPlayerId, result, status.bucket, status.region, status.exData, uploadCosListener);
        }
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onStateChange(MidAudioRecordStatus status) {

    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Plays only when no stream is active. stopPlayAudio resets mStreamID to 0 so the next
        // load can start. The loaded sound is taken from mSoundId, not from sampleId.
        if (mSoundPool != null && mStreamID == DEFAULT_INVALID_STREAM_ID) {
            mStreamID = mSoundPool.play(mSoundId, 1f, 1f, 0, 0, 1);
        }
    }

    public void setUploadCosListener(IMidUploadCosListener uploadCosListener) {
        this.uploadCosListener = uploadCosListener;
    }

    /**
     * 播放语音文件
     *
     * @param audioUrl 文件路径
     */
    public void playAudio(String audioUrl) {
        // A path that does not exist does nothing, and any current playback continues.
        if (new File(audioUrl).exists()) {
            // Stopping first resets mStreamID to 0; without that, onLoadComplete would skip
            // playing the new sound.
            stopPlayAudio();
            createSoundPoolIfNeeded();
            mSoundId = mSoundPool.load(audioUrl, 1);
        }
    }

    /**
     * 停止播放并卸载当前音频
     */
    public void stopPlayAudio() {
        if (mSoundPool != null) {
            // With nothing loaded, these calls receive the 0 ids.
            mSoundPool.stop(mStreamID);
            mStreamID = DEFAULT_INVALID_STREAM_ID;
            mSoundPool.unload(mSoundId);
            mSoundId = DEFAULT_INVALID_SOUND_ID;
        }
    }

    /**
     * 开始录制
     *
     * @param context 界面上下文对象
     */
    public void startRecord(Activity context) {
        // Runtime permission checks apply only from API 23; older versions go straight to init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!requestRecordAudioPermission(context)) {
                return;
            }
        }
        init(context);
        synchronized (status) {
            // Clearing the target first means a file produced by stopping an active recording here
            // has no target and is deleted in onResult.
            status.mPlayerId = null;
            status.bucket = null;
            status.exData = null;
            if (status.isRecording) {
                MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_STOP);
                MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_RELEASE);
            }
            status.isRecording = true;
        }
        // Called outside the lock, after isRecording is already true.
        MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_PREPARE);
        MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_START);
    }

    /**
     * 停止录音，可以设置返回数据
     *
     * @param playerId 发送语音的Id
     * @param bucket   语音服务器存储空间名字
     * @param region   语音服务器存储区域
     * @param exData   附加数据
     */
    public void stopRecord(String playerId, String bucket, String region, String exData) {
        synchronized (status) {
            // A stop with no active recording is ignored, so a stored target is not overwritten.
            if (!status.isRecording) {
                return;
            }
            // The target is stored under the lock before STOP, so onResult can read it when the
            // file arrives.
            status.mPlayerId = playerId;
            status.bucket = bucket;
            status.exData = exData;
            status.region = region;
            status.isRecording = false;
        }
        MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_STOP);
        MidAudioRecordManager.getInstance().setStatus(MidAudioRecordStatus.AUDIO_RECORD_RELEASE);
    }

    /**
     * 录制状态
     */
    private static class RecordStatus {
        /**
         * Set by startRecord and cleared by stopRecord.
         */
        private boolean isRecording = false;

        private String mPlayerId = null;

        private String bucket = null; // 存储空间名

        private String region = null; // 存储区域

        private String exData = null;
    }
}
