/*
 * Shows the custom timers held by the connected device and lets the user add, edit and delete
 * them, with at most three in the list. On onResume and on each successful connection, queryTimer
 * empties customTimerList and sends a timer query. Notifications that begin with BBF8 are sliced
 * into CustomTimer objects and appended, skipping ids already listed. The handler is passed to the
 * adapter; message what 1 opens the edit screen for a list position, and what 2 sends a delete for
 * that timer's id and then re-queries 80 ms later. The BLE callback is registered in onCreate and
 * removed in onDestroy.
 */
package com.vellenia.junmle.UV_D300.activities;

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
import com.vellenia.blelibrary.base.impl.BaseDevice;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.R;
import com.vellenia.junmle.UV_D300.ble.SjtyUvD300BleDevice;
import com.vellenia.junmle.base.activities.BaseActivity;
import com.vellenia.junmle.base.bean.CustomTimer;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.junmle.base.view.sjtylistview.CustomTimerListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:杀菌自定义模式
 */
public class UVD300CustomTimerActivity extends BaseActivity {

    private ImageView backImg;
    private TextView titleTextView;
    private Button addTimerBt; //添加自定义模式按钮

    private ListView customListView; //自定义定时列表
    private CustomTimerListViewAdapter adapter;
    /**
     * Shared by the BLE callback, the handler, the add button and getValidTimerId; it is emptied
     * before every query and rebuilt from the device's replies.
     */
    private List<CustomTimer> customTimerList = new ArrayList<>();

    /**
     * Becomes null if the launching intent has no deviceName extra; the delete path refuses to act
     * when it is null or empty.
     */
    private String deviceName = ""; //设备的名称

    //刷新数据处理
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {
        @Override
        public void scanDeviceCallBack(BluetoothDevice device) {

        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
            // Each new connection refreshes the list from the device.
            queryTimer();
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            // Dropping every device from DeviceConnectedBus makes later lookups in queryTimer and
            // the delete path find nothing, so they return early.
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
        }

        @Override
        public void notifyValueCallBack(String uuid, BluetoothGatt gatt, byte[] value) {
            super.notifyValueCallBack(uuid, gatt, value);

            String strValue = StringHexUtils.Bytes2HexString(value);

            // Offsets count hex characters from the start of the value. For a value beginning
            // BBF80201081E, indexStr is "02", openStr "01", hourStr "08" and miniStr "1E". The
            // slicing assumes the value reaches at least 24 characters.
            if (strValue.startsWith("BBF8")) {
                // Characters 6 to 13 cover the open, hour, minute and repeat fields; when all four
                // are zero the slot counts as empty and nothing is added.
                if (strValue.substring(6, 14).equalsIgnoreCase("00000000")) {
                    return;
                }

                String indexStr = strValue.substring(4, 6);
                String openStr = strValue.substring(6, 8);
                String hourStr = strValue.substring(8, 10);
                String miniStr = strValue.substring(10, 12);
                String repeatStr = strValue.substring(12, 14);
                String levelStr = strValue.substring(14, 16);
                String timeStr = strValue.substring(16, 18);

                int id = StringHexUtils.sixteenStr2Ten(indexStr);
                int open = StringHexUtils.sixteenStr2Ten(openStr);
                int hour = StringHexUtils.sixteenStr2Ten(hourStr);
                int mini = StringHexUtils.sixteenStr2Ten(miniStr);
                int repeat = StringHexUtils.sixteenStr2Ten(repeatStr);
                int level = StringHexUtils.sixteenStr2Ten(levelStr);
                int time = StringHexUtils.sixteenStr2Ten(timeStr);

                // The id goes to the constructor and is also set as timeId, which
                // addCustomListToList and the delete path read.
                CustomTimer customTimer = new CustomTimer(id);
                customTimer.setTimeId(id);
                customTimer.setRepeat(repeat);
                // Only a value of exactly 1 counts as open; any other value is stored as closed.
                customTimer.setOpen(open == 1);
                customTimer.setHour(hour);
                customTimer.setMinute(mini);
                customTimer.setLevel(level);
                customTimer.setTime(time);

                if (strValue.substring(6, 24).equalsIgnoreCase("000000000000000000")) {
                    return;
                }

                // Entries whose timeId is already listed are dropped there, so repeated
                // notifications for one slot add it only once.
                addCustomListToList(customTimer);
            }

        }

        @Override
        public void onError(BluetoothGatt gatt) {
            super.onError(gatt);
            // An error is handled the same way as a disconnect.
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
        }
    };

