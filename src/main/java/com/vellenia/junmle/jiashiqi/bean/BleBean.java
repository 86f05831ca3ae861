package com.vellenia.junmle.jiashiqi.bean;

/**
 * A device found by the scan: its advertised name and MAC address.
 */
public class BleBean {
    private final String bleName;
    private final String bleMacAddress;

    public BleBean(String bleName, String bleMacAddress) {
        this.bleName = bleName;
        this.bleMacAddress = bleMacAddress;
    }

    public String getBleName() {
        return bleName;
    }

    public String getBleMacAddress() {
        return bleMacAddress;
    }
}
