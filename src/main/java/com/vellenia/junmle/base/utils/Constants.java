/*
 * Shared integer values for an on/off switch and two device model strings.
 */
package com.vellenia.junmle.base.utils;

public class Constants {
	// 开启
	public final static int SWTICH_ON = 1;
	// 关闭
	public final static int SWTICH_OFF = 0;

	public static final String JUNMLE_D300 = "uv-d300";
	public static final String JUNMLE_E200B = "E-200B";



}
