/*
 * Runs the control screen for an E-200B Bluetooth device. It finds or reuses a connection, mirrors
 * the device's reported state in an E200B model, and sends power and work-time commands. onResume
 * either reuses the device kept in DeviceConnectedBus under the MAC saved in preferences or starts
 * a scan by name, with a five-second timeout carried by handler message 1. bleCallbackHelper
 * drives the rest: a scan hit leads to a connect, a connect saves the MAC and wraps the link in
 * SjtyE200BleDevice, and two kinds of notification frame update e200B. Every change to e200B ends
 * in updateUI, which redraws the views from the model alone.
 */
package com.vellenia.junmle.E_200B.activites;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.DeviceConnectedBus;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.E_200B.bean.E200B;
import com.vellenia.junmle.E_200B.ble.SjtyE200BleDevice;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.activities.BaseActivity;
import com.vellenia.junmle.base.activities.BleListActivity;
import com.vellenia.junmle.base.activities.ContantUsActivity;
import com.vellenia.junmle.base.activities.PersonalCenterActivity;
import com.vellenia.junmle.base.activities.WebViewActivity;
import com.vellenia.junmle.base.adapter.CommonSenseListAdapter;
import com.vellenia.junmle.base.adverstments.AdversmentsActivity;
import com.vellenia.junmle.base.fadeback.FadebackActivity;
import com.vellenia.junmle.base.messagePush.MessageActivity;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.junmle.base.view.CycleWheelView;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataAd;
import com.vellenia.net.api.NetDataTips;
import com.vellenia.sjtynetworklibrary.loadimage.AsyncImageLoader;
import com.vellenia.sjtynetworklibrary.bean.AdBean;
import com.vellenia.sjtynetworklibrary.bean.TipsBean;
import com.vellenia.sjtynetworklibrary.utils.AnalysisDataUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivityE200B extends BaseActivity implements View.OnClickListener {

    private ImageView backBt;
    private Button powerBt;
    private RelativeLayout fadebackView;
    private RelativeLayout userAgarmentView;
    private RelativeLayout privacyPolicyView;
    private TextView titleText;
    private Button rightBt;
    private RelativeLayout moreOtherView;
    private TextView timerText;
    private RelativeLayout workTimeView;
    private Button setWorkTimeSureBt;
    private RelativeLayout setWorkTimeOhterView;
    private RelativeLayout workTime30mView;
    private RelativeLayout workTime60mView;
    private RelativeLayout workTime90mView;
    private RelativeLayout workTimeNeverView;
    private RelativeLayout timerView;
    private RelativeLayout durationView;
    private Button sparyDurationSureBt;
    private TextView durationText;
    private TextView powerText;
    private RelativeLayout sparyDuratoinOhterView;
    private TextView sparyText;
    private TextView sparyStopText;
    private SeekBar sparyDurationSeekbar;
    private SeekBar sparyStopDurationSeekbar;
    private TextView workTime30mBt;
    private TextView workTime30mText;
    private TextView workTime60mBt;
    private TextView workTime60mText;
    private TextView workTime90mBt;
    private TextView workTime90mText;
    private TextView workTimeNeverBt;
    private TextView workTimeNeverText;
    private ListView sterilizationCommonSenseListView;
    private CommonSenseListAdapter commonSenseListAdapter;
    private ImageView adView;
    private RelativeLayout personalView;
    private RelativeLayout rlBack;
    private RelativeLayout connectView;
    private RelativeLayout messageView;
    private RelativeLayout conntactView;
    private CycleWheelView hourCycleWheelView;
    private CycleWheelView minsCysleWheelView;
    private RelativeLayout customTimeOhterView;
    private RelativeLayout customeModeView;
    private RelativeLayout customTimeSelectView;
    private Button customeModeTimeSureBt;
    private TextView oneTimeText;
    private TextView everyDayText;
    private TextView oneTimeBt;
    private TextView everyDayBt;
    private RelativeLayout oneTimeView;
    private RelativeLayout everyDayView;
    private ImageView batteryIcon;
    private ImageView proIconView;

    /**
     * Local model of the device's state: the click handlers and notification frames write it and
     * updateUI reads it without a null check, so it must exist before any of them runs.
     */
    private E200B e200B;
    /**
     * Cleared on scan hits and on errors; scanDeviceCallBack ignores a reported device that is
     * already in this list.
     */
    private List<BluetoothDevice> filter = new ArrayList<>();
    private ScrollView scrollView;
    private int sprayDurationTemp = 1;
    /**
     * The highlighted work-time code 0 to 3, not minutes: the device's, or the option picked since.
     * The confirm button sends this code to the device as it stands.
     */
    private int workTimeTemp = 1;
    /**
     * Points at the AnimationDrawable currently set as proIconView's background. updateUI repoints
     * it when it swaps in the working animation. If it is null when the views are bound, updateUI
     * never changes the icon.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Shows the link state (scanning, connecting, connected) or, once BBF1 frames arrive, the
     * remaining run time.
     */
    private TextView workStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_e_200b);

        // Created before initView because initView ends with updateUI, which reads e200B directly.
        if (e200B == null) {
            e200B = new E200B();
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered on every resume. onDestroy, both back paths and the scan
        // timeout unregister it, and the reconnect dialog's close button registers it again.
        BleManager bleManager = BleManager.getInstance(getApplicationContext());
        bleManager.registerCallback(bleCallbackHelper);

        String deviceName = "E-200B";
        // MAC saved by connectedSuccessCallBack on an earlier connect; it is the key for looking
        // up the live device in DeviceConnectedBus.
        String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        // The cast throws if the stored device is of another type. That and any other exception
        // land in the catch, which drops all devices and scans again.
        try {
            SjtyE200BleDevice bleDevice = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice
                    (deviceMac);
            if (bleDevice != null) {
                if (bleDevice.getBluetoothGatt() != null) {
                    String name = bleDevice.getBluetoothGatt().getDevice().getName();
                    // An open link is reused only if its device name is E-200B, ignoring case. In
                    // that case syncStatus is called instead of scanning.
                    if (bleDevice != null && name.equalsIgnoreCase("E-200B")) {
                        workStatusText.setText(getString(R.string.connected));
                        bleDevice.syncStatus(null);
                    } else {
                        // Every other case scans by name and arms message 1, which opens the
                        // reconnect dialog if no device turns up within five seconds;
                        // scanDeviceCallBack cancels it on a hit.
                        bleManager.scanDevice(new String[]{deviceName});
                        workStatusText.setText(getString(R.string.scaning));
                        handler.sendEmptyMessageDelayed(1, 5000);
                    }

                } else {
                    bleManager.scanDevice(new String[]{deviceName});
                    workStatusText.setText(getString(R.string.scaning));
                    handler.sendEmptyMessageDelayed(1, 5000);
                }

            } else {
                bleManager.scanDevice(new String[]{deviceName});
                workStatusText.setText(getString(R.string.scaning));
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            // The rescan runs 100 ms after the device list is emptied, with the same five-second
            // timeout as the other branches.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String deviceName = "E-200B";
                    BleManager bleManager = BleManager.getInstance(getApplicationContext());
                    bleManager.scanDevice(new String[]{deviceName});
                    workStatusText.setText(getString(R.string.scaning));
                    handler.sendEmptyMessageDelayed(1, 5000);
                }
            }, 100);
        }

    }

    /**
     * Binds every view and routes its clicks to onClick. It must run after setContentView, and it
     * ends by drawing e200B through updateUI.
     */
    private void initView() {
        backBt = (ImageView) findViewById(R.id.back);
        backBt.setBackgroundResource(R.mipmap.menu_icon);
        backBt.setOnClickListener(this);

        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);

        batteryIcon = (ImageView) findViewById(R.id.batteryIcon);

        proIconView = (ImageView) findViewById(R.id.proIconView);
        // The cast throws if the layout gives proIconView a background that is not an
        // AnimationDrawable.
        animationDrawable = (AnimationDrawable) proIconView.getBackground();

        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(getString(R.string.e200b_product_name));

        rightBt = (Button) findViewById(R.id.rightBt);
        rightBt.setVisibility(View.GONE);
        rightBt.setOnClickListener(this);

        moreOtherView = (RelativeLayout) findViewById(R.id.moreOtherView);
        moreOtherView.setOnClickListener(this);
        workStatusText = (TextView) findViewById(R.id.workStatusText);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        powerText = (TextView) findViewById(R.id.powerText);
        powerBt = (Button) findViewById(R.id.powerBt);
        powerBt.setOnClickListener(this);
        durationView = (RelativeLayout) findViewById(R.id.durationView);
        durationView.setOnClickListener(this);

        fadebackView = (RelativeLayout) findViewById(R.id.fadebackView);
        fadebackView.setOnClickListener(this);

        userAgarmentView = (RelativeLayout) findViewById(R.id.userAgarmentView);
        userAgarmentView.setOnClickListener(this);

        privacyPolicyView = (RelativeLayout) findViewById(R.id.privacyPolicyView);
        privacyPolicyView.setOnClickListener(this);

        durationText = (TextView) findViewById(R.id.durationText);

        sparyDurationSeekbar = (SeekBar) findViewById(R.id.sparyDurationSeekbar);
        // Both seekbars only echo their progress as seconds in the label beside them; moving them
        // sends nothing to the device.
        sparyDurationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sparyText.setText(progress + getString(R.string.sec));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sparyStopDurationSeekbar = (SeekBar) findViewById(R.id.sparyStopDurationSeekbar);
        sparyStopDurationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sparyStopText.setText(progress + getString(R.string.sec));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sparyDuratoinOhterView = (RelativeLayout) findViewById(R.id.sparyDuratoinOhterView);
        sparyDuratoinOhterView.setOnClickListener(this);
        sparyText = (TextView) findViewById(R.id.sparyText);
        sparyStopText = (TextView) findViewById(R.id.sparyStopText);

        sparyDurationSureBt = (Button) findViewById(R.id.sparyDurationSureBt);
        sparyDurationSureBt.setOnClickListener(this);

        timerText = (TextView) findViewById(R.id.timerText);
        timerView = (RelativeLayout) findViewById(R.id.timerView);
        timerView.setOnClickListener(this);
        workTimeView = (RelativeLayout) findViewById(R.id.workTimeView);
        workTimeView.setOnClickListener(this);
        workTimeView = (RelativeLayout) findViewById(R.id.workTimeView);
        setWorkTimeOhterView = (RelativeLayout) findViewById(R.id.setWorkTimeOhterView);
        setWorkTimeOhterView.setOnClickListener(this);

        workTime30mView = (RelativeLayout) findViewById(R.id.workTime30mView);
        workTime30mView.setOnClickListener(this);
        workTime60mView = (RelativeLayout) findViewById(R.id.workTime60mView);
        workTime60mView.setOnClickListener(this);
        workTime90mView = (RelativeLayout) findViewById(R.id.workTime90mView);
        workTime90mView.setOnClickListener(this);
        workTimeNeverView = (RelativeLayout) findViewById(R.id.workTimeNeverView);
        workTimeNeverView.setOnClickListener(this);
        workTime30mBt = (TextView) findViewById(R.id.workTime30mBt);
        workTime30mText = (TextView) findViewById(R.id.workTime30mText);
        workTime60mBt = (TextView) findViewById(R.id.workTime60mBt);
        workTime60mText = (TextView) findViewById(R.id.workTime60mText);
        workTime90mBt = (TextView) findViewById(R.id.workTime90mBt);
        workTime90mText = (TextView) findViewById(R.id.workTime90mText);
        workTimeNeverBt = (TextView) findViewById(R.id.workTimeNeverBt);
        workTimeNeverText = (TextView) findViewById(R.id.workTimeNeverText);

        setWorkTimeSureBt = (Button) findViewById(R.id.setWorkTimeSureBt);
        setWorkTimeSureBt.setOnClickListener(this);
        sterilizationCommonSenseListView = (ListView) findViewById(R.id.sterilizationCommonSenseListView);

        personalView = (RelativeLayout) findViewById(R.id.personalView);
        personalView.setOnClickListener(this);

        connectView = (RelativeLayout) findViewById(R.id.connectView);
        connectView.setOnClickListener(this);
        messageView = (RelativeLayout) findViewById(R.id.messageView);
        messageView.setOnClickListener(this);
        conntactView = (RelativeLayout) findViewById(R.id.conntactView);
        conntactView.setOnClickListener(this);
        conntactView.setVisibility(View.GONE);
        fadebackView = (RelativeLayout) findViewById(R.id.fadebackView);
        fadebackView.setOnClickListener(this);

        hourCycleWheelView = (CycleWheelView) findViewById(R.id.hourCycleWheel);
        minsCysleWheelView = (CycleWheelView) findViewById(R.id.minitesCycleWheel);
        customTimeOhterView = (RelativeLayout) findViewById(R.id.customTimeOhterView);
        customTimeOhterView.setOnClickListener(this);
        customeModeView = (RelativeLayout) findViewById(R.id.customeModeView);
        customTimeSelectView = (RelativeLayout) findViewById(R.id.customTimeSelectView);
        customeModeView.setOnClickListener(this);
        oneTimeBt = (TextView) findViewById(R.id.oneTimeBt);
        everyDayBt = (TextView) findViewById(R.id.everyDayBt);
        oneTimeView = (RelativeLayout) findViewById(R.id.oneTimeView);
        oneTimeView.setOnClickListener(this);
        everyDayView = (RelativeLayout) findViewById(R.id.everyDayView);
        everyDayView.setOnClickListener(this);
        oneTimeText = (TextView) findViewById(R.id.oneTimeText);
        everyDayText = (TextView) findViewById(R.id.everyDayText);
        customeModeTimeSureBt = (Button) findViewById(R.id.customeModeTimeSureBt);
        customeModeTimeSureBt.setOnClickListener(this);
        // Draws the freshly created model so the screen matches e200B from the first frame on.
        updateUI();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending scan timeout so the reconnect dialog cannot appear while this screen
        // is paused; onResume arms a new one if it scans again.
        handler.removeMessages(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops BLE events reaching this screen after it is gone.
        BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
    }

    /**
     * Handles every click wired in initView. Panels are shown or hidden in place, most other
     * entries open another screen, and only the power button and the work-time confirm button talk
     * to the device.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.back:
                // The menu icon and rightBt both open the same overlay panel; tapping the panel
                // itself closes it.
                moreOtherView.setVisibility(View.VISIBLE);
                break;
            case R.id.connectView:
                intent = new Intent();
                intent.setClass(MainActivityE200B.this, BleListActivity.class);
                intent.putExtra("deviceName", "E-200B");
                startActivity(intent);
                break;
            case R.id.rl_back:
                // Same teardown as onBackPressed: the callback is unregistered, the saved device
                // is disconnected if present, the bus is emptied, and then the screen finishes.
                BleManager bleManager = BleManager.getInstance(getApplicationContext());
                bleManager.unRegisterCallback(bleCallbackHelper);
                String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                SjtyE200BleDevice bleDevice = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice
                        (deviceMac);
                if (bleDevice != null) {
                    bleDevice.disconnect(null);
                }
                DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
                finish();
                break;
            case R.id.personalView:
                intent = new Intent();
                intent.setClass(MainActivityE200B.this, PersonalCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.messageView:
                intent = new Intent();
                intent.setClass(MainActivityE200B.this, MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.conntactView:
                intent = new Intent();
                intent.setClass(MainActivityE200B.this, ContantUsActivity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.customeModeView:
                intent = new Intent();
                intent.setClass(MainActivityE200B.this, E200BCustomTimerActivity.class);
                intent.putExtra("deviceName", "E-200B");
                startActivity(intent);
                break;
            case R.id.fadebackView:
                intent = new Intent();
                intent.setClass(MainActivityE200B.this, FadebackActivity.class);
                startActivity(intent);
                break;
            case R.id.newProductView:
                intent = new Intent();
                intent.setClass(MainActivityE200B.this, AdversmentsActivity.class);
                startActivity(intent);
                break;
            case R.id.rightBt:
                moreOtherView.setVisibility(View.VISIBLE);
                break;
            case R.id.moreOtherView:
                moreOtherView.setVisibility(View.GONE);
                break;
            case R.id.powerBt:
                // Calling stop before start restarts the current animation from its first frame;
                // updateUI below may then swap the background.
                if (animationDrawable != null) {
                    animationDrawable.stop();
                    animationDrawable.start();
                }
                //选择工作状态（开、关）
                //需要调用蓝牙接口
                String deviceMac1 = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                SjtyE200BleDevice bleDevice1 = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(getApplicationContext
                        ()).getDevice(deviceMac1);
                if (bleDevice1 != null) {
                    // Toggles from the local model, not from a fresh read: off sends 1 and on
                    // sends 0. The model is then changed and redrawn at once, without waiting for
                    // the device's next frame. With no connected device, nothing happens, not even
                    // the model change.
                    if (e200B.getPowerStatus() == 0) {
                        bleDevice1.setSwitch(1, null);
                        e200B.setPowerStatus(1);
                        e200B.setWorkMode(1);
                        updateUI();
                    } else {
                        bleDevice1.setSwitch(0, null);
                        e200B.setPowerStatus(0);
                        e200B.setWorkMode(0);
                        updateUI();
                    }
                }
                break;
            case R.id.userAgarmentView:
                intent = new Intent();
                intent.setClass(MainActivityE200B.this, WebViewActivity.class);
                bundle = new Bundle();
                bundle.putString("url", "http://app.platform.example/webHtml/html/pdfjs/web/viewer.html?file=http://app.platform.example/webFile/file/1256460410355527682/1256460513468297218/pdf_xieyi.pdf");
                bundle.putString("title", getString(R.string.user_agreement));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.privacyPolicyView:
                intent = new Intent();
                intent.setClass(MainActivityE200B.this, WebViewActivity.class);
                bundle = new Bundle();
                bundle.putString("url", "http://www.vendor.example/privacypolicy/071015094941.html");
                bundle.putString("title", getString(R.string.privacy_policy));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.customTimeOhterView:
                // A touch listener that returns false consumes no events, so the scroll view keeps
                // scrolling as usual once the panel is hidden.
                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });
                customTimeSelectView.setVisibility(View.GONE);
                break;
            case R.id.durationView:
                intent = new Intent();
                intent.setClass(MainActivityE200B.this, SparyDurationActivity.class);
                // Passes the current duration level so the next screen can start from it.
                intent.putExtra("sparyDuration", e200B.getSparyDuration());
                startActivityForResult(intent, 101);
                break;
            case R.id.timerView:
                workTimeView.setVisibility(View.VISIBLE);
                break;
            case R.id.setWorkTimeSureBt:
                // Same pass-through touch listener as for the custom-time panel.
                scrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });
                // The panel closes even without a device. Only when a device is connected is the
                // pending code sent, stored in the model and redrawn.
                workTimeView.setVisibility(View.GONE);
                String deviceMac3 = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                SjtyE200BleDevice bleDevice3 = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice
                        (deviceMac3);
                if (bleDevice3 != null) {
                    bleDevice3.setWorkTime(workTimeTemp, null);
                    e200B.setWorkTime(workTimeTemp);
                    updateUI();
                }
                break;
            case R.id.setWorkTimeOhterView:
                workTimeView.setVisibility(View.GONE);
                break;
            // Each option only records its code in workTimeTemp and moves the highlight; nothing
            // reaches the device until setWorkTimeSureBt. Example: tapping 60 minutes stores 2,
            // and confirm then sends setWorkTime(2).
            case R.id.workTime30mView:
                workTimeTemp = 1;
                setWorkTimeStatus(1);
                break;
            case R.id.workTime60mView:
                workTimeTemp = 2;
                setWorkTimeStatus(2);
                break;
            case R.id.workTime90mView:
                workTimeTemp = 3;
                setWorkTimeStatus(3);
                break;
            case R.id.workTimeNeverView:
                workTimeTemp = 0;
                setWorkTimeStatus(0);
                break;
            default:
                break;
        }
    }

    /**
     * Receives BleManager events while registered. A scan hit leads to a connect, a connect leads
     * to notifications, and frames update the model; each disconnect or error empties the bus and
     * scans again.
     */
    private BleCallbackHelper bleCallbackHelper = new BleCallbackHelper() {
        @Override
        public void stopScanCallBack(boolean isStopped) {
            super.stopScanCallBack(isStopped);
        }

        @Override
        public void scanDeviceCallBack(final BluetoothDevice device) {
            super.scanDeviceCallBack(device);
            // A device not in filter ends the search: scanning stops, the timeout is cancelled,
            // and the connect by address follows 200 ms later.
            if (!filter.contains(device)) {
                filter.clear();
                BleManager.getInstance(getApplicationContext()).stopScan();
                workStatusText.setText(getString(R.string.connecting));
                handler.removeMessages(1);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleManager.getInstance(getApplicationContext()).connectDevice(device.getAddress());
                    }
                }, 200);
            }
        }

        @Override
        public void connectedSuccessCallBack(BluetoothGatt btGatt) {
            super.connectedSuccessCallBack(btGatt);
            // The MAC and name are saved so onResume, onClick and the timeout handler can find
            // this device in DeviceConnectedBus later.
            String macAddress = btGatt.getDevice().getAddress();//当前设备的mac地址
            SharedPreferencesHelper.saveDeviceMac(getApplicationContext(), macAddress);
            SharedPreferencesHelper.saveDeviceName(getApplicationContext(), btGatt.getDevice().getName());
            workStatusText.setText(getString(R.string.connected));
            // The new wrapper is added to the bus before notifications are enabled, so lookups by
            // MAC succeed as soon as frames arrive.
            final SjtyE200BleDevice sjtyE200BleDevice = new SjtyE200BleDevice(getApplicationContext(), btGatt);
            DeviceConnectedBus.getInstance(getApplicationContext()).addDevice(sjtyE200BleDevice);
            sjtyE200BleDevice.setNotification(true);
            // Once notification setup reports done, the clock sync is sent first and the status
            // sync 100 ms after it, so the two requests are spaced apart.
            sjtyE200BleDevice.setNotificationFilsh(new NotificationFilsh() {
                @Override
                public void notificationFilsh(String data) {
                    syncCurrTimeE200B(sjtyE200BleDevice);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sjtyE200BleDevice != null) {
                                sjtyE200BleDevice.syncStatus(null);
                            }
                        }
                    }, 100);

                }
            });

        }

        @Override
        public void notifyValueCallBack(String characterId, BluetoothGatt btGatt, byte[] data) {
            super.notifyValueCallBack(characterId, btGatt, data);
            // Frames are matched on their hex text. A BBF5 frame of exactly 24 hex characters (12
            // bytes) carries settings, a BBF1 frame carries battery and run time, and any other
            // frame is ignored.
            String dataStr = StringHexUtils.Bytes2HexString(data);
            if (dataStr.startsWith("BBF5") && dataStr.length() == 24) {
                if (e200B == null) {
                    e200B = new E200B();
                }
                // Each setting is one byte, two hex characters: characters 4-5 hold power, 6-7 the
                // duration level, and 8-9 the work-time code. Example: a frame beginning BBF5 01
                // 02 03 gives power 1, level 2 and code 3, which updateUI shows as 90 minutes.
                int powerStatus = StringHexUtils.sixteenStr2Ten(dataStr.substring(4, 6));
                e200B.setPowerStatus(powerStatus);

                int sparyDuration = StringHexUtils.sixteenStr2Ten(dataStr.substring(6, 8));
                e200B.setSparyDuration(sparyDuration);
                int workTime = StringHexUtils.sixteenStr2Ten(dataStr.substring(8, 10));
                e200B.setWorkTime(workTime);
                // Keeps the work-time picker and its pending choice in step with the device, so
                // reopening it shows, and confirms, the device's current choice.
                workTimeTemp = workTime;
                setWorkTimeStatus(workTime);
                // A settings frame always marks the icon as idle. Only a later BBF1 frame with 01
                // in characters 18-19 turns the animation back on.
                e200B.setIsOpen(0);
                updateUI();
            } else if (dataStr.startsWith("BBF1")) {
                // Battery comes from characters 4-7 and the remaining time, in seconds, from
                // characters 10-17.
                int battery = StringHexUtils.sixteenStr2Ten(dataStr.substring(4, 8));
                setBatteryIcon(battery);
                int time = StringHexUtils.sixteenStr2Ten(dataStr.substring(10, 18));
                // Splits the seconds for display, padding each part to two digits: 125 gives 2 and
                // 5, shown as 02 and 05.
                int mins = time / 60;
                int seconds = time % 60;
                String minsStr = mins < 10 ? "0" + mins : "" + mins;
                String secondStr = seconds < 10 ? "0" + seconds : "" + seconds;
                // Code 0 is the option with no time limit, so the label replaces the countdown.
                if (e200B.getWorkTime() == 0) {
                    workStatusText.setText(getString(R.string.ever));
                } else {
                    workStatusText.setText(getString(R.string.worktime) + ":" + minsStr + getString(R.string.min) + secondStr +
                            getString(R.string.sec));
                }
                String isOpen = dataStr.substring(18, 20);
                // Only the exact value 01, in either letter case, counts as open; any other value
                // marks the icon idle.
                if (isOpen.equalsIgnoreCase("01")) {
                    e200B.setIsOpen(1);
                } else {
                    e200B.setIsOpen(0);
                }
                updateUI();
            }
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt btGatt) {
            // Drops every device and scans again. Unlike onError, it leaves filter as it is and
            // arms no timeout, so this scan has no dialog fallback.
            super.disConnectedCallBack(btGatt);
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            workStatusText.setText(getString(R.string.scaning));
            String deviceName = "E-200B";
            BleManager.getInstance(getApplicationContext()).scanDevice(new String[]{deviceName});
        }

        @Override
        public void onError(BluetoothGatt btGatt) {
            // Error and restart-error paths reset the same way: the bus and filter are emptied and
            // a new scan by name starts.
            super.onError(btGatt);
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            filter.clear();
            workStatusText.setText(getString(R.string.scaning));
            String deviceName = "E-200B";
            BleManager.getInstance(getApplicationContext()).scanDevice(new String[]{deviceName});
        }

        @Override
        public void onRestartError(BluetoothGatt btGatt) {
            super.onRestartError(btGatt);
            DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
            filter.clear();
            workStatusText.setText(getString(R.string.scaning));
            String deviceName = "E-200B";
            BleManager.getInstance(getApplicationContext()).scanDevice(new String[]{deviceName});
        }
    };

    /**
     * Redraws from e200B only: the power label and button, the icon animation, the duration text
     * for levels 1-3 and the timer text for codes 0-3. A value outside those ranges leaves that
     * text as it was.
     */
    private void updateUI() {
        if (e200B.getPowerStatus() == 0) {
            powerText.setText(getString(R.string.unstart));
            powerText.setTextColor(getColor(R.color.text_color_gary));
            powerBt.setSelected(false);
        } else {
            powerText.setText(getString(R.string.started));
            powerText.setTextColor(getColor(R.color.text_color_blue));
            powerBt.setSelected(true );
        }

        // When running, a new working animation becomes the background, and animationDrawable is
        // repointed at it before it starts.
        if (e200B.getIsOpen() == 1) {
            if (animationDrawable != null) {
                proIconView.setBackground(getDrawable(R.drawable.e200b_work_anmi));
                animationDrawable = (AnimationDrawable) proIconView.getBackground();
                animationDrawable.start();
            }

        } else {
            // The still image replaces the background, and the stop acts on the animation
            // animationDrawable still points at, which stays referenced until the next running
            // state.
            if (animationDrawable != null) {
                proIconView.setBackground(getDrawable(R.drawable.penwu0));
                animationDrawable.stop();
            }
        }

        if (e200B.getSparyDuration() == 1) {
            durationText.setText(getString(R.string.hotlevel_1));
        } else if (e200B.getSparyDuration() == 2) {
            durationText.setText(getString(R.string.hotlevel_2));
        } else if (e200B.getSparyDuration() == 3) {
            durationText.setText(getString(R.string.hotlevel_3));
        }

        if (e200B.getWorkTime() == 0) {
            timerText.setText(getString(R.string.ever));
        } else if (e200B.getWorkTime() == 1) {
            // Codes map to minutes as 1 to 30, 2 to 60 and 3 to 90, with the number placed between
            // the two labels.
            timerText.setText(getString(R.string.work_time) + 30 + getString(R.string.min));
        } else if (e200B.getWorkTime() == 2) {
            timerText.setText(getString(R.string.work_time) + 60 + getString(R.string.min));
        } else if (e200B.getWorkTime() == 3) {
            timerText.setText(getString(R.string.work_time) + 90 + getString(R.string.min));
        }
    }

    /**
     * Message 1 is the five-second scan timeout. onResume and the dialog's close button arm it; a
     * scan hit and onPause cancel it. When it fires, callbacks stop, any saved device is
     * disconnected, the bus is emptied and the reconnect dialog appears.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                BleManager.getInstance(getApplicationContext()).unRegisterCallback(bleCallbackHelper);
                String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
                SjtyE200BleDevice bleDevice = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice
                        (deviceMac);
                if (bleDevice != null) {
                    bleDevice.disconnect(null);
                }
                DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
                setReConnectDialog();
            }
        }
    };

    List<TipsBean> listTemp = new ArrayList<>();

    private void getTipsList() {
        NetDataTips netTips = new NetDataTips();
        netTips.GET_TIPS_LIST(100, null, null, null, false, new AbsRequestBack<JsonElement>() {


            @Override
            public void requestSuccessBack(JsonElement jsonElement) {
                List<TipsBean> list = AnalysisDataUtils.analysisTipsList(jsonElement);
                if (list.size() > 3) {
                    //只取前三个值
                    listTemp.add(list.get(0));
                    listTemp.add(list.get(1));
                    listTemp.add(list.get(2));
                } else {
                    listTemp = list;
                }
                commonSenseListAdapter = new CommonSenseListAdapter(getApplicationContext(), listTemp);
                sterilizationCommonSenseListView.setAdapter(commonSenseListAdapter);
                sterilizationCommonSenseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivityE200B.this, WebViewActivity.class);
                        Bundle bundle = new Bundle();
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
        NetDataAd netAd = new NetDataAd();
        netAd.page(1, 100, 2, new AbsRequestBack<JsonElement>(false) {
            @Override
            public void requestSuccessBack(JsonElement jsonElement) {
                List<AdBean> listTemp = AnalysisDataUtils.analysisAdList(jsonElement);
                if (listTemp != null && listTemp.size() > 0) {
                    for (AdBean bean : listTemp) {
                        if (bean.getType() == 2) {
                            loadStartPageAd(bean.getImageUrl());
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载启动页图片
     */
    private void loadStartPageAd(String url) {
        AsyncImageLoader imageLoader = new AsyncImageLoader(getApplicationContext());
        imageLoader.setCache2File(true);
        imageLoader.setCachedDir(getApplicationContext().getCacheDir().getAbsolutePath());
        imageLoader.downloadImage(url, true, new AsyncImageLoader.ImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                if (bitmap != null) {
                    adView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 设置连续喷雾时间，间隔时间
     *
     * @param consecrativeTime 连续时间
     * @param jgTime           间隔时间
     */
    private void setSingleSparyDurationStatus(int consecrativeTime, int jgTime) {
        sparyDurationSeekbar.setProgress(consecrativeTime);
        sparyStopDurationSeekbar.setProgress(jgTime);
        sparyText.setText(consecrativeTime + getString(R.string.sec));
        sparyStopText.setText(jgTime + getString(R.string.sec));
    }

    /**
     * 设置工作时长
     *
     * @param type 0：永久，1：30分钟，2：60分钟，3：90分钟
     */
    private void setWorkTimeStatus(int type) {
        // Highlights exactly one of the four options and greys the other three, for codes 0-3; any
        // other code leaves the highlight as it was. Option taps and every BBF5 frame call it, so
        // the panel can change while it is open.
        if (type == 0) {
            workTime30mBt.setSelected(false);
            workTime30mText.setTextColor(getColor(R.color.text_color_gary));
            workTime60mBt.setSelected(false);
            workTime60mText.setTextColor(getColor(R.color.text_color_gary));
            workTime90mBt.setSelected(false);
            workTime90mText.setTextColor(getColor(R.color.text_color_gary));
            workTimeNeverBt.setSelected(true);
            workTimeNeverText.setTextColor(getColor(R.color.text_color_blue));
        } else if (type == 1) {
            workTime30mBt.setSelected(true);
            workTime30mText.setTextColor(getColor(R.color.text_color_blue));
            workTime60mBt.setSelected(false);
            workTime60mText.setTextColor(getColor(R.color.text_color_gary));
            workTime90mBt.setSelected(false);
            workTime90mText.setTextColor(getColor(R.color.text_color_gary));
            workTimeNeverBt.setSelected(false);
            workTimeNeverText.setTextColor(getColor(R.color.text_color_gary));
        } else if (type == 2) {
            workTime30mBt.setSelected(false);
            workTime30mText.setTextColor(getColor(R.color.text_color_gary));
            workTime60mBt.setSelected(true);
            workTime60mText.setTextColor(getColor(R.color.text_color_blue));
            workTime90mBt.setSelected(false);
            workTime90mText.setTextColor(getColor(R.color.text_color_gary));
            workTimeNeverBt.setSelected(false);
            workTimeNeverText.setTextColor(getColor(R.color.text_color_gary));
        } else if (type == 3) {
            workTime30mBt.setSelected(false);
            workTime30mText.setTextColor(getColor(R.color.text_color_gary));
            workTime60mBt.setSelected(false);
            workTime60mText.setTextColor(getColor(R.color.text_color_gary));
            workTime90mBt.setSelected(true);
            workTime90mText.setTextColor(getColor(R.color.text_color_blue));
            workTimeNeverBt.setSelected(false);
            workTimeNeverText.setTextColor(getColor(R.color.text_color_gary));
        }
    }

    /**
     * super.onBackPressed finishes the activity first. The rest is the same teardown as the
     * rl_back entry: the callback is unregistered, the device is disconnected and the bus is
     * emptied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BleManager bleManager = BleManager.getInstance(getApplicationContext());
        bleManager.unRegisterCallback(bleCallbackHelper);
        String deviceMac = SharedPreferencesHelper.getDeviceMac(getApplicationContext());
        SjtyE200BleDevice bleDevice = (SjtyE200BleDevice) DeviceConnectedBus.getInstance(getApplicationContext()).getDevice
                (deviceMac);
        if (bleDevice != null) {
            bleDevice.disconnect(null);
        }
        DeviceConnectedBus.getInstance(getApplicationContext()).removeAllDevice();
    }

    /**
     * Created once and reused; each call to setReConnectDialog gives it a freshly inflated layout.
     */
    Dialog reConnectDialog;

    public void setReConnectDialog() {
        // Returns early while the dialog is showing, so repeated timeouts never stack dialogs.
        if (reConnectDialog != null && reConnectDialog.isShowing()) {
            return;
        }
        View dialog = LayoutInflater.from(this).inflate(R.layout.reconnect_dialog, null);
        RelativeLayout view = (RelativeLayout) dialog.findViewById(R.id.dialog_view);
        if (reConnectDialog == null) {
            reConnectDialog = new Dialog(this, R.style.loading_dialog);
        }
        reConnectDialog.setCancelable(false);
        // Whatever these two settings allow, only the close button below restarts the search.
        reConnectDialog.setCanceledOnTouchOutside(true);
        reConnectDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        // A failure to show is printed and swallowed; the close button is wired either way.
        try {
            reConnectDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button closeBt = (Button) dialog.findViewById(R.id.closeBt);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the search. The timeout handler unregistered the callback, so it is
                // registered again before scanning. A new five-second timeout is armed, which can
                // bring the dialog back.
                reConnectDialog.dismiss();
                String deviceName = "E-200B";
                BleManager bleManager = BleManager.getInstance(getApplicationContext());
                bleManager.registerCallback(bleCallbackHelper);
                bleManager.scanDevice(new String[]{deviceName});
                workStatusText.setText(getString(R.string.scaning));
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        });
    }

    /**
     * Picks an icon from strict thresholds. Example: 390 is above 380 but not above 405, so
     * battery3 is shown. At 320 or below no branch runs and the previous icon stays.
     */
    private void setBatteryIcon(int battery) {
        if (battery > 405) { //满电状态
            batteryIcon.setBackgroundResource(R.mipmap.battery4);
        } else if (battery > 380) { //电池三格
            batteryIcon.setBackgroundResource(R.mipmap.battery3);
        } else if (battery > 360) { //电池二格
            batteryIcon.setBackgroundResource(R.mipmap.battery2);
        } else if (battery > 320) {
            batteryIcon.setBackgroundResource(R.mipmap.battery1);
        }
    }

}
