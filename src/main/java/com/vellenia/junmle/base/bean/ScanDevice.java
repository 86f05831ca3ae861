/*
 * A mutable row model that is filled only through setters. A new instance has a null name and MAC
 * and connect false, so any reader that runs before the setters sees those values.
 */
package com.vellenia.junmle.base.bean;

/**
 * One row of the device list: a scanned or connected device.
 */
public class ScanDevice {
    private String deviceName;
    private String mac;
    private boolean connect;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }
}
