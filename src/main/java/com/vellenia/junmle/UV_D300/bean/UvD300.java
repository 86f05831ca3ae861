/*
 * Holds a device status snapshot as eight plain int fields with matching getters and setters.
 * Setters store any value without validation, and every field stays at 0 until it is set.
 */
package com.vellenia.junmle.UV_D300.bean;

public class UvD300 {

    /**
     * Stored as an int, not a boolean, so values other than on and off pass through unchanged.
     */
    private int powerStatus; //开关

    private int hotLevel; //热量等级

    /**
     * sterilizationTime and totalSterilizationTime are independent; nothing here keeps the total
     * in step with the single value.
     */
    private int sterilizationTime; //起动杀菌时间

    private int totalSterilizationTime;//总共杀菌时间

    private int workMode; //工作模式

    /**
     * The three custom time fields are separate ints with no link to a timer id and no bounds on
     * hour or minute.
     */
    private int customeTimeRepeat; //自定义时间重复
    private int customTimehour; //自定义时间时
    private int customeTimemintes; //自定义时间分

    public int getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(int powerStatus) {
        this.powerStatus = powerStatus;
    }

    public int getHotLevel() {
        return hotLevel;
    }

    public void setHotLevel(int hotLevel) {
        this.hotLevel = hotLevel;
    }

    public int getSterilizationTime() {
        return sterilizationTime;
    }

    public void setSterilizationTime(int sterilizationTime) {
        this.sterilizationTime = sterilizationTime;
    }

    public int getTotalSterilizationTime() {
        return totalSterilizationTime;
    }

    public void setTotalSterilizationTime(int totalSterilizationTime) {
        this.totalSterilizationTime = totalSterilizationTime;
    }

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
