/*
 * Renders the state of a Bluetooth humidifier/aroma device and turns taps into device commands.
 * Taps on the power switch, fog level, spray mode and timer controls go through onClick, which
 * calls methods on the shared device object in Base.sSjtyJiaShiQiBleDevice and spaces dependent
 * commands 50, 100 and 150 ms apart on Handler delays. updateUi reads the static fields of FogInfo
 * and Base and redraws every indicator from them, so the fragment keeps no device state of its
 * own. The last fog level chosen is stored through SharedPreferencesUtils and sent again when the
 * device is next switched on. The back, device list and alarm areas use their own listeners and
 * hand control to the host activity or to other screens.
 */
package com.vellenia.junmle.jiashiqi.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vellenia.blelibrary.BleManager;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.SjtyApplication;
import com.vellenia.junmle.jiashiqi.base.Base;
import com.vellenia.junmle.jiashiqi.bean.AlarmBean;
import com.vellenia.junmle.jiashiqi.bean.FogInfo;
import com.vellenia.junmle.jiashiqi.ui.activity.AlarmListActivity;
import com.vellenia.junmle.jiashiqi.ui.activity.BleListActivity;
import com.vellenia.junmle.jiashiqi.ui.activity.JiaShiQiMainActivity;
import com.vellenia.junmle.jiashiqi.utils.BaseUtils;
import com.vellenia.junmle.jiashiqi.utils.SharedPreferencesUtils;
import com.vellenia.junmle.jiashiqi.utils.TimeUtils;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the click listener for the switch, fog level, spray mode and timer controls; the
 * back, device list and alarm areas use lambdas instead.
 */
