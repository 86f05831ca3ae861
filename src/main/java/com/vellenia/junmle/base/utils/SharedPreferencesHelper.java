/*
 * Stores login, device and location settings in Android SharedPreferences, split across two
 * private files. The static methods each open the "bridgeConfig" file through the Context they are
 * given. They write one key with a synchronous commit, or read it back with a default of "" for
 * strings and 0 for ints. The singleton from getInstance holds the "spfname" file and serves only
 * the user agreement status, which is why that value is out of reach of the static getters and of
 * getString.
 */
package com.vellenia.junmle.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	/**
	 * Opened once in the private constructor; only saveUserAgarmentStatus and
	 * getUserAgarmentStatus use it.
	 */
	private SharedPreferences sp;
	private static final String SPFNAME = "spfname";
	private static final String BRIDGECONFIG = "bridgeConfig";
	private Context mContext;
	/**
	 * Holds the one instance, whose mContext is the Context from the first getInstance call.
	 */
	private static SharedPreferencesHelper spm;

	/**
	 * Later calls return the existing instance and never look at their argument.
	 */
	public static SharedPreferencesHelper getInstance(Context mContext) {
		if (null == spm) {
			spm = new SharedPreferencesHelper(mContext);
		}
		return spm;
	}

	private SharedPreferencesHelper(Context mContext) {
		this.mContext = mContext;
		this.sp = this.mContext.getSharedPreferences(SPFNAME,
				Context.MODE_PRIVATE);
	}



	public static void saveUsername(Context mContext, String name) {
		SharedPreferences spn = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spn.edit();
		editor.putString("username", name);
		// commit writes before returning, so a getUserName call right after sees the new value.
		editor.commit();
		editor.clear();
	}

	public static String getUserName(Context mContext) {
		SharedPreferences pre = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		// Returns "" when nothing was saved, the same as a saved empty name.
		return pre.getString("username", "");
	}

	public static void saveUserPsw(Context mContext, String psw) {
		SharedPreferences spn = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spn.edit();
		editor.putString("psw", psw);
		editor.commit();
		editor.clear();
	}

	public static String getUserPsw(Context mContext) {
		SharedPreferences pre = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		return pre.getString("psw", "");
	}

	public static void saveDeviceMac(Context mContext, String mac) {
		SharedPreferences spn = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spn.edit();
		editor.putString("DeviceMac", mac);
		editor.commit();
		editor.clear();
	}

	public static String getDeviceMac(Context mContext) {
		SharedPreferences pre = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		// An empty string means no device MAC has been saved.
		return pre.getString("DeviceMac", "");
	}


	public static void saveDeviceName(Context mContext, String name) {
		SharedPreferences spn = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spn.edit();
		editor.putString("DeviceName", name);
		editor.commit();
		editor.clear();
	}

	public static String getDeviceName(Context mContext) {
		SharedPreferences pre = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		return pre.getString("DeviceName", "");
	}

	public static void saveAutoLogin(Context mContext, int autoLogin) {
		SharedPreferences spn = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spn.edit();
		// Stored under "AutoLogin", the key getAutoLogin reads back with 0 when it is absent.
		editor.putInt("AutoLogin", autoLogin);
		editor.commit();
		editor.clear();
	}

	public static int getIsWxLogin(Context mContext) {
		SharedPreferences pre = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		// Reads the key that saveIsWxLogin writes, giving 0 when it was never saved.
		return pre.getInt("IsWxLogin", 0);
	}

	public static void saveIsWxLogin(Context mContext, int isWxLogin) {
		SharedPreferences spn = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spn.edit();
		editor.putInt("IsWxLogin", isWxLogin);
		editor.commit();
		editor.clear();
	}

	public static int getAutoLogin(Context mContext) {
		SharedPreferences pre = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		return pre.getInt("AutoLogin", 0);
	}

	public static void saveRemmeberUsernameAndPsw(Context mContext,
			int isrremember) {
		SharedPreferences spn = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spn.edit();
		// Stored under "RemmeberPsw", the key getRemmeberPsw reads.
		editor.putInt("RemmeberPsw", isrremember);
		editor.commit();
		editor.clear();
	}

	public static int getRemmeberPsw(Context mContext) {
		SharedPreferences pre = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		return pre.getInt("RemmeberPsw", 0);

	}

	public static void saveLoginToken(Context mContext, String token) {
		SharedPreferences spn = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spn.edit();
		editor.putString("token", token);
		editor.commit();
		editor.clear();
	}

	public static String getLoginToken(Context mContext) {
		SharedPreferences pre = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		// Returns "" when no token has been saved.
		return pre.getString("token", "");
	}

	// save Longitude
	public static void saveLongitude(Context mContext, String longitude) {
		// Longitude and latitude are kept as strings, so callers parse them back to numbers
		// themselves.
		SharedPreferences spn = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spn.edit();
		editor.putString("Longitude", longitude);
		editor.commit();
		editor.clear();
	}

	public static String getLongitude(Context mContext) {
		SharedPreferences pre = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		return pre.getString("Longitude", "");
	}

	// save Latitude
	public static void saveLatitude(Context mContext, String Latitude) {
		SharedPreferences spn = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spn.edit();
		editor.putString("Latitude", Latitude);
		editor.commit();
		editor.clear();
	}

	public static String getLatitude(Context mContext) {
		SharedPreferences pre = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		return pre.getString("Latitude", "");
	}

	// save Address
	public static void saveAddress(Context mContext, String address) {
		SharedPreferences spn = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spn.edit();
		editor.putString("Address", address);
		editor.commit();
		editor.clear();
	}

	public static String getAddress(Context mContext) {
		SharedPreferences pre = mContext.getSharedPreferences(
				BRIDGECONFIG, Context.MODE_PRIVATE);
		return pre.getString("Address", "");
	}

	public static void saveString(Context mContext, String key, String value) {
		// Writes to the same "bridgeConfig" file as the named setters, so a key such as "username"
		// passed here overwrites what saveUsername stored.
		mContext.getSharedPreferences(BRIDGECONFIG, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getString(Context mContext, String key, String defValue) {
		// defValue comes back when the key is absent; for a key written by the int setters,
		// SharedPreferences getString throws ClassCastException.
		return mContext.getSharedPreferences(BRIDGECONFIG, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public void saveUserAgarmentStatus(int agarmentStatus) {
		SharedPreferences.Editor editor = this.sp.edit();
		// Goes to the "spfname" file through the singleton, apart from every static setter.
		editor.putInt("UserAgarmentStatus", agarmentStatus);
		editor.commit();
	}

	public int getUserAgarmentStatus() {
		// Gives 0 when the status was never saved.
		return this.sp.getInt("UserAgarmentStatus", 0);
	}

}
