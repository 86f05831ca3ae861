/*
 * Base screen for the app's activities: each one registers itself with the application singleton
 * when created, and two helpers ask a connected device of either model to sync its clock, doing
 * nothing when given null.
 */
package com.vellenia.junmle.base.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vellenia.junmle.E_200B.ble.SjtyE200BleDevice;
import com.vellenia.junmle.R;
import com.vellenia.junmle.UV_D300.ble.SjtyUvD300BleDevice;
import com.vellenia.junmle.base.SjtyApplication;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Subclasses call super.onCreate first, so they register here and then replace this base
        // layout with their own setContentView.
        SjtyApplication.getInstance().addActivity(this);
    }


    /**
     * 同步设备时间
     * @param mDevice 目标设备
     */
    public void syncCurrTime(SjtyUvD300BleDevice mDevice){
        if(mDevice!=null){
            mDevice.synchronizationTime(null);
        }
    }

    /**
     * 同步设备时间
     * @param mDevice 目标设备
     */
    public void syncCurrTimeE200B(SjtyE200BleDevice mDevice){
        if(mDevice!=null){
            mDevice.synchronizationTime(null);
        }
    }
}
