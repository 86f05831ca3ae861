package com.vellenia.audiolibrary.mediaplayer.model;

/**
 * A song on the phone: its file name, its length in milliseconds as a decimal string, and its path.
 */
public class Music {
    private String name;
    private final String totalTime;
    private final String path;

    public Music(String name, String totalTime, String path) {
        this.name = name;
        this.totalTime = totalTime;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getPath() {
        return path;
    }
}
