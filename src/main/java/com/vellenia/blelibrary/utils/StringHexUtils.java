package com.vellenia.blelibrary.utils;

/**
 * Hex helpers for the Bluetooth command frames: hex strings to bytes and back, and numbers to
 * fixed-width hex.
 */
public class StringHexUtils {

    /** Upper-case hex of the bytes, with no separators. */
    public static String Bytes2HexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }

    /** Bytes of a hex string of even length. */
    public static byte[] hexStr2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Unpadded upper-case hex of a number. */
    public static String ten2Sixteen(int value) {
        return Integer.toHexString(value).toUpperCase();
    }

    /** Two hex digits: one byte. */
    public static String ten2SixteenOfOneByte(int value) {
        return String.format("%02X", value & 0xff);
    }

    /** Four hex digits: two bytes, high byte first. */
    public static String ten2SixteenOfTwoByte(int value) {
        return String.format("%04X", value & 0xffff);
    }

    /** The number that a hex string of 2, 4 or 8 digits stands for. */
    public static int sixteenStr2Ten(String hex) {
        return (int) Long.parseLong(hex, 16);
    }
}
