package com.vellenia.junmle.jiashiqi.bean;

/**
 * The light's last reported status (BBF9 reply).
 */
public class LightInfo {
    /** 1 on, 0 off. */
    public static int lightSwitch;
    public static int red;
    public static int green;
    public static int blue;
    /** 0 static colour, 1 gradient, 2 breath, 3 strobe, 4 flash, 5 music rhythm. */
    public static int lightMode;
    /** 0..255. */
    public static int brightness;
    /** 0 custom colour, 1..8 preset colours. */
    public static int colorIndex;
}
