/*
 * Checks the frames that SendData builds: a header byte, the opcode, content padded to eight
 * bytes, an end byte and a trailing CRC-8 over every byte before it.
 */
package com.vellenia.junmle.base.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SendDataTest {

    @Test
    public void switchOnFrameIsHeaderOpcodePaddedContentEndAndCrc() {
        SendData sendData = new SendData("F1");
        sendData.setContentStr("01");
        assertEquals("AAF10100000000000000FF09", sendData.getSendCmd());
    }

    @Test
    public void crcCoversEveryByteOfAFullFrame() {
        SendData sendData = new SendData("E1");
        sendData.setContentStr("07EA0C120512100A");
        String cmd = sendData.getSendCmd();
        assertEquals("AAE107EA0C120512100AFF", cmd.substring(0, 22));
        assertEquals(crc8("AAE107EA0C120512100AFF"), cmd.substring(22));
    }

    /**
     * Computes a bitwise CRC-8 that starts from 0, takes the low bit first and uses 0x8C; for
     * example, the single byte 01 gives 5E.
     */
    private static String crc8(String hex) {
        int crc = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            crc ^= Integer.parseInt(hex.substring(i, i + 2), 16);
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
            }
        }
        return String.format("%02X", crc);
    }
}
