package com.vellenia.sjtynetworklibrary.bean;

/**
 * One sent feedback: the user's text (context) and the reply (processing, null until answered).
 */
public class FadebackListItemBean {
    private String context;
    private String processing;
    private String updateTime;

    public String getContext() {
        return context;
    }

    public String getProcessing() {
        return processing;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
