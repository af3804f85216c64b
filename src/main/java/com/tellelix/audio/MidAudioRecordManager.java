package com.tellelix.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tellelix.audio.listener.IMidRecordResultListener;
import com.tellelix.audio.listener.IMidRecordStateListener;
import com.tellelix.audio.state.MidAudioRecordStatus;
import com.tellelix.audio.state.MidRecordConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Records the microphone with AudioRecord and writes the recording as an MP3 file. The status
 * moves PREPARE → START → STOP (the file is finished and reported) → RELEASE.
 */
public class MidAudioRecordManager {
    private static MidAudioRecordManager instance;
    private MidRecordConfig config;
    private IMidRecordResultListener resultListener;
    private IMidRecordStateListener stateListener;
    private AudioRecord audioRecord;
    private Thread reader;
    private volatile boolean recording;
    private ByteArrayOutputStream pcm;

    public static synchronized MidAudioRecordManager getInstance() {
        if (instance == null) {
            instance = new MidAudioRecordManager();
        }
        return instance;
    }

    public void setCurrentConfig(MidRecordConfig config) {
        this.config = config;
    }

    public void setRecordResultListener(IMidRecordResultListener listener) {
        this.resultListener = listener;
    }

    public void setRecordStateListener(IMidRecordStateListener listener) {
        this.stateListener = listener;
    }

    public synchronized void setStatus(MidAudioRecordStatus status) {
        switch (status) {
            case AUDIO_RECORD_PREPARE:
                prepare();
                break;
            case AUDIO_RECORD_START:
                start();
                break;
            case AUDIO_RECORD_STOP:
                stop();
                break;
            case AUDIO_RECORD_RELEASE:
                release();
                break;
            default:
                break;
        }
        if (stateListener != null) {
            stateListener.onStateChange(status);
        }
    }

    private void prepare() {
        release();
        int bufferSize = AudioRecord.getMinBufferSize(config.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, config.getEncodingConfig());
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.getSampleRate(), AudioFormat.CHANNEL_IN_MONO,
                config.getEncodingConfig(), Math.max(bufferSize, 2048));
        pcm = new ByteArrayOutputStream();
    }

    private void start() {
        if (audioRecord == null || recording) {
            return;
        }
        audioRecord.startRecording();
        recording = true;
        final AudioRecord record = audioRecord;
        final ByteArrayOutputStream out = pcm;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (recording) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n < 0) {
                        break;
                    }
                    out.write(buffer, 0, n);
                }
            }
        });
        reader.start();
    }

    private void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            reader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        try {
            File file = writeMp3(pcm.toByteArray());
            if (resultListener != null) resultListener.onResult(file);
        } catch (IOException e) {
            if (resultListener != null) resultListener.onError(e.toString());
        }
    }

    private void release() {
        recording = false;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private File writeMp3(byte[] samples) throws IOException {
        File dir = new File(config.getRecordDir());
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, UUID.randomUUID() + config.getFormat().getExtension());
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(config.getSampleRate(), 16, 1, true, false),
                32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        int chunk = encoder.getPCMBufferSize();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int offset = 0; offset < samples.length; offset += chunk) {
                int n = encoder.encodeBuffer(samples, offset, Math.min(chunk, samples.length - offset), mp3);
                out.write(mp3, 0, n);
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } finally {
            encoder.close();
        }
        return file;
    }
}
