/*
 * Mutes and unmutes the music stream for the whole process, saving the stream volume before muting
 * so that unmuting can put it back; all state is static and shared by every caller.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioMuter {
    /**
     * Resolved once at class load. ToastUtils2 must already hold the app context when
     * AudioMuter is first used.
     */
    private static AudioManager audioManager = (AudioManager) ToastUtils2.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Volume read just before the last mute; -1 means no mute has happened yet.
     */
    private static int savedVolume = -1;

    private static final int STATE_MUTED = 1;
    private static final int STATE_UNMUTED = 2;

    private static int muteState = STATE_UNMUTED;

    public static int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setMuted(boolean mute) {
        if (audioManager == null)
            return;

        if (mute) {
            // Repeated mute calls are ignored, so a read taken while already muted never
            // overwrites the saved level.
            if (muteState != STATE_MUTED) {
                savedVolume = getVolume();
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
                muteState = STATE_MUTED;
            }
        } else {
            if (muteState != STATE_UNMUTED) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);

                // A saved level of 0 or -1 is not restored; e.g. mute at volume 7, then unmute
                // sets the stream back to 7.
                if (savedVolume > 0)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                muteState = STATE_UNMUTED;
            }
        }
    }
}
