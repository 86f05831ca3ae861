package com.vellenia.blelibrary.base.interfaces;

/**
 * Reads the reply to one command: the notification of characteristic {@link #notifiUuId()} whose hex
 * starts with {@link #getTopString()} is turned into a T by {@link #analyticData(String)}.
 */
public interface AnalyticDataInterface<T> {

    String notifiUuId();

    T analyticData(String hex);

    String getTopString();

    /** Gets the reply of a command, on the main thread. */
    interface ReturnDataInterface<T> {
        void returnData(T data);
    }
}
