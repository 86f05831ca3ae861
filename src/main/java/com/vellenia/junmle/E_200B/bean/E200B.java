/*
 * Plain mutable holder for a set of device settings and state values. Every field is read and
 * written only through its own getter and setter, with no validation and no link between fields. A
 * fresh instance starts with sparyDuration 1 and workTime 30, and every other field starts at 0.
 */
package com.vellenia.junmle.E_200B.bean;

public class E200B {
    private int powerStatus;
    /**
     * These two defaults hold only until a setter is called, so a caller that reads before any
     * update gets 1 and 30.
     */
    private int sparyDuration=1;
    private int workTime=30;
    private int isOpen;
    private int surplusTime;

    /**
     * The three custom-time fields are independent ints with no range check, so an hour of 25 or
     * minutes of 99 is stored as given.
     */
    private int customeTimeRepeat;
    private int customTimehour;
    private int customeTimemintes;

    public int getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(int powerStatus) {
        this.powerStatus = powerStatus;
    }

    public int getSparyDuration() {
        return sparyDuration;
    }

    public void setSparyDuration(int sparyDuration) {
        this.sparyDuration = sparyDuration;
    }

    public int getWorkTime() {
        return workTime;
    }

    public void setWorkTime(int workTime) {
        this.workTime = workTime;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getSurplusTime() {
        return surplusTime;
    }

    public void setSurplusTime(int surplusTime) {
        this.surplusTime = surplusTime;
    }

    private int workMode;

    public int getWorkMode() {
        return workMode;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public int getCustomeTimeRepeat() {
        return customeTimeRepeat;
    }

    public void setCustomeTimeRepeat(int customeTimeRepeat) {
        this.customeTimeRepeat = customeTimeRepeat;
    }

    public int getCustomTimehour() {
        return customTimehour;
    }

    public void setCustomTimehour(int customTimehour) {
        this.customTimehour = customTimehour;
    }

    public int getCustomeTimemintes() {
        return customeTimemintes;
    }

    public void setCustomeTimemintes(int customeTimemintes) {
        this.customeTimemintes = customeTimemintes;
    }
}
