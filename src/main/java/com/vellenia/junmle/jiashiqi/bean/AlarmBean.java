/*
 * Holds one alarm slot, built with only its id. isOpen, repeat and ringIndex are public fields and
 * also have accessors, so writing either way has the same effect. A new slot reads as off, 00:00
 * and one-shot, with ringIndex, advanceTime and lightSwitch at 0 until they are set.
 */
package com.vellenia.junmle.jiashiqi.bean;

import java.io.Serializable;

/**
 * One of the device's three alarm slots (ids 1-3): on/off, time, repeat days (Mon 0x02 … Sun 0x80,
 * 0 = once), ring 1-3, advance time and whether the light comes on with it.
 */
public class AlarmBean implements Serializable {
    private int timeId;
    public boolean isOpen;
    private int hour;
    private int minute;
    /**
     * Days combine by OR, e.g. Monday plus Sunday is 0x02 | 0x80 = 0x82.
     */
    public int repeat;
    public int ringIndex;
    private int advanceTime;
    private int lightSwitch;

    public AlarmBean(int timeId) {
        this.timeId = timeId;
    }

    public int getTimeId() {
        return timeId;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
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

    public int getRingIndex() {
        return ringIndex;
    }

    public void setRingIndex(int ringIndex) {
        this.ringIndex = ringIndex;
    }

    public int getAdvanceTime() {
        return advanceTime;
    }

    public void setAdvanceTime(int advanceTime) {
        this.advanceTime = advanceTime;
    }

    public int getLightSwitch() {
        return lightSwitch;
    }

    public void setLightSwitch(int lightSwitch) {
        this.lightSwitch = lightSwitch;
    }
}
