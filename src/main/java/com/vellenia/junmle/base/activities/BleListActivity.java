/*
 * Lists Bluetooth LE devices found by a timed scan filtered by the "deviceName" extra, and
 * connects to one when tapped. onResume and the scan button start a scan and post message 1 twelve
 * seconds later; the handler stops the scan on that message and resets the button, while isScaning
 * tracks which of the two the button does next. The callback helper, registered in onStart and
 * removed by unRegister, adds scan results to the adapter. On connection it saves the device's
 * address and name, wraps the GATT in an E-200B or UV-D300 device object, puts it in the shared
 * connected-device bus and enables notifications. The device time is synced when its notification
 * callback fires, and errors or disconnects empty the bus.
 */
package com.vellenia.junmle.base.activities;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.junmle.E_200B.ble.SjtyE200BleDevice;
import com.vellenia.junmle.R;
import com.vellenia.junmle.UV_D300.ble.SjtyUvD300BleDevice;
import com.vellenia.junmle.base.adapter.DeviceListAdapter;
import com.vellenia.junmle.base.bean.ScanDevice;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.junmle.base.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表界面
 */

public class BleListActivity extends BaseActivity {

    private ListView listView;
    private ImageView backBt;
    private TextView titleText;
    private LoadingDialog mDialog;
    /**
     * 蓝牙扫描按钮
     */
    private Button bleScanBt;
    private DeviceListAdapter adapter;
    private List<ScanDevice> filter = new ArrayList<>();
    /**
     * Model name from the intent; it is both the only scan filter entry and the switch that picks
     * the device class on connect.
     */
    private String deviceName;
    /**
     * 蓝牙搜索按钮旋转动画控件
     */
    private Animation rotate;
    /**
     * 蓝牙管理
     */
    private BleManager bleManager;
    private TextView  bleScanText;
    private RelativeLayout bleScanView;

    /**
     * Address of the row last tapped, set just before connectDevice is called.
     */
    private String mac = "";

