/*
 * The name and address nested inside a ClientUser, read and written by Gson through these field
 * names.
 */
package com.vellenia.net.bean;

public class ClientUserInfo {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
