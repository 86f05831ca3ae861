/*
 * Drives the control screen for a Bluetooth LE sterilizer that advertises the name "uv-d300".
 * Scanning, connecting, notification parsing and recovery all run through one callback object
 * registered with BleManager, and every result lands in a single UvD300 model that updateUI paints
 * onto the screen. Taps on power, mode, hot-level and sterilization-time controls update that
 * model and send a command to the device wrapper, which is looked up in DeviceConnectedBus by the
 * MAC saved in SharedPreferences. A delayed handler message acts as a 5-second scan timeout: it
 * tears down the connection and shows a reconnect dialog, and that dialog's close button starts
 * the scan again. The screen also fetches a short tips list and one banner image from network
 * APIs.
 */
package com.vellenia.junmle.UV_D300.activities;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.R;
import com.vellenia.junmle.UV_D300.bean.UvD300;
import com.vellenia.junmle.UV_D300.ble.SjtyUvD300BleDevice;
import com.vellenia.junmle.base.activities.BaseActivity;
import com.vellenia.junmle.base.activities.BleListActivity;
import com.vellenia.junmle.base.activities.ContantUsActivity;
import com.vellenia.junmle.base.activities.PersonalCenterActivity;
import com.vellenia.junmle.base.activities.WebViewActivity;
import com.vellenia.junmle.base.adapter.CommonSenseListAdapter;
import com.vellenia.junmle.base.adverstments.AdversmentsActivity;
import com.vellenia.junmle.base.fadeback.FadebackActivity;
import com.vellenia.junmle.base.messagePush.MessageActivity;
import com.vellenia.junmle.base.tips.TipsActivity;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.junmle.base.view.CycleWheelView;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataAd;
import com.vellenia.net.api.NetDataTips;
import com.vellenia.sjtynetworklibrary.bean.AdBean;
import com.vellenia.sjtynetworklibrary.bean.TipsBean;
import com.vellenia.sjtynetworklibrary.loadimage.AsyncImageLoader;
import com.vellenia.sjtynetworklibrary.utils.AnalysisDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycle sets the order of work: onCreate builds the model before the views and wheels;
 * onResume registers the BLE callback and either re-syncs a known device or starts a timed scan;
 * onPause cancels that timer; onBackPressed and onDestroy release the callback, and back also
 * drops the connection.
 */
public class MainActivityUvD300 extends BaseActivity implements View.OnClickListener{
    private RelativeLayout personalView, messageView,connectView, conntactView, newProductView, userAgarmentView, sterilizationView, instructionsView, fadebackView,
    privacyPolicyView, hotLevel1View, hotLevel2View,setSetrilLevelView,setSetrilLevel1View,setSetrilLevel2View,setSetrilLevel3View,
    oneTimeView, everyDayView,moreOtherView,setSetrillevelOhterView,currHotLevelView,currSterWorkTimeView,hotlevelOhterView,
    setHotLevelView;
    private ImageView backBt,adView;
    private LinearLayout  moreView;
    private TextView titleText,oneTimeBt,everyDayBt,hotLevelText,sterilizationTimeText,totalSterilizationTimeText,oneTimeText, everyDayText, workStatusText, commonModeText, fasterModeText,hotLevel1Text,
    hotLevel2Text,setSetrilLevel1Bt,setSetrilLevel2Bt,setSetrilLevel3Bt,setSetrilLevel1Text,setSetrilLevel2Text,setSetrilLevel3Text,hotLevel1Bt,
    hotLevel2Bt,hotLevel3Text,hotLevel3Bt,powerText;

