/*
 * Shows and edits up to three alarms stored on a Bluetooth LE device, keeping them in the shared
 * static list Base.sAlarmBeanList that the swipe list adapter displays. Each resume registers
 * bleCallbackHelper and calls queryAlarmList, which empties the list and asks the connected device
 * for a time sync and then for its alarms; if there is no device it starts a scan instead. The
 * scan callback connects, the connect callback stores the device in Base and queries again once
 * notifications are set up, and each notification that starts with BBFF is parsed into one alarm
 * and added if its id is new. Toggle, delete, add and edit actions either write to the device or
 * open AlarmSettingsActivity.
 */
package com.vellenia.junmle.jiashiqi.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.SjtyApplication;
import com.vellenia.junmle.jiashiqi.base.Base;
import com.vellenia.junmle.jiashiqi.bean.AlarmBean;
import com.vellenia.junmle.jiashiqi.bean.BleBoundBean;
import com.vellenia.junmle.jiashiqi.ble.SjtyJiaShiQiBleDevice;
import com.vellenia.junmle.jiashiqi.ui.adapter.AlarmListViewAdapter;
import com.vellenia.junmle.jiashiqi.utils.SharedPreferencesUtils;
import com.vellenia.junmle.jiashiqi.widgets.ConnectingDialog;
import com.vellenia.junmle.jiashiqi.widgets.RefreshSwipeMenuListView;
import com.vellenia.junmle.jiashiqi.widgets.SwipeView;

import java.util.ArrayList;

