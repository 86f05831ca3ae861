/*
 * Gson fills these fields from one entry of the ad page's list; updateTime stays the server's
 * text, and only imageUrl can be changed afterwards.
 */
package com.vellenia.sjtynetworklibrary.bean;

/**
 * An ad or message; type 0 start page, 2 product, 3 message.
 */
public class AdBean {
    private String imageUrl;
    /**
     * The same codes that NetDataAd.page takes: 0, 2 or 3.
     */
    private int type;
    private String url;
    private String title;
    private String describe;
    private String updateTime;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
