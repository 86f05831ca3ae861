/*
 * Stores and reads two small settings in private shared preferences: a Bluetooth bound flag with
 * its MAC string in the "ble_isbound" file, and a fog level in the "fog_level" file. Writes use
 * apply, which updates memory at once and saves to disk in the background.
 */
package com.vellenia.junmle.jiashiqi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vellenia.junmle.jiashiqi.bean.BleBoundBean;

public class SharedPreferencesUtils {
    public static void setSpBle(Context context,int isBound,String mac){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ble_isbound", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("bound",isBound);
        editor.putString("mac",mac);
        editor.apply();
    }

    public static BleBoundBean getSpBleStatus(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("ble_isbound", Context.MODE_PRIVATE);
        // When nothing is stored, the result has bound 0 and an empty MAC.
        int spBound = sharedPreferences.getInt("bound",0);
        String mac = sharedPreferences.getString("mac","");
        return new BleBoundBean(spBound,mac);
    }

    public static void setFogLevel(Context context,int level){
        SharedPreferences sharedPreferences = context.getSharedPreferences("fog_level", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("level",level);
        editor.apply();
    }

    public static int getFogLevel(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("fog_level", Context.MODE_PRIVATE);
       // Returns 0 when no level has been saved.
       return sharedPreferences.getInt("level",0);
    }
}
