/*
 * Two fixed name strings; the second is the first without its bracketed suffix.
 */
package com.vellenia.junmle.jiashiqi.utils;

public class Constants {
    public static final String BLE_NAME = "Aroma(BLE)";
    public static final String AUDIO_BLE_NAME = "Aroma";
}
