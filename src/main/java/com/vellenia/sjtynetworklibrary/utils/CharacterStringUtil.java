/*
 * Hashes a string with MD5 and writes the 16-byte digest as hex.
 */
package com.vellenia.sjtynetworklibrary.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CharacterStringUtil {
    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String getMD5Str(String str) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so each byte gives two digits and the result is always
                // 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is one of the algorithms every Java platform must provide, so this is not
            // expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