public class AromaFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AromaFragment";

    private LinearLayout llBack, llBigFog, llMiddleFog, llSmallFog, llContinuousSpray, llIntermittentSpray;
    private TextView tvRemainingTime, tvFogSwitchTimer, tvBleStatus, tvHumidifierSwitch, tvBigFog, tvMiddleFog,
            tvSmallFog, tvAromaStatus, tvContinuousSpray, tvIntermittentSpray;
    private ImageView ivBigFog, ivMiddleFog, ivSmallFog, ivContinuousSpray, ivIntermittentSpray, ivTimerImg,
            ivHumidifierSwitch, ivFogSwitchTimer, ivAromaStatus, ivBleStatus;
    private boolean isTimerSwitch = false;
    private boolean isHumidifierSwitch = false;
    private boolean isBleStatus = false;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private RelativeLayout rlAroma, bleList;
    /**
     * Holds the level read from preferences so the delayed runnable in onClick can send it; the
     * method fogLevel(int) has a parameter of the same name that hides this field inside that
     * method.
     */
    private int fogLevel;

    // Required empty public constructor
    public AromaFragment() {
    }

    /**
     * Takes no arguments and sets none; the fragment reads all its state from static fields.
     */
    public static AromaFragment newInstance() {
        return new AromaFragment();
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_aroma, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so findViewById in initView can resolve the layout's
        // children.
        init(view);
    }

    private void init(View view) {
        // initView must run before initListener, because initListener sets listeners on the fields
        // that initView fills.
        initView(view);
        initListener();
    }

    /**
     * Each id must exist in fragment_aroma; if one is missing its field stays null and
     * initListener or updateUi throws a NullPointerException.
     */
    private void initView(View view) {
        bleList = view.findViewById(R.id.rl_ble_list);
        tvRemainingTime = view.findViewById(R.id.remaining_time);

        llBack = view.findViewById(R.id.ll_back);
        rlAroma = view.findViewById(R.id.rl_aroma);
        tvFogSwitchTimer = view.findViewById(R.id.tv_fog_switch_timer);
        ivFogSwitchTimer = view.findViewById(R.id.iv_fog_switch_timer);
        llBigFog = view.findViewById(R.id.ll_big_fog);
        llMiddleFog = view.findViewById(R.id.ll_middle_fog);
        llSmallFog = view.findViewById(R.id.ll_small_fog);
        llContinuousSpray = view.findViewById(R.id.ll_continuous_spray);
        llIntermittentSpray = view.findViewById(R.id.ll_intermittent_spray);
        ivBleStatus = view.findViewById(R.id.iv_ble_status);
        ivHumidifierSwitch = view.findViewById(R.id.iv_humidifier_switch);
        ivBigFog = view.findViewById(R.id.iv_big_fog);
        ivMiddleFog = view.findViewById(R.id.iv_middle_fog);
        ivSmallFog = view.findViewById(R.id.iv_small_fog);
        ivAromaStatus = view.findViewById(R.id.iv_aroma_status);
        ivContinuousSpray = view.findViewById(R.id.iv_continuous_spray);
        ivIntermittentSpray = view.findViewById(R.id.iv_intermittent_spray);
        ivTimerImg = view.findViewById(R.id.iv_timer_img);

        tvBleStatus = view.findViewById(R.id.tv_ble_status);
        tvHumidifierSwitch = view.findViewById(R.id.tv_humidifier_switch);
        tvBigFog = view.findViewById(R.id.tv_big_fog);
        tvMiddleFog = view.findViewById(R.id.tv_middle_fog);
        tvSmallFog = view.findViewById(R.id.tv_small_fog);
        tvAromaStatus = view.findViewById(R.id.tv_aroma_status);
        tvContinuousSpray = view.findViewById(R.id.tv_continuous_spray);
        tvIntermittentSpray = view.findViewById(R.id.tv_intermittent_spray);
    }

    private void initListener() {
        // 返回
        llBack.setOnClickListener(v -> {
            // With a device connected, the app is told to quit, Base.isBack is set and the
            // connection at Base.bleConnAddress is closed, but the activity is not finished here.
            // With no device, the callback is unregistered and the activity finishes straight
            // away.
            if (Base.sSjtyJiaShiQiBleDevice != null) {
                ((JiaShiQiMainActivity) getActivity()).quitApp();
                Base.isBack = true;
                // The manager is obtained with the application instance, so it does not hold onto
                // this fragment's activity.
                BleManager.getInstance(SjtyApplication.getInstance()).close(Base.bleConnAddress);
            } else {
                ((JiaShiQiMainActivity) getActivity()).quitApp();
                // The cast assumes the host is JiaShiQiMainActivity; any other host throws
                // ClassCastException here and at the other casts.
                Objects.requireNonNull((JiaShiQiMainActivity) getActivity()).unRegisterCallback();
                getActivity().finish();
            }
        });
        bleList.setOnClickListener(v -> {
            // The host's callback is unregistered before the device list screen starts, so the
            // host stops receiving callbacks while that screen is in front.
            Objects.requireNonNull((JiaShiQiMainActivity) getActivity()).unRegisterCallback();
            startActivity(new Intent(getActivity(), BleListActivity.class));
        });
        // 加湿器开关
        ivHumidifierSwitch.setOnClickListener(this);
        // 大雾
        llBigFog.setOnClickListener(this);
        // 中雾
        llMiddleFog.setOnClickListener(this);
        // 小雾
        llSmallFog.setOnClickListener(this);
        // 闹钟
        rlAroma.setOnClickListener(v -> {
            // Empties the shared alarm list before the alarm screen opens; clearing an empty list
            // would change nothing, so the size check only skips a no-op.
            if (Base.sAlarmBeanList.size() > 0) {
                Base.sAlarmBeanList.clear();
            }
            Objects.requireNonNull((JiaShiQiMainActivity) getActivity()).unRegisterCallback();
            startActivity(new Intent(getActivity(), AlarmListActivity.class));
        });
        // 连续喷雾
        llContinuousSpray.setOnClickListener(this);
        // 间歇喷雾
        llIntermittentSpray.setOnClickListener(this);
        // 定时开关
        tvFogSwitchTimer.setOnClickListener(this);
        // The timer text and the timer icon share this listener but take different branches in
        // onClick: the text opens a duration dialog, and the icon pauses or resumes the running
        // timer.
        ivFogSwitchTimer.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Highlights one of three fog buttons by marking its icon selected and colouring its label
     * blue. 1 is small, 2 is middle, 3 is big, and 0 clears all three; for example, 2 selects only
     * the middle icon and greys the other labels. Any other value leaves the views as they were.
     */
    private void fogLevel(int fogLevel) {
        switch (fogLevel) {
            case 0:
                ivBigFog.setSelected(false);
                ivMiddleFog.setSelected(false);
                ivSmallFog.setSelected(false);
                tvBigFog.setTextColor(getResources().getColor(R.color.gray_183));
                tvMiddleFog.setTextColor(getResources().getColor(R.color.gray_183));
                tvSmallFog.setTextColor(getResources().getColor(R.color.gray_183));
                break;
            case 1:
                ivBigFog.setSelected(false);
                ivMiddleFog.setSelected(false);
                ivSmallFog.setSelected(true);
                tvBigFog.setTextColor(getResources().getColor(R.color.gray_183));
                tvMiddleFog.setTextColor(getResources().getColor(R.color.gray_183));
                tvSmallFog.setTextColor(getResources().getColor(R.color.blue_219));
                break;
            case 2:
                ivBigFog.setSelected(false);
                ivMiddleFog.setSelected(true);
                ivSmallFog.setSelected(false);
                tvBigFog.setTextColor(getResources().getColor(R.color.gray_183));
                tvMiddleFog.setTextColor(getResources().getColor(R.color.blue_219));
                tvSmallFog.setTextColor(getResources().getColor(R.color.gray_183));
                break;
            case 3:
                ivBigFog.setSelected(true);
                ivMiddleFog.setSelected(false);
                ivSmallFog.setSelected(false);
                tvBigFog.setTextColor(getResources().getColor(R.color.blue_219));
                tvMiddleFog.setTextColor(getResources().getColor(R.color.gray_183));
                tvSmallFog.setTextColor(getResources().getColor(R.color.gray_183));
                break;
            default:
                break;
        }
    }

    /**
     * Works the same way for spray mode: 1 highlights continuous, 2 highlights intermittent, 0
     * clears both, and other values change nothing.
     */
    private void fogMode(int workingMode) {
        switch (workingMode) {
            case 0:
                ivContinuousSpray.setSelected(false);
                ivIntermittentSpray.setSelected(false);
                tvContinuousSpray.setTextColor(getResources().getColor(R.color.gray_183));
                tvIntermittentSpray.setTextColor(getResources().getColor(R.color.gray_183));
                break;
            case 1:
                ivContinuousSpray.setSelected(true);
                ivIntermittentSpray.setSelected(false);
                tvContinuousSpray.setTextColor(getResources().getColor(R.color.blue_219));
                tvIntermittentSpray.setTextColor(getResources().getColor(R.color.gray_183));
                break;
            case 2:
                ivContinuousSpray.setSelected(false);
                ivIntermittentSpray.setSelected(true);
                tvContinuousSpray.setTextColor(getResources().getColor(R.color.gray_183));
                tvIntermittentSpray.setTextColor(getResources().getColor(R.color.blue_219));
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for a device control when no device is connected. Commands that depend on an
     * earlier one are posted with rising delays so they are sent in order. Each delayed runnable
     * checks the device again, because the connection can drop during the delay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_humidifier_switch:// 加湿器开关
                // The switch reads FogInfo.fogSwitch, the state last reported by the device, so a
                // tap toggles relative to that value and not to what the screen shows.
                if (Base.sSjtyJiaShiQiBleDevice != null) {
                    // 加湿器开关
                    if (FogInfo.fogSwitch == 0) {
                        if (Base.sSjtyJiaShiQiBleDevice != null) {
                            // 打开加湿器
                            Base.sSjtyJiaShiQiBleDevice.deviceFogSwitch(1, null);
                        }
                        // Sends the stored level after power-on; a stored 0 becomes 1 so the
                        // device is never turned on at level 0. For example, stored 0 sends 1, and
                        // stored 3 sends 3.
                        fogLevel = SharedPreferencesUtils.getFogLevel(getActivity());
                        if (fogLevel == 0)
                            fogLevel = 1;
                        // The 50 ms delay puts the level command after the power-on command.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Base.sSjtyJiaShiQiBleDevice != null) {
                                    // 设置喷雾等级
                                    Base.sSjtyJiaShiQiBleDevice.deviceFogLevel(fogLevel, null);
                                }
                            }
                        }, 50);
                    } else {
                        if (Base.sSjtyJiaShiQiBleDevice != null) {
                            // 关闭加湿器
                            Base.sSjtyJiaShiQiBleDevice.deviceFogSwitch(0, null);
                        }
                        // After powering off, a timer that is running (timerStatus 1) is paused 50
                        // ms later, once the power-off command has gone out.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (FogInfo.timerStatus == 1) {
                                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                                        // 暂停定时
                                        Base.sSjtyJiaShiQiBleDevice.setAlarmPauseOrStart(0, null);
                                    }
                                }
                            }
                        }, 50);
                    }
                }
                break;
            case R.id.ll_big_fog:// 大雾
                // Fog levels can only be set while the device is connected and on. The chosen
                // level is saved so the next power-on restores it. This branch does not redraw the
                // level; the status query posted at the end of onClick asks for fresh state.
                if (Base.sSjtyJiaShiQiBleDevice != null && FogInfo.fogSwitch == 1) {
                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                        // 设置大雾
                        Base.sSjtyJiaShiQiBleDevice.deviceFogLevel(3, null);
                        SharedPreferencesUtils.setFogLevel(getActivity(), 3);
                    }
                }
                break;
            case R.id.ll_middle_fog:// 中雾
                if (Base.sSjtyJiaShiQiBleDevice != null && FogInfo.fogSwitch == 1) {
                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                        // 设置中雾
                        Base.sSjtyJiaShiQiBleDevice.deviceFogLevel(2, null);
                        SharedPreferencesUtils.setFogLevel(getActivity(), 2);
                    }
                }
                break;
            case R.id.ll_small_fog:// 小雾
                if (Base.sSjtyJiaShiQiBleDevice != null && FogInfo.fogSwitch == 1) {
                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                        // 设置小雾
                        Base.sSjtyJiaShiQiBleDevice.deviceFogLevel(1, null);
                        SharedPreferencesUtils.setFogLevel(getActivity(), 1);
                    }
                }
                break;
            case R.id.ll_continuous_spray:// 连续喷雾
                if (Base.sSjtyJiaShiQiBleDevice != null && FogInfo.fogSwitch == 1) {
                    // The mode is written into FogInfo and redrawn at once, before the device
                    // confirms it, and then sent to the device.
                    FogInfo.workingMode = 1;
                    fogMode((FogInfo.workingMode));
                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                        // 设置连续工作模式
                        Base.sSjtyJiaShiQiBleDevice.setWorkingMode(FogInfo.workingMode, null);
                    }
                }
                break;
            case R.id.ll_intermittent_spray:// 间歇喷雾
                if (Base.sSjtyJiaShiQiBleDevice != null && FogInfo.fogSwitch == 1) {
                    FogInfo.workingMode = 2;
                    fogMode((FogInfo.workingMode));
                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                        // 设置间歇工作模式
                        Base.sSjtyJiaShiQiBleDevice.setWorkingMode(FogInfo.workingMode, null);
                    }
                }
                break;
            // If the timer is running (timerStatus 1), it is paused. Otherwise, when time remains,
            // the device is powered on if needed, the duration in Base.sCurrentTimer is sent at 50
            // ms, and the timer is started at 100 ms. With no time remaining and no timer running,
            // this branch only queries status.
            case R.id.iv_fog_switch_timer:
                if (Base.sSjtyJiaShiQiBleDevice != null) {
                    if (FogInfo.timerStatus == 1) {
                        if (Base.sSjtyJiaShiQiBleDevice != null) {
                            // 暂停定时
                            Base.sSjtyJiaShiQiBleDevice.setAlarmPauseOrStart(0, null);
                        }
                    } else {
                        if (FogInfo.remainingTime > 0) {
                            if (FogInfo.fogSwitch != 1) {
                                if (Base.sSjtyJiaShiQiBleDevice != null) {
                                    // 打开加湿器
                                    Base.sSjtyJiaShiQiBleDevice.deviceFogSwitch(1, null);
                                }
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                                        // 设置定时
                                        Base.sSjtyJiaShiQiBleDevice.setFogTimer(Base.sCurrentTimer, null);
                                    }
                                }
                            }, 50);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                                        // 开始定时
                                        Base.sSjtyJiaShiQiBleDevice.setAlarmPauseOrStart(1, null);
                                    }
                                }
                            }, 100);
                        }
                    }
                    // 查询雾化器状态
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This query at 150 ms comes after the start command at 100 ms, so the
                            // state it returns includes the timer change.
                            if (Base.sSjtyJiaShiQiBleDevice != null) {
                                // 雾化器状态
                                Base.sSjtyJiaShiQiBleDevice.queryFogStatus(null);
                            }
                        }
                    }, 150);
                }
                break;
            case R.id.tv_fog_switch_timer:// 定时开关
                // Dialog type 2 returns the chosen duration in result. It is stored in
                // Base.sCurrentTimer so a later tap on the icon can restart it, and then sent with
                // the same sequence: power on if off, set the timer at 50 ms, start at 100 ms,
                // query at 150 ms.
                BaseUtils.showDialog(getActivity(), 2, new BaseUtils.OnPositive() {
                    @Override
                    public void onSure(int result, String[] content) {
                        // 记录当前设置的定时时长
                        Base.sCurrentTimer = result;
                        if (Base.sSjtyJiaShiQiBleDevice != null) {
                            // 检查加湿器电源状态
                            if (FogInfo.fogSwitch != 1) {
                                // 打开加湿器
                                Base.sSjtyJiaShiQiBleDevice.deviceFogSwitch(1, null);
                            }

                            // 设置定时
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                                        // Sends the result captured from the dialog, not
                                        // Base.sCurrentTimer, so the value stays fixed even if
                                        // that field changes before the runnable runs.
                                        Base.sSjtyJiaShiQiBleDevice.setFogTimer(result, null);
                                    }
                                }
                            }, 50);

                            // 开始定时
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                                        Base.sSjtyJiaShiQiBleDevice.setAlarmPauseOrStart(1, null);
                                    }
                                }
                            }, 100);

                            // 查询雾化器状态
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Base.sSjtyJiaShiQiBleDevice != null) {
                                        Base.sSjtyJiaShiQiBleDevice.queryFogStatus(null);
                                    }
                                }
                            }, 150);
                        }
                    }
                });
                break;
            default:
                break;
        }
        // Every click that reaches onClick posts this query, including clicks that sent nothing.
        // At 200 ms it comes after every command posted above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Base.sSjtyJiaShiQiBleDevice != null) {
                    // 查询雾化器状态
                    Base.sSjtyJiaShiQiBleDevice.queryFogStatus(null);
                }
            }
        }, 200);
    }

    /**
     * Suppresses the lint warning for the label built by concatenation on the timer text. The
     * method reads only static state from Base and FogInfo, so calling it again simply redraws the
     * screen from the current values.
     */
    @SuppressLint("SetTextI18n")
    public void updateUi() {
        if (Base.sSjtyJiaShiQiBleDevice != null) {
            ivBleStatus.setSelected(true);
        } else {
            ivBleStatus.setSelected(false);
        }
        if (Base.sSjtyJiaShiQiBleDevice != null) {
            // A reported timer of 0 leaves Base.sCurrentTimer unchanged, so the last nonzero
            // duration is kept for the resume path in onClick.
            if (FogInfo.timer != 0) {
                Base.sCurrentTimer = FogInfo.timer;
            }
            // 显示雾化器剩余定时时间
            String time = TimeUtils.secondToSecondStr(FogInfo.remainingTime);

            // The remaining time is turned into display text by TimeUtils.secondToSecondStr; the
            // disconnected branch passes 0 to the same method.
            tvRemainingTime.setText(time);
            // 显示定时是否开启
            ivFogSwitchTimer.setSelected(FogInfo.timerStatus == 1);
            // The timer image follows whether a duration is set (timer > 0), even while the timer
            // is paused; the switch icon above follows whether it is running.
            ivTimerImg.setSelected(FogInfo.timer > 0);

            // While time remains, the label shows the timer value followed by the hour string; for
            // example, timer 2 shows "2" plus that string. Otherwise it shows the untimed text in
            // grey.
            if (FogInfo.remainingTime > 0) {
                tvFogSwitchTimer.setTextColor(getActivity().getResources().getColor(R.color.blue_219));
                tvFogSwitchTimer.setText(FogInfo.timer + getResources().getString(R.string.hour));
            } else {
                tvFogSwitchTimer.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvFogSwitchTimer.setText(getResources().getString(R.string.tv_untimed));
            }
            // 显示加湿器开关状态
            if (FogInfo.fogSwitch == 1) {
                // When the device is off, level 0 is drawn so no fog button is highlighted,
                // whatever level FogInfo still holds.
                fogLevel(FogInfo.fogLevel);
            } else {
                fogLevel(0);
            }
            // 显示雾化器工作状态
            if (FogInfo.fogSwitch == 1) {
                // In the same way, spray mode is drawn as 0 while the device is off.
                fogMode(FogInfo.workingMode);
            } else {
                fogMode(0);
            }

            // The switch counts as on only if the device is on and its level is nonzero; a powered
            // device that reports level 0 is shown as off.
            ivHumidifierSwitch.setSelected(FogInfo.fogSwitch == 1 && FogInfo.fogLevel != 0);
            if (FogInfo.fogSwitch == 1 && FogInfo.fogLevel != 0) {
                tvHumidifierSwitch.setTextColor(getActivity().getResources().getColor(R.color.blue_219));
                tvHumidifierSwitch.setText(getActivity().getResources().getString(R.string.tv_on));
            } else {
                tvHumidifierSwitch.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvHumidifierSwitch.setText(getActivity().getResources().getString(R.string.tv_off));
            }
            // 蓝牙连接状态
            tvBleStatus.setTextColor(getActivity().getResources().getColor(R.color.blue_219));
            tvBleStatus.setText(getActivity().getResources().getString(R.string.tv_ble_connected));

            // Aroma is shown as opened if at least one alarm in the shared list has isOpen set; an
            // empty list shows it as unopened.
            if (Base.sAlarmBeanList.size() > 0) {
                boolean isOpen = false;
                for (AlarmBean alarmBean : Base.sAlarmBeanList) {
                    if (alarmBean.isOpen) {
                        isOpen = true;
                        break;
                    }
                }
                if (isOpen) {
                    ivAromaStatus.setSelected(true);
                    tvAromaStatus.setTextColor(getActivity().getResources().getColor(R.color.blue_219));
                    tvAromaStatus.setText(getActivity().getResources().getString(R.string.tv_opened));
                } else {
                    ivAromaStatus.setSelected(false);
                    tvAromaStatus.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                    tvAromaStatus.setText(getActivity().getResources().getString(R.string.tv_unopened));
                }
            } else {
                ivAromaStatus.setSelected(false);
                tvAromaStatus.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvAromaStatus.setText(getActivity().getResources().getString(R.string.tv_unopened));
            }
            // This check runs after the alarm check and sets the same three views, so
            // micTimerStatus decides the aroma status that stays on screen.
            if (FogInfo.micTimerStatus == 1) {
                ivAromaStatus.setSelected(true);
                tvAromaStatus.setTextColor(getActivity().getResources().getColor(R.color.blue_219));
                tvAromaStatus.setText(getActivity().getResources().getString(R.string.tv_opened));
            } else {
                ivAromaStatus.setSelected(false);
                tvAromaStatus.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvAromaStatus.setText(getActivity().getResources().getString(R.string.tv_unopened));
            }
        } else {
            // With no device connected, the screen shows zero time, no level, no mode, no timer, a
            // disconnected label and the switch off. The aroma views keep whatever they showed
            // last.
            String time = TimeUtils.secondToSecondStr(0L);
            tvRemainingTime.setText(time);
            fogLevel(0);
            fogMode(0);

            ivFogSwitchTimer.setSelected(false);
            tvFogSwitchTimer.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
            tvFogSwitchTimer.setText(getResources().getString(R.string.tv_untimed));

            tvBleStatus.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
            tvBleStatus.setText(getActivity().getResources().getString(R.string.tv_ble_not_connected));

            ivHumidifierSwitch.setSelected(false);
            tvHumidifierSwitch.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
            tvHumidifierSwitch.setText(getActivity().getResources().getString(R.string.tv_off));
        }
    }

}
