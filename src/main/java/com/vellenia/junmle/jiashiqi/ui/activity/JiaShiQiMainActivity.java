/*
 * Runs the main screen for a device reached over Bluetooth LE: five tab fragments share one
 * container and are switched by hiding all and showing one. Connection state lives in static
 * fields on Base, set from the BleManager callbacks in mCallbackHelper: a scan for "Aroma(BLE)"
 * leads to a connect, a successful connect creates Base.sSjtyJiaShiQiBleDevice, and a disconnect
 * clears it and scans again. Notification frames are split by their hex prefix into the static
 * FogInfo and LightInfo fields and the Base.sAlarmBeanList alarm list, and the fragments are then
 * told to refresh from them. A broadcast receiver follows system Bluetooth adapter, link and bond
 * events, and a MediaSession turns any media button press into stopping music and noise. onCreate
 * must build the fragments and views before the first switchTab, and onStart registers the BLE
 * callback before scanning or querying.
 */
package com.vellenia.junmle.jiashiqi.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vellenia.audiolibrary.mediaplayer.AudioController;
import com.vellenia.audiolibrary.mediaplayer.model.Music;
import com.vellenia.blelibrary.BleManager;
import com.vellenia.blelibrary.base.interfaces.NotificationFilsh;
import com.vellenia.blelibrary.server.BleCallbackHelper;
import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.SjtyApplication;
import com.vellenia.junmle.base.activities.BaseActivity;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.junmle.jiashiqi.base.Base;
import com.vellenia.junmle.jiashiqi.bean.AlarmBean;
import com.vellenia.junmle.jiashiqi.bean.BleBoundBean;
import com.vellenia.junmle.jiashiqi.bean.FogInfo;
import com.vellenia.junmle.jiashiqi.bean.LightInfo;
import com.vellenia.junmle.jiashiqi.bean.WhiteNoiseBean;
import com.vellenia.junmle.jiashiqi.ble.SjtyJiaShiQiBleDevice;
import com.vellenia.junmle.jiashiqi.receiver.MediaButtonReceiver;
import com.vellenia.junmle.jiashiqi.ui.fragment.AromaFragment;
import com.vellenia.junmle.jiashiqi.ui.fragment.LightFragment;
import com.vellenia.junmle.jiashiqi.ui.fragment.MoreFragment;
import com.vellenia.junmle.jiashiqi.ui.fragment.MusicFragment;
import com.vellenia.junmle.jiashiqi.ui.fragment.NoiseFragment;
import com.vellenia.junmle.jiashiqi.utils.BaseUtils;
import com.vellenia.junmle.jiashiqi.utils.FileUtils;
import com.vellenia.junmle.jiashiqi.utils.SharedPreferencesUtils;
import com.vellenia.junmle.jiashiqi.widgets.ConnectingDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The activity is its own click listener for the five bottom tab bars; onClick maps each bar to
 * switchTab.
 */
