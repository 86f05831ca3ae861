/*
 * Lets the user pick one of three spray levels on a connected device and edit each level's work
 * time and stop time in seconds. Tapping a level row sends that level to the device. Each edit
 * button opens a dialog whose two seek bars supply new times, which are sent on confirm and then
 * shown. Every device command finds the device in DeviceConnectedBus by the MAC read from
 * SharedPreferencesHelper, and sends nothing when that lookup returns null. On resume the screen
 * asks the device for its times, and the BLE callback parses the replies into the same per-level
 * fields and refreshes the matching label.
 */
package com.vellenia.junmle.E_200B.activites;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.E_200B.ble.SjtyE200BleDevice;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.activities.BaseActivity;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;

public class SparyDurationActivity extends BaseActivity implements View.OnClickListener {

    private TextView level1Bt;
    private RelativeLayout level1View;
    private Button level1EditBt;
    private TextView level_1_text;
    /**
     * Per-level times in seconds. These defaults show only until the device reports its own values
     * or the user saves new ones, and the dialog reads them to place its seek bars.
     */
    private int level1StartTime = 10;
    private int level1StopTime = 90;
    private TextView level2Bt;
    private RelativeLayout level2View;
    private Button level2EditBt;
    private TextView level_2_text;
    private int level2StartTime = 20;
    private int level2StopTime = 90;
    private TextView level3Bt;
    private RelativeLayout level3View;
    private Button level3EditBt;
    private TextView level_3_text;

