/*
 * One tip from the tips list, filled by Gson: a title, a URL and a picture URL.
 */
package com.vellenia.sjtynetworklibrary.bean;

public class TipsBean {
    private String title;
    private String url;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