public class JiaShiQiMainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "JiaShiQiMainActivity";

    /*************************** UI **********************************/
    private LinearLayout llAroma;
    private LinearLayout llLight;
    private LinearLayout llMusic;
    private LinearLayout llNoise;
    private LinearLayout llMore;
    private ImageView ivAromaImg;
    private ImageView ivLightImg;
    private ImageView ivMusicImg;
    private ImageView ivNoiseImg;
    private ImageView ivMoreImg;
    private TextView tvAroma;
    private TextView tvLight;
    private TextView tvMusic;
    private TextView tvNoise;
    private TextView tvMore;
    private LinearLayout mShowView;
    /**
     * The keys name each fragment in the saved-state bundle; onSaveInstanceState and getFragment
     * must use the same key for the same fragment, or a restored field gets the wrong instance or
     * a failed cast.
     */
    private final String AROMA_KEY = "0";
    private final String LIGHT_KEY = "1";
    private final String MUSIC_KEY = "2";
    private final String NOISE_KEY = "3";
    private final String MORE_KEY = "4";
    /**
     * Each fragment is added to R.id.fl_content_view once and afterwards only hidden or shown, so
     * all five stay alive and the BLE callbacks can refresh them even when they are not visible.
     */
    public AromaFragment mAromaFragment;
    public LightFragment mLightFragment;
    public MusicFragment mMusicFragment;
    public NoiseFragment mNoiseFragment;
    public MoreFragment mMoreFragment;

    /**
     * Tab icons and labels in tab order, filled by initView; selectView walks them and compares by
     * identity, so each view must be added exactly once.
     */
    private List<ImageView> mImageViews = new ArrayList<>();
    private List<TextView> mTextViews = new ArrayList<>();
    private ConnectingDialog mConnectingDialog;

    /**
     * Created lazily by registerReceiver; the same receiver object must be kept so that
     * unRegisterReceiver removes the one that was registered.
     */
    private BluetoothListenerReceiver receiver;
    private IntentFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jia_shi_qi_main);
        Log.e(TAG, "===onCreate: ");
        // On a fresh start the fragments are created and added; after recreation the fragment
        // manager has already restored them, so they are looked up from the bundle instead, which
        // keeps a second copy from being added.
        if (savedInstanceState == null) {
            initFragment();
        } else {
            getFragment(savedInstanceState);
        }
        // The receiver is registered before initView, so initView's null checks find receiver and
        // filter already made.
        registerReceiver();
        getVersionName();
        initView();
        initListener();
        // The return value is not used; the call matters for setting Base.isBound when a device
        // named "Aroma" is already connected.
        getBleDevice();
        // switchTab needs the tab views from initView and the fragment fields, so it must come
        // after both; it also sets mShowView, which onResume relies on.
        switchTab(llAroma);
        registerMediaButtonReceiver();
    }


    /**
     * 接收媒体按键事件的 MediaSession
     */
    private MediaSessionCompat mMediaSession;

    /**
     * Ties the session to the MediaButtonReceiver component and marks it active, so media button
     * presses reach the callback below.
     */
    private void registerMediaButtonReceiver() {
        ComponentName mbr = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        mMediaSession = new MediaSessionCompat(this, "mbr", mbr, null);
        // 接收按键和控制事件，主要包括线控和蓝牙播放暂停等
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // The extra is read but nothing below depends on it; every media button event,
                // whatever the key, stops both music and noise.
                BluetoothDevice device = mediaButtonEvent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //处理需要操作的业务逻辑
                stopMusic();
                stopNoise();
                // Returning true reports the event as handled, so the session's default key
                // handling is not run.
                return true;
            }
        });

        if (!mMediaSession.isActive()) {
            mMediaSession.setActive(true);
        }
    }

    /**
     * With an empty queue there is nothing to stop. When playing, it pauses and rewinds to 0 so
     * the next play starts from the beginning; a paused or stopped player is left as it is.
     */
    public void stopMusic(){
        if(AudioController.getInstance(SjtyApplication.getInstance()).getQueue().size()==0){
            return;
        }
        if (AudioController.getInstance(SjtyApplication.getInstance()).isStartState()) {
            AudioController.getInstance(SjtyApplication.getInstance()).pause();
            AudioController.getInstance(SjtyApplication.getInstance()).seekTo(0);
        }
    }

    /**
     * Any exception is swallowed, for example when mNoiseFragment is null; if stopNoise throws,
     * stopTimer is not reached.
     */
    public void stopNoise() {
        try {
            mNoiseFragment.stopNoise();
            mNoiseFragment.stopTimer();
        }catch (Exception e){}

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The callback is registered on every start; onDestroy, the back key and
        // disConnectedCallBack are where it is removed again.
        BleManager.getInstance(SjtyApplication.getInstance()).registerCallback(mCallbackHelper);
        if (Base.sSjtyJiaShiQiBleDevice == null) {
            // Without a device object the scan is filtered by the advertised name; with one, only
            // the device state is re-read.
            BleManager.getInstance(SjtyApplication.getInstance()).scanDevice(new String[]{"Aroma(BLE)"});
        } else {
            queryData(false);
        }
    }


    /**
     * 同步设备信息
     *
     * @param isGetBle 是否是获取蓝牙绑定后的信息
     */
    private void queryData(boolean isGetBle) {
        // After a fresh connect the clock is synchronised first, then fog, light and alarm queries
        // follow at 50, 100 and 150 ms. Otherwise there is no time sync and the three queries go
        // at 0, 50 and 100 ms. Each delayed step checks the static device again because a
        // disconnect can null it in between.
        if (isGetBle) {
            if (Base.sSjtyJiaShiQiBleDevice != null) {
                Base.sSjtyJiaShiQiBleDevice.synchronizationTime(null);
            }

            // new Handler() binds to the looper of the thread calling queryData, so the delayed
            // queries run on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                        Base.sSjtyJiaShiQiBleDevice.queryFogStatus(null);//空气机状态
                    }
                }
            }, 50);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                        Base.sSjtyJiaShiQiBleDevice.queryLightStatus(null);//灯带状态
                    }
                }
            }, 100);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                        Base.sSjtyJiaShiQiBleDevice.searchAlarmSet(null);//查询闹钟设定值
                    }
                }
            }, 150);
        } else {
            if (Base.sSjtyJiaShiQiBleDevice != null) {
                Base.sSjtyJiaShiQiBleDevice.queryFogStatus(null);//空气机状态
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                        Base.sSjtyJiaShiQiBleDevice.queryLightStatus(null);//灯带状态
                    }
                }
            }, 50);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                        Base.sSjtyJiaShiQiBleDevice.searchAlarmSet(null);//查询闹钟设定值
                    }
                }
            }, 100);

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "===onResume: ");
        // After onCreate, mShowView is already the visible bar, so this takes switchTab's refresh
        // path: the aroma, light and music fragments update and no fragment transaction is made.
        switchTab(mShowView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "===onPause:isFinishing " + isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "===onStop:isFinishing "+isFinishing());
        // Music is stopped only when the activity is really closing; when it is only moved to the
        // background, playback continues.
        if (isFinishing()){
            stopMusic();
        }
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "===onDestroy: ");
        // Session release failures are ignored, so the super call and the receiver and callback
        // cleanup below still run.
        try {
            if (mMediaSession != null) {
                // Releasing the session ends delivery of media button events to the callback set
                // in registerMediaButtonReceiver.
                mMediaSession.release();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
        // Reset so that a later instance does not treat its next disconnect as a back-key exit and
        // finish.
        Base.isBack = false;
        unRegisterReceiver();
        unRegisterCallback();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, AROMA_KEY, mAromaFragment);
        getSupportFragmentManager().putFragment(outState, LIGHT_KEY, mLightFragment);
        getSupportFragmentManager().putFragment(outState, MUSIC_KEY, mMusicFragment);
        getSupportFragmentManager().putFragment(outState, NOISE_KEY, mNoiseFragment);
        getSupportFragmentManager().putFragment(outState, MORE_KEY, mMoreFragment);
    }

    private void initView() {
        // The dialog is shown by the scan callback while connecting and dismissed by the connect,
        // error, disconnect and descriptor-write callbacks.
        mConnectingDialog = new ConnectingDialog(this);
        // registerReceiver has made both already; they are kept, so onDestroy unregisters the
        // receiver that was registered.
        if (receiver == null) {
            receiver = new BluetoothListenerReceiver();
        }
        if (filter == null) {
            filter = new IntentFilter();
        }

        llAroma = (LinearLayout) findViewById(R.id.ll_aroma);
        llLight = (LinearLayout) findViewById(R.id.ll_light);
        llMusic = (LinearLayout) findViewById(R.id.ll_music);
        llNoise = (LinearLayout) findViewById(R.id.ll_noise);
        llMore = (LinearLayout) findViewById(R.id.ll_more);

        ivAromaImg = (ImageView) findViewById(R.id.iv_aroma_img);
        ivLightImg = (ImageView) findViewById(R.id.iv_light_img);
        ivMusicImg = (ImageView) findViewById(R.id.iv_music_img);
        ivNoiseImg = (ImageView) findViewById(R.id.iv_noise_img);
        ivMoreImg = (ImageView) findViewById(R.id.iv_more_img);
        // The icons go in aroma, light, music, noise, more order, matching the labels added below.
        mImageViews.add(ivAromaImg);
        mImageViews.add(ivLightImg);
        mImageViews.add(ivMusicImg);
        mImageViews.add(ivNoiseImg);
        mImageViews.add(ivMoreImg);

        tvAroma = (TextView) findViewById(R.id.tv_aroma);
        tvLight = (TextView) findViewById(R.id.tv_light);
        tvMusic = (TextView) findViewById(R.id.tv_music);
        tvNoise = (TextView) findViewById(R.id.tv_noise);
        tvMore = (TextView) findViewById(R.id.tv_more);
        mTextViews.add(tvAroma);
        mTextViews.add(tvLight);
        mTextViews.add(tvMusic);
        mTextViews.add(tvNoise);
        mTextViews.add(tvMore);
    }

    private void initListener() {
        // All five bars send their clicks to onClick.
        llAroma.setOnClickListener(this);
        llLight.setOnClickListener(this);
        llMusic.setOnClickListener(this);
        llNoise.setOnClickListener(this);
        llMore.setOnClickListener(this);
    }

    /**
     * Only called on a fresh start, when every field is still null, so all five fragments are
     * added, each in its own asynchronous commit. None is hidden here; the first switchTab hides
     * the other four.
     */
    private void initFragment() {
        if (mAromaFragment == null) {
            mAromaFragment = AromaFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_content_view, mAromaFragment);
            transaction.commit();
        }

        if (mLightFragment == null) {
            mLightFragment = LightFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_content_view, mLightFragment);
            transaction.commit();
        }

        if (mMusicFragment == null) {
            mMusicFragment = MusicFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_content_view, mMusicFragment);
            transaction.commit();
        }

        if (mNoiseFragment == null) {
            mNoiseFragment = NoiseFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_content_view, mNoiseFragment);
            transaction.commit();
        }

        if (mMoreFragment == null) {
            mMoreFragment = MoreFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_content_view, mMoreFragment);
            transaction.commit();
        }
    }

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new BluetoothListenerReceiver();
        }

        if (filter == null) {
            // The filter is built only once. Its four action strings are the values of the
            // BluetoothAdapter and BluetoothDevice action constants that onReceive switches on.
            filter = new IntentFilter();
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED"); // 本机蓝牙状态发生改变
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED"); // 蓝牙设备连接断开
            filter.addAction("android.bluetooth.device.action.ACL_CONNECTED"); //蓝牙设备连接成功
            filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");//蓝牙设备绑定状态改变
        }
        try {
            // Unregistering first keeps repeated calls from registering twice. When nothing is
            // registered yet, unRegisterReceiver swallows the exception, and registering goes on.
            unRegisterReceiver();
            registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Any exception is swallowed, including the one unregisterReceiver throws for a receiver that
     * is not registered, so this can be called more than once.
     */
    public void unRegisterReceiver() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the five instances the fragment manager already restored, using the keys written in
     * onSaveInstanceState, so the fields point at the live fragments instead of new ones.
     */
    private void getFragment(Bundle savedInstanceState) {
        mAromaFragment = (AromaFragment) getSupportFragmentManager().getFragment(savedInstanceState, AROMA_KEY);
        mLightFragment = (LightFragment) getSupportFragmentManager().getFragment(savedInstanceState, LIGHT_KEY);
        mMusicFragment = (MusicFragment) getSupportFragmentManager().getFragment(savedInstanceState, MUSIC_KEY);
        mNoiseFragment = (NoiseFragment) getSupportFragmentManager().getFragment(savedInstanceState, NOISE_KEY);
        mMoreFragment = (MoreFragment) getSupportFragmentManager().getFragment(savedInstanceState, MORE_KEY);
    }

    /**
     * A null view falls back to the aroma bar. Picking the bar that is already shown only
     * refreshes the aroma, light and music fragments and returns; any other bar recolours the
     * tabs, shows its fragment and becomes mShowView. For example, tapping the light bar twice
     * shows LightFragment on the first tap and only refreshes on the second.
     */
    private void switchTab(View v) {
        if (v == null) {
            v = llAroma;
        }
        if (v != null && mShowView != null && v == mShowView) {
            mAromaFragment.updateUi();
            mLightFragment.updateUi();
            mMusicFragment.updateUi();
            return;
        }
        switch (v.getId()) {
            case R.id.ll_aroma:
                selectView(tvAroma, ivAromaImg);
                showFragment(mAromaFragment);
                break;
            case R.id.ll_light:
                selectView(tvLight, ivLightImg);
                showFragment(mLightFragment);
                break;
            case R.id.ll_music:
                selectView(tvMusic, ivMusicImg);
                showFragment(mMusicFragment);
                break;
            case R.id.ll_noise:
                selectView(tvNoise, ivNoiseImg);
                showFragment(mNoiseFragment);
                break;
            case R.id.ll_more:
                selectView(tvMore, ivMoreImg);
                showFragment(mMoreFragment);
                break;
            default:
                break;
        }
        // The cast relies on callers passing one of the five LinearLayout tab bars.
        mShowView = (LinearLayout) v;
    }

    /**
     * One transaction hides all five fragments and shows the target, so exactly one stays visible.
     * commitAllowingStateLoss lets a tab switch after onSaveInstanceState go through instead of
     * throwing, though that change may not survive a state restore.
     */
    private void showFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            hideAllFragment(transaction);
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    private void hideAllFragment(FragmentTransaction transaction) {
        if (mAromaFragment != null) {
            transaction.hide(mAromaFragment);
        }
        if (mLightFragment != null) {
            transaction.hide(mLightFragment);
        }
        if (mMusicFragment != null) {
            transaction.hide(mMusicFragment);
        }
        if (mNoiseFragment != null) {
            transaction.hide(mNoiseFragment);
        }
        if (mMoreFragment != null) {
            transaction.hide(mMoreFragment);
        }
    }

    /**
     * The label that matches tv turns blue_219 and all others gray_183; the matching icon is
     * marked selected and every other icon unselected. A null tv or iv skips that half.
     */
    private void selectView(TextView tv, ImageView iv) {
        if (tv != null && mTextViews != null) {
            for (TextView tvView : mTextViews) {
                if (tvView == tv) {
                    tvView.setTextColor(getResources().getColor(R.color.blue_219));
                } else {
                    tvView.setTextColor(getResources().getColor(R.color.gray_183));
                }
            }
        }

        if (iv != null && mImageViews != null) {
            for (ImageView imageView : mImageViews) {
                if (imageView == iv) {
                    imageView.setSelected(true);
                } else {
                    imageView.setSelected(false);
                }
            }
        }
    }

    /**
     * Base.sVersionName is only overwritten when a version name was found; a null result leaves
     * the earlier value.
     */
    public void getVersionName() {
        String version = BaseUtils.getVersionName(this);
        if (version != null) {
            Base.sVersionName = version;
        }
    }

    /**
     * Does nothing without read-storage permission. Only names containing ".mp3" are kept and
     * cleaned. For example, "Artist - Song [Live].mp3" keeps the text after the first '-', " Song
     * [Live].mp3", is cut at the last '[' to " Song ", and is trimmed to "Song". "Song.mp3" has no
     * '-' or '[', so it is cut at the last '.' to "Song".
     */
    public void getMusic() {
        try {
            // 判定权限
            int checkReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (checkReadPermission == PackageManager.PERMISSION_GRANTED) {
                ArrayList<Music> musicList = AudioController.getInstance(SjtyApplication.getInstance()).loadMusic();
                if (musicList != null && musicList.size() > 0) {
                    for (Music music : musicList) {
                        String musicName = music.getName();
                        if (musicName.contains(".mp3")) {
                            String name = "";
                            if (musicName.contains("-")) {
                                int index = music.getName().indexOf("-");
                                name = music.getName().substring(index + 1);
                            } else {
                                name = music.getName();
                            }
                            if (name.contains("[")) {
                                name = name.substring(0, name.lastIndexOf("["));
                            }
                            if (name.contains(".mp3")) {
                                name = name.substring(0, name.lastIndexOf("."));
                            }
                            music.setName(name.trim());
                            // Entries are appended; Base.sMusicList is not cleared here, only in
                            // quitApp.
                            Base.sMusicList.add(music);
                        }
                    }
                    // The cast needs Base.sMusicList to be an ArrayList; like any other exception
                    // in this method, a failure is printed and swallowed.
                    AudioController.getInstance(SjtyApplication.getInstance()).setQueue((ArrayList<Music>) Base.sMusicList);
                    AudioController.getInstance(SjtyApplication.getInstance()).setPlayMode(AudioController.PlayMode.REPEAT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a non-empty queue, playing audio is paused and rewound and paused audio is rewound;
     * then the queue is emptied, the player released and Base.sMusicList cleared. The noise and
     * music fragments are stopped in every case, so mNoiseFragment and mMusicFragment must not be
     * null here.
     */
    public void quitApp() {
        if (!AudioController.getInstance(SjtyApplication.getInstance()).getQueue().isEmpty()) {
            if (AudioController.getInstance(SjtyApplication.getInstance()).isStartState()) {
                AudioController.getInstance(SjtyApplication.getInstance()).pause();
                AudioController.getInstance(SjtyApplication.getInstance()).seekTo(0);
            } else if (AudioController.getInstance(SjtyApplication.getInstance()).isPauseState()) {
                AudioController.getInstance(SjtyApplication.getInstance()).seekTo(0);
            }
            AudioController.getInstance(SjtyApplication.getInstance()).setQueue(new ArrayList<Music>());
            AudioController.getInstance(SjtyApplication.getInstance()).release();
            if (Base.sMusicList.size() > 0) {
                Base.sMusicList.clear();
            }
        }
        mNoiseFragment.stopTimer();
        mNoiseFragment.stopNoise();
        mMusicFragment.stopMusic();
    }

    /**
     * Copies every asset under the folder named key through FileUtils, then lists the files under
     * files/Music/<key>/ and turns each into a WhiteNoiseBean named after the file without its
     * extension, for example "rain.pcm" gives "rain".
     */
    public void getLocalMusic(List<WhiteNoiseBean> data, String key) {
        try {
            String[] assets = getAssets().list(key);
            FileUtils fileUtils = new FileUtils();
            for (String pcmPath : assets) {
                fileUtils.copyFileFromAssets(this, key + "/" + pcmPath, pcmPath, key);
            }
        } catch (IOException e) {
            // A failed asset listing or copy is only printed; the directory is still read, so
            // files copied earlier are still listed.
            e.printStackTrace();
        }
        String cachePath = getFilesDir().getAbsolutePath() + "/Music/" + key + "/";
        File resultFilePath = new File(cachePath);
        File[] files = resultFilePath.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                String path = file.getAbsolutePath();
                int index = path.lastIndexOf("/");
                String name = path.substring(index + 1);
                // Each file name must contain a '.'; lastIndexOf returns -1 otherwise, and this
                // substring throws, which nothing in this method catches.
                name = name.substring(0, name.lastIndexOf("."));
                WhiteNoiseBean whiteNoiseBean = BaseUtils.getWhiteNoiseBean(file, name, file.getAbsolutePath());
                if (whiteNoiseBean != null) {
                    data.add(whiteNoiseBean);
                }
                // Sorting after each add still leaves the list fully sorted at the end;
                // Collections.sort needs WhiteNoiseBean to be Comparable.
                Collections.sort(data);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Each bar id is mapped to its field, because switchTab compares the passed view by
        // identity with mShowView.
        switch (v.getId()) {
            case R.id.ll_aroma:
                switchTab(llAroma);
                break;
            case R.id.ll_light:
                switchTab(llLight);
                break;
            case R.id.ll_music:
                switchTab(llMusic);
                break;
            case R.id.ll_noise:
                switchTab(llNoise);
                break;
            case R.id.ll_more:
                switchTab(llMore);
                break;
            default:
                break;
        }
    }

    /**
     * Any exception while unregistering is ignored.
     */
    public void unRegisterCallback() {
        try {
            if (mCallbackHelper != null)
                BleManager.getInstance(SjtyApplication.getInstance()).unRegisterCallback(mCallbackHelper);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a device object, audio is stopped, Base.isBack is set and the connection is closed;
        // finish happens later in disConnectedCallBack when the disconnect arrives. Without one,
        // the activity finishes right away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Base.sSjtyJiaShiQiBleDevice != null) {
                quitApp();
                Base.isBack = true;
                BleManager.getInstance(SjtyApplication.getInstance()).close(Base.bleConnAddress);
            } else {
                quitApp();
                unRegisterCallback();
                finish();
            }
            // super.onKeyDown is never called and every key returns false, so the system's own
            // back handling does not run.
            return false;
        }
        return false;
    }

    private BleCallbackHelper mCallbackHelper = new BleCallbackHelper() {
        @Override
        public void scanDeviceCallBack(BluetoothDevice device, int rssi, byte[] record) {
            super.scanDeviceCallBack(device, rssi, record);
            Log.e(TAG, "===scanDeviceCallBack:正在查询:" + "名称 " + device.getName() + " 信号: " + rssi);
            final BleBoundBean boundBean = SharedPreferencesUtils.getSpBleStatus(SjtyApplication.getInstance());
            if (boundBean.getIsBound() == 1) {
                if (device.getAddress().equals(boundBean.getMacAddress())) {
                    //Connect
                    mConnectingDialog.show();
                    BleManager.getInstance(SjtyApplication.getInstance()).closeAll();
                    BleManager.getInstance(SjtyApplication.getInstance()).stopScan();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BleManager.getInstance(SjtyApplication.getInstance()).connectDevice(device.getAddress());
                        }
                    }, 100);
                }
            } else {
                //Connect
                mConnectingDialog.show();
                BleManager.getInstance(SjtyApplication.getInstance()).closeAll();
                BleManager.getInstance(SjtyApplication.getInstance()).stopScan();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleManager.getInstance(SjtyApplication.getInstance()).connectDevice(device.getAddress());
                    }
                }, 100);

                // Retry only on the unbound path: if 8000 ms after the connect there is still no
                // device object, the link to that address is closed and one new connect is tried
                // 1000 ms after that.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
            super.connectedSuccessCallBack(gatt);
            Log.e(TAG, "===connectedSuccessCallBack:连接成功:" + "名称 " + gatt.getDevice().getName() + " mac: " + gatt.getDevice().getAddress());
            mConnectingDialog.dismiss();
            Base.bleConnName = gatt.getDevice().getName();
            Base.bleConnAddress = gatt.getDevice().getAddress();
            SharedPreferencesHelper.saveDeviceName(SjtyApplication.getInstance(), Base.bleConnName);
            Base.sSjtyJiaShiQiBleDevice = new SjtyJiaShiQiBleDevice(SjtyApplication.getInstance(), gatt);
            Base.sSjtyJiaShiQiBleDevice.setNotification(true);
            Base.sSjtyJiaShiQiBleDevice.setNotificationFilsh(new NotificationFilsh() {
                @Override
                public void notificationFilsh(String status) {
                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                        queryData(true);
                    }

                }
            });
            mAromaFragment.updateUi();
        }

        @Override
        public void disConnectedCallBack(BluetoothGatt gatt) {
            super.disConnectedCallBack(gatt);
            Log.e(TAG, "===disConnectedCallBack:断开连接:" + "名称 " + gatt.getDevice().getName() + " mac: " + gatt.getDevice().getAddress());
            mConnectingDialog.dismiss();
            Base.bleConnName = "";
            Base.bleConnAddress = "";
            if (Base.sSjtyJiaShiQiBleDevice != null) {
                Base.sSjtyJiaShiQiBleDevice = null;
            }
            if (Base.isBack) {
                unRegisterCallback();
                finish();
            } else {
                mAromaFragment.updateUi();
                mLightFragment.updateUi();
                mMusicFragment.updateUi();
                BleManager.getInstance(SjtyApplication.getInstance()).scanDevice(new String[]{"Aroma(BLE)"});
            }
        }

        @Override
        public void onError(BluetoothGatt gatt) {
            super.onError(gatt);
            Log.e(TAG, "===onError:连接错误:" + "名称 " + gatt.getDevice().getName() + " mac: " + gatt.getDevice().getAddress());
            mConnectingDialog.dismiss();
            BleManager.getInstance(SjtyApplication.getInstance()).scanDevice(new String[]{"Aroma(BLE)"});
        }

        @Override
        public void onRestartError(BluetoothGatt gatt) {
            super.onRestartError(gatt);
            Log.e(TAG, "===onRestartError:连接错误:" + "名称 " + gatt.getDevice().getName() + " mac: " + gatt.getDevice().getAddress());
            mConnectingDialog.dismiss();
            BleManager.getInstance(SjtyApplication.getInstance()).scanDevice(new String[]{"Aroma(BLE)"});
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            mConnectingDialog.dismiss();
        }

        @Override
        public void notifyValueCallBack(String uuid, BluetoothGatt gatt, byte[] value) {
            super.notifyValueCallBack(uuid, gatt, value);
            String statusValue = StringHexUtils.Bytes2HexString(value);
            Log.e(TAG, "===notifyValueCallBack: " + statusValue);
            if (statusValue.startsWith("BBF5")) {
                FogInfo.fogSwitch = StringHexUtils.sixteenStr2Ten(statusValue.substring(4, 6));
                FogInfo.remainingTime = StringHexUtils.sixteenStr2Ten(statusValue.substring(6, 10));
                FogInfo.workingMode = StringHexUtils.sixteenStr2Ten(statusValue.substring(10, 12));
                FogInfo.fogLevel = StringHexUtils.sixteenStr2Ten(statusValue.substring(12, 14));
                FogInfo.timer = StringHexUtils.sixteenStr2Ten(statusValue.substring(14, 16));
                FogInfo.timerStatus = StringHexUtils.sixteenStr2Ten(statusValue.substring(16, 18));
                FogInfo.micTimerStatus = StringHexUtils.sixteenStr2Ten(statusValue.substring(18, 20));

                mAromaFragment.updateUi();
                Log.e(TAG, "===notifyValueCallBack:fogSwitch: " + FogInfo.fogSwitch + " remainingTime: " + FogInfo.remainingTime + " workingMode: " + FogInfo.workingMode + " fogLevel: " + FogInfo.fogLevel + " timer: " + FogInfo.timer + " FogInfo.timerStatus: " + FogInfo.timerStatus + " FogInfo.micTimerStatus: " + FogInfo.micTimerStatus);
            } else if (statusValue.startsWith("BBF9")) {
                LightInfo.lightSwitch = StringHexUtils.sixteenStr2Ten(statusValue.substring(4, 6));
                LightInfo.red = StringHexUtils.sixteenStr2Ten(statusValue.substring(6, 8));
                LightInfo.green = StringHexUtils.sixteenStr2Ten(statusValue.substring(8, 10));
                LightInfo.blue = StringHexUtils.sixteenStr2Ten(statusValue.substring(10, 12));
                LightInfo.lightMode = StringHexUtils.sixteenStr2Ten(statusValue.substring(12, 14));
                LightInfo.brightness = StringHexUtils.sixteenStr2Ten(statusValue.substring(14, 16));
                LightInfo.colorIndex = StringHexUtils.sixteenStr2Ten(statusValue.substring(16, 18));

                // Both the light and music fragments are refreshed from the new LightInfo values.
                mLightFragment.updateUi();
                mMusicFragment.updateUi();
                Log.e(TAG, "===notifyValueCallBack:lightSwitch: " + LightInfo.lightSwitch + " red: " + LightInfo.red + " green: " + LightInfo.green + " blue: " + LightInfo.blue + " lightMode: " + LightInfo.lightMode + " brightness: " + LightInfo.brightness + " colorIndex: " + LightInfo.colorIndex);
            } else if (statusValue.startsWith("BBFF")) {
                // An "BBFF" frame needs at least 22 characters, or 11 bytes, because the check
                // below reads characters 6 to 22.
                String AlarmBeanIdStr = statusValue.substring(4, 6);
                String AlarmBeanIsOpenStr = statusValue.substring(6, 8);
                String AlarmBeanHourStr = statusValue.substring(8, 10);
                String AlarmBeanMinsStr = statusValue.substring(10, 12);
                String AlarmBeanRepeatStr = statusValue.substring(12, 14);
                String AlarmBeanModeStr = statusValue.substring(14, 16);
                String AlarmBeanAdvanceTimeStr = statusValue.substring(16, 18);
                String AlarmBeanLightSwitchStr = statusValue.substring(18, 20);

                int AlarmBeanId = StringHexUtils.sixteenStr2Ten(AlarmBeanIdStr);
                int AlarmBeanIsOpen = StringHexUtils.sixteenStr2Ten(AlarmBeanIsOpenStr);
                int AlarmBeanHour = StringHexUtils.sixteenStr2Ten(AlarmBeanHourStr);
                int AlarmBeanMins = StringHexUtils.sixteenStr2Ten(AlarmBeanMinsStr);
                int AlarmBeanRepeat = StringHexUtils.sixteenStr2Ten(AlarmBeanRepeatStr);
                int AlarmBeanMode = StringHexUtils.sixteenStr2Ten(AlarmBeanModeStr);
                int AlarmBeanAdvanceTime = StringHexUtils.sixteenStr2Ten(AlarmBeanAdvanceTimeStr);
                int AlarmBeanLightSwitch = StringHexUtils.sixteenStr2Ten(AlarmBeanLightSwitchStr);

                boolean isOpen = false;
                // Only a byte value of 1 counts as open; any other value is closed.
                if (AlarmBeanIsOpen == 1) {
                    isOpen = true;
                } else {
                    isOpen = false;
                }

                String alarmStr = statusValue.substring(6, 22);
                // When the eight bytes after the id are all zero, the alarm is skipped and no
                // refresh follows.
                if (alarmStr.equalsIgnoreCase("0000000000000000")) {
                    return;
                }

                addAlarmToList(AlarmBeanId, AlarmBeanRepeat, isOpen, AlarmBeanHour, AlarmBeanMins, AlarmBeanMode, AlarmBeanAdvanceTime, AlarmBeanLightSwitch);
                mAromaFragment.updateUi();

                Log.e("TAG", "===notifyValueCallBack:AlarmBeanId " + AlarmBeanId + " AlarmBeanRepeat: " + AlarmBeanRepeat + " AlarmBeanIsOpen: " + isOpen + " AlarmBeanHour: " + AlarmBeanHour + " AlarmBeanMins: " + AlarmBeanMins + " AlarmBeanMode: " + AlarmBeanMode + " AlarmBeanAdvanceTime: " + AlarmBeanAdvanceTime + " AlarmBeanLightSwitch: " + AlarmBeanLightSwitch);
            } else if (statusValue.startsWith("E0")) {
                stopMusic();
                stopNoise();
            }
        }
    };

    /**
     * Reflection reaches BluetoothAdapter's getConnectionState and BluetoothDevice's isConnected.
     * When the adapter reports a connected state, the first bonded, connected device named exactly
     * "Aroma" sets Base.isBound and returns true. Any failure is printed and gives false, and
     * Base.isBound is never cleared here.
     */
    public boolean getBleDevice() {
        BluetoothAdapter mBluetooth = BluetoothAdapter.getDefaultAdapter();
        try {
            Method isConnectedMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            isConnectedMethod.setAccessible(true);
            int state = (int) isConnectedMethod.invoke(mBluetooth, (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.i("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = mBluetooth.getBondedDevices();
                Log.i("BLUETOOTH", "devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod2 = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    isConnectedMethod.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod2.invoke(device, (Object[]) null);
                    if (isConnected) {
                        Log.i("BLUETOOTH", "connected:" + device.getName());
                        // A bonded device without a name throws here; the catch ends the whole
                        // search and false is returned.
                        if (device.getName().equals("Aroma")) {
                            Base.isBound = true;
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * An alarm is added only when no entry has the same id; when the id is already there, that
     * entry keeps its old fields.
     */
    private void addAlarmToList(int alarmId, int repeat, boolean isOpen, int hour, int minute, int ringIndex, int advanceTime, int lightSwitch) {
        boolean flag = false;
        for (AlarmBean alarmBean : Base.sAlarmBeanList) {
            if (alarmBean.getTimeId() == alarmId) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            AlarmBean alarmBean = new AlarmBean(alarmId);
            alarmBean.setTimeId(alarmId);
            alarmBean.setRepeat(repeat);
            alarmBean.setOpen(isOpen);
            alarmBean.setHour(hour);
            alarmBean.setMinute(minute);
            alarmBean.setRingIndex(ringIndex);
            alarmBean.setAdvanceTime(advanceTime);
            alarmBean.setLightSwitch(lightSwitch);
            Base.sAlarmBeanList.add(alarmBean);
        }
    }

    /**
     * The receiver is an inner class so it can reach the fragment fields. onReceive maps the
     * action to 0–3 and then branches on that number; any other action leaves -1 and nothing is
     * done.
     */
    public class BluetoothListenerReceiver extends BroadcastReceiver {
        public BluetoothListenerReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int deviceStatusInt = -1;
            String deviceStatus = intent.getAction();
            switch (deviceStatus) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: // 本机蓝牙状态发生改变
                    deviceStatusInt = 0;
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED: // 蓝牙设备连接成功
                    deviceStatusInt = 1;
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED: // 蓝牙设备连接断开
                    deviceStatusInt = 2;
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: // 蓝牙设备绑定状态改变
                    deviceStatusInt = 3;
                    break;
            }
            switch (deviceStatusInt) {
                case 0://蓝牙状态
                    // When the adapter turns off, the device object is dropped and the fragments
                    // refresh. When it turns on, an existing classic connection is checked again
                    // and a scan starts if there is no device object.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.e("TAG", "===onReceive---------" + "蓝牙已经关闭");
                            if (Base.sSjtyJiaShiQiBleDevice != null) {
                                Base.sSjtyJiaShiQiBleDevice = null;
                            }
                            Base.isBound = false;
                            mAromaFragment.updateUi();
                            mLightFragment.updateUi();
                            mMusicFragment.updateUi();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.e("TAG", "===onReceive---------" + "蓝牙已经打开");
                            getBleDevice();
                            if (Base.sSjtyJiaShiQiBleDevice == null) {
                                BleManager.getInstance(SjtyApplication.getInstance()).scanDevice(new String[]{"Aroma(BLE)"});
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e("TAG", "===onReceive---------" + "蓝牙正在打开中");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e("TAG", "===onReceive---------" + "蓝牙正在关闭中");
                            break;
                    }
                    break;
                case 1://设备连接状态
                    Log.e("TAG", "===onReceive---------" + "设备蓝牙已经连接" + device.getName() + "---" + device.getAddress() + "---" + Base.isBound);

                    // Link events change Base.isBound only for a device named exactly "Aroma", not
                    // the "Aroma(BLE)" name that the scans use, and only the music fragment is
                    // refreshed.
                    if ("Aroma".equals(device.getName())) {
                        Base.isBound = true;
                        mMusicFragment.updateUi();
                        Log.e("TAG", "===onReceive---------" + "蓝牙已经连接" + device.getName() + "---" + device.getAddress() + "---"  + Base.isBound);

                    }
                    break;
                case 2://设备断开连接
                    if ("Aroma".equals(device.getName())) {
                        Base.isBound = false;
                        mMusicFragment.updateUi();
                    }

                    Log.e("TAG", "===onReceive---------" + "蓝牙已经断开" + device.getName() + "---" + device.getAddress() + "---" + Base.isBound);
                    break;
                case 3://设备绑定状态
                    // Bond state changes are only logged; nothing is changed.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);
                    switch (bondState) {
                        case BluetoothDevice.BOND_NONE:
                            Log.e("TAG", "===onReceive---------" + "蓝牙未绑定" + device.getName() + "---" + device.getAddress() + "---" + Base.isBound);
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            Log.e("TAG", "===onReceive---------" + "蓝牙正在绑定" + device.getName() + "---" + device.getAddress() + "---" + Base.isBound);
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            Log.e("TAG", "===onReceive---------" + "蓝牙已经绑定" + device.getName() + "---" + device.getAddress() + "---" + Base.isBound);
                            break;
                    }
                    break;
            }
        }
    }


}
