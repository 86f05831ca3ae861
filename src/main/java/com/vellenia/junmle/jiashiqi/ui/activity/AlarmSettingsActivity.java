/*
 * Lets the user create or edit one alarm. The hour and minute wheels, a repeat-days dialog, a
 * ring-sound dialog and a light switch all write into one AlarmBean that the activity holds.
 * onCreate picks that bean before any view setup, because the listeners and the starting wheel
 * positions read it. On done, a copy of the bean goes into the shared Base.sAlarmBeanList and is
 * sent to the BLE device when one is connected, and the screen then closes. With the light switch
 * on, the save happens only when the alarm is at least 30 minutes away.
 */
package com.vellenia.junmle.jiashiqi.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vellenia.blelibrary.utils.StringHexUtils;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.utils.CalendarUtil;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.junmle.jiashiqi.base.Base;
import com.vellenia.junmle.jiashiqi.bean.AlarmBean;
import com.vellenia.junmle.jiashiqi.utils.BaseUtils;
import com.vellenia.junmle.jiashiqi.widgets.HourCycleWheelView;
import com.vellenia.junmle.jiashiqi.widgets.MintesCycleWheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 闹钟设置界面
 */
public class AlarmSettingsActivity extends AppCompatActivity {

    /**
     * Tag for the Log.e calls in the ring dialog and the sound preview.
     */
    private static final String TAG = "AlarmSettingsActivity";

    private HourCycleWheelView hourCycleWheel;
    private MintesCycleWheelView minitesCycleWheel;

    private RelativeLayout alarmRingView;
    private TextView ringSelectView;
    private RelativeLayout repeatView;
    private TextView repetModel;
    private RelativeLayout lightView;
    private Switch lightSwitchBt;

