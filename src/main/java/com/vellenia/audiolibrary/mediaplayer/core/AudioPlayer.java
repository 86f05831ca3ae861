/*
 * Extends MediaPlayer to track a three-value status that AudioController reads to decide pause,
 * resume and progress ticks.
 */
package com.vellenia.audiolibrary.mediaplayer.core;

import android.media.MediaPlayer;

/**
 * A MediaPlayer that remembers whether it was last started, paused or reset.
 */
public class AudioPlayer extends MediaPlayer {

    public enum Status { IDLE, STARTED, PAUSED }

    /**
     * Only start, pause and reset change it; prepare, seekTo and reaching the track's end leave it
     * unchanged.
     */
    private Status status = Status.IDLE;

    public Status getState() {
        return status;
    }

    @Override
    public void start() {
        super.start();
        status = Status.STARTED;
    }

    @Override
    public void pause() {
        super.pause();
        status = Status.PAUSED;
    }

    @Override
    public void reset() {
        super.reset();
        status = Status.IDLE;
    }
}