    private RelativeLayout commonModeView, fasterModeView, customeModeView, customTimeSelectView, customTimeOhterView;
    private Button rightBt, customeModeTimeSureBt,powerBt,commonModeBt,fasterModeBt,
    hotLevelSetSureBt,setSetrilLevelSetSureBt,customeTimeIcon;
    /**
     * Devices in this list are skipped by scanDeviceCallBack. It is cleared whenever the
     * connection is lost or fails, and in onResume when no saved device is found.
     */
    private List<BluetoothDevice> filter = new ArrayList<>();
    private CycleWheelView hourCycleWheelView,minsCysleWheelView;
    private ListView sterilizationCommonSenseListView;
    private ScrollView scrollView;
    /**
     * hotlevelTemp and setrlevelTemp hold the row highlighted in the hot-level and
     * sterilization-time dialogs until the confirm button copies them into the model. Each
     * full-status packet overwrites both, so a dialog opens on the device's reported values. The
     * three custome* values hold the wheel and repeat picks.
     */
    private int hotlevelTemp,setrlevelTemp,customeHourTemp,customeMinTemp,customeRepeatTemp;
    private TextView customeTimeTextView;
    /**
     * Single model shared by the packet parser, the click handlers and updateUI. onCreate creates
     * it before initView, and initView reads it.
     */
    private UvD300 uvD300;
    /**
     * Registration of this callback is switched on by onResume and the reconnect dialog's close
     * button, and switched off by the scan timeout, onDestroy and onBackPressed.
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {

        @Override
        public void stopScanCallBack(boolean isScanFilsh) {
            super.stopScanCallBack(isScanFilsh);

        }

        @Override
        public void scanDeviceCallBack(BluetoothDevice bluetoothDevice) {
            super.scanDeviceCallBack(bluetoothDevice);
            // The first device not in filter ends the scan. It also cancels the pending timeout
            // message 1, so the reconnect dialog does not appear while the connection is being
            // made.
            if (!filter.contains(bluetoothDevice)) {
                BleManager.getInstance(getApplicationContext()).stopScan();
                handler.removeMessages(1);
                workStatusText.setText(getString(R.string.connecting));
                // Connects by MAC address 200 ms after stopScan, so the two calls do not run back
                // to back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleManager.getInstance(getApplicationContext()).connectDevice(bluetoothDevice.getAddress());
                    }
                }, 200);
            }
        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt bluetoothGatt) {
            super.connectedSuccessCallBack(bluetoothGatt);
            // The MAC is saved so that onResume, the click handlers, the timeout and onBackPressed
            // can all fetch this device from DeviceConnectedBus with getDevice(mac).
            final String mac = bluetoothGatt.getDevice().getAddress();
            SharedPreferencesHelper.saveDeviceMac(getApplicationContext(), mac);
            SharedPreferencesHelper.saveDeviceName(getApplicationContext(),bluetoothGatt.getDevice().getName());
            workStatusText.setText(getString(R.string.connected));
            // Wraps the GATT connection and adds it to the bus. Every later command goes through
            // this wrapper.
            final SjtyUvD300BleDevice sjtyUvD300BleDevice = new SjtyUvD300BleDevice(getApplicationContext(), bluetoothGatt);
            DeviceConnectedBus.getInstance(getApplicationContext()).addDevice(sjtyUvD300BleDevice);
            sjtyUvD300BleDevice.setNotification(true);
            // Once notification setup reports done, the steps run in order: sync the clock first,
            // then request a status sync 100 ms later. The status reply arrives in
            // notifyValueCallBack.
            sjtyUvD300BleDevice.setNotificationFilsh(new NotificationFilsh() {
                @Override
                public void notificationFilsh(String s) {
                   syncCurrTime(sjtyUvD300BleDevice);
                   new Handler().postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           if (sjtyUvD300BleDevice != null) {
                               sjtyUvD300BleDevice.syncStatus(null);
                           }
                       }
                   },100);
                }
            });
        }

        @Override
        public void notifyValueCallBack(String s, BluetoothGatt bluetoothGatt, byte[] value) {
            super.notifyValueCallBack(s, bluetoothGatt, value);
            // Each byte becomes two hex characters, so every substring index below is twice the
            // byte offset. For example, substring(4, 6) is the third byte.
            String val = StringHexUtils.Bytes2HexString(value);
            // A full-status packet must be exactly 32 characters (16 bytes). Power sits at 4-5,
            // mode at 6-7, hot level at 8-9, sterilization time at 10-11, the total at 12-19, hour
            // at 20-21, minute at 22-23 and repeat at 24-25.
            if (val.startsWith("BBF6") && val.length() == 32) {//全状态
//开关机状态：0，关机 1，开机
                int status = StringHexUtils.sixteenStr2Ten(val.substring(4, 6));
                uvD300.setPowerStatus(status);
                int model = StringHexUtils.sixteenStr2Ten(val.substring(6, 8));
                uvD300.setWorkMode(model);
                // Sterilization time is read from characters 10-11, after the hot-level byte at
                // 8-9. The code reads them out of packet order, but the offsets are fixed.
                int sterZone = StringHexUtils.sixteenStr2Ten(val.substring(10, 12));


                int  tempStatus = StringHexUtils.sixteenStr2Ten(val.substring(8, 10));

                uvD300.setHotLevel(tempStatus);
                // The dialog temps and highlights are synced here, so a later confirm with no row
                // tapped sends the device's own value back.
                hotlevelTemp = tempStatus;
                setHotLevelSqtatus(tempStatus);

                 uvD300.setSterilizationTime(sterZone);
                setrlevelTemp = sterZone;
                // Only 10, 20 and 30 highlight a row in setWorkTimeStatus. Any other reported time
                // leaves the previous highlight in place.
                setWorkTimeStatus(sterZone);

                //杀菌总时长(分钟)
                int totalCinsum = StringHexUtils.sixteenStr2Ten(val.substring(12, 20));
                uvD300.setTotalSterilizationTime(totalCinsum);
//自定义功能运行时时定(0-23时)：,自定义功能运行时时定(0-59分钟)
                int customHour = StringHexUtils.sixteenStr2Ten(val.substring(20, 22));
                uvD300.setCustomTimehour(customHour);
                int customeMins = StringHexUtils.sixteenStr2Ten(val.substring(22, 24));
                uvD300.setCustomeTimemintes(customeMins);
//自定义功能重复(0，一次性 127，每天)
                int customeRepeate =StringHexUtils.sixteenStr2Ten(val.substring(24, 26));

                uvD300.setCustomeTimeRepeat(customeRepeate);
                // The wheels are rebuilt so their selection moves to the newly reported hour and
                // minute. Each call replaces the labels and the item listeners.
                initHourCycleWheelData();
                initMintesCycleWheelData();
                updateUI();
            }else if (val.startsWith("BBF1")) {
                int workModel = StringHexUtils.sixteenStr2Ten(val.substring(4, 6));
                uvD300.setWorkMode(workModel);

                int powerStatus = StringHexUtils.sixteenStr2Ten(val.substring(6, 8));
                uvD300.setPowerStatus(powerStatus);
                // Characters 8-15 are read as one number and split below into minutes and seconds.
                int workTime = StringHexUtils.sixteenStr2Ten(val.substring(8, 16));

                // Worked example: a value of 125 gives minsTemp 2 and secondTemp 5, which are
                // shown as "02" and "05".
                int minsTemp = workTime / 60;
                int secondTemp = workTime % 60;

                String minsStr = "";
                // Values below 10 are padded to two digits. Minutes of 100 or more print with
                // three digits, because there is no upper cap.
                if (minsTemp < 10) {
                    minsStr = "0" + minsTemp;
                } else {
                    minsStr = minsTemp + "";
                }
                String secondStr = "";
                if (secondTemp < 10) {
                    secondStr = "0" + secondTemp;
                } else {
                    secondStr = secondTemp + "";
                }
                // The elapsed-time text replaces the connection status text and stays until the
                // next packet or state change rewrites it.
                workStatusText.setText(getString(R.string.worktime) + ":" + minsStr + getString(R.string.min) + secondStr + getString(R.string.sec));
                updateUI();
            }
        }


        @Override
        public void disConnectedCallBack(BluetoothGatt bluetoothGatt) {
            super.disConnectedCallBack(bluetoothGatt);
            // Disconnect, error and restart-error all recover the same way: clear the skip list,
            // drop every bus device, and scan again by name. No timeout message is posted on this
            // path, so it does not schedule the reconnect dialog.
            filter.clear();
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            workStatusText.setText(getString(R.string.scaning));
            BleManager.getInstance(getApplicationContext()).scanDevice(new String[]{"uv-d300"});
        }

        @Override
        public void onError(BluetoothGatt bluetoothGatt) {
            super.onError(bluetoothGatt);
            // Same recovery as disConnectedCallBack.
            filter.clear();
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            workStatusText.setText(getString(R.string.scaning));
            BleManager.getInstance(getApplicationContext()).scanDevice(new String[]{"uv-d300"});

        }

        @Override
        public void onRestartError(BluetoothGatt bluetoothGatt) {
            super.onRestartError(bluetoothGatt);
            // Same recovery as disConnectedCallBack.
            filter.clear();
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            workStatusText.setText(getString(R.string.scaning));
            BleManager.getInstance(getApplicationContext()).scanDevice(new String[]{"uv-d300"});
        }
    };
    /**
     * Backs the tips ListView. The item-click listener indexes into this same list by position.
     */
    List<TipsBean> listTemp = new ArrayList<>();
    private CommonSenseListAdapter commonSenseListAdapter;
    /**
     * The handler is created during construction on the activity's thread. Message 1 is the scan
     * timeout, posted 5000 ms after a scan starts and removed when a device is found and in
     * onPause.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    // The callback is unregistered before teardown, so a device that turns up
                    // during cleanup does not start a new connection.
                    BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
                    String mac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                    SjtyUvD300BleDevice sjtyBleDevice = (SjtyUvD300BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
                    if (sjtyBleDevice != null) {
                        sjtyBleDevice.disconnect(null);
                    }
                    DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
                    // The dialog's close button re-registers the callback and starts the next scan
                    // and timeout, which closes the retry loop.
                    setReConnectDialog();
                  break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_uv_d300);
        {
            // Dropping every bus entry at start means onResume does not pick up a device wrapper
            // left over from an earlier run.
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            // The model must exist before initView, which calls setCustomeTimeMode with its repeat
            // value, and before the wheel setup, which reads its hour and minute.
            if (uvD300==null) {
                uvD300 = new UvD300();
                // The initial sterilization time is 18. The first full-status packet replaces it.
                uvD300.setSterilizationTime(18);
            }
            // initView must run before the wheel setup, because it assigns hourCycleWheelView and
            // minsCysleWheelView.
            initView();
            initHourCycleWheelData();
            initMintesCycleWheelData();
            getTipsList();
            getAdList();

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        BleManager bleManager = BleManager.getInstance(getApplicationContext());
        // The callback is registered on every resume. onPause does not unregister it, so the
        // registration outlives the pause.
        bleManager.registerCallback(bleCallbackHelper);
        // A device found in the bus under the saved MAC takes the fast path. Every other outcome
        // falls back to a scan with the 5-second timeout.
        String mac1 = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        try {
            SjtyUvD300BleDevice sjtyBleDevice = (SjtyUvD300BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac1);
            if (sjtyBleDevice != null) {
                String deviveName = sjtyBleDevice.getBluetoothGatt().getDevice().getName();
                if (sjtyBleDevice.getBluetoothGatt() != null) {
                    // The name is compared without regard to case. On a match the device is only
                    // asked for its status, with no rescan.
                    if (sjtyBleDevice != null && deviveName.equalsIgnoreCase("uv-d300")) {
                        sjtyBleDevice.syncStatus(null);
                        workStatusText.setText(getString(R.string.connected));
                    } else {
                        bleManager.scanDevice(new String[]{"uv-d300"});
                        workStatusText.setText(getString(R.string.scaning));
                        handler.sendEmptyMessageDelayed(1, 5000);
                    }
                } else {
                    bleManager.scanDevice(new String[]{"uv-d300"});
                    workStatusText.setText(getString(R.string.scaning));
                    handler.sendEmptyMessageDelayed(1, 5000);
                }
            } else {
                // Clearing filter lets any previously skipped device be accepted by the new scan.
                filter.clear();
                bleManager.scanDevice(new String[]{"uv-d300"});
                workStatusText.setText(getString(R.string.scaning));
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleManager.getInstance(getApplicationContext()).scanDevice(new String[]{"uv-d300"});
                    handler.sendEmptyMessageDelayed(1, 5000);
                    workStatusText.setText(getString(R.string.scaning));
                }
            }, 100);

        }
    }

    /**
     * Binds every view and sets this activity as the click listener. A few views are looked up
     * twice, which only reassigns the same reference.
     */
    private void initView() {
        moreView = findViewById(R.id.moreView);
        moreOtherView = findViewById(R.id.moreOtherView);
        moreOtherView.setOnClickListener(this);
        workStatusText = findViewById(R.id.workStatusText);

        commonModeBt = findViewById(R.id.commonModeBt);
        commonModeText = findViewById(R.id.commonModeText);
        fasterModeText = findViewById(R.id.fasterModeText);
        scrollView = findViewById(R.id.scrollView);
        customeTimeIcon = findViewById(R.id.customeTimeIcon);
        customeTimeTextView = findViewById(R.id.customeTimeTextView);
        powerText = findViewById(R.id.powerText);
        powerBt = findViewById(R.id.powerBt);
        powerBt.setOnClickListener(this);
        commonModeText = findViewById(R.id.commonModeText);
        commonModeBt = findViewById(R.id.commonModeBt);
        commonModeView = findViewById(R.id.commonModeView);
        commonModeView.setOnClickListener(this);
        fasterModeView = findViewById(R.id.fasterModeView);
        fasterModeView.setOnClickListener(this);
        fasterModeText = findViewById(R.id.fasterModeText);
        fasterModeBt = findViewById(R.id.fasterModeBt);
        fadebackView = findViewById(R.id.fadebackView);
        fadebackView.setOnClickListener(this);
        currHotLevelView = findViewById(R.id.currHotLevelView);
        currHotLevelView.setOnClickListener(this);
        hotlevelOhterView = findViewById(R.id.hotlevelOhterView);
        hotlevelOhterView.setOnClickListener(this);
        currSterWorkTimeView = findViewById(R.id.currSterWorkTimeView);
        currSterWorkTimeView.setOnClickListener(this);
        setSetrillevelOhterView = findViewById(R.id.setSetrillevelOhterView);
        setSetrillevelOhterView.setOnClickListener(this);
        hotLevelText = findViewById(R.id.hotLevelText);
        sterilizationTimeText = findViewById(R.id.sterilizationTimeText);
        totalSterilizationTimeText = findViewById(R.id.totalSterilizationTimeText);

        setHotLevelView = findViewById(R.id.setHotLevelView);
        setHotLevelView.setOnClickListener(this);
        hotLevel1View = findViewById(R.id.hotLevel1View);
        hotLevel1View.setOnClickListener(this);
        hotLevel2View = findViewById(R.id.hotLevel2View);
        hotLevel2View.setOnClickListener(this);
        userAgarmentView = findViewById(R.id.userAgarmentView);
        userAgarmentView.setOnClickListener(this);
        privacyPolicyView = findViewById(R.id.privacyPolicyView);
        privacyPolicyView.setOnClickListener(this);

        setSetrilLevelView = findViewById(R.id.setSetrilLevelView);
        setSetrilLevelView.setOnClickListener(this);

        setSetrilLevel1View = findViewById(R.id.setSetrilLevel1View);
        setSetrilLevel1View.setOnClickListener(this);
        setSetrilLevel2View =  findViewById(R.id.setSetrilLevel2View);
        setSetrilLevel2View.setOnClickListener(this);
        setSetrilLevel3View = findViewById(R.id.setSetrilLevel3View);
        setSetrilLevel3View.setOnClickListener(this);
        sterilizationCommonSenseListView = findViewById(R.id.sterilizationCommonSenseListView);
        titleText = findViewById(R.id.title);
        backBt = findViewById(R.id.back);

        // The left title button shows a menu icon, and clicking it opens the moreOtherView
        // overlay.
        backBt.setBackgroundResource(R.mipmap.menu_icon);
        backBt.setOnClickListener(this);
        titleText = findViewById(R.id.title);
        titleText.setText(getString(R.string.d300_product_name));
        rightBt = findViewById(R.id.rightBt);
        rightBt.setOnClickListener(this);
        // The right title button is hidden, so its click branch is only reached if it is made
        // visible.
        rightBt.setVisibility(View.GONE);
        personalView = findViewById(R.id.personalView);
        personalView.setOnClickListener(this);
        connectView = findViewById(R.id.connectView);
        connectView.setOnClickListener(this);
        messageView = findViewById(R.id.messageView);
        messageView.setOnClickListener(this);
        instructionsView = findViewById(R.id.instructionsView);
        instructionsView.setOnClickListener(this);
        newProductView = findViewById(R.id.newProductView);
        newProductView.setOnClickListener(this);
        sterilizationView = findViewById(R.id.sterilizationView);
        sterilizationView.setOnClickListener(this);
        conntactView = findViewById(R.id.conntactView);
        conntactView.setOnClickListener(this);
        // The contact row is hidden at setup.
        conntactView.setVisibility(View.GONE);
        fadebackView = findViewById(R.id.fadebackView);
        fadebackView.setOnClickListener(this);
        hourCycleWheelView = findViewById(R.id.hourCycleWheel);
        minsCysleWheelView = findViewById(R.id.minitesCycleWheel);
        adView = findViewById(R.id.adView);
        adView.setOnClickListener(this);


//自定义定时
        customTimeOhterView = findViewById(R.id.customTimeOhterView);
        customeModeView = findViewById(R.id.customeModeView);
        customTimeSelectView = findViewById(R.id.customTimeSelectView);
        customTimeOhterView.setOnClickListener(this);
        customTimeSelectView.setOnClickListener(this);

        customeModeView.setOnClickListener(this);
        oneTimeBt = findViewById(R.id.oneTimeBt);
        everyDayBt = findViewById(R.id.everyDayBt);
        oneTimeView = findViewById(R.id.oneTimeView);
        oneTimeView.setOnClickListener(this);
        everyDayView = findViewById(R.id.everyDayView);
        everyDayView.setOnClickListener(this);
        oneTimeText = findViewById(R.id.oneTimeText);
        everyDayText = findViewById(R.id.everyDayText);
        customeModeTimeSureBt = findViewById(R.id.customeModeTimeSureBt);
        customeModeTimeSureBt.setOnClickListener(this);
        // This reads the model, so it depends on uvD300 having been created in onCreate first.
        setCustomeTimeMode(uvD300.getCustomeTimeRepeat());
//热风设置
        hotLevel1Bt = findViewById(R.id.hotLevel1Bt);
        hotLevel1Text = findViewById(R.id.hotLevel1Text);
        hotLevel2Bt = findViewById(R.id.hotLevel2Bt);
        hotLevel2Text = findViewById(R.id.hotLevel2Text);
        hotLevel3Bt = findViewById(R.id.hotLevel3Bt);
        hotLevel3Text = findViewById(R.id.hotLevel3Text);
        hotLevelSetSureBt = findViewById(R.id.hotLevelSetSureBt);
        hotLevelSetSureBt.setOnClickListener(this);
//设置杀菌等级
        setSetrilLevel1Bt = findViewById(R.id.setSetrilLevel1Bt);
        setSetrilLevel1Text = findViewById(R.id.setSetrilLevel1Text);
        setSetrilLevel2Bt = findViewById(R.id.setSetrilLevel2Bt);
        setSetrilLevel2Text = findViewById(R.id.setSetrilLevel2Text);
        setSetrilLevel3Bt = findViewById(R.id.setSetrilLevel3Bt);
        setSetrilLevel3Text = findViewById(R.id.setSetrilLevel3Text);
        setSetrilLevelSetSureBt =findViewById(R.id.setSetrilLevelSetSureBt);
        setSetrilLevelSetSureBt.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the timeout keeps the reconnect dialog from appearing while the screen is
        // paused. The next onResume posts a new timeout if it scans again.
        handler.removeMessages(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the BLE callback when the activity is destroyed. onBackPressed has already done
        // this on the back path.
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adView:
                Intent intent6 = new Intent();
                intent6.setClass(this, AdversmentsActivity.class);
                startActivity(intent6);
                break;
            case R.id.back:
                // The back button and rightBt both show the menu overlay, and tapping the overlay
                // hides it again.
                moreOtherView.setVisibility(View.VISIBLE);
                break;
            case R.id.rightBt:
                moreOtherView.setVisibility(View.VISIBLE);
                break;
            case R.id.moreOtherView:
                moreOtherView.setVisibility(View.GONE);
                break;
            case R.id.hotlevelOhterView:
                setHotLevelView.setVisibility(View.GONE);
                break;
            case R.id.setSetrillevelOhterView:
                setSetrilLevelView.setVisibility(View.GONE);
                break;
            // The power toggle decides on/off from the model, not from the device. The model and
            // UI switch at once, and the next status packet overwrites them.
            case R.id.powerBt:
                String mac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                final SjtyUvD300BleDevice sjtyBleDevice = (SjtyUvD300BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
                if (sjtyBleDevice != null) {
                    if (uvD300.getPowerStatus() == 0) {
                        sjtyBleDevice.setSwitch(1,null);
                        uvD300.setPowerStatus(1);
                        // Turning on also sets mode 1 locally. Turning off sets mode 0, which
                        // matches no branch in updateUI, so both mode buttons stay grey.
                        uvD300.setWorkMode(1);
                        updateUI();
                    } else {
                        sjtyBleDevice.setSwitch(0,null);
                        uvD300.setPowerStatus(0);
                        uvD300.setWorkMode(0);
                        updateUI();

                    }
                }
                break;
            case R.id.commonModeView:
                String mac2 = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                final SjtyUvD300BleDevice sjtyBleDevice1 = (SjtyUvD300BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac2);
                if (sjtyBleDevice1 != null) {
                    // Mode taps only take effect while the model says power is on (1). With power
                    // off, the tap is ignored.
                    if (uvD300.getPowerStatus() == 1) {
                        sjtyBleDevice1.setMode(1,null);
                        uvD300.setWorkMode(1);
                        updateUI();
                    }
                }
                break;
            case R.id.fasterModeView:
                String mac3 = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                final SjtyUvD300BleDevice sjtyBleDeviceFaster = (SjtyUvD300BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac3);
                if (sjtyBleDeviceFaster != null) {
                    if (uvD300.getPowerStatus() == 1) {
                        sjtyBleDeviceFaster.setMode(2,null);
                        uvD300.setWorkMode(2);
                        // Faster mode also marks hot level 2 in the model, so updateUI shows the
                        // high level before the device reports it.
                        uvD300.setHotLevel(2);
                        updateUI();
                    }
                }
                break;
            case R.id.hotLevel1View:
                // Row taps only move the highlight and the temp value. Nothing reaches the device
                // until the confirm button is pressed.
                hotlevelTemp =1;
                setHotLevelSqtatus(1);
                break;
            case R.id.hotLevel2View:
                hotlevelTemp =2;
                setHotLevelSqtatus(2);

                break;
            case R.id.hotLevelSetSureBt:

                // hotlevelTemp holds the highlighted level: the device's, or the row tapped since.
                // The model is updated even when no device is connected.
                uvD300.setHotLevel(hotlevelTemp);
                // The dialog closes whether or not a device is connected. The command is sent and
                // the UI refreshed only when a wrapper is found.
                setHotLevelView.setVisibility(View.GONE);
                String mac4 = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                final SjtyUvD300BleDevice sjtyBleDeviceHot = (SjtyUvD300BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac4);
                if (sjtyBleDeviceHot != null) {
                    sjtyBleDeviceHot.setHotLevel( uvD300.getHotLevel(),null);
                    updateUI();
                }
                break;
            case R.id.personalView:
                Intent intent1 = new Intent();
                intent1.setClass(this, PersonalCenterActivity.class);
                startActivity(intent1);
                break;
            case R.id.connectView:
                Intent intent2 = new Intent();
                intent2.setClass(this, BleListActivity.class);
                // The list screen receives the same device name used to filter the scans here.
                intent2.putExtra("deviceName", "uv-d300");
                startActivity(intent2);
                break;
            case R.id.messageView:
                Intent intent3 = new Intent();
                intent3.setClass(this, MessageActivity.class);
                startActivity(intent3);
                break;
            case R.id.instructionsView:
                Intent intent4 = new Intent();
                intent4.setClass(this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://app.platform.example/webHtml/html/pdfjs/web/viewer.html?file=http://app.platform.example/webFile/file/1256460410355527682/1256460513468297218/APP_Android_operation.pdf");
                bundle.putString("title", getString(R.string.instructions));
                intent4.putExtras(bundle);
                startActivity(intent4);
                break;
            case R.id.newProductView:
                Intent intent5 = new Intent();
                intent5.setClass(this, AdversmentsActivity.class);
                startActivity(intent5);
                break;
            case R.id.sterilizationView:
                Intent intent11 = new Intent();
                intent11.setClass(this, TipsActivity.class);
                startActivity(intent11);
                break;
            case R.id.conntactView:
                Intent intent7 = new Intent();
                intent7.setClass(this, ContantUsActivity.class);
                startActivityForResult(intent7, 101);
                break;
            case R.id.fadebackView:
                Intent intent8 = new Intent();
                intent8.setClass(this, FadebackActivity.class);
                startActivity(intent8);
                break;
            case R.id.customTimeOhterView:
                // This replaces the scroll view's touch listener with one that returns false, so
                // touches are not consumed and the view scrolls normally once the picker closes.
                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });
                customTimeSelectView.setVisibility(View.GONE);
                break;
            case R.id.customeModeView:
                Intent intent = new Intent();
                intent.setClass(this, UVD300CustomTimerActivity.class);
                intent.putExtra("deviceName", "uv-d300");
                startActivity(intent);
                //查看用户定时
                break;
            case R.id.oneTimeView:
                // One-time and every-day set the model's repeat value at once and flip the two
                // button states. No command is sent in these branches, and the text colours are
                // left unchanged.
                uvD300.setCustomeTimeRepeat(0);
                customeRepeatTemp = 0;
                oneTimeBt.setSelected(true);
                everyDayBt.setSelected(false);
                break;
            case R.id.everyDayView:
                uvD300.setCustomeTimeRepeat(127);
                customeRepeatTemp = 127;
                oneTimeBt.setSelected(false);
                everyDayBt.setSelected(true);
                break;
            case R.id.userAgarmentView:

                Intent intent9 = new Intent();
                intent9.setClass(this, WebViewActivity.class);
                Bundle bundle9 = new Bundle();
                bundle9.putString("url", "http://app.platform.example/webHtml/html/pdfjs/web/viewer.html?file=http://app.platform.example/webFile/file/1256460410355527682/1256460513468297218/pdf_xieyi.pdf");
                bundle9.putString("title", getString(R.string.user_agreement));
                intent9.putExtras(bundle9);
                startActivity(intent9);
                break;
            case R.id.privacyPolicyView:
                Intent intent10 = new Intent();
                intent10.setClass(this, WebViewActivity.class);
                Bundle bundle10 = new Bundle();
                bundle10.putString("url", "http://www.brand.example/privacypolicy/071015094941.html");
                bundle10.putString("title", getString(R.string.privacy_policy));
                intent10.putExtras(bundle10);
                startActivity(intent10);
                break;
            case R.id.currHotLevelView:

                setHotLevelView.setVisibility(View.VISIBLE);
                break;
            case R.id.currSterWorkTimeView:
                setSetrilLevelView.setVisibility(View.VISIBLE);
                break;
            case R.id.setSetrilLevelSetSureBt:
                // The confirmed time is taken from setrlevelTemp. That is either a row tapped
                // since the dialog opened or the value from the last full-status packet.
                uvD300.setSterilizationTime(setrlevelTemp);
                setSetrilLevelView.setVisibility(View.GONE);
                String mac21 = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                final SjtyUvD300BleDevice sjtyBleDevice2 = (SjtyUvD300BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac21);
                if (sjtyBleDevice2 != null) {
                    sjtyBleDevice2.setWorkTime(uvD300.getSterilizationTime(),null);
                    updateUI();
                }
                break;
            case R.id.setSetrilLevel1View:
                // The three rows map to 10, 20 and 30, the only values setWorkTimeStatus
                // highlights.
                setrlevelTemp =10;
                setWorkTimeStatus(10);
                break;
            case R.id.setSetrilLevel2View:
                setrlevelTemp =20;
                setWorkTimeStatus(20);
                break;
            case R.id.setSetrilLevel3View:
                setrlevelTemp =30;
                setWorkTimeStatus(30);
                break;
        }
    }

