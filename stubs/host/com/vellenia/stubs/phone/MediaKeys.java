package com.vellenia.stubs.phone;

import android.app.Activity;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for the system's media-key routing, which Robolectric lacks: {@link #press} hands a
 * play/pause key, as a headset or Bluetooth remote sends it, to the media session that a screen keeps,
 * the way the phone's media session service hands it to the active session.
 */
public final class MediaKeys {

    private MediaKeys() {
    }

    public static void press(Activity screen) throws ReflectiveOperationException {
        Method dispatch = MediaSession.class.getDeclaredMethod("dispatchMediaButton", MediaSessionManager.RemoteUserInfo.class, Intent.class);
        dispatch.setAccessible(true);
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        for (Field field : screen.getClass().getDeclaredFields()) {
            if (field.getType() == MediaSessionCompat.class) {
                field.setAccessible(true);
                MediaSessionCompat session = (MediaSessionCompat) field.get(screen);
                dispatch.invoke(session.getMediaSession(), new MediaSessionManager.RemoteUserInfo("android", 0, 1000), key);
            }
        }
    }
}
