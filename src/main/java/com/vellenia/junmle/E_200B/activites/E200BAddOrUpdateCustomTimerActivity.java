/*
 * Edits one CustomTimer for an E200B device and sends it to the connected device when the user
 * taps done. onCreate picks the timer from the intent. In edit mode it is the serialized timer
 * handed over in a bundle; otherwise a new, switched-on timer is built from a timer id string.
 * initView then binds the hour and minute wheels, three level rows, three time rows and a repeat
 * row to that single customTimer, and each control writes its choice straight into it. The repeat
 * row round-trips through CustomTimerRepeatActivity and onActivityResult, and a BLE callback is
 * registered in onCreate and removed in onDestroy.
 */
package com.vellenia.junmle.E_200B.activites;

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
import com.vellenia.junmle.E_200B.ble.SjtyE200BleDevice;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.activities.BaseActivity;
import com.vellenia.junmle.base.bean.CustomTimer;
import com.vellenia.junmle.base.utils.CalendarUtil;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.junmle.base.view.CycleWheelView;

import java.util.ArrayList;
import java.util.List;

public class E200BAddOrUpdateCustomTimerActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backBt;
    private TextView title;
    private Button rightBt;
    private CycleWheelView hourCycleWheel;
    private CycleWheelView minitesCycleWheel;
    private RelativeLayout repeatView;
    private TextView repetModel;
    private Button saveAlarmBt;
    /**
     * The one timer that every control reads from and writes to; it is set in onCreate before
     * initView runs and is the object the done button sends.
     */
    private CustomTimer customTimer;
    /**
     * True when the caller passed isEdit; it decides both where customTimer comes from and which
     * title is shown.
     */
    private boolean isEdit = false;
    /**
     * Request code for the repeat picker; onActivityResult only handles results that carry this
     * code.
     */
    private final int REPEAT_MODEL = 0x01;
    private String deviceName = "";

    //强度
    private RelativeLayout level1View;
    private RelativeLayout level2View;
    private RelativeLayout level3View;
    private Button level1Bt;
    private Button level2Bt;
    private Button level3Bt;
    private TextView level1Text;
    private TextView level2Text;
    private TextView level3Text;

    //计时
    private RelativeLayout timer1View;
    private RelativeLayout timer2View;
    private RelativeLayout timer3View;
    private Button timer1Bt;
    private Button timer2Bt;
    private Button timer3Bt;
    private TextView timer1Text;
    private TextView timer2Text;
    private TextView timer3Text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_update_customtimer);
        deviceName = getIntent().getStringExtra("deviceName");
        Intent intent = getIntent();
        if(intent != null){
            isEdit = intent.getBooleanExtra("isEdit",false);
            // Edit mode: the list screen puts the timer as a Serializable under "customer" inside
            // the "customerListBunlde" bundle extra, so both keys must match what the sender uses.
            if(isEdit) {
                Bundle bundle = intent.getBundleExtra("customerListBunlde");
                customTimer = (CustomTimer) bundle.get("customer");
            }else{
                // Add mode: the list screen sends the id as a short string such as "2", and
                // sixteenStr2Ten turns it into the numeric id of the new timer.
                String timerId = intent.getStringExtra("timerId");
                customTimer = new CustomTimer(StringHexUtils.sixteenStr2Ten(timerId));
                customTimer.setOpen(true);
            }
        }
        // initView reads customTimer for the wheel positions and the selected rows, so it must run
        // after the branch above has set it.
        initView();
        BleManager.getInstance(getApplicationContext()).registerCallback(bleCallbackHelper);
        // Fills the repeat label once the views exist; onActivityResult calls it again after each
        // change.
        setRepeatModel();
    }

    private void initView(){
        backBt = (ImageView)findViewById(R.id.back);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView)findViewById(R.id.title);
        if(isEdit) {
            title.setText(getString(R.string.change_custom_mode));
        }else{
            title.setText(getString(R.string.add_custom_mode));
        }
        hourCycleWheel = (CycleWheelView)findViewById(R.id.hourCycleWheel);
        minitesCycleWheel = (CycleWheelView)findViewById(R.id.minitesCycleWheel);
        // Both wheels preselect their position from customTimer, which is another reason
        // customTimer must already be set here.
        initHourCycleWheelData();
        initMintesCycleWheelData();
        // The done button is the layout's rightBt view, and onClick routes it by that id to send
        // the timer.
        saveAlarmBt = (Button)findViewById(R.id.rightBt);
        saveAlarmBt.setText(getString(R.string.done));
        saveAlarmBt.setVisibility(View.VISIBLE);
        saveAlarmBt.setTextSize(12);
        saveAlarmBt.setOnClickListener(this);
        repeatView = (RelativeLayout)findViewById(R.id.repeatView);
        repeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(E200BAddOrUpdateCustomTimerActivity.this, CustomTimerRepeatActivity.class);
                // Passes the current repeat value so the picker opens on it; the answer comes back
                // to onActivityResult under REPEAT_MODEL.
                intent.putExtra("repeat",customTimer.getRepeat());
                startActivityForResult(intent, REPEAT_MODEL);
            }
        });

        repetModel = (TextView)findViewById(R.id.repet_model);
        level1View = (RelativeLayout)findViewById(R.id.level1View);
        level1View.setOnClickListener(this);
        level2View = (RelativeLayout)findViewById(R.id.level2View);
        level2View.setOnClickListener(this);
        level3View = (RelativeLayout)findViewById(R.id.level3View);
        level3View.setOnClickListener(this);
        level1Bt = (Button)findViewById(R.id.level1Bt);
        level2Bt = (Button)findViewById(R.id.level2Bt);
        level3Bt = (Button)findViewById(R.id.level3Bt);
        level1Text = (TextView)findViewById(R.id.level1Text);
        level2Text = (TextView)findViewById(R.id.level2Text);
        level3Text = (TextView)findViewById(R.id.level3Text);

        timer1View = (RelativeLayout)findViewById(R.id.timer1View);
        timer1View.setOnClickListener(this);
        timer2View = (RelativeLayout)findViewById(R.id.timer2View);
        timer2View.setOnClickListener(this);
        timer3View = (RelativeLayout)findViewById(R.id.timer3View);
        timer3View.setOnClickListener(this);
        timer1Bt = (Button)findViewById(R.id.timer1Bt);
        timer2Bt = (Button)findViewById(R.id.timer2Bt);
        timer3Bt = (Button)findViewById(R.id.timer3Bt);
        timer1Text = (TextView)findViewById(R.id.timer1Text);
        timer2Text = (TextView)findViewById(R.id.timer2Text);
        timer3Text = (TextView)findViewById(R.id.timer3Text);
        // Draws the initial level and time selection from customTimer.
        updateUI();
    }

    /**
     * Handles the done button and the six level and time rows. The rows only change customTimer
     * and redraw; nothing reaches the device until done is tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rightBt:
                // Looks up the connected device by the MAC saved in preferences. When no device is
                // registered under that MAC, the timer is not sent, but the screen still closes.
                String mac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                SjtyE200BleDevice sjtyE200BleDevice = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
                if(sjtyE200BleDevice != null) sjtyE200BleDevice.setCustomeMode(customTimer,true,null);
                finish();
                break;
            case R.id.level1View:
                // Level and time each take 1, 2 or 3, matching the three rows and the three
                // branches in setLevelUI and setTimerUI.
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
                customTimer.setTime(1);
                setTimerUI();
                break;
            case R.id.timer2View:
                customTimer.setTime(2);
                setTimerUI();
                break;
            case R.id.timer3View:
                customTimer.setTime(3);
                setTimerUI();
                break;
        }
    }
    /**
     * Builds 24 zero-padded labels, "00" to "23", so a wheel position equals the hour: position 7
     * shows "07" and stores hour 7, and setSelection(getHour()) uses the same mapping in reverse.
     */
    public void initHourCycleWheelData() {
        List<String> labels = new ArrayList<String>();
        for(int i =0;i<24;i++){
            if(i<10){
                labels.add("0"+i);
            }else{
                labels.add(i+"");
            }
        }
        hourCycleWheel.setLabels(labels);
        hourCycleWheel.setLabelSelectColor(Color.parseColor("#000000"));
        hourCycleWheel.setCycleEnable(true);
        hourCycleWheel.setSelection(customTimer.getHour());
        try {
            // setWheelSize declares a checked exception; a failure is only printed, and the wheel
            // keeps the rest of its settings.
            hourCycleWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        hourCycleWheel.setAlphaGradual(0.6f);
        hourCycleWheel.setDivider(Color.parseColor("#000000"), 1);
        hourCycleWheel.setSolid(Color.WHITE,Color.WHITE);
        hourCycleWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                // Every wheel stop writes the hour into customTimer at once; the wheel has no
                // separate confirm step.
                customTimer.setHour(position);
            }
        });
    }

    /**
     * Ignores results for other request codes, results without data and results that are not
     * RESULT_OK. A missing repeat extra reads as 0, which setRepeatModel shows as one-time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REPEAT_MODEL && data!=null) {
            if(resultCode == RESULT_OK) {
                int repeat = data.getIntExtra("repeat", 0);
                customTimer.setRepeat(repeat);
                setRepeatModel();
            }
        }
    }

    /**
     * Uses the same scheme as the hour wheel with 60 labels, "00" to "59", so position 5 means
     * minute 5.
     */
    public void initMintesCycleWheelData() {
        List<String> labels = new ArrayList<String>();
        for(int i =0;i<60;i++){
            if(i<10){
                labels.add("0"+i);
            }else{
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
        minitesCycleWheel.setDivider(Color.parseColor("#000000"), 1);
        minitesCycleWheel.setSolid(Color.WHITE,Color.WHITE);
        minitesCycleWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                customTimer.setMinute(position);
            }
        });
    }

    /**
     * A repeat of 0 shows the one-time text; any other value is turned into a weekday label by
     * CalendarUtil.getWeekString.
     */
    private void setRepeatModel(){
        if(customTimer.getRepeat()==0){
            repetModel.setText(R.string.one_time);
        }else {
            String weekStr = CalendarUtil.getWeekString(this, customTimer.getRepeat());
            repetModel.setText(weekStr);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters the callback added in onCreate so the BLE manager stops calling into this
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }

    /**
     * Listens to BLE events while this screen is open. On disconnect or error it removes all
     * devices from DeviceConnectedBus, the same registry the done button looks the device up in.
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {

        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {

        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            DeviceConnectedBus.getInstance(E200BAddOrUpdateCustomTimerActivity.this.getApplicationContext()).removeAllDevice();
        }

        @Override
        public void scanDeviceCallBack(BluetoothDevice bluetoothDevice) {

        }

        @Override
        public void notifyValueCallBack(String s, BluetoothGatt gatt, byte[] value) {
            super.notifyValueCallBack(s, gatt, value);
            String result = StringHexUtils.Bytes2HexString(value);

            if(result.startsWith("BBFC")){
                result.length();
            }

        }

        @Override
        public void onError(BluetoothGatt gatt) {
            super.onError(gatt);
            DeviceConnectedBus.getInstance(E200BAddOrUpdateCustomTimerActivity.this.getApplicationContext()).removeAllDevice();
        }

    };

    /**
     * Redraws both selection groups from customTimer; it is called once at the end of initView.
     */
    private void updateUI(){
        setLevelUI();
        setTimerUI();
    }
    /**
     * Selects exactly one level button and colors its label blue and the other two gray. A level
     * other than 1, 2 or 3 leaves the current look unchanged.
     */
    private void setLevelUI(){
        if(customTimer.getLevel() == 1){
            level1Bt.setSelected(true);
            level2Bt.setSelected(false);
            level3Bt.setSelected(false);
            level1Text.setTextColor(getColor(R.color.text_color_blue));
            level2Text.setTextColor(getColor(R.color.text_color_gary));
            level3Text.setTextColor(getColor(R.color.text_color_gary));
        }else if(customTimer.getLevel() == 2){
            level1Bt.setSelected(false);
            level2Bt.setSelected(true);
            level3Bt.setSelected(false);
            level1Text.setTextColor(getColor(R.color.text_color_gary));
            level2Text.setTextColor(getColor(R.color.text_color_blue));
            level3Text.setTextColor(getColor(R.color.text_color_gary));
        }else if(customTimer.getLevel() == 3){
            level1Bt.setSelected(false);
            level2Bt.setSelected(false);
            level3Bt.setSelected(true);
            level1Text.setTextColor(getColor(R.color.text_color_gary));
            level2Text.setTextColor(getColor(R.color.text_color_gary));
            level3Text.setTextColor(getColor(R.color.text_color_blue));
        }
    }

    /**
     * Follows the same pattern as setLevelUI for the three time rows, driven by
     * customTimer.getTime().
     */
    private void setTimerUI(){
        if(customTimer.getTime() == 1){
            timer1Bt.setSelected(true);
            timer2Bt.setSelected(false);
            timer3Bt.setSelected(false);
            timer1Text.setTextColor(getColor(R.color.text_color_blue));
            timer2Text.setTextColor(getColor(R.color.text_color_gary));
            timer3Text.setTextColor(getColor(R.color.text_color_gary));
        }else if(customTimer.getTime() == 2){
            timer1Bt.setSelected(false);
            timer2Bt.setSelected(true);
            timer3Bt.setSelected(false);
            timer1Text.setTextColor(getColor(R.color.text_color_gary));
            timer2Text.setTextColor(getColor(R.color.text_color_blue));
            timer3Text.setTextColor(getColor(R.color.text_color_gary));
        }else if(customTimer.getTime() == 3){
            timer1Bt.setSelected(false);
            timer2Bt.setSelected(false);
            timer3Bt.setSelected(true);
            timer1Text.setTextColor(getColor(R.color.text_color_gary));
            timer2Text.setTextColor(getColor(R.color.text_color_gary));
            timer3Text.setTextColor(getColor(R.color.text_color_blue));
        }
    }



}
