/*
 * Builds one command as a hex string: the fixed "AA" head, the tag given to the constructor, the
 * content padded to 16 hex digits, the "FF" tail, and a CRC-8 computed over all of those bytes.
 * setContentStr must be called before getSendCmd.
 */
package com.vellenia.junmle.base.ble;

import com.vellenia.blelibrary.utils.StringHexUtils;

public class SendData {
  private String contentStr;
  private String topString = "AA";
  private String endString = "FF";

  private String tagString;

  public SendData(String tagString) {
    this.tagString = tagString;
  }

  /**
   * 获得合成的命令
   */
  public String getSendCmd() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(topString);
    buffer.append(tagString);
    buffer.append(contentStr);
    buffer.append(endString);
    // The checksum covers head, tag, content and tail, and is appended as the last two hex digits.
    buffer.append(CRC8(StringHexUtils.hexStr2Bytes(buffer.toString())));
    return buffer.toString();
  }

  /**
   * 设置内容数据
   */
  public void setContentStr(String contentStr) {
    this.contentStr = contentStr;
    int cmdLenght = this.contentStr.length();
    // Shorter content gets trailing zeros, e.g. "12AB" becomes "12AB000000000000"; content of 16
    // or more characters is kept as is.
    if (this.contentStr.length() < 16) {
      for (int i = 0; i < (16 - cmdLenght); i++) {
        this.contentStr = this.contentStr + "0";
      }
    }
  }

  /**
   * Reflected CRC-8 starting at 0: each byte is XORed in, then shifted right eight times, XORing
   * 0x8C whenever the dropped bit was 1.
   */
  private String CRC8(byte[] bytes) {
    int crc = 0x00; // initial value
    int polynomial = 0x8C;
    for (int index = 0; index < bytes.length; index++) {
      byte b = bytes[index];
      crc ^= (b & 0xff);
      for (int i = 0; i < 8; i++) {
        if ((crc & 0x01) != 0) {
          crc = (crc >> 1) ^ polynomial;
        } else {
          crc = (crc >> 1);
        }
      }
    }
    String allSumStr = StringHexUtils.ten2Sixteen(crc);
    int strLenght = allSumStr.length();
    // Pads a single-digit result so the checksum always takes one byte, e.g. a CRC of 5 gives
    // "05".
    if (strLenght < 2) {
      allSumStr = "0" + allSumStr;
    }
    return "" + allSumStr;
  }
}
