/*
 * A two-way callback: a result object on success, a message on error.
 */
package com.vellenia.sjtynetworklibrary.interfaces;

public interface RequestBack {
    void requestSuccessBack(Object result);

    void requestErrorBack(String error);
}
