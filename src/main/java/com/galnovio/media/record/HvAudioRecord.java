/*
 * Captures stereo 16-bit PCM from the microphone on a background thread and hands each chunk it
 * reads to a registered listener. The constructor sizes and creates the AudioRecord. start()
 * spawns a RecordSound thread, which starts recording, attaches the available audio effects per
 * stored settings, then reads in a loop while the volatile mRecording flag is set. pause() clears
 * the flag and stops the recorder but keeps it for a later start(). stop() also waits for the
 * thread to end, then releases the recorder and clears its reference.
 */
package com.galnovio.media.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import com.torrodor.lib.SettingsStore;

public class HvAudioRecord {

    /* =============================
     * Member fields
     * ====================== */
    private Context mContext;
    /**
     * Set to null by stop() after release; both the record thread and stop() check for null before
     * touching it.
     */
    private AudioRecord mAudioRecord = null;
    private Thread mRecordThread;
    /**
     * Size in bytes of one read chunk, taken from getMinBufferSize; stereo 16-bit means 4 bytes
     * per frame.
     */
    private int mAudioBufferSize;
    private byte[] mAudioBuffer;
    /**
     * Volatile so that the record thread sees pause() clearing it from another thread without
     * synchronization.
     */
    private volatile boolean mRecording = false;
    private OnAudioRecordListener mOnRecordListener;

    public HvAudioRecord(Context context, int sampleRate) {
        mContext = context;
        // 声音来源于哪一个Mic，CHANNEL数
        final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
        final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_STEREO;
        final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

        // getMinBufferSize returns a negative error code for unsupported parameters, and the array
        // allocation on the next line then throws.
        mAudioBufferSize = AudioRecord.getMinBufferSize(sampleRate, AUDIO_CHANNEL, AUDIO_ENCODING);
        mAudioBuffer = new byte[mAudioBufferSize];

        // The recorder's internal buffer is ten read chunks, which leaves room for audio to
        // accumulate while the listener handles one chunk.
        mAudioRecord = new AudioRecord(AUDIO_SOURCE, sampleRate, AUDIO_CHANNEL, AUDIO_ENCODING, mAudioBufferSize * 10);

    }

    /* =============================
     * Self methods
     * ====================== */
    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Clears the flag before stopping so the loop ends, and nulls the thread field so a later
     * start() can spawn a new thread; it does not wait for the thread to exit.
     */
    public void pause() {
        if (null != mRecordThread) {
            mRecording = false;
            mRecordThread = null;
            try {
                // stop() on an uninitialized recorder throws IllegalStateException, which is
                // printed and otherwise ignored.
                mAudioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    public void setOnRecordListener(OnAudioRecordListener listener) {
        mOnRecordListener = listener;
    }

    /**
     * Guarding on the thread field makes repeated start() calls while a thread exists do nothing.
     */
    public void start() {
        if (null == mRecordThread) {
            // 表明进入录制音频状态
            mRecording = true;
            // 创建一个线程
            mRecordThread = new Thread(new RecordSound());
            // 开始
            mRecordThread.start();
        }
    }

    public void stop() {
        // The thread is captured before pause() nulls the field, so it can still be joined.
        Thread recordThread = mRecordThread;
        pause();
        // Joining the current thread would never return, for example when a listener calls stop()
        // from inside onRecord, so that case skips the join.
        if (null != recordThread && recordThread != Thread.currentThread()) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status that join() cleared, so callers can still observe
                // it.
                Thread.currentThread().interrupt();
            }
        }
        if (null != mAudioRecord) {
            try {
                // Stopping again after pause() is harmless; release() frees the native recorder,
                // and nulling the field makes later calls skip it.
                mAudioRecord.stop();
                mAudioRecord.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mAudioRecord = null;
        }
    }

    public interface OnAudioRecordListener {
        /**
         * offsetInBytes receives the value returned by read(): the byte count read, or a negative
         * error code.
         */
        void onRecord(byte[] bytes, int offsetInBytes);
    }

    /* =============================
     * Private inner Class
     * ====================== */
    // 录音线程
    private class RecordSound implements Runnable {
        @Override
        public void run() {
            int bufferReadResult = 0;
            if (null != mAudioRecord) {
                try {
                    // Recording starts on the worker thread, so start() returns before capture
                    // begins; a failure here clears the flag and ends the thread.
                    mAudioRecord.startRecording();
                    // Each effect is attached to this recorder's session only when the device
                    // reports support, then enabled or disabled from the matching SettingsStore
                    // flag.
                    if (AcousticEchoCanceler.isAvailable()) {
                        // 回声消除
                        AcousticEchoCanceler echoCanceler = AcousticEchoCanceler.create(mAudioRecord.getAudioSessionId());
                        echoCanceler.setEnabled(SettingsStore.isAudioRecordAE(mContext));
                        new StringBuilder("devAcousticEchoCanceler:available:").append(SettingsStore.isAudioRecordAE(mContext));
                    }
                    if (AutomaticGainControl.isAvailable()) {
                        // 自动增益
                        AutomaticGainControl gainControl = AutomaticGainControl.create(mAudioRecord.getAudioSessionId());
                        gainControl.setEnabled(SettingsStore.isAudioRecordAG(mContext));
                        new StringBuilder("devAutomaticGainControl:available:").append(SettingsStore.isAudioRecordAG(mContext));
                    }
                    if (NoiseSuppressor.isAvailable()) {
                        // 噪音抑制
                        NoiseSuppressor noiseSuppressor = NoiseSuppressor.create(mAudioRecord.getAudioSessionId());
                        noiseSuppressor.setEnabled(SettingsStore.isAudioRecordNS(mContext));
                        new StringBuilder("devNoiseSuppressor:available:").append(SettingsStore.isAudioRecordNS(mContext));
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mRecording = false;
                    return;
                }
            }
            // The flag is checked once per iteration, so the loop may run one more read after
            // pause(); a read on a stopped recorder is caught below.
            while (mRecording) {
                if (null != mAudioRecord) {
                    try {
                        // 从bufer中读取字节
                        bufferReadResult = mAudioRecord.read(mAudioBuffer, 0, mAudioBufferSize);
                        // The listener gets a copy because mAudioBuffer is overwritten on the next
                        // read; the whole array is cloned, so bytes beyond bufferReadResult hold
                        // data from earlier reads.
                        byte[] tmpBuf = mAudioBuffer.clone();
                        if (null != mOnRecordListener) {
                            mOnRecordListener.onRecord(tmpBuf, bufferReadResult);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
