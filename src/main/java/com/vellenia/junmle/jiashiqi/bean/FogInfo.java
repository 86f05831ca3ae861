package com.vellenia.junmle.jiashiqi.bean;

/**
 * The humidifier's last reported status (BBF5 reply).
 */
public class FogInfo {
    /** 1 on, 0 off. */
    public static int fogSwitch;
    /** Seconds left on the fog timer. */
    public static int remainingTime;
    /** 1 continuous, 2 intermittent, 0 none. */
    public static int workingMode;
    /** 1 small, 2 middle, 3 big, 0 none. */
    public static int fogLevel;
    /** Timer length in hours, 0 none. */
    public static int timer;
    /** 1 while the timer counts down. */
    public static int timerStatus;
    /** 1 while the aroma (alarm) is open. */
    public static int micTimerStatus;
}