    /**
     * 设置小时
     */
    public void initHourCycleWheelData() {
        // The labels run from "00" to "23", so a wheel position equals the hour it shows.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                labels.add("0" + i);
            } else {
                labels.add(i + "");
            }
        }
        hourCycleWheelView.setLabels(labels);
        hourCycleWheelView.setLabelSelectColor(Color.parseColor("#" +
                "000000"));
        hourCycleWheelView.setCycleEnable(true);
        // The wheel starts on the model's hour, which a full-status packet rewrites before the
        // wheel is rebuilt.
        hourCycleWheelView.setSelection(uvD300.getCustomTimehour());
        try {
            // setWheelSize declares a checked exception. It is only logged, and setup continues
            // with the rest of the styling.
            hourCycleWheelView.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        hourCycleWheelView.setAlphaGradual(0.6f);
        hourCycleWheelView.setDivider(Color.parseColor("#" +
                "000000"), 1);
        hourCycleWheelView.setSolid(-1, -1);
        hourCycleWheelView.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

            @Override
            public void onItemSelected(int position, String label) {
                // The picked hour is kept only in customeHourTemp. The model is not changed here.
                customeHourTemp =position;
            }
        });
    }

//    用户定时
    public void initMintesCycleWheelData() {
        // The labels run from "00" to "59", so the position equals the minute.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                labels.add("0" + i);
            } else {
                labels.add(i + "");
            }
        }
        minsCysleWheelView.setLabels(labels);
        minsCysleWheelView.setLabelSelectColor(Color.parseColor("#" + "000000"));
        minsCysleWheelView.setCycleEnable(true);
        minsCysleWheelView.setSelection(uvD300.getCustomeTimemintes());
        try {
            minsCysleWheelView.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        minsCysleWheelView.setAlphaGradual(0.6f);
        minsCysleWheelView.setDivider(Color.parseColor("#" +
                "000000"), 1);
        minsCysleWheelView.setSolid(-1, -1);
        minsCysleWheelView.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {

            @Override
            public void onItemSelected(int position, String label) {
                // The picked minute is kept only in customeMinTemp.
                customeMinTemp=position;
            }
        });
    }




    /**
     * Repaints the whole screen from the model, so every handler that changes the model calls it
     * afterwards.
     */
    private void updateUI() {
        if (uvD300.getPowerStatus() == 0) {
            powerText.setText(getString(R.string.unstart));
            powerText.setTextColor(getColor(R.color.text_color_gary));
            powerBt.setSelected(false);
            commonModeText.setTextColor(getColor(R.color.text_color_gary));
            commonModeBt.setSelected(false);
            fasterModeText.setTextColor(getColor(R.color.text_color_gary));
            fasterModeBt.setSelected(false);

        } else {
            powerText.setText(getString(R.string.started));
            powerText.setTextColor(getColor(R.color.text_color_blue));
            powerBt.setSelected(true);
        }
        // The mode branch runs after the power branch and can override it. Example: power 0 with
        // mode 1 first greys both modes, then turns common mode blue again.
        if (uvD300.getWorkMode() == 1) {
            commonModeText.setTextColor(getColor(R.color.text_color_blue));
            commonModeBt.setSelected(true);
            fasterModeText.setTextColor(getColor(R.color.text_color_gary));
            fasterModeBt.setSelected(false);

        } else if (uvD300.getWorkMode() == 2) {
            commonModeText.setTextColor(getColor(R.color.text_color_gary));
            commonModeBt.setSelected(false);
            fasterModeText.setTextColor(getColor(R.color.text_color_blue));
            fasterModeBt.setSelected(true);

        } else if (uvD300.getWorkMode() == 3) {
            commonModeText.setTextColor(getColor(R.color.text_color_gary));
            commonModeBt.setSelected(false);
            fasterModeText.setTextColor(getColor(R.color.text_color_gary));
            fasterModeBt.setSelected(false);

        }

        //自定义功能重复(0，一次性 127，每天)
        if (uvD300.getCustomeTimeRepeat() == 0) {
            // 自定义功能运行时时定(0-23时)

            String hourStr = uvD300.getCustomTimehour() < 10 ? "0" + uvD300.getCustomTimehour() : uvD300.getCustomTimehour() + "";

            // Example: hour 7 and minute 5 give "07:05" followed by the start-work text.
            String minsStr = uvD300.getCustomeTimemintes() < 10 ? "0" + uvD300.getCustomeTimemintes() : uvD300.getCustomeTimemintes() + "";
            customeTimeTextView.setText(hourStr + ":" + minsStr + getString(R.string.start_work));

        } else if (uvD300.getCustomeTimeRepeat() == 127){
            String hourStr = uvD300.getCustomTimehour() < 10 ? "0" + uvD300.getCustomTimehour() : uvD300.getCustomTimehour() + "";

            String minsStr = uvD300.getCustomeTimemintes() < 10 ? "0" + uvD300.getCustomeTimemintes() : uvD300.getCustomeTimemintes() + "";
            customeTimeTextView.setText(getString(R.string.everyday) + hourStr + ":" + minsStr + getString(R.string.start_work));

        }
       // Hot levels other than 1 and 2 leave the previous text in place.
       if(uvD300.getHotLevel()==1){
           hotLevelText.setText(getString(R.string.low_level));
       }else if(uvD300.getHotLevel()==2){
           hotLevelText.setText(getString(R.string.high_level));
       }
       sterilizationTimeText.setText(uvD300.getSterilizationTime()+getString(R.string.min));

        // Total minutes are split into hours and minutes. Example: 135 becomes "02" hours "15"
        // minutes; 100 hours or more print with three digits.
        int totalHourNum = uvD300.getTotalSterilizationTime() / 60;
        int totalMinsNum = uvD300.getTotalSterilizationTime() % 60;
        String totalHour = totalHourNum < 10 ? "0" + totalHourNum : totalHourNum + "";
        String totalMins = totalMinsNum < 10 ? "0" + totalMinsNum : totalMinsNum + "";

        totalSterilizationTimeText.setText(totalHour + getString(R.string.hour) + totalMins + getString(R.string.min));

    }




    /**
     * Only 0 and 127 change the buttons. Any other value leaves the initial or previous highlight.
     */
    private void setCustomeTimeMode(int customeTimeMode) {
        if (customeTimeMode == 0) {
            oneTimeBt.setSelected(true);
            oneTimeText.setTextColor(getColor(R.color.text_color_blue));
            everyDayBt.setSelected(false);
            everyDayText.setTextColor(getColor(R.color.text_color_gary));
        } else if (customeTimeMode == 127) {
            oneTimeBt.setSelected(false);
            oneTimeText.setTextColor(getColor(R.color.text_color_gary));
            everyDayBt.setSelected(true);
            everyDayText.setTextColor(getColor(R.color.text_color_blue));
        }
    }


    /**
     * getTipsList is private and called only from onCreate, so it runs once per activity.
     */
    private void getTipsList() {
        new NetDataTips().GET_TIPS_LIST(100,null,null,null,false, new AbsRequestBack<JsonElement>(false) {
            @Override
            public void requestSuccessBack(JsonElement jsonElement) {
                List<TipsBean> listTemp1 = AnalysisDataUtils.analysisTipsList(jsonElement);
                // With more than three tips, the first three are appended to the existing list.
                // With three or fewer, the list reference is replaced by the parsed one, so
                // exactly three goes to the else branch.
                if (listTemp1.size() > 3) {
                    listTemp.add(listTemp1.get(0));
                    listTemp.add(listTemp1.get(1));
                    listTemp.add(listTemp1.get(2));
                } else {
                    listTemp = listTemp1;
                }
                // The adapter and the click listener both read listTemp, which keeps a clicked
                // position aligned with the shown row.
                commonSenseListAdapter = new CommonSenseListAdapter(getApplicationContext(), listTemp);
                sterilizationCommonSenseListView.setAdapter(commonSenseListAdapter);
                sterilizationCommonSenseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivityUvD300.this, WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        // The tapped tip's URL and title are passed to the web view under the keys
                        // "url" and "title".
                        bundle.putString("url", listTemp.get(position).getUrl());
                        bundle.putString("title", listTemp.get(position).getTitle());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    private void getAdList() {
        new NetDataAd().page(1, 100, 2, new AbsRequestBack<JsonElement>(false) {
            @Override
            public void requestSuccessBack(JsonElement jsonElement) {
                List<AdBean> list = AnalysisDataUtils.analysisAdList(jsonElement);
                if (list != null && list.size() > 0) {
                    for (AdBean adBean : list) {
                        // The return stops at the first type-2 ad. A null or empty list, or one
                        // with no type 2, leaves the banner unchanged.
                        if (adBean.getType() == 2) { //首页广告
                            loadStartPageAd(adBean.getImageUrl());
                            return;
                        }
                    }
                }
            }
        });
    }

    private void loadStartPageAd(String imageUrl) {
        // Downloaded images are cached as files in the app's cache directory.
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(getApplicationContext());
        asyncImageLoader.setCache2File(true);
        asyncImageLoader.setCachedDir(getApplicationContext().getCacheDir().getAbsolutePath());
        asyncImageLoader.downloadImage(imageUrl, true, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String url) {
                // A null bitmap is ignored, so a failed download keeps whatever image the view
                // already holds.
                if (bitmap != null) {
                    adView.setImageBitmap(bitmap);
                }
            }
        });
    }



    /**
     * 设置高低温
     * @param currHotLevel 1 低温, 2 高温
     */
    private void setHotLevelSqtatus(int currHotLevel) {
        // The third level is deselected in both branches. Values other than 1 and 2 change
        // nothing.
        if (currHotLevel == 1) {
            hotLevel1Bt.setSelected(true);
            hotLevel1Text.setTextColor(getColor(R.color.text_color_blue));
            hotLevel2Bt.setSelected(false);
            hotLevel2Text.setTextColor(getColor(R.color.text_color_gary));
            hotLevel3Bt.setSelected(false);
            hotLevel3Text.setTextColor(getColor(R.color.text_color_gary));
        } else if (currHotLevel == 2) {
            hotLevel1Bt.setSelected(false);
            hotLevel1Text.setTextColor(getColor(R.color.text_color_gary));
            hotLevel2Bt.setSelected(true);
            hotLevel2Text.setTextColor(getColor(R.color.text_color_blue));
            hotLevel3Bt.setSelected(false);
            hotLevel3Text.setTextColor(getColor(R.color.text_color_gary));
        }
    }

    /**
     * 设置消毒等级
     * @param currWorkTimeLevel 10、20、30 分钟
     */
    private void setWorkTimeStatus(int currWorkTimeLevel) {
        // Exactly one of the three rows is selected for 10, 20 or 30. Any other value leaves the
        // previous selection.
        if (currWorkTimeLevel == 10) {
            setSetrilLevel1Bt.setSelected(true);
            setSetrilLevel1Text.setTextColor(getColor(R.color.text_color_blue));
            setSetrilLevel2Bt.setSelected(false);
            setSetrilLevel2Text.setTextColor(getColor(R.color.text_color_gary));
            setSetrilLevel3Bt.setSelected(false);
            setSetrilLevel3Text.setTextColor(getColor(R.color.text_color_gary));
        } else if (currWorkTimeLevel == 20) {
            setSetrilLevel1Bt.setSelected(false);
            setSetrilLevel1Text.setTextColor(getColor(R.color.text_color_gary));
            setSetrilLevel2Bt.setSelected(true);
            setSetrilLevel2Text.setTextColor(getColor(R.color.text_color_blue));
            setSetrilLevel3Bt.setSelected(false);
            setSetrilLevel3Text.setTextColor(getColor(R.color.text_color_gary));
        } else if (currWorkTimeLevel == 30) {
            setSetrilLevel1Bt.setSelected(false);
            setSetrilLevel1Text.setTextColor(getColor(R.color.text_color_gary));
            setSetrilLevel2Bt.setSelected(false);
            setSetrilLevel2Text.setTextColor(getColor(R.color.text_color_gary));
            setSetrilLevel3Bt.setSelected(true);
            setSetrilLevel3Text.setTextColor(getColor(R.color.text_color_blue));
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. The callback is released and the device disconnected
        // afterwards, so leaving this screen by back always drops the BLE connection.
        super.onBackPressed();
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
        String mac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        final SjtyUvD300BleDevice sjtyBleDevice = (SjtyUvD300BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice(mac);
        if (sjtyBleDevice != null) {
            sjtyBleDevice.disconnect(null);
        }
        DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
    }

    /**
     * One dialog instance is kept and reused across timeouts.
     */
    Dialog reConnectDialog;

    public void setReConnectDialog() {
        // Returns early while the dialog is showing, so repeated timeouts do not stack dialogs.
        if (reConnectDialog != null && reConnectDialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(MainActivityUvD300.this);
        // The layout is inflated again on each call, and the close button bound below belongs to
        // this new layout.
        View v = inflater.inflate(R.layout.reconnect_dialog, null);
        RelativeLayout layout = v.findViewById(R.id.dialog_view);
        if (reConnectDialog == null) {
            reConnectDialog = new Dialog(MainActivityUvD300.this, R.style.loading_dialog);
        }
        reConnectDialog.setCancelable(false);
        reConnectDialog.setCanceledOnTouchOutside(true);
        reConnectDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        try {
            // show() is wrapped in a try so that a failure while showing is only logged and does
            // not crash the activity.
            reConnectDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button bt = v.findViewById(R.id.closeBt);
        // Closing the dialog restarts the cycle: register the callback again, scan, show the
        // scanning text and arm the next 5-second timeout.
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reConnectDialog.dismiss();
                BleManager.getInstance(getApplicationContext()).registerCallback(bleCallbackHelper);
                BleManager.getInstance(getApplicationContext()).scanDevice(new String[]{"uv-d300"});
                workStatusText.setText(getString(R.string.scaning));
                handler.sendEmptyMessageDelayed(1, 5000);

            }
        });
    }
}
