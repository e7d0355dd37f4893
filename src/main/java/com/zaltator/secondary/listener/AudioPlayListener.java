package com.zaltator.secondary.listener;

/**
 * A player listener told when the audio is prepared and has started. AudioPlayer2 reports that
 * moment through onStop(), which this class hands on to onPrepared().
 */
public class AudioPlayListener extends SimpleListener {

    @Override
    public void onStop() {
        onPrepared();
    }

    public void onPrepared() {
    }
}
