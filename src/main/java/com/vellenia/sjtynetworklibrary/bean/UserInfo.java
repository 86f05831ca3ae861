package com.vellenia.sjtynetworklibrary.bean;

/**
 * The getSelfInfo reply as a whole.
 */
public class UserInfo {
    private int status;

    public int getStatus() {
        return status;
    }
}
