/*
 * Reports one request outcome as a string: a result or message on success, a message on error.
 */
package com.vellenia.junmle.base.network;

public interface RequestBack {
    void requestSuccessBack(String string);
    void requestErrorBack(String string);
}
