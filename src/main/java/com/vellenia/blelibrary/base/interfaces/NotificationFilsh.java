package com.vellenia.blelibrary.base.interfaces;

/** Told when switching notifications on or off is done, with the notify characteristic's UUID. */
public interface NotificationFilsh {
    void notificationFilsh(String uuid);
}
