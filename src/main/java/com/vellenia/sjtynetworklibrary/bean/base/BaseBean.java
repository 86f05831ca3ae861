/*
 * Gson fills status, message and data; setData lets AnalysisDataUtils swap the raw data for a
 * parsed list in the same envelope.
 */
package com.vellenia.sjtynetworklibrary.bean.base;

/**
 * The server's reply envelope {status, message, data}.
 */
public class BaseBean<T> {
    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
