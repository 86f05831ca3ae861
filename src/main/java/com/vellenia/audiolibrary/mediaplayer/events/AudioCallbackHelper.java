package com.vellenia.audiolibrary.mediaplayer.events;

import com.vellenia.audiolibrary.mediaplayer.core.AudioPlayer;
import com.vellenia.audiolibrary.mediaplayer.model.Music;

/**
 * Playback events of AudioController, delivered on the main thread; override the ones wanted.
 */
public class AudioCallbackHelper {

    public void audioLoaded(Music music) {
    }

    public void audioStart() {
    }

    public void audioPause() {
    }

    /** Position and length of the playing track, in milliseconds, about once a second. */
    public void audioProgress(AudioPlayer.Status status, int progress, int duration) {
    }
}
