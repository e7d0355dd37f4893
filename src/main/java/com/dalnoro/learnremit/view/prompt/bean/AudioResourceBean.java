package com.dalnoro.learnremit.view.prompt.bean;

/**
 * One audio of a follow-read question: its address, the time given to it in milliseconds (set
 * once the audio is prepared) and its text.
 */
public class AudioResourceBean {

    private String audioUrl;
    private int duration;
    private String text;

    public AudioResourceBean(String audioUrl, int duration, String text) {
        this.audioUrl = audioUrl;
        this.duration = duration;
        this.text = text;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