    private int level3StartTime = 30;
    private int level3StopTime = 90;
    /**
     * Selected level, 1 to 3, which decides which level_N_bt marker is visible; other values leave
     * the markers as they were.
     */
    private int currIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spary_duration);
        // Falls back to level 1 when the starting intent carries no "sparyDuration" extra.
        currIndex = getIntent().getIntExtra("sparyDuration",1);
        initView();
        // Registered here in onCreate, before onResume sends its sync request, so
        // notifyValueCallBack is already in place when the reply arrives.
        BleManager.getInstance(getApplicationContext()).registerCallback(bleCallbackHelper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the labels are refreshed from the device each
        // time; the reply is handled later in notifyValueCallBack, not here.
        syncSparyDurationTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so the helper, which writes to this activity's
        // fields and views, is not left registered after the activity ends.
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }


    private void initView(){
        ImageView backBt = findViewById(R.id.back);
        backBt.setOnClickListener(this);
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.spary_duration_settings));
        //1档喷淋设置
        level1View = findViewById(R.id.level1View);
        level1View.setOnClickListener(this);
        //2档喷淋设置
        level2View = findViewById(R.id.level2View);
        level2View.setOnClickListener(this);
        //3档喷淋设置
        level3View = findViewById(R.id.level3View);
        level3View.setOnClickListener(this);
        //档位选中标识
        level1Bt = findViewById(R.id.level_1_bt);
        level2Bt = findViewById(R.id.level_2_bt);
        level3Bt = findViewById(R.id.level_3_bt);
        //档位编辑
        level1EditBt = findViewById(R.id.level1EditBt);
        level1EditBt.setOnClickListener(this);
        level2EditBt = findViewById(R.id.level2EditBt);
        level2EditBt.setOnClickListener(this);
        level3EditBt = findViewById(R.id.level3EditBt);
        level3EditBt.setOnClickListener(this);
        //喷淋参数设置
        level_1_text = findViewById(R.id.level_1_text);
        level_2_text = findViewById(R.id.level_2_text);
        level_3_text = findViewById(R.id.level_3_text);
        // Fills all three labels from the defaults, so none is blank while waiting for a device
        // reply.
        updateUI(1,level1StartTime,level1StopTime);
        updateUI(2,level2StartTime,level2StopTime);
        updateUI(3,level3StartTime,level3StopTime);
        // Must come after the marker views are found above; calling it earlier would dereference
        // null fields.
        setLevelSelectedStatus(currIndex);
    }


    @Override
    public void onClick(View view) {
        // Row taps change the active level on the device at once. Edit button taps only open the
        // dialog, and nothing is sent until its confirm button is pressed.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.level1View:
                setSparyDuration(1);
                break;
            case R.id.level1EditBt:
                setSparyDurationDialog(1);
                break;
            case R.id.level2View:
                setSparyDuration(2);
                break;
            case R.id.level2EditBt:
                setSparyDurationDialog(2);
                break;
            case R.id.level3View:
                setSparyDuration(3);
                break;
            case R.id.level3EditBt:
                setSparyDurationDialog(3);
                break;
        }
    }



    /**
     * One dialog is kept across edits: it is built on first use, then given a freshly inflated
     * content view each time it opens.
     */
    Dialog sparyDurationDialog;
    /**
     * Returns early while the dialog is showing, so a second tap cannot stack another dialog or
     * rebind its buttons.
     */
    public void setSparyDurationDialog(int index){
        if (sparyDurationDialog != null && sparyDurationDialog.isShowing()){
            return;
        }
        // The layout is inflated anew on each open, so the bar positions and labels come from the
        // fields set below, not from the previous edit.
        View loadingView = LayoutInflater.from(this).inflate(R.layout.sparty_duration_dialog, null);
        RelativeLayout layout = loadingView.findViewById(R.id.dialog_view);
        if (sparyDurationDialog == null) {
            sparyDurationDialog = new Dialog(this, R.style.loading_dialog);
        }
        sparyDurationDialog.setCancelable(false);
        sparyDurationDialog.setCanceledOnTouchOutside(true);
        sparyDurationDialog.setContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sparyDurationDialog.show();
        TextView sparyText = loadingView.findViewById(R.id.sparyText);
        TextView sparyStopText = loadingView.findViewById(R.id.sparyStopText);
        SeekBar SparyDurationSeekbar = loadingView.findViewById(R.id.sparyDurationSeekbar);
        SparyDurationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is offset by 10, so progress 0 means 10 seconds and progress 80 means
                // 90 seconds. The offset is removed when the dialog opens and added back on
                // confirm.
                sparyText.setText((progress + 10)+getString(R.string.sec));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        SeekBar SparyStopDurationSeekbar =  loadingView.findViewById(R.id.sparyStopDurationSeekbar);
        SparyStopDurationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sparyStopText.setText((progress + 10)+getString(R.string.sec));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The listeners are attached before the bars are placed, so setProgress may also fire
        // onProgressChanged, which writes the same text. Example: level 2 with start 20 gives
        // progress 10. An index outside 1 to 3 leaves the bar and label at their layout defaults.
        if(index == 1){
            sparyText.setText(level1StartTime + getString(R.string.sec));
            SparyDurationSeekbar.setProgress(level1StartTime - 10);
        } else if(index == 2){
            sparyText.setText(level2StartTime + getString(R.string.sec));
            SparyDurationSeekbar.setProgress(level2StartTime - 10);
        } else if(index == 3){
            sparyText.setText(level3StartTime + getString(R.string.sec));
            SparyDurationSeekbar.setProgress(level3StartTime - 10);
        }
        // The stop bar uses the same offset; level 1 with stop 90 places it at progress 80.
        if(index == 1){
            sparyStopText.setText(level1StopTime + getString(R.string.sec));
            SparyStopDurationSeekbar.setProgress(level1StopTime - 10);
        } else if(index == 2){
            sparyStopText.setText(level2StopTime + getString(R.string.sec));
            SparyStopDurationSeekbar.setProgress(level2StopTime - 10);
        } else if(index == 3){
            sparyStopText.setText(level3StopTime + getString(R.string.sec));
            SparyStopDurationSeekbar.setProgress(level3StopTime - 10);
        }
        // Cancel only closes the dialog; the level's fields, its label and the device are left as
        // they were.
        final Button cancelBt = loadingView.findViewById(R.id.cancelBt);
        cancelBt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                sparyDurationDialog.dismiss();
            }
        });
        final Button sureBt = loadingView.findViewById(R.id.sureBt);
        sureBt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                sparyDurationDialog.dismiss();
                // The dialog closes before the command is sent. A confirm only writes the level
                // the dialog was opened for, with the seconds the two bars show; cancelling leaves
                // the labels unchanged.
                setSparyDurationTime(index, SparyDurationSeekbar.getProgress() + 10, SparyStopDurationSeekbar.getProgress() + 10);
            }
        });
    }

    /**
     * 设置喷淋时间
     */
    private void setSparyDurationTime(int currIndex, int startTime, int stopTime) {
        // The lookup key is the MAC stored in SharedPreferencesHelper, which
        // connectedSuccessCallBack writes on each connection.
        String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        SjtyE200BleDevice sjtyE200BleDevice = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(getApplicationContext())
                .getDevice(deviceMac);
        // The stored times, the selected level and the label change only when a device is found;
        // otherwise the dialog closes and the screen keeps its old values. The fields are set
        // right after the device call, without waiting for any reply.
        if (sjtyE200BleDevice != null){
            sjtyE200BleDevice.setSparyDurationTime(currIndex,startTime,stopTime,null);
            if (currIndex == 1){
                level1StartTime = startTime;
                level1StopTime = stopTime;
            } else if (currIndex == 2){
                level2StartTime = startTime;
                level2StopTime = stopTime;
            } else if (currIndex == 3){
                level3StartTime = startTime;
                level3StopTime = stopTime;
            }
            // Saving times for a level also makes it the selected level on screen, so the marker
            // moves as well.
            this.currIndex = currIndex;
            setLevelSelectedStatus(currIndex);
            updateUI(currIndex,startTime,stopTime);
        }
    }

    /**
     * Builds the label from the level name, then "(", the work text, the start seconds and suffix,
     * ",", the stop text, the stop seconds and suffix, and ")". Level 1 with 10 and 90 shows those
     * numbers in that order. Any index other than 1 to 3 changes nothing.
     */
    private void updateUI(int index,int startTime,int stopTime){
        if (index == 1){
            level_1_text.setText(getString(R.string.hotlevel_1) + "("+ getString(R.string.work)+startTime + getString(R.string.sec)+","+getString(R.string.stop)+stopTime+ getString(R.string.sec) + ")");
        } else if (index == 2){
            level_2_text.setText(getString(R.string.hotlevel_2) + "("+ getString(R.string.work)+startTime + getString(R.string.sec)+","+getString(R.string.stop)+stopTime+ getString(R.string.sec) + ")");
        } else if (index == 3){
            level_3_text.setText(getString(R.string.hotlevel_3) + "("+ getString(R.string.work)+startTime + getString(R.string.sec)+","+getString(R.string.stop)+stopTime+ getString(R.string.sec) + ")");
        }
    }

    /***
     * 同步喷淋时间
     */
    private void syncSparyDurationTime(){
        // Only sends the request; the values come back as a BBF9 frame handled in
        // notifyValueCallBack.
        String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        SjtyE200BleDevice sjtyE200BleDevice = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(getApplicationContext())
                .getDevice(deviceMac);
        if (sjtyE200BleDevice != null){
            sjtyE200BleDevice.syncSparyDurationTime(null);
        }
    }

    /**
     * 设置喷淋档位
     * @param index 1 为1档
     */
    private void setSparyDuration(int index) {
        // Unlike setSparyDurationTime, the selection below changes whether or not a device is
        // found.
        String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        SjtyE200BleDevice sjtyE200BleDevice = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(getApplicationContext())
                .getDevice(deviceMac);
        if (sjtyE200BleDevice != null){
            sjtyE200BleDevice.setSparyDuration(index,null);
        }
        currIndex = index;
        setLevelSelectedStatus(index);
    }

    /**
     * For indexes 1 to 3, shows exactly one of the three markers and hides the other two.
     */
    private void setLevelSelectedStatus(int index){
        if(index == 1){
            level1Bt.setVisibility(View.VISIBLE);
            level2Bt.setVisibility(View.GONE);
            level3Bt.setVisibility(View.GONE);
        } else if(index == 2){
            level1Bt.setVisibility(View.GONE);
            level2Bt.setVisibility(View.VISIBLE);
            level3Bt.setVisibility(View.GONE);
        } else if(index == 3){
            level1Bt.setVisibility(View.GONE);
            level2Bt.setVisibility(View.GONE);
            level3Bt.setVisibility(View.VISIBLE);
        }
    }


    /**
     * BLE listener for this screen. It saves and prepares a newly connected device, parses
     * spray-time replies into the level fields, and clears the device bus on disconnect. The scan
     * overrides only call the base class.
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {
        @Override
        public void stopScanCallBack(boolean stop) {
            super.stopScanCallBack(stop);

        }

        @Override
        public void scanDeviceCallBack(BluetoothDevice bluetoothDevice) {
            super.scanDeviceCallBack(bluetoothDevice);
        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt bluetoothGatt) {
            super.connectedSuccessCallBack(bluetoothGatt);
            // The MAC saved here is the key that every device lookup in this activity reads back,
            // together with the device added to the bus just below.
            String macAddress = bluetoothGatt.getDevice().getAddress();
            SharedPreferencesHelper.saveDeviceMac(getApplicationContext(), macAddress);
            SharedPreferencesHelper.saveDeviceName(getApplicationContext(), bluetoothGatt.getDevice().getName());
            final SjtyE200BleDevice sjtyE200BleDevice = new SjtyE200BleDevice(getApplicationContext(), bluetoothGatt);
            DeviceConnectedBus.getInstance(getApplicationContext()).addDevice(sjtyE200BleDevice);
            sjtyE200BleDevice.setNotification(true);
            // Once notifications are reported ready, the current time is synced first and the
            // status only after the delay, so the two commands are kept apart.
            sjtyE200BleDevice.setNotificationFilsh(new NotificationFilsh() {
                @Override
                public void notificationFilsh(String value) {
                    syncCurrTimeE200B(sjtyE200BleDevice);
                    new Handler().postDelayed(new Runnable() { //延迟100发同步状态
                        @Override
                        public void run() {
                            if (sjtyE200BleDevice != null) {
                                sjtyE200BleDevice.syncStatus(null);
                            }
                        }
                    },100);
                }
            });
        }

        @Override
        public void notifyValueCallBack(String uuid, BluetoothGatt bluetoothGatt, byte[] result) {
            super.notifyValueCallBack(uuid, bluetoothGatt, result);
            //单片机返回数据
            String responseStr = StringHexUtils.Bytes2HexString(result);
            // Only spray-time replies are used: the hex string must start with BBF9 and hold 24
            // hex digits, which is 12 bytes. The third, fourth and fifth bytes carry the level,
            // the work seconds and the stop seconds.
            if (responseStr.startsWith("BBF9") && responseStr.length() == 24){
                String sparyIndex = responseStr.substring(4,6);
                String startTime = responseStr.substring(6,8);
                String stopTime = responseStr.substring(8,10);
                // Each two-digit hex field becomes one number. For example, a frame starting BBF9
                // 02 14 5A gives level 2, start 20 and stop 90.
                int sparyIndex10 = StringHexUtils.sixteenStr2Ten(sparyIndex);
                int start10 = StringHexUtils.sixteenStr2Ten(startTime);
                int stop10 = StringHexUtils.sixteenStr2Ten(stopTime);
                // The fields are matched on the hex text, while the label uses the parsed number.
                // A level byte outside 01 to 03 updates neither, since updateUI also ignores such
                // indexes.
                if (sparyIndex.equalsIgnoreCase("01")){
                    level1StartTime = start10;
                    level1StopTime = stop10;
                } else if (sparyIndex.equalsIgnoreCase("02")){
                    level2StartTime = start10;
                    level2StopTime = stop10;
                } else if (sparyIndex.equalsIgnoreCase("03")){
                    level3StartTime = start10;
                    level3StopTime = stop10;
                }
                // Only the reported level's label is refreshed; the other two keep their current
                // text.
                updateUI(sparyIndex10,start10,stop10);
            }
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt bluetoothGatt) {
            super.disConnectedCallBack(bluetoothGatt);
            // Clears every device from the bus, not only the one that disconnected.
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
        }
    };
}
