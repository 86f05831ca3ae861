package com.vellenia.junmle.jiashiqi.bean;

/**
 * The saved binding of the Aroma device: bound flag (1 = bound) and its MAC address.
 */
public class BleBoundBean {
    private int isBound;
    private String macAddress;

    public BleBoundBean(int isBound, String macAddress) {
        this.isBound = isBound;
        this.macAddress = macAddress;
    }

    public int getIsBound() {
        return isBound;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
