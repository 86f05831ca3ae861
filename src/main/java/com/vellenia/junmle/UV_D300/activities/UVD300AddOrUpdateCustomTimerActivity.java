/*
 * Lets the user create or edit one custom timer and send it to the connected device. onCreate
 * picks the mode from the "isEdit" extra. In edit mode it takes a CustomTimer from the
 * "customerListBunlde" bundle; in add mode it builds a new one from the "timerId" extra, with
 * level 1, time 10 and switched on. The hour and minute wheels, the level and duration rows and
 * the repeat screen all write into that single customTimer, and the done button sends it with
 * setCustomeMode and closes the screen. A BLE callback is registered in onCreate and removed in
 * onDestroy, and it clears all known devices on disconnect or error.
 */
package com.vellenia.junmle.UV_D300.activities;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.E_200B.activites.CustomTimerRepeatActivity;
import com.vellenia.junmle.R;
import com.vellenia.junmle.UV_D300.ble.SjtyUvD300BleDevice;
import com.vellenia.junmle.base.activities.BaseActivity;
import com.vellenia.junmle.base.bean.CustomTimer;
import com.vellenia.junmle.base.utils.CalendarUtil;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.junmle.base.view.CycleWheelView;

import java.util.ArrayList;
import java.util.List;

public class UVD300AddOrUpdateCustomTimerActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout level1View,level2View;
    private Button level1Bt,level2Bt;
    private TextView level1Text,level2Text;

    private RelativeLayout timer1View,timer2View,timer3View;
    private Button timer1Bt,timer2Bt,timer3Bt;
    private TextView timer1Text,timer2Text,timer3Text;

    private ImageView backBt;
    /**
     * Set once in onCreate; it chooses both the title text and whether customTimer comes from the
     * intent or is newly built.
     */
    private boolean isEdit=false;
    /**
     * The single object that every control edits. It must be set before initView runs, because the
     * wheels and rows read it there.
     */
    private CustomTimer customTimer;

    private CycleWheelView hourCycleWheel;
    private CycleWheelView minitesCycleWheel;

    private RelativeLayout repeatView;
    private Button saveAlarmBt;
    private TextView repetModel;
    /**
     * Request code that links startActivityForResult in the repeat row to the check in
     * onActivityResult.
     */
    private final int REPEAT_MODEL=1;
    private TextView title;
    private String deviceName="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uv_d300_activity_add_or_update_customtimer);
        deviceName=getIntent().getStringExtra("deviceName");
        Intent intent=getIntent();
        if(intent!=null){
            isEdit=intent.getBooleanExtra("isEdit",false);
            if(isEdit){
                // In edit mode the caller must put the timer under "customer" inside this bundle.
                // A missing bundle throws here. A missing entry leaves customTimer null, and the
                // screen then fails in initView when the hour wheel reads it.
                Bundle bundle=intent.getBundleExtra("customerListBunlde");
                customTimer= (CustomTimer) bundle.get("customer");
            }else {
                // The id arrives as a string and is converted with sixteenStr2Ten before it
                // becomes the new timer's id.
                String id=intent.getStringExtra("timerId");
                //默认1  10分钟  开启
                customTimer=new CustomTimer(StringHexUtils.sixteenStr2Ten(id));
                customTimer.setLevel(1);
                customTimer.setTime(10);
                customTimer.setOpen(true);
            }
        }
        // Order matters: initView needs customTimer, and setRepeatModel needs the repetModel view
        // that initView looks up.
        initView();
        // Registered on the BleManager obtained with the application context, which is why
        // onDestroy must unregister it.
        BleManager.getInstance(getApplicationContext()).registerCallback(bleCallbackHelper);
        setRepeatModel();
    }

    private void initView() {
        backBt=findViewById(R.id.back);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title=findViewById(R.id.title);
        if(isEdit){
            title.setText(getString(R.string.change_custom_mode));
        }else {
            title.setText(getString(R.string.add_custom_mode));
        }
        hourCycleWheel= (CycleWheelView) findViewById(R.id.hourCycleWheel);
        minitesCycleWheel= (CycleWheelView) findViewById(R.id.minitesCycleWheel);
        initHourCycleWheelData();
        initMintesCycleWheelData();
        saveAlarmBt=findViewById(R.id.rightBt);
        saveAlarmBt.setText(getString(R.string.done));
        saveAlarmBt.setVisibility(View.VISIBLE);
        saveAlarmBt.setTextSize(12);
        // The title bar's right button acts as save, and onClick handles it under R.id.rightBt.
        saveAlarmBt.setOnClickListener(this);

        repeatView=findViewById(R.id.repeatView);
        repeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(UVD300AddOrUpdateCustomTimerActivity.this, CustomTimerRepeatActivity.class);
                // The current repeat value is handed over so the repeat screen starts from it. The
                // chosen value comes back through onActivityResult.
                intent.putExtra("repeat",customTimer.getRepeat());
                startActivityForResult(intent,REPEAT_MODEL);
            }
        });
        repetModel=findViewById(R.id.repet_model);

        level1View=findViewById(R.id.level1View);
        level1View.setOnClickListener(this);
        level2View=findViewById(R.id.level2View);
        level2View.setOnClickListener(this);

        level1Bt=findViewById(R.id.level1Bt);
        level2Bt=findViewById(R.id.level2Bt);
        level1Text=findViewById(R.id.level1Text);
        level2Text=findViewById(R.id.level2Text);

        timer1View=findViewById(R.id.timer1View);
        timer1View.setOnClickListener(this);
        timer2View=findViewById(R.id.timer2View);
        timer2View.setOnClickListener(this);
        timer3View=findViewById(R.id.timer3View);
        timer3View.setOnClickListener(this);
        timer1Bt=findViewById(R.id.timer1Bt);
        timer2Bt=findViewById(R.id.timer2Bt);
        timer3Bt=findViewById(R.id.timer3Bt);
        timer1Text=findViewById(R.id.timer1Text);
        timer2Text=findViewById(R.id.timer2Text);
        timer3Text=findViewById(R.id.timer3Text);

        updateUI();
    }

    @Override
    public void onClick(View view) {
        // Each branch first updates customTimer and then redraws only the affected row group, so
        // the highlighted options match the object that will be sent.
        switch (view.getId()){
            case R.id.level1View:
                customTimer.setLevel(1);
                setLevelUI();
                break;
            case R.id.level2View:
                customTimer.setLevel(2);
                setLevelUI();
                break;
            case R.id.level3View:
                customTimer.setLevel(3);
                setLevelUI();
                break;
            case R.id.timer1View:
                customTimer.setTime(10);
                setTimerUI();
                break;
            case R.id.timer2View:
                customTimer.setTime(20);
                setTimerUI();
                break;
            case R.id.timer3View:
                customTimer.setTime(30);
                setTimerUI();
                break;
            case R.id.rightBt:
                // The device is found by the MAC stored in shared preferences. The cast assumes
                // that the device registered for that MAC is a SjtyUvD300BleDevice, and any other
                // type throws ClassCastException.
                String mac=SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                SjtyUvD300BleDevice mBleDevice= (SjtyUvD300BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
                if(mBleDevice!=null){
                    // isSwitch is true, so a timer saved from this screen is sent enabled. The
                    // null callback means no reply is handled here.
                    mBleDevice.setCustomeMode(customTimer,true,null);
                }
                // The screen closes whether or not a device was found. With no connected device,
                // for example after the callback below has cleared the devices, the edit is not
                // sent.
                finish();
                break;
        }
    }

    /**
     * Builds 24 two-digit labels, "00" to "23", so a wheel position equals the hour: position 7
     * shows "07" and stores hour 7.
     */
    public void initHourCycleWheelData() {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if(i<10){
                labels.add("0"+i);
            }else {
                labels.add(i+"");
            }
        }
        hourCycleWheel.setLabels(labels);
        hourCycleWheel.setLabelSelectColor(Color.parseColor("#000000"));
        hourCycleWheel.setCycleEnable(true);
        // Starts on the saved hour, which relies on customTimer.getHour() being within 0 to 23.
        hourCycleWheel.setSelection(customTimer.getHour());
        try {
            hourCycleWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        hourCycleWheel.setAlphaGradual(0.6f);
        hourCycleWheel.setDivider(Color.parseColor("#000000"),1);
        hourCycleWheel.setSolid(Color.WHITE, Color.WHITE);
        hourCycleWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                // The listener writes the position directly into customTimer, so no separate read
                // of the wheel is needed when saving.
                customTimer.setHour(position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data changes the repeat, so a cancelled or empty result
        // keeps the previous value. A missing "repeat" extra defaults to 0, which is shown as one
        // time.
        if(requestCode==REPEAT_MODEL){
            if(data!=null){
                if(resultCode==RESULT_OK){
                    int repeat=data.getIntExtra("repeat",0);
                    customTimer.setRepeat(repeat);
                    setRepeatModel();
                }
            }
        }
    }

    public void initMintesCycleWheelData() {
        List<String> labels = new ArrayList<>();
        // Same scheme as the hour wheel but with 60 labels, so position 5 shows "05" and stores
        // minute 5.
        for (int i = 0; i < 60; i++) {
            if(i<10){
                labels.add("0"+i);
            }else {
                labels.add(i+"");
            }

        }
        minitesCycleWheel.setLabels(labels);
        minitesCycleWheel.setLabelSelectColor(Color.parseColor("#000000"));
        minitesCycleWheel.setCycleEnable(true);
        minitesCycleWheel.setSelection(customTimer.getMinute());
        try {
            minitesCycleWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        minitesCycleWheel.setAlphaGradual(0.6f);
        minitesCycleWheel.setDivider(Color.parseColor("#000000"),1);
        minitesCycleWheel.setSolid(Color.WHITE, Color.WHITE);
        minitesCycleWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                customTimer.setMinute(position);
            }
        });
    }

    private void setRepeatModel(){
        // Repeat 0 is shown as a one-time timer. Any other value is turned into text by
        // CalendarUtil.getWeekString.
        if(customTimer.getRepeat()==0){
            repetModel.setText(R.string.one_time);
        }else {
            String weekStr= CalendarUtil.getWeekString(UVD300AddOrUpdateCustomTimerActivity.this,customTimer.getRepeat());
            repetModel.setText(weekStr);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The anonymous helper holds a reference to this activity. Left registered, it would keep
        // receiving BLE events after the screen is gone.
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }

    /**
     * Kept in a field so the same instance can be registered in onCreate and unregistered in
     * onDestroy.
     */
    private BleCallbackHelper bleCallbackHelper=new BleCallbackHelper() {
        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
        }

        @Override
        public void notifyValueCallBack(String serivceUuid, BluetoothGatt gatt, byte[] value) {
            super.notifyValueCallBack(serivceUuid, gatt, value);
            String sValue=StringHexUtils.Bytes2HexString(value);
            if(sValue.startsWith("BBFC")){
                sValue.length();
            }
        }
        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            // Dropping every device on disconnect means a later press of done finds no device,
            // sends nothing and just closes the screen.
            DeviceConnectedBus.getInstance(UVD300AddOrUpdateCustomTimerActivity.this.getApplicationContext()).removeAllDevice();
        }
        @Override
        public void scanDeviceCallBack(BluetoothDevice device) {}
        @Override
        public void onError(BluetoothGatt gatt) {
            super.onError(gatt);
            // An error is handled like a disconnect, after the base class has handled it first.
            DeviceConnectedBus.getInstance(UVD300AddOrUpdateCustomTimerActivity.this.getApplicationContext()).removeAllDevice();
        }
    };

    /**
     * Called from initView to draw both option groups from customTimer's current values.
     */
    private void updateUI(){
        setLevelUI();
        setTimerUI();
    }
    /**
     * Level 3 clears both highlights because only two level rows exist here. Any level outside 1
     * to 3 leaves the previous highlight state as it was.
     */
    private void setLevelUI(){
        if(customTimer.getLevel()==1){
            level1Bt.setSelected(true);
            level2Bt.setSelected(false);
            level1Text.setTextColor(getColor(R.color.text_color_blue));
            level2Text.setTextColor(getColor(R.color.text_color_gary));
        }else if(customTimer.getLevel()==2){
            level1Bt.setSelected(false);
            level2Bt.setSelected(true);
            level1Text.setTextColor(getColor(R.color.text_color_gary));
            level2Text.setTextColor(getColor(R.color.text_color_blue));
        }else if(customTimer.getLevel()==3){
            level1Bt.setSelected(false);
            level2Bt.setSelected(false);
            level1Text.setTextColor(getColor(R.color.text_color_gary));
            level2Text.setTextColor(getColor(R.color.text_color_gary));
        }
    }
    /**
     * Durations 10, 20 and 30 map to rows 1, 2 and 3. Any other time matches no branch, so on the
     * first call from updateUI no row is highlighted.
     */
    private void setTimerUI(){
        if(customTimer.getTime()==10){
            timer1Bt.setSelected(true);
            timer2Bt.setSelected(false);
            timer3Bt.setSelected(false);
            timer1Text.setTextColor(getColor(R.color.text_color_blue));
            timer2Text.setTextColor(getColor(R.color.text_color_gary));
            timer3Text.setTextColor(getColor(R.color.text_color_gary));
        }else if(customTimer.getTime()==20){
            timer1Bt.setSelected(false);
            timer2Bt.setSelected(true);
            timer3Bt.setSelected(false);
            timer1Text.setTextColor(getColor(R.color.text_color_gary));
            timer2Text.setTextColor(getColor(R.color.text_color_blue));
            timer3Text.setTextColor(getColor(R.color.text_color_gary));
        }else if(customTimer.getTime()==30){
            timer1Bt.setSelected(false);
            timer2Bt.setSelected(false);
            timer3Bt.setSelected(true);
            timer1Text.setTextColor(getColor(R.color.text_color_gary));
            timer2Text.setTextColor(getColor(R.color.text_color_gary));
            timer3Text.setTextColor(getColor(R.color.text_color_blue));
        }
    }
}
