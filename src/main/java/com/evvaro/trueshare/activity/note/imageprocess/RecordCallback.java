/*
 * Reports a VoiceRecorder's finished clip, cancellation and live volume.
 */
package com.evvaro.trueshare.activity.note.imageprocess;

public interface RecordCallback {

    public void onRecordFinished(int seconds, String filePath);

    public void onRecordCancelled();

    public void onVolumeChanged(float volume);

}
