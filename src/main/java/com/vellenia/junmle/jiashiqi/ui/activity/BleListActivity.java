/*
 * Lists nearby BLE devices that match a fixed name filter, lets the user start and stop scanning,
 * and connects to or disconnects from a tapped entry. State is shared through static fields on
 * Base: the device list behind the adapter, the connected device object, and its name and address.
 * The activity reads them when it is created and updates them from mCallbackHelper. Scanning
 * starts in the permission callbacks, which also register that helper; scan hits, connection
 * success, disconnection and errors then arrive through it and refresh the adapter.
 */
package com.vellenia.junmle.jiashiqi.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.activity.PermissionAppCompatActivity;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.SjtyApplication;
import com.vellenia.junmle.jiashiqi.base.Base;
import com.vellenia.junmle.jiashiqi.bean.BleBean;
import com.vellenia.junmle.jiashiqi.ble.SjtyJiaShiQiBleDevice;
import com.vellenia.junmle.jiashiqi.ui.adapter.BleListAdapter;
import com.vellenia.junmle.jiashiqi.widgets.ConnectingDialog;

public class BleListActivity extends PermissionAppCompatActivity {
    private static final String TAG = "BleListActivity";
    /**
     * Tracks whether a scan is running. The scan button flips it, the permission callbacks set it
     * to true and stopScanBle clears it. onResume uses it to choose between the search icon and
     * the progress bar.
     */
    private boolean isSearch = false;

    private ImageView ivSearch;
    private ProgressBar pbSearch;
    private LinearLayout llScanBle;
    private LinearLayout llBack;

    private RecyclerView rvBleShow;
    private BleListAdapter mBleListAdapter;