    /**
     * This starts as true, and onResume sets it again, because onResume begins a scan straight
     * away. It turns false only when the stop message (what == 1) is handled.
     */
    private boolean isScaning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_list);
        Intent intent = getIntent();

        if(intent!=null){
            deviceName = intent.getStringExtra("deviceName");
        }



        rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.search_anim);
        //旋转动画匀速旋转
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);

        backBt = (ImageView) findViewById(R.id.back);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregisters before finishing so no BLE events reach this activity as it closes;
                // onDestroy calls unRegister again.
                unRegister();
                finish();
            }
        });



        bleScanText =  (TextView) findViewById(R.id.bleScanText);
        bleScanView = (RelativeLayout) findViewById(R.id.bleScanView);
        bleScanBt = (Button) findViewById(R.id.bleScanBt);
        bleScanBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a scan runs, a tap stops it at once by sending message 1 now rather than
                // waiting for the delayed one.
                if(isScaning){
                    handler.sendEmptyMessage(1);
                }else{
                    //开启蓝牙扫描
                    bleManager.scanDevice(new String[]{deviceName});
                    // 清除 handler 中 1 的消息
                    handler.removeMessages(1);
                    // 初始化为 1 （12秒后）
                    handler.sendEmptyMessageDelayed(1, 12000);
                    // Same button state, animation and text as onResume, plus resetting the text
                    // colour to blue after the stop handler turned it grey.
                    bleScanBt.setSelected(true);
                    bleScanBt.startAnimation(rotate);
                    bleScanText.setTextColor(getColor(R.color.text_color_blue));
                    bleScanText.setText(getString(R.string.scan));
                    isScaning = true;
                }


            }
        });

        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(getString(R.string.device_manager));

        listView = (ListView) findViewById(R.id.deviceListView);

        adapter = new DeviceListAdapter(getApplicationContext());
        listView.setAdapter(adapter);

        //已有连接的设备加入列表

        if(DeviceConnectedBus.getInstance(getApplicationContext()).getSize()>0){
            // The connected row's name and address come from preferences written in
            // connectedSuccessCallBack, not from the bus itself.
            ScanDevice scanDevice = new ScanDevice();
            scanDevice.setConnect(true);
            scanDevice.setDeviceName(SharedPreferencesHelper.getDeviceName(getApplicationContext()));
            scanDevice.setMac(SharedPreferencesHelper.getDeviceMac(getApplication()));
            adapter.addDevice(scanDevice);
        }


        mDialog = new LoadingDialog(this);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog closes in connectedSuccessCallBack, or in onError and onRestartError
                // when the connection fails.
                mDialog.show();

                // Ensures the delayed runnable below has a manager to call.
                if(bleManager==null){
                    bleManager = BleManager.getInstance(getApplicationContext());
                }
                //断开已有连接
                DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();

                // Stopping the scan and connecting are delayed 500 ms after removeAllDevice;
                // position is final so the runnable can read it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bleManager.stopScan();
                        List<ScanDevice> list = adapter.deviceList;
                        // The tapped row's address is kept here, but the callbacks identify the
                        // device by its GATT address.
                        mac = list.get(position).getMac();
                        bleManager.connectDevice(list.get(position).getMac());
                    }
                },500);



            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // From here on scan and connection events reach bleCallbackHelper until unRegister removes
        // it.
        BleManager.getInstance(getApplicationContext()).registerCallback(bleCallbackHelper);
    }

    /**
     * 蓝牙操作回调
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper(){

        @Override
        public void stopScanCallBack(boolean isStop) {
            super.stopScanCallBack(isStop);
        }

        @Override
        public void scanDeviceCallBack(BluetoothDevice bluetoothDevice) {
            super.scanDeviceCallBack(bluetoothDevice);
            // Each scan result becomes a row marked not connected; BluetoothDevice.getName can
            // return null when the device's name is not known.
            ScanDevice device = new ScanDevice();
            device.setMac(bluetoothDevice.getAddress());
            device.setDeviceName(bluetoothDevice.getName());
            device.setConnect(false);
            adapter.addDevice(device);

        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt bluetoothGatt) {
            super.connectedSuccessCallBack(bluetoothGatt);
            // This local mac shadows the field and comes from the GATT, so the saved entry matches
            // the device that actually connected.
            String mac = bluetoothGatt.getDevice().getAddress();

            // The saved address and name are what onCreate reads back to show the connected row on
            // the next visit.
            SharedPreferencesHelper.saveDeviceMac(getApplicationContext(),mac );
            SharedPreferencesHelper.saveDeviceName(getApplicationContext(),bluetoothGatt.getDevice().getName() );


            // Marks the row whose address matches the connected device as connected.
            adapter.setConnectStatus(bluetoothGatt.getDevice().getAddress(),true);
            if(mDialog!=null){
                mDialog.dismiss();
            }

            //  连接成功，开启设备通讯连通标志
            if ("E-200B".equalsIgnoreCase(deviceName)) {
                // final so the lambda can capture it; the return keeps the UV-D300 branch from
                // also running.
                final SjtyE200BleDevice e200BleDevice = new SjtyE200BleDevice(getApplicationContext(), bluetoothGatt);
                DeviceConnectedBus.getInstance(getApplicationContext()).addDevice(e200BleDevice);
                e200BleDevice.setNotification(true);
                // The time sync is sent from the notification callback, after notifications are
                // enabled, not straight after connecting.
                e200BleDevice.setNotificationFilsh(s -> syncCurrTimeE200B(e200BleDevice));
                return;
            }
            // Same sequence as the E-200B branch, using the UV-D300 overload of the sync helper.
            SjtyUvD300BleDevice sjtyUvD300BleDevice = new SjtyUvD300BleDevice(getApplicationContext(),bluetoothGatt);
            DeviceConnectedBus.getInstance(getApplicationContext()).addDevice(sjtyUvD300BleDevice);
            sjtyUvD300BleDevice.setNotification(true);
            //  首次连接成功，自动同步时间
            sjtyUvD300BleDevice.setNotificationFilsh(new NotificationFilsh() {
                        @Override
                        public void notificationFilsh(String s) {
                            syncCurrTime(sjtyUvD300BleDevice);
                        }
                    });

        }

        @Override
        public void notifyValueCallBack(String deviceMac, BluetoothGatt bluetoothGatt, byte[] bytes) {
            super.notifyValueCallBack(deviceMac, bluetoothGatt, bytes);
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            super.disConnectedCallBack(gatt);
            // Empties the whole bus, not only the disconnected device, then marks the row with
            // this address as not connected.
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            adapter.setConnectStatus(gatt.getDevice().getAddress(),false);
        }

        @Override
        public void onError(BluetoothGatt bluetoothGatt) {
            super.onError(bluetoothGatt);
            // A failed connection empties the bus, closes the loading dialog shown on tap and
            // shows a toast; onRestartError below does the same.
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            if(mDialog!=null){
                mDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(),getString(R.string.connect_error),Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRestartError(BluetoothGatt gatt) {
            super.onRestartError(gatt);
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            if(mDialog!=null){
                mDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(),getString(R.string.connect_error),Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Created on first resume and reused by the item click handler.
        if(bleManager==null){
            bleManager = BleManager.getInstance(getApplicationContext());
        }
        //开启蓝牙扫描
        bleManager.scanDevice(new String[]{deviceName});

        //扫描按钮开启动画
        bleScanBt.setSelected(true);
        // The removeMessages call below drops any pending stop, so after repeated resumes or
        // button taps only one stop remains, 12 s after the newest scan began.
        bleScanBt.startAnimation(rotate);
        // 清除 handler 中 1 的消息
        handler.removeMessages(1);
        // 初始化为 1 （12秒后）
        handler.sendEmptyMessageDelayed(1, 12000);
        bleScanText.setText(getString(R.string.scan));
        isScaning = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
    }

    /**
     * 取消蓝牙回调命令接口
     */
    private void unRegister(){
        // Looks the manager up again instead of using the field, which is still null if onResume
        // never ran; any exception is caught, so calling this from both the back button and
        // onDestroy never throws.
        try{
            BleManager bleManager = BleManager.getInstance(getApplicationContext());
            if(bleCallbackHelper!=null){
                bleManager.unRegisterCallback(bleCallbackHelper);
            }
        }catch (Exception e){

        }
    }

    /**
     * 到时候停止蓝牙扫描
     */
    private Handler handler = new Handler(){
        // Built on the main thread with the activity, so its messages run on the main looper and
        // may touch views.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Message 1 is the only one handled: it stops the scan, stops the rotation, shows the
            // stopped text in grey and clears isScaning so the next tap starts a new scan.
            if(msg.what == 1){
                // 停止扫描
                BleManager.getInstance(getApplicationContext()).stopScan();

                bleScanBt.clearAnimation();
                bleScanBt.setSelected(false);
                rotate.cancel();
                bleScanText.setText(getString(R.string.stop));
                bleScanText.setTextColor(getColor(R.color.text_color_gary));
                isScaning = false;
            }
        }
    };
}
