/*
 * Gson fills and writes these fields by name; password has a setter but no getter, so the app only
 * sets it for sending.
 */
package com.vellenia.net.bean;

/** A user as the server sends and takes it; portrait is a picture URL. */
public class ClientUser {
    private String phone;
    private String email;
    private String password;
    private String portrait;
    /**
     * The nested object holding the user's name and address.
     */
    private ClientUserInfo clientUserInfo;

    public ClientUserInfo getClientUserInfo() {
        return clientUserInfo;
    }

    public void setClientUserInfo(ClientUserInfo clientUserInfo) {
        this.clientUserInfo = clientUserInfo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPortrait() {
        return portrait;
    }
}
