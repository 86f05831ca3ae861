package com.vellenia.junmle.jiashiqi.bean;

/**
 * An hour and minute at which the aroma opens.
 */
public class AromaOpenBean {
    private final int hour;
    private final int minute;

    public AromaOpenBean(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
