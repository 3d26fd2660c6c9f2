/*
 * Records microphone audio to an MPEG-4/AAC file at the path from StorageFinder and reports
 * through RecordCallback. start builds the recorder and posts message 101, so prepare and start
 * run on the handler's thread; a timer then posts 102 every 50 ms to poll volume. stop, the
 * maximum-duration event and a failed prepare all end through releaseRecorder, which cancels the
 * timer and releases the recorder. stop then reports the length and path; cancel deletes the file
 * and reports a cancellation. A non-null recorder marks a recording in progress.
 */
package com.evvaro.trueshare.activity.note.imageprocess;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evvaro.trueshare.R;
import com.evvaro.trueshare.util.DisplayUtil;
import com.evvaro.trueshare.util.StorageFinder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder {
    /**
     * Limit in milliseconds (60 s), applied in the 101 handler; reaching it fires
     * MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, which calls stop.
     */
    private int maxDuration = 60 * 1000;

    private String filePath;
    private Timer timer;
    private MediaRecorder recorder;
    /**
     * Set when recorder.start() is about to run; stop subtracts it from stopTime to get the
     * length.
     */
    private long startTime;
    private long stopTime;
    private RecordCallback callback;

    public VoiceRecorder(RecordCallback callback) {
        this.callback = callback;
    }

    private MediaRecorder createRecorder(String filePath) {
        MediaRecorder rcd = new MediaRecorder();
        rcd.setAudioSource(MediaRecorder.AudioSource.MIC);
        rcd.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        rcd.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        rcd.setOutputFile(filePath);
        return rcd;
    }

    /**
     * Both fields are nulled, so a second call does nothing. stopTime is updated only if
     * recorder.stop() returns normally; the recorder is released either way.
     */
    private void releaseRecorder() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (recorder != null) {
            try {
                recorder.stop();
                stopTime = System.currentTimeMillis();
                recorder.release();
                // Drops queued volume polls so none reaches updateAmplitude after the recorder is
                // gone.
                handler.removeMessages(102);
            } catch (Exception e) {
                Log.e("", e.toString());
                System.out.println(e.toString());
                recorder.release();
            }
            recorder = null;
        }
    }

    private void deleteFile() {
        // 删除录音文件
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    // 开始录制
    public void start() {
        try {
            // A second start while recording acts as an abort: it cancels and does not begin a new
            // take.
            if (recorder != null) { // 正在录制则取消
                cancel();
            } else {
                filePath = StorageFinder.getRecordFilePath();
                // Any leftover file at the record path is removed before the new take is written
                // there.
                deleteFile();
                recorder = createRecorder(filePath);

                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder recorder, int what, int extra) {
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            handler.removeMessages(102);
                            stop();
                        }
                    }
                });
                // Message 101 is queued before the volume timer exists, so prepare and start run
                // before the first 102 poll is handled.
                Message message = new Message();
                message.what = 101;
                handler.sendMessage(message);
            }
            // 定时获取录制过程中的音量变化
            if (recorder != null) {
                // After a cancel the recorder is null, so no polling timer is started.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 102;
                        handler.sendMessage(message);
                    }
                }, 0, 50);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("", e.getLocalizedMessage());
        }
    }

    // 结束录制：得到可回放的音频路径
    public void stop() {
        // After a cancel or a failed start nothing records, so there is nothing to report.
        if (recorder == null) {
            return;
        }
        releaseRecorder();

        // Whole seconds, truncated; for example 1999 ms gives 1, which counts as too short.
        int seconds = (int) ((stopTime - startTime) / 1000);
        if (seconds < 2) { // 至少录制两秒以上才算有效
            DisplayUtil.showToast(R.string.audio_too_short);
            deleteFile();
            // A too-short take is still reported, but with a null path, so the callback sees the
            // length and no file.
            this.filePath = null;
        }
        // The same filePath is reported again on each call; the next start replaces it.
        callback.onRecordFinished(seconds, filePath);
    }

    // 取消录制
    public void cancel() {
        releaseRecorder();
        deleteFile();

        // Null-checked here; stop and updateAmplitude call the callback without a check.
        if (callback != null) {
            callback.onRecordCancelled();
        }
    }

    // 回调当前音量
    public void updateAmplitude() {
        if (recorder != null) {
            // For example, a maximum amplitude of 6000 gives amp 10, db 20 and volume 5.0. Any amp
            // of 0 or 1 gives 0, which keeps log10 off 0. db / 4 is integer division, so db 23
            // also gives 5.0.
            int amp = recorder.getMaxAmplitude() / 600;
            int db = amp > 1 ? (int) (20 * Math.log10(amp)) : 0;
            float volume = db / 4;
            callback.onVolumeChanged(volume);
        }
    }

    /**
     * Runs on the Looper of the thread that created the recorder. Both the 101 start and the 102
     * polls from the timer thread are handled there.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    try {
                        recorder.setMaxDuration(maxDuration);
                        recorder.prepare();
                        // startTime is taken just before start, so the measured length leaves out
                        // prepare time.
                        startTime = System.currentTimeMillis();
                        recorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Nothing records: the recorder is released and the caller told.
                        cancel();
                    }
                    break;

                case 102:
                    updateAmplitude();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
