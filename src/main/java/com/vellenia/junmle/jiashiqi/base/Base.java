package com.vellenia.junmle.jiashiqi.base;

import com.vellenia.audiolibrary.mediaplayer.model.Music;
import com.vellenia.junmle.jiashiqi.bean.AlarmBean;
import com.vellenia.junmle.jiashiqi.bean.BleBean;
import com.vellenia.junmle.jiashiqi.bean.WhiteNoiseBean;
import com.vellenia.junmle.jiashiqi.ble.SjtyJiaShiQiBleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * State that the Aroma screens share: the connected device, its alarms, the scan list, the phone's
 * songs and the white-noise tracks.
 */
public class Base {
    public static SjtyJiaShiQiBleDevice sSjtyJiaShiQiBleDevice;
    public static String bleConnName = "";
    public static String bleConnAddress = "";
    /** Set by the back key or button while a device is connected: the disconnect then closes the screen. */
    public static boolean isBack;
    /** Whether the classic Bluetooth device "Aroma" (the speaker) is connected. */
    public static boolean isBound;
    /** Name of the white-noise track last played or selected; "" before any. */
    public static String mPlayName = "";
    /** Fog timer length in hours, from the device or the timer dialog. */
    public static int sCurrentTimer;
    public static String sVersionName = "";
    public static List<AlarmBean> sAlarmBeanList = new ArrayList<>();
    public static List<BleBean> sBleBeansList = new ArrayList<>();
    public static List<Music> sMusicList = new ArrayList<>();
    public static List<WhiteNoiseBean> sWhiteNoiseList = new ArrayList<>();
}
