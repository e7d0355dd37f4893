/*
 * Turns system volume-change broadcasts into callbacks that carry the music stream's current and
 * maximum volume. The AudioManager is fetched once in the constructor and reused for every
 * broadcast. The class does not register itself; it reacts only once it has been registered for
 * broadcasts.
 */
package com.zaltator.secondary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.zaltator.secondary.utils.FileLogUtils;

/**
 * 系统音量变化监听
 */
public class SoundChangeReceiver extends BroadcastReceiver {

    /**
     * 音量变化监听
     */
    public interface VolumeChangeListener {
        /**
         * @param currentVolume 当前音量大小
         * @param maxVolume     最大音量
         */
        void onVolumeChanged(int currentVolume, int maxVolume);
    }

    private VolumeChangeListener listener;
    private AudioManager audioManager;

    public SoundChangeReceiver(VolumeChangeListener listener, Context context) {
        this.listener = listener;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener there is nobody to notify, so the broadcast is dropped before
        // AudioManager is touched.
        if (listener == null || intent == null) {
            return;
        }
        try {
            String action = intent.getAction();
            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                // Always reads STREAM_MUSIC, whichever stream the broadcast was about, so a change
                // to another stream's volume still reports the music volume.
                int streamType = AudioManager.STREAM_MUSIC;
                int currentVolume = audioManager.getStreamVolume(streamType);
                int maxVolume = audioManager.getStreamMaxVolume(streamType);
                listener.onVolumeChanged(currentVolume, maxVolume);
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the listener, is logged and swallowed here,
            // so it never escapes onReceive.
            FileLogUtils.debug("SoundChangePop", "onReceive  " + e.getMessage());
        }
    }
}