    /**
     * The single alarm this screen edits; every listener writes into it and addAlarm copies it
     * out, so it must be set in onCreate before initView runs.
     */
    private AlarmBean alarmBean;
    /**
     * Request codes matched in onActivityResult; the dialogs opened in initView update the bean
     * directly instead of returning through it.
     */
    private final int REPEAT_MODEL = 1;
    private final int ALARM_RING = 2;
    private int currentRepeat = 0;
    /**
     * Chosen once from the intent; it decides both where the bean comes from and which title is
     * shown.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_settings);
        Intent intent = getIntent();
        if (intent != null) {
            // The default of false means a caller that passes no flag gets add mode.
            isEdit = intent.getBooleanExtra("isEdit", false);
            if (isEdit) {
                Bundle bundle = intent.getBundleExtra("AlarmBeanListBunlde");
                alarmBean = (AlarmBean) bundle.get("AlarmBean");
            } else {
                // The timerId extra is passed through StringHexUtils.sixteenStr2Ten to get the id
                // for the new bean, and a new alarm starts switched on.
                String timerId = intent.getStringExtra("timerId");
                alarmBean = new AlarmBean(StringHexUtils.sixteenStr2Ten(timerId));
                alarmBean.setOpen(true);
            }
        }
        // initView must come first because the wheel setup and the label updates below use the
        // views it looks up.
        initView();

        initHourCycleWheelData();
        initMinutesCycleWheelData();

        // Besides the repeat label, this sets the light switch from the bean, which fires the
        // switch listener and writes the same value back.
        setRepeatModel();
        setAlarmMode(alarmBean.getRingIndex());
    }

    private void initView() {
        ImageView backBt = findViewById(R.id.backBt);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView doneBt = findViewById(R.id.doneBt);
        doneBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the light switch on, the chosen hour and minute are put on today's date as
                // a "yyyy-MM-dd HH:mm:00" string. For example, 7:05 gives "...07:05:00".
                // setLightModeInfo then decides whether to save, taking a time already past as
                // tomorrow's. With it off, the alarm is saved directly.
                if (alarmBean.getLightSwitch() == 1) {
                    int year = CalendarUtil.getYear();
                    int month = CalendarUtil.getMonth();
                    String mmonth = (month < 9) ? ("0" + month) : ("" + month);
                    int day = CalendarUtil.getDay();
                    String dday = (day < 9) ? ("0" + day) : ("" + day);

                    int changeHour = alarmBean.getHour();
                    String hhour = (changeHour < 9) ? ("0" + changeHour) : ("" + changeHour);
                    int changeMinite = alarmBean.getMinute();
                    String mminite = (changeMinite < 9) ? ("0" + changeMinite) : ("" + changeMinite);

                    // The string is built to match the "yyyy-MM-dd HH:mm:ss" pattern that
                    // setLightModeInfo parses.
                    String lightMode = year + "-" + mmonth + "-" + dday + " " + hhour + ":" + mminite + ":" + "00";
                    setLightModeInfo(lightMode);
                } else {
                    addAlarm();
                }
            }
        });
        hourCycleWheel = findViewById(R.id.hourCycleWheel);
        minitesCycleWheel = findViewById(R.id.minitesCycleWheel);

        repeatView = findViewById(R.id.repeatView);
        repeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current repeat code so it can show it; onSure stores the
                // returned code and refreshes the label.
                BaseUtils.showAlarmClockDialog(AlarmSettingsActivity.this, alarmBean.repeat, new BaseUtils.OnPositive() {
                    @Override
                    public void onSure(int code, String[] stringArray) {
                        alarmBean.repeat = code;
                        setRepeatModel();
                    }
                });
            }
        });
        repetModel = findViewById(R.id.repetModel);
        alarmRingView = findViewById(R.id.alarmRingView);
        alarmRingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "===onClick:alarmRingView " + alarmBean.ringIndex);
                // Scrolling the list already writes ringIndex and plays a preview on the device,
                // so the bean holds the last scrolled sound; onSure sets the confirmed code again
                // and updates the label.
                BaseUtils.showDialog(AlarmSettingsActivity.this, 3, alarmBean.ringIndex,
                        new BaseUtils.OnPositive() {
                            @Override
                            public void onSure(int code, String[] stringArray) {
                                alarmBean.ringIndex = code;
                                setAlarmMode(alarmBean.ringIndex);
                            }
                        }, new BaseUtils.OnScrollListener() {
                            @Override
                            public void onScroll(int code) {
                                alarmBean.ringIndex = code;
                                playModeRing(alarmBean.ringIndex);
                            }
                        });
            }
        });
        TextView title = findViewById(R.id.titleName);
        if (isEdit) {
            title.setText(getString(R.string.change_alarm));
        } else {
            title.setText(getString(R.string.add_alarm));
        }
        ringSelectView = findViewById(R.id.ringSelectView);
        lightView = findViewById(R.id.lightView);
        String deviceName = SharedPreferencesHelper.getDeviceName(getApplicationContext());
        // The light row is shown only when the saved device name equals "Aroma(BLE)", ignoring
        // case; other devices hide it.
        if (deviceName.equalsIgnoreCase("Aroma(BLE)")) {
            lightView.setVisibility(View.VISIBLE);
        } else {
            lightView.setVisibility(View.GONE);
        }
        lightSwitchBt = findViewById(R.id.switchBt);
        // The checked state becomes lightSwitch 1 or 0, which the done button and the device call
        // both read.
        lightSwitchBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alarmBean.setLightSwitch(1);
                } else {
                    alarmBean.setLightSwitch(0);
                }
            }
        });
    }

    /**
     * Builds a separate bean so that the list entry is not the object this screen keeps editing,
     * then sends the same fields to the device. An exception from the device call is caught and
     * printed, so the list update stays and the screen still closes.
     */
    private void addAlarm() {
        AlarmBean tem = new AlarmBean(alarmBean.getTimeId());
        tem.setTimeId(alarmBean.getTimeId());
        tem.setRepeat(alarmBean.getRepeat());
        tem.setOpen(alarmBean.isOpen);
        tem.setHour(alarmBean.getHour());
        tem.setMinute(alarmBean.getMinute());
        tem.setRingIndex(alarmBean.getRingIndex());
        tem.setAdvanceTime(alarmBean.getAdvanceTime());
        tem.setLightSwitch(alarmBean.getLightSwitch());

        addAlarmToList(tem);

        try {
            if (Base.sSjtyJiaShiQiBleDevice != null) {
                Base.sSjtyJiaShiQiBleDevice.setAlarm(
                        alarmBean.getTimeId(),
                        alarmBean.isOpen,
                        alarmBean.getHour(),
                        alarmBean.getMinute(),
                        alarmBean.getRepeat(),
                        alarmBean.getRingIndex(),
                        alarmBean.getAdvanceTime(),
                        alarmBean.getLightSwitch(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish is posted 100 ms later instead of being called at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Adds the bean, or replaces the entry that has the same timeId, so an edited alarm keeps its
     * new values in the list.
     */
    private void addAlarmToList(AlarmBean bean) {
        boolean flag = false;
        for (AlarmBean tem : Base.sAlarmBeanList) {
            if (tem.getTimeId() == bean.getTimeId()) {
                // The loop stops at the first match, so only the first entry with that timeId is
                // replaced.
                Base.sAlarmBeanList.set(Base.sAlarmBeanList.indexOf(tem), bean);
                flag = true;
                break;
            }
        }
        if (!flag) {
            Base.sAlarmBeanList.add(bean);
        }
    }

    /**
     * 小时选择的数据
     */
    public void initHourCycleWheelData() {
        List<String> labels = new ArrayList<>();
        // Each label's index equals its value, so a wheel position maps straight to the hour; for
        // example, position 7 shows "07" and sets hour 7.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                labels.add("0" + i);
            } else {
                labels.add("" + i);
            }
        }
        hourCycleWheel.setLabels(labels);
        hourCycleWheel.setLabelSelectColor(Color.parseColor("#1296DB"));
        hourCycleWheel.setCycleEnable(true);
        // The wheel starts on the bean's hour, so edit mode opens at the stored time.
        hourCycleWheel.setSelection(alarmBean.getHour());
        try {
            hourCycleWheel.setWheelSize(5);
        } catch (HourCycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        hourCycleWheel.setAlphaGradual(0.6F);
        hourCycleWheel.setDivider(Color.parseColor("#726E7D"), 1.5f, 0);
        hourCycleWheel.setLabelColor(Color.parseColor("#5CB1DD"));
        hourCycleWheel.setSolid(Color.WHITE, Color.WHITE);
        hourCycleWheel.setOnWheelItemSelectedListener(new HourCycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                alarmBean.setHour(position);
            }
        });
    }

    /**
     * 分钟选择的数据
     */
    public void initMinutesCycleWheelData() {
        List<String> labels = new ArrayList<>();
        // Same as the hours: 60 labels, "00" to "59", with each position equal to the minute.
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                labels.add("0" + i);
            } else {
                labels.add("" + i);
            }
        }
        minitesCycleWheel.setLabels(labels);
        minitesCycleWheel.setLabelSelectColor(Color.parseColor("#1296DB"));
        minitesCycleWheel.setCycleEnable(true);
        // The wheel starts on the bean's minute.
        minitesCycleWheel.setSelection(alarmBean.getMinute());
        try {
            minitesCycleWheel.setWheelSize(5);
        } catch (MintesCycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        minitesCycleWheel.setAlphaGradual(0.6F);
        minitesCycleWheel.setDivider(Color.parseColor("#726E7D"), 1.5f, 15);
        minitesCycleWheel.setSolid(Color.WHITE, Color.WHITE);
        minitesCycleWheel.setLabelColor(Color.parseColor("#5CB1DD"));
        minitesCycleWheel.setOnWheelItemSelectedListener(new MintesCycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                alarmBean.setMinute(position);
            }
        });
    }

    /**
     * 处理重复模式与闹铃选择的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent returns early for either code. The missing-extra defaults are repeat 0,
        // which shows the repeat1 text, and ring 1, which shows sunrise.
        switch (requestCode) {
            case REPEAT_MODEL:
                if (data == null) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    alarmBean.repeat = data.getIntExtra("repeat", 0);
                    setRepeatModel();
                }
                break;
            case ALARM_RING:
                if (data == null) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    int ringIndex = data.getIntExtra("ringIndex", 1);
                    alarmBean.ringIndex = ringIndex;
                    setAlarmMode(ringIndex);
                }
                break;
            default:
                break;
        }
    }

    private void setRepeatModel() {
        // Repeat 0 shows the repeat1 text. Any other code is turned into a week-day string with
        // its trailing comma removed; for example, "Mon,Wed," becomes "Mon,Wed".
        if (alarmBean.repeat == 0) {
            repetModel.setText(R.string.repeat1);
        } else {
            String weekStr = CalendarUtil.getWeekString(this, alarmBean.repeat);
            String substring = weekStr.substring(weekStr.length() - 1);
            if (substring.equals(",")) {
                weekStr = weekStr.substring(0, weekStr.length() - 1);
            }
            repetModel.setText(weekStr);
        }
        if (alarmBean.getLightSwitch() == 1) {
            lightSwitchBt.setChecked(true);
        } else {
            lightSwitchBt.setChecked(false);
        }
    }

    /**
     * Only ring indexes 1, 2 and 3 have names; any other value leaves the label blank.
     */
    private void setAlarmMode(int ringIndex) {
        String alarmMode = "";
        if (ringIndex == 1) {
            alarmMode = getString(R.string.sunrise);
        } else if (ringIndex == 2) {
            alarmMode = getString(R.string.ocean);
        } else if (ringIndex == 3) {
            alarmMode = getString(R.string.forest);
        } else {
            alarmMode = "";
        }
        ringSelectView.setText(alarmMode);
    }

    private void setLightModeInfo(String lightMode) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Formatting now and parsing it back drops the milliseconds, so both times are
            // compared to the whole second.
            Date curDate = format.parse(format.format(new Date()));
            Date lightSelectTime = format.parse(lightMode);
            long diffTime = lightSelectTime.getTime() - curDate.getTime();
            // A time already past today next comes tomorrow, so a day is added: at 21:00, a 07:00
            // alarm is 10 hours away.
            if (diffTime < 0) {
                diffTime += 24 * 60 * 60 * 1000;
            }
            // The alarm is saved only if it is at least 30 minutes (1,800,000 ms) after now. For
            // example, at 08:00:15, an 08:30 alarm is 29 min 45 s away and is not saved, and the
            // screen stays open.
            if (diffTime >= (30 * 60 * 1000)) {
                addAlarm();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void playModeRing(int modeIndex) {
        // The sound preview plays only when a device object exists; otherwise scrolling just
        // changes the stored index.
        if (null != Base.sSjtyJiaShiQiBleDevice) {
            Log.e(TAG, "===onItemSelected:playModeRing: " + modeIndex);
            Base.sSjtyJiaShiQiBleDevice.playModeRing(modeIndex, null);
        }
    }
}
