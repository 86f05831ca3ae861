/*
 * Holds one timer slot in plain fields, fixed only in its slot id at construction. Every other
 * field keeps Java's default (0 or false) until a setter fills it, so a new slot reads as a
 * switched-off, one-shot timer at 00:00 with level and time code 0. Because it is Serializable, it
 * can be put into an Intent or Bundle extra whole.
 */
package com.vellenia.junmle.base.bean;

import java.io.Serializable;

/**
 * One timer slot of a UV-D300 or E-200B: start time, weekday repeat mask (0 = once), level and time
 * code, and whether it is switched on.
 */
public class CustomTimer implements Serializable {
    private int timeId;
    private int hour;
    private int minute;
    private int repeat;
    private int level;
    private int time;
    private boolean open;

    public CustomTimer(int timeId) {
        this.timeId = timeId;
    }

    public int getTimeId() {
        return timeId;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