public class AlarmListActivity extends AppCompatActivity implements SwipeView.OnTimeDeleteListener,
        AlarmListViewAdapter.OnCheckListener {

    private RefreshSwipeMenuListView setView1;
    /**
     * Wraps setView1 around the shared alarm list, so refreshing its adapter redraws whatever
     * Base.sAlarmBeanList holds.
     */
    private SwipeView swipeView;
    /**
     * Shown while a scanned device is being connected and dismissed on success or on either error
     * callback.
     */
    private ConnectingDialog mConnectingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered on every resume. It is unregistered by the back button, the
        // back key, or when the screen is destroyed.
        BleManager.getInstance(getApplicationContext())
                .registerCallback(bleCallbackHelper);
        // Runs on every resume, so returning from AlarmSettingsActivity rebuilds the list from the
        // device rather than from local edits.
        queryAlarmList();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterCallback();
    }

    private void queryAlarmList() {
        // The list is emptied before the device answers, so the screen shows only alarms reported
        // since this query; replies arrive later through notifyValueCallBack.
        Base.sAlarmBeanList.clear();
        swipeView.getAdapter().notifyDataSetChanged();
        if (Base.sSjtyJiaShiQiBleDevice != null) {
            Base.sSjtyJiaShiQiBleDevice.synchronizationTime(null);
            // The alarm search is sent 50 ms after the time sync, and the device is checked again
            // because a disconnect in between sets Base.sSjtyJiaShiQiBleDevice to null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                        Base.sSjtyJiaShiQiBleDevice.searchAlarmSet(null);
                    }
                }
            }, 50);
        } else {
            // With no connected device the query cannot run; scanning leads to scanDeviceCallBack,
            // whose successful connection calls queryAlarmList again.
            BleManager.getInstance(SjtyApplication.getInstance()).scanDevice(new String[]{"Aroma(BLE)"});
        }
    }

    private void initView() {
        mConnectingDialog = new ConnectingDialog(this);
        setView1 = findViewById(R.id.set_view1);
        swipeView = new SwipeView(this, setView1, Base.sAlarmBeanList);
        swipeView.getAdapter().setOnCheckListener(this);
        swipeView.setOnTimeDeleteListener(this);
        LinearLayout ll_backBt = findViewById(R.id.ll_backBt);
        ll_backBt.setOnClickListener(v -> {
            unRegisterCallback();
            finish();
        });

        TextView addBt = findViewById(R.id.addBt);
        addBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The device holds alarm ids 1 to 3, so a fourth alarm is refused with a toast and
                // getValidTimerId is only reached with at least one free id.
                if (Base.sAlarmBeanList.size() >= 3) {
                    Toast.makeText(getApplicationContext(), getString(R.string.support_max_alert), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("timerId", getValidTimerId());
                intent.setClass(AlarmListActivity.this, AlarmSettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reacts to scan, connection and notification events from BleManager; it is registered in
     * onResume and unregistered through unRegisterCallback.
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {

        @Override
        public void scanDeviceCallBack(BluetoothDevice device) {

            /** 扫描到特定蓝牙，读取最后一次连接的设备mac地址，找到相同的设备才去连接，否则连接扫描到的设备
             */
            // 最近一次连接的设备信息
            final BleBoundBean spBleStatus = SharedPreferencesUtils.getSpBleStatus(SjtyApplication.getInstance());
            // When a device is bound, only a scan result with its saved MAC address triggers a
            // connection and other results are ignored; when none is bound, the first result
            // reported is connected.
            if (spBleStatus.getIsBound() == 1) {
                // 设备已绑定，连接绑定设备
                if (device.getAddress().equals(spBleStatus.getMacAddress())) {
                    mConnectingDialog.show();

                    // 关闭所有设备的连接
                    BleManager.getInstance(SjtyApplication.getInstance()).closeAll();
                    // 停止扫描
                    BleManager.getInstance(SjtyApplication.getInstance()).stopScan();
                    // 去连接扫描到的设备
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 100 ms after closing all connections and stopping the scan, so
                            // the new connection does not start while those are still under way.
                            BleManager.getInstance(SjtyApplication.getInstance()).connectDevice(device.getAddress());
                        }
                    }, 100);
                }
            } else {
                // 设备未绑定，连接扫描到的设备
                mConnectingDialog.show();

                // 关闭所有设备的连接
                BleManager.getInstance(SjtyApplication.getInstance()).closeAll();
                // 停止扫描
                BleManager.getInstance(SjtyApplication.getInstance()).stopScan();
                // 去连接扫描到的设备
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleManager.getInstance(SjtyApplication.getInstance()).connectDevice(device.getAddress());
                    }
                }, 100);
                // 8秒还没连接成功，则关闭，重新执行刚才连接操作
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Still null after 8 seconds means connectedSuccessCallBack never ran, so
                        // the link to this address is closed and retried one second later.
                        if (Base.sSjtyJiaShiQiBleDevice == null) {
                            BleManager.getInstance(SjtyApplication.getInstance()).close(device.getAddress());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BleManager.getInstance(SjtyApplication.getInstance()).connectDevice(device.getAddress());
                                }
                            }, 1000);
                        }
                    }
                }, 8000);
            }
        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt gatt) {
            mConnectingDialog.dismiss();

            Base.bleConnName = gatt.getDevice().getName();
            Base.bleConnAddress = gatt.getDevice().getAddress();
            // Storing the device in Base is what later lets queryAlarmList, onSwitchClick and
            // onTimeDelete send commands instead of scanning.
            Base.sSjtyJiaShiQiBleDevice = new SjtyJiaShiQiBleDevice(SjtyApplication.getInstance(), gatt);
            // 设置数据通知监听
            Base.sSjtyJiaShiQiBleDevice.setNotification(true);
            Base.sSjtyJiaShiQiBleDevice.setNotificationFilsh(new NotificationFilsh() {
                @Override
                public void notificationFilsh(String result) {
                    // The alarm query is sent only after notification setup reports completion, so
                    // the device's replies reach notifyValueCallBack.
                    queryAlarmList();
                }
            });
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            Base.bleConnName = "";
            Base.bleConnAddress = "";

            // Clearing the shared device makes the next queryAlarmList start a scan instead of
            // sending commands.
            if (Base.sSjtyJiaShiQiBleDevice != null) {
                Base.sSjtyJiaShiQiBleDevice = null;
            }
        }

        @Override
        public void notifyValueCallBack(String address, BluetoothGatt gatt, byte[] value) {
            super.notifyValueCallBack(address, gatt, value);
            String valueStr = StringHexUtils.Bytes2HexString(value);
            Log.d("TAG", "===notifyValueCallBack: " + valueStr);
            // Each alarm arrives as its own packet: after BBFF, one byte each for id, on flag,
            // hour, minute, repeat, mode, advance time and light switch. For example, bytes BB FF
            // 02 01 07 1E give alarm 2, on, 07:30. The substrings read up to hex character 22, so
            // a packet must carry at least 11 bytes.
            if (valueStr.startsWith("BBFF")) {
                String AlarmBeanIdStr = valueStr.substring(4, 6);
                String AlarmBeanIsOpenStr = valueStr.substring(6, 8);
                String AlarmBeanHourStr = valueStr.substring(8, 10);
                String AlarmBeanMinsStr = valueStr.substring(10, 12);
                String AlarmBeanRepeatStr = valueStr.substring(12, 14);
                String AlarmBeanModeStr = valueStr.substring(14, 16);
                String AlarmBeanAdvanceTimeStr = valueStr.substring(16, 18);
                String AlarmBeanLightSwitchStr = valueStr.substring(18, 20);

                int AlarmBeanId = StringHexUtils.sixteenStr2Ten(AlarmBeanIdStr);
                int AlarmBeanIsOpen = StringHexUtils.sixteenStr2Ten(AlarmBeanIsOpenStr);
                int AlarmBeanHour = StringHexUtils.sixteenStr2Ten(AlarmBeanHourStr);
                int AlarmBeanMins = StringHexUtils.sixteenStr2Ten(AlarmBeanMinsStr);
                int AlarmBeanRepeat = StringHexUtils.sixteenStr2Ten(AlarmBeanRepeatStr);
                int AlarmBeanMode = StringHexUtils.sixteenStr2Ten(AlarmBeanModeStr);
                int AlarmBeanAdvanceTime = StringHexUtils.sixteenStr2Ten(AlarmBeanAdvanceTimeStr);
                int AlarmBeanLightSwitch = StringHexUtils.sixteenStr2Ten(AlarmBeanLightSwitchStr);

                AlarmBean alarmbean = new AlarmBean(AlarmBeanId);
                alarmbean.setTimeId(AlarmBeanId);
                alarmbean.setRepeat(AlarmBeanRepeat);
                alarmbean.setOpen(AlarmBeanIsOpen == 1 ? true : false);
                alarmbean.setHour(AlarmBeanHour);
                alarmbean.setMinute(AlarmBeanMins);
                alarmbean.setRingIndex(AlarmBeanMode);
                alarmbean.setAdvanceTime(AlarmBeanAdvanceTime);
                alarmbean.setLightSwitch(AlarmBeanLightSwitch);

                String realValue = valueStr.substring(6, 22);
                // Hex characters 6 to 22 are the eight bytes after the id; when all are zero the
                // slot holds no alarm and nothing is added.
                if (realValue.equalsIgnoreCase("0000000000000000")) {
                    return;
                }

                Log.e("TAG", "===notifyValueCallBack:" + "AlarmBeanId " + AlarmBeanId + " AlarmBeanRepeat: " + AlarmBeanRepeat + " AlarmBeanIsOpen: " + (AlarmBeanIsOpen == 1) + " AlarmBeanHour: " + AlarmBeanHour
                        + " AlarmBeanMins: " + AlarmBeanMins + " AlarmBeanMode: " + AlarmBeanMode + " AlarmBeanAdvanceTime: " + AlarmBeanAdvanceTime + " AlarmBeanLightSwitch: " + AlarmBeanLightSwitch);

                addAlarmToList(AlarmBeanId, AlarmBeanRepeat, AlarmBeanIsOpen == 1 ? true : false,
                        AlarmBeanHour, AlarmBeanMins, AlarmBeanMode, AlarmBeanAdvanceTime, AlarmBeanLightSwitch);
            }

        }

        // A failed connection dismisses the dialog and scans again, so scanDeviceCallBack retries
        // the connection.
        @Override
        public void onError(BluetoothGatt gatt) {
            super.onError(gatt);
            mConnectingDialog.dismiss();
            BleManager.getInstance(SjtyApplication.getInstance()).scanDevice(new String[]{"Aroma(BLE)"});
        }

        @Override
        public void onRestartError(BluetoothGatt gatt) {
            super.onRestartError(gatt);
            mConnectingDialog.dismiss();
            BleManager.getInstance(SjtyApplication.getInstance()).scanDevice(new String[]{"Aroma(BLE)"});
        }
    };

    /**
     * Adds the alarm only if no entry has the same timeId, so repeated replies for one id keep the
     * first copy. The adapter is refreshed either way.
     */
    private void addAlarmToList(int timeId, int repeat, boolean isOpen, int hour, int minute, int mode,
                                int advanceTime, int lightSwitch) {
        boolean isExit = false;
        for (AlarmBean bean : Base.sAlarmBeanList) {
            if (bean.getTimeId() == timeId) {
                isExit = true;
                break;
            }
        }
        if (!isExit) {
            AlarmBean mAlarmBean = new AlarmBean(timeId);
            mAlarmBean.setTimeId(timeId);
            mAlarmBean.setRepeat(repeat);
            mAlarmBean.setOpen(isOpen);
            mAlarmBean.setHour(hour);
            mAlarmBean.setMinute(minute);
            mAlarmBean.setRingIndex(mode);
            mAlarmBean.setAdvanceTime(advanceTime);
            mAlarmBean.setLightSwitch(lightSwitch);

            Base.sAlarmBeanList.add(mAlarmBean);
        }
        swipeView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Works through the candidates "1", "2", "3": each id in use is removed, and the first one
     * left is returned. For example, with alarms 1 and 3 in the list, "2" is returned.
     */
    private String getValidTimerId() {
        // 返回编号1~3中第一个尚未被占用的闹钟编号
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("1");
        arrayList.add("2");
        arrayList.add("3");

        // An empty list skips the loop and gives the lowest id.
        if (Base.sAlarmBeanList.size() == 0) {
            return arrayList.get(0);
        } else {
            for (AlarmBean timerBean : Base.sAlarmBeanList) {
                String timerId = String.valueOf(timerBean.getTimeId());
                if (arrayList.contains(timerId)) {
                    arrayList.remove(timerId);
                }
            }

            return arrayList.get(0);
        }
    }


    @Override
    public void onSwitchClick(int position, boolean isOpen) {
        final AlarmBean alarmBean = Base.sAlarmBeanList.get(position);
        // The in-memory bean changes first, so the list shows the new state even when no device is
        // connected and nothing is sent.
        alarmBean.setOpen(isOpen);

        try {
            if (Base.sSjtyJiaShiQiBleDevice != null) {
                // The whole alarm record is written back with only the on flag changed, since
                // setAlarm takes every field.
                Base.sSjtyJiaShiQiBleDevice.setAlarm(alarmBean.getTimeId(), alarmBean.isOpen,
                        alarmBean.getHour(), alarmBean.getMinute(), alarmBean.getRepeat(), alarmBean.getRingIndex(),
                        alarmBean.getAdvanceTime(), alarmBean.getLightSwitch(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeDelete(int position) {
        try {
            int timerId = Base.sAlarmBeanList.get(position).getTimeId();

            if (Base.sSjtyJiaShiQiBleDevice != null) {
                // The list is not edited here; the query 100 ms later clears it and rebuilds it
                // from the device, so the removed row disappears only when the device stops
                // reporting it.
                Base.sSjtyJiaShiQiBleDevice.delAlarm(timerId, null);
            }
            // 删除后重新查询一遍
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryAlarmList();
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int index) {
        Intent intent = new Intent(getApplicationContext(),
                AlarmSettingsActivity.class);
        Bundle bundle = new Bundle();
        // The index is treated as one-based: index 1 opens list element 0. The bean goes inside a
        // Bundle under "AlarmBeanListBunlde", and isEdit marks the settings screen as editing an
        // existing alarm.
        bundle.putSerializable("AlarmBean", Base.sAlarmBeanList.get(index - 1));
        intent.putExtra("AlarmBeanListBunlde", bundle);
        intent.putExtra("isEdit", true);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key unregisters and finishes here, and the event is still passed to the
        // superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            unRegisterCallback();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 注销蓝牙回调
     */
    private void unRegisterCallback() {
        // Can run more than once, from the back button or back key and again from onDestroy; any
        // exception thrown while unregistering is ignored.
        try {
            if (bleCallbackHelper != null) {
                BleManager.getInstance(SjtyApplication.getInstance()).unRegisterCallback(bleCallbackHelper);
            }
        } catch (Exception e) {
        }
    }
}
