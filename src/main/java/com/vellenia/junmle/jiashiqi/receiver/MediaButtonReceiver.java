package com.vellenia.junmle.jiashiqi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The media-button receiver named by the Aroma screen's MediaSession. While that session is active the
 * system hands media buttons to the session's callback; the system sends them here only when no session
 * is active, that is when the Aroma screen is gone and its audio already stopped, so they are ignored.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
