package com.tellelix.audio.state;

import android.media.AudioFormat;

/**
 * How a recording is made: PCM encoding, sample rate, file format and the folder it goes to.
 */
public class MidRecordConfig {
    public enum RecordFormat {
        MP3(".mp3");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    private int encodingConfig = AudioFormat.ENCODING_PCM_16BIT;
    private RecordFormat format = RecordFormat.MP3;
    private int sampleRate = 16000;
    private String recordDir;

    public int getEncodingConfig() {
        return encodingConfig;
    }

    public void setEncodingConfig(int encodingConfig) {
        this.encodingConfig = encodingConfig;
    }

    public RecordFormat getFormat() {
        return format;
    }

    public void setFormat(RecordFormat format) {
        this.format = format;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getRecordDir() {
        return recordDir;
    }

    public void setRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }
}