    /**
     * Both cases expect msg.obj to hold a list position as an Integer. An empty list, or a
     * position at or past its end, makes the case do nothing.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);


            switch (msg.what) {
                case 1: {
                    int index = (int) msg.obj;

                    if (customTimerList == null || customTimerList.size() == 0) {
                        return;
                    }

                    if (index >= customTimerList.size()) {
                        return;
                    }

                    // The edit screen gets the chosen CustomTimer as a Serializable under
                    // "customer", wrapped in the bundle extra "customerListBunlde", plus isEdit
                    // true. The add button sends only timerId instead.
                    Intent intent = new Intent(getApplicationContext(), UVD300AddOrUpdateCustomTimerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("customer", customTimerList.get(index));
                    intent.putExtra("customerListBunlde", bundle);
                    intent.putExtra("isEdit", true);
                    startActivity(intent);
                }
                break;
                case 2: {
                    if (deviceName == null) {
                        return;
                    }

                    if (deviceName.equalsIgnoreCase("")) {
                        return;
                    }

                    int index = (int) msg.obj;

                    if (customTimerList == null || customTimerList.size() == 0) {
                        return;
                    }

                    if (index >= customTimerList.size()) {
                        return;
                    }

                    // The device is addressed by the timer's own id, not by its position in the
                    // list.
                    int id = customTimerList.get(index).getTimeId();

                    // The device is found through the MAC saved in preferences; if it is no longer
                    // in DeviceConnectedBus, the delete is skipped without notice.
                    String addr = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                    BaseDevice baseDevice = DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(addr);
                    if (baseDevice == null) {
                        return;
                    }

                    SjtyUvD300BleDevice xQingBleDevice = (SjtyUvD300BleDevice) baseDevice;

                    xQingBleDevice.delTimer(null, id);

                    // After 80 ms the list is emptied and the adapter is given the empty list, so
                    // the removed row disappears. A fresh query then rebuilds the list from the
                    // device's replies.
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
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_timer);

        // The callback is registered before onResume sends the first query, so replies to that
        // query reach notifyValueCallBack.
        BleManager.getInstance(getApplicationContext()).registerCallback(bleCallbackHelper);

        deviceName = getIntent().getStringExtra("deviceName");

        backImg = findViewById(R.id.back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleTextView = findViewById(R.id.title);
        titleTextView.setText(getString(R.string.customer_mode));

        addTimerBt = findViewById(R.id.addTimerBt);
        addTimerBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cap of three matches the three ids that getValidTimerId can hand out.
                if (customTimerList.size() >= 3) {
                    Toast.makeText(getApplicationContext(), getString(R.string.support_max_alert), Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("timerId", getValidTimerId());
                intent.setClass(UVD300CustomTimerActivity.this, UVD300AddOrUpdateCustomTimerActivity.class);
                startActivity(intent);
            }
        });

        customListView = findViewById(R.id.customListView);

        // Nothing in this class posts to handler itself; it is passed to the adapter here together
        // with deviceName.
        adapter = new CustomTimerListViewAdapter(getApplicationContext(), handler, deviceName);
        customListView.setAdapter(adapter);

    }

    /**
     * Clears the list before asking, so the replies rebuild it from scratch. If no device is
     * registered for the saved MAC, the list stays empty. Passing null as the return callback
     * leaves all results to notifyValueCallBack.
     */
    private void queryTimer() {
        customTimerList.clear();
        String addr = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        BaseDevice baseDevice = DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(addr);
        if (baseDevice == null) {
            return;
        }

        SjtyUvD300BleDevice xQingBleDevice = (SjtyUvD300BleDevice) baseDevice;
        xQingBleDevice.queryTimer(null);
    }

    private void addCustomListToList(CustomTimer customTimer) {
        for (CustomTimer timer : customTimerList) {
            int timerId = timer.getTimeId();
            if (timerId == customTimer.getTimeId()) {
                return;
            }
        }

        customTimerList.add(customTimer);
        // The add button is hidden at exactly three timers and shown otherwise; this is re-checked
        // only when a timer is added.
        if (customTimerList.size() == 3) { //最大就是3个定时
            addTimerBt.setVisibility(View.GONE);
        } else {
            addTimerBt.setVisibility(View.VISIBLE);
        }
        adapter.setCustomTimerList(customTimerList);
    }


    /**
     * Returns the first of "1", "2" and "3" not used by a listed timer, as a String. For example,
     * timers with ids 1 and 3 remove "1" and "3", leaving "2", and an empty list gives "1". Ids
     * outside 1 to 3 do not change the result.
     */
    private String getValidTimerId() {
        List<String> validTimerIdList = new ArrayList<>();
        validTimerIdList.add("1");
        validTimerIdList.add("2");
        validTimerIdList.add("3");

        if (customTimerList.size() == 0) {
            return validTimerIdList.get(0);
        } else {
            for (CustomTimer customTimer : customTimerList) {

                String timerIdStr = String.valueOf(customTimer.getTimeId());
                if (validTimerIdList.contains(timerIdStr)) {
                    validTimerIdList.remove(timerIdStr);
                }
            }
            return validTimerIdList.get(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-querying on every resume picks up changes made while another screen was shown.
        queryTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies from reaching this finished activity.
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }
}