    private ConnectingDialog mConnectingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiashiqi_ble_list);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission callbacks set isSearch and start a scan without touching these views, so
        // the indicator is brought into line with the flag here.
        if (isSearch){
            ivSearch.setVisibility(View.GONE);
            pbSearch.setVisibility(View.VISIBLE);
        }else {
            pbSearch.setVisibility(View.GONE);
            ivSearch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is static and outlives this screen, so it is emptied here. The next launch then
        // starts from only the connected device, which initView adds back.
        if (Base.sBleBeansList.size()>0)
            Base.sBleBeansList.clear();
        // This may already have run from the back button or back key; unRegister swallows any
        // exception from a second call.
        unRegister();
    }

    private void init(){
        initView();
        initListener();
    }

    private void initListener() {
        llBack.setOnClickListener(view -> {
            unRegister();
            finish();
        });

        llScanBle.setOnClickListener(view -> {
            // Each tap reverses the current state, so tapping during a scan stops it.
            isSearch = !isSearch;
            if (isSearch){
                // A new scan drops old results but puts the connected device back, so it stays
                // listed and can still be tapped to disconnect. If the list is already empty,
                // nothing is added.
                if (Base.sBleBeansList.size()>0){
                    Base.sBleBeansList.clear();
                    if (Base.sSjtyJiaShiQiBleDevice != null){
                        Base.sBleBeansList.add(new BleBean(Base.bleConnName,Base.bleConnAddress));
                    }
                }
                searchBle();
            }else {
                stopScanBle();
            }
            mBleListAdapter.notifyDataSetChanged();
        });
    }

    private void initView(){
        ivSearch = findViewById(R.id.iv_search);
        pbSearch = findViewById(R.id.pb_search);
        llScanBle = findViewById(R.id.ll_scan_ble);
        llBack = findViewById(R.id.ll_back);

        rvBleShow = findViewById(R.id.rv_ble_show);

        // Makes sure a connected device is listed even before any scan. It is added only when no
        // entry has its address, which avoids a duplicate row.
        if (Base.sSjtyJiaShiQiBleDevice != null){
            if (Base.sBleBeansList.size()>0){
                boolean isHave = false;
                for (BleBean bleBean : Base.sBleBeansList){
                    if (Base.bleConnAddress.equals(bleBean.getBleMacAddress())){
                        isHave = true;
                        break;
                    }
                }
                if (!isHave)
                    Base.sBleBeansList.add(new BleBean(Base.bleConnName,Base.bleConnAddress));
            }else {
                Base.sBleBeansList.add(new BleBean(Base.bleConnName,Base.bleConnAddress));
            }
        }

        mConnectingDialog = new ConnectingDialog(this);
        mBleListAdapter = new BleListAdapter(this, Base.sBleBeansList, new BleListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps on the entry that matches the connected address disconnect; taps on any
                // other entry start a connection to it.
                final String mac = Base.sBleBeansList.get(position).getBleMacAddress();
                if (Base.sSjtyJiaShiQiBleDevice != null){
                    if (Base.sBleBeansList.get(position).getBleMacAddress().equals(Base.bleConnAddress)){
                        // Disconnects, then closes the GATT for that address. Base is reset later,
                        // when disConnectedCallBack fires.
                        BleManager.getInstance(SjtyApplication.getInstance()).getBluetoothGatt(Base.sBleBeansList.get(position).getBleMacAddress()).disconnect();
                        BleManager.getInstance(SjtyApplication.getInstance()).close(Base.sBleBeansList.get(position).getBleMacAddress());
                    }else {
                        // Switching devices closes every existing connection and stops the scan
                        // first. The connect is then posted 100 ms later instead of being called
                        // directly.
                        mConnectingDialog.show();
                        BleManager.getInstance(SjtyApplication.getInstance()).closeAll();
                        stopScanBle();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The address was read when the item was tapped, so a list cleared
                                // since (a new scan, or the screen left) does not change it.
                                BleManager.getInstance(SjtyApplication.getInstance()).connectDevice(mac);
                            }
                        },100);

                        // Retry once if still not connected after 8 seconds
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Base.sSjtyJiaShiQiBleDevice is set only in
                                // connectedSuccessCallBack, so null here means no success yet. The
                                // code closes the address and tries again 1 s later. Example: a
                                // tap at t=0 connects at 100 ms, checks at 8000 ms and retries at
                                // 9000 ms.
                                if (Base.sSjtyJiaShiQiBleDevice == null){
                                    BleManager.getInstance(SjtyApplication.getInstance()).close(mac);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            BleManager.getInstance(SjtyApplication.getInstance()).connectDevice(mac);
                                        }
                                    },1000);
                                }
                            }
                        },8000);
                    }
                }else {
                    // With nothing connected, the same close, stop, delayed connect and one retry
                    // run without a disconnect step.
                    mConnectingDialog.show();
                    BleManager.getInstance(SjtyApplication.getInstance()).closeAll();
                    stopScanBle();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BleManager.getInstance(SjtyApplication.getInstance()).connectDevice(mac);
                        }
                    },100);

                    // Retry once if still not connected after 8 seconds
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Base.sSjtyJiaShiQiBleDevice == null){
                                BleManager.getInstance(SjtyApplication.getInstance()).close(mac);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BleManager.getInstance(SjtyApplication.getInstance()).connectDevice(mac);
                                    }
                                },1000);
                            }
                        }
                    },8000);
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        rvBleShow.setLayoutManager(manager);
        rvBleShow.setAdapter(mBleListAdapter);
    }

    public void searchBle(){
        // Only the views are changed here. isSearch is left as it is, so callers that need the
        // flag must set it themselves.
        ivSearch.setVisibility(View.GONE);
        pbSearch.setVisibility(View.VISIBLE);
        // The same name filter is passed in both permission callbacks.
        BleManager.getInstance(SjtyApplication.getInstance()).scanDevice(new String[]{"Aroma(BLE)"});
    }
    public void stopScanBle(){
        // Clearing the flag means the next tap on the scan button starts a scan. This holds even
        // when the scan was stopped by tapping a device.
        isSearch = false;
        pbSearch.setVisibility(View.GONE);
        ivSearch.setVisibility(View.VISIBLE);
        BleManager.getInstance(SjtyApplication.getInstance()).stopScan();
    }

    @Override
    public void onPermissionSuccess() {
        // Registering the helper here, before scanning, is what lets scan results and connection
        // events reach this screen.
        BleManager.getInstance(SjtyApplication.getInstance()).registerCallback(mCallbackHelper);
        isSearch = true;
        BleManager.getInstance(SjtyApplication.getInstance()).scanDevice(new String[]{"Aroma(BLE)"});
    }

    @Override
    public void onPermissionFail(boolean isStop) {
        // Both the BLE permissions and location services are checked again. If both are fine, this
        // behaves like onPermissionSuccess. Otherwise each missing one is requested on its own.
        if (verifyBlePermissions() && isLocationEnable(this)){
            BleManager.getInstance(SjtyApplication.getInstance()).registerCallback(mCallbackHelper);
            isSearch = true;
            BleManager.getInstance(SjtyApplication.getInstance()).scanDevice(new String[]{"Aroma(BLE)"});
        }else {
            if (!verifyBlePermissions()){
                checkBlePermissions();
            }

            if (!isLocationEnable(this)){
                setLocationService();
            }
        }
    }
    private void unRegister(){
        try {
            if (mCallbackHelper != null)
                BleManager.getInstance(SjtyApplication.getInstance()).unRegisterCallback(mCallbackHelper);
        }catch (Exception e){}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is still handed to super after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            unRegister();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}

    /**
     * BleManager calls this helper with scan and connection events. Each handler changes the
     * shared Base state and then refreshes the adapter, which reads Base.sBleBeansList.
     */
    private BleCallbackHelper mCallbackHelper = new BleCallbackHelper(){
        @Override
        public void scanDeviceCallBack(BluetoothDevice bleDevice) {
            super.scanDeviceCallBack(bleDevice);
            Log.e(TAG, "===scanDeviceCallBack:查询到 " + bleDevice.getName());
            boolean isHave = false;
            // Entries are matched by MAC address. The loop does not stop at a match, so every
            // entry is checked. Example: with entries A and B, a hit for B sets isHave and nothing
            // is added; a hit for C is appended as a third row.
            if (Base.sBleBeansList.size()<=0){
                Base.sBleBeansList.add(new BleBean(bleDevice.getName(),bleDevice.getAddress()));
            }else {
                for (BleBean bleBean : Base.sBleBeansList){
                    if (bleDevice.getAddress().equals(bleBean.getBleMacAddress())){
                        isHave = true;
                    }
                }
                if (!isHave){
                    Base.sBleBeansList.add(new BleBean(bleDevice.getName(),bleDevice.getAddress()));
                }
            }
            mBleListAdapter.notifyDataSetChanged();
        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt bluetoothGatt) {
            super.connectedSuccessCallBack(bluetoothGatt);
            Log.e(TAG, "===connectedSuccessCallBack:连接成功 " + bluetoothGatt.getDevice().getName());
            mConnectingDialog.dismiss();
            // The stored name and address let initView and the item click recognize the connected
            // device later, and let a new scan re-add it.
            Base.bleConnName = bluetoothGatt.getDevice().getName();
            Base.bleConnAddress = bluetoothGatt.getDevice().getAddress();
            Base.sSjtyJiaShiQiBleDevice = new SjtyJiaShiQiBleDevice(BleListActivity.this,bluetoothGatt);
            // Notifications are enabled. When setup reports completion, synchronizationTime runs
            // on the device. The null check covers a disconnect that happens before that callback.
            Base.sSjtyJiaShiQiBleDevice.setNotification(true);
            Base.sSjtyJiaShiQiBleDevice.setNotificationFilsh(new NotificationFilsh() {
                @Override
                public void notificationFilsh(String uuid) {
                    if (Base.sSjtyJiaShiQiBleDevice != null){
                        Base.sSjtyJiaShiQiBleDevice.synchronizationTime(null);
                    }
                }
            });
            mBleListAdapter.notifyDataSetChanged();
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt bluetoothGatt) {
            super.disConnectedCallBack(bluetoothGatt);
            Log.e(TAG, "===disConnectedCallBack:断开连接 ");
            mConnectingDialog.dismiss();
            // With the device object null, the next tap on any entry takes the not-connected
            // branch, and initView no longer adds it back.
            Base.bleConnName = "";
            Base.bleConnAddress = "";
            if (Base.sSjtyJiaShiQiBleDevice != null){
                Base.sSjtyJiaShiQiBleDevice = null;
            }
            mBleListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(BluetoothGatt gatt) {
            super.onError(gatt);
            Log.e(TAG, "===onError:连接错误 ");
            mConnectingDialog.dismiss();
            // After a connection error, the dialog is closed and a new scan starts with the
            // progress bar showing.
            searchBle();
        }

        @Override
        public void onRestartError(BluetoothGatt gatt) {
            super.onRestartError(gatt);
            Log.e(TAG, "===onRestartError:连接错误 ");
            mConnectingDialog.dismiss();
            searchBle();
        }

        @Override
        public void noDiscoverServer(BluetoothGatt gatt) {
            super.noDiscoverServer(gatt);
            Log.e(TAG, "===noDiscoverServer:连接错误 ");
            // Unlike the two error handlers above, a missing service only closes the dialog and
            // starts no new scan.
            mConnectingDialog.dismiss();
        }
    };
}
