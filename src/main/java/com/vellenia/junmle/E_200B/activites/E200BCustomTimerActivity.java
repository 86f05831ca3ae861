/*
 * Lists the custom timers stored on the connected E200B device, up to three, and opens the
 * add/edit screen for them. onResume and a successful connect both call queryTimer, which empties
 * customTimerList and asks the device for its timers. Each reply arrives in notifyValueCallBack,
 * is parsed into a CustomTimer and merged by addCustomListToList, which skips duplicate timer ids
 * and refreshes the adapter. The adapter reports edit and delete taps back through handler with
 * the row position. Adding a timer picks the lowest free id from 1 to 3 via getValidTimerId.
 */
package com.vellenia.junmle.E_200B.activites;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.E_200B.ble.SjtyE200BleDevice;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.activities.BaseActivity;
import com.vellenia.junmle.base.bean.CustomTimer;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.junmle.base.view.sjtylistview.CustomTimerListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class E200BCustomTimerActivity extends BaseActivity {
    private CustomTimerListViewAdapter adapter;
    private ListView customListView;
    private Button addTimerBt;
    private ImageView backImg;
    private TextView titleTextView;
    /**
     * Holds the timers built from the device's replies, in arrival order; the positions the
     * adapter sends to handler index into this list.
     */
    private List<CustomTimer> customTimerList = new ArrayList<>();

    /**
     * Comes from the launching intent and is handed to the adapter; deletion is refused when it is
     * null or empty.
     */
    private String deviceName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_timer);
        BleManager.getInstance(getApplicationContext()).registerCallback(bleCallbackHelper);
        deviceName = getIntent().getStringExtra("deviceName");
        backImg = (ImageView) findViewById(R.id.back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(getString(R.string.customer_mode));
        addTimerBt = (Button) findViewById(R.id.addTimerBt);
        addTimerBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three is the cap, matching the three ids that getValidTimerId can hand out.
                if (customTimerList.size() >= 3) {
                    Toast.makeText(E200BCustomTimerActivity.this.getApplicationContext(), E200BCustomTimerActivity.this.getString(R.string.support_max_alert), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();

                // Sends a free id as a string such as "2"; the add screen turns it into the new
                // timer's id.
                intent.putExtra("timerId", getValidTimerId());
                intent.setClass(E200BCustomTimerActivity.this, E200BAddOrUpdateCustomTimerActivity.class);
                startActivity(intent);
            }
        });
        customListView = (ListView) findViewById(R.id.customListView);
        adapter = new CustomTimerListViewAdapter(this.getApplicationContext(), handler, deviceName);
        customListView.setAdapter(adapter);
    }

    // what 1: edit the timer at position obj, what 2: delete it
    private Handler handler = new Handler() {
        // msg.obj carries the row position as an Integer. Positions at or past the end of
        // customTimerList are ignored, since queryTimer may have emptied the list after the row
        // was drawn.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    int editValue = (int) msg.obj;
                    if (customTimerList == null || customTimerList.size() == 0) return;
                    if (editValue >= customTimerList.size()) return;
                    Intent intent = new Intent(getApplicationContext(), E200BAddOrUpdateCustomTimerActivity.class);
                    Bundle bundle = new Bundle();
                    CustomTimer customer = customTimerList.get(editValue);
                    // The timer travels as a Serializable under "customer" in the
                    // "customerListBunlde" bundle, which are the keys the add/edit screen reads in
                    // edit mode.
                    bundle.putSerializable("customer", customer);
                    intent.putExtra("customerListBunlde", bundle);
                    intent.putExtra("isEdit", true);
                    startActivity(intent);
                    break;
                case 2:
                    if (deviceName == null || deviceName.equalsIgnoreCase("")) return;
                    int deleteValue = (int) msg.obj;
                    if (customTimerList == null || customTimerList.size() == 0) return;
                    if (deleteValue >= customTimerList.size()) return;
                    // Deletion works by the device's timer id, not by the list position.
                    int timerId = customTimerList.get(deleteValue).getTimeId();
                    String mac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                    SjtyE200BleDevice sjtyE200BleDevice = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
                    if (sjtyE200BleDevice != null) {
                        sjtyE200BleDevice.delTimer(null, timerId);

                        // After 80 ms, the list and the adapter are emptied and queryTimer asks
                        // the device again, so the rows are rebuilt from its replies rather than
                        // removed locally.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                customTimerList.clear();
                                adapter.setCustomTimerList(customTimerList);
                                queryTimer();
                            }
                        }, 80);
                    }

                    break;

            }
        }
    };


    /**
     * Queries the timers once the device connects. On disconnect or error it removes all devices
     * from DeviceConnectedBus, after which queryTimer and delete act only if the device is
     * registered again.
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {

        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
            queryTimer();
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
        }

        @Override
        public void scanDeviceCallBack(BluetoothDevice bluetoothDevice) {

        }

        @Override
        public void notifyValueCallBack(String s, BluetoothGatt gatt, byte[] value) {
            super.notifyValueCallBack(s, gatt, value);
            String result = StringHexUtils.Bytes2HexString(value);

            // Only replies whose string starts with BBF6 and is exactly 24 characters long are
            // parsed; all others are dropped.
            if (result.startsWith("BBF6")) {
                int bytesCount = result.length();
                // timer id, open, hour, minute, repeat, level, time
                if (bytesCount == 24) {
                    // Characters 6 to 13 cover open, hour, minute and repeat; when they are all
                    // zeros, the slot counts as empty and is not listed.
                    String validStr = result.substring(6, 14);
                    if (validStr.equalsIgnoreCase("00000000")) return;
                    // Each field is two characters: 4–5 timer id, 6–7 open, 8–9 hour, 10–11
                    // minute, 12–13 repeat, 14–15 level and 16–17 time. Characters 0–3 are the
                    // matched prefix, and 18–23 are not read.
                    String timeIdStr = result.substring(4, 6);
                    String openStr = result.substring(6, 8);
                    String hourStr = result.substring(8, 10);
                    String minutesStr = result.substring(10, 12);
                    String repeatStr = result.substring(12, 14);
                    String levelStr = result.substring(14, 16);
                    String timeStr = result.substring(16, 18);
                    int timeId = StringHexUtils.sixteenStr2Ten(timeIdStr);
                    int open = StringHexUtils.sixteenStr2Ten(openStr);
                    int hour = StringHexUtils.sixteenStr2Ten(hourStr);
                    int minutes = StringHexUtils.sixteenStr2Ten(minutesStr);
                    int repeat = StringHexUtils.sixteenStr2Ten(repeatStr);
                    int level = StringHexUtils.sixteenStr2Ten(levelStr);
                    int time = StringHexUtils.sixteenStr2Ten(timeStr);
                    CustomTimer customTimer = new CustomTimer(timeId);
                    customTimer.setTimeId(timeId);
                    customTimer.setRepeat(repeat);
                    // Only an open value of exactly 1 counts as switched on.
                    customTimer.setOpen((open==1?true:false));
                    customTimer.setHour(hour);
                    customTimer.setMinute(minutes);
                    customTimer.setLevel(level);
                    customTimer.setTime(time);

                    String resultStr = result.substring(6, 24);
                    if (resultStr.equalsIgnoreCase("000000000000000000")) return;
                    addCustomListToList(customTimer);
                }
            }
        }

        @Override
        public void onError(BluetoothGatt gatt) {
            super.onError(gatt);
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
        }

    };

    /**
     * Empties the list first so the replies that follow rebuild it. With no device registered
     * under the saved MAC, nothing is sent and the list stays empty.
     */
    private void queryTimer() {
        customTimerList.clear();
        String mac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        SjtyE200BleDevice sjtyE200BleDevice = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
        if (sjtyE200BleDevice != null) sjtyE200BleDevice.queryTimer(null);
    }


    /**
     * Skips a timer whose id is already listed, so repeated replies for one slot add only one row.
     * The add button is hidden once exactly three timers are listed and shown otherwise.
     */
    private void addCustomListToList(CustomTimer customTimer) {
        for (CustomTimer loopCustom : customTimerList) {
            if(loopCustom.getTimeId() == customTimer.getTimeId()) return;
        }
        customTimerList.add(customTimer);
        if(customTimerList.size() == 3){
            addTimerBt.setVisibility(View.GONE);
        }else{
            addTimerBt.setVisibility(View.VISIBLE);
        }
        adapter.setCustomTimerList(customTimerList);
    }


    /**
     * Returns the lowest of "1", "2" and "3" not used by a listed timer: with ids 1 and 3 listed
     * it removes those two and returns "2". The add button only calls it while fewer than three
     * timers are listed.
     */
    private String getValidTimerId() {
        List<String> timerIdList = new ArrayList<>();
        timerIdList.add("1");
        timerIdList.add("2");
        timerIdList.add("3");
        if (customTimerList.size() == 0) {
            return timerIdList.get(0);
        }
        for (CustomTimer customTimer : customTimerList) {
            String timerIdStr = String.valueOf(customTimer.getTimeId());
            if(timerIdList.contains(timerIdStr)){
                timerIdList.remove(timerIdStr);
            }
        }
        return timerIdList.get(0);
    }

    /**
     * Re-queries on every return to this screen, so timers saved or changed on the add/edit screen
     * appear here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }
}
