/*
 * Drives a light's switch, brightness, preset colours, effect modes and free colour picker from
 * one screen, sending each user action to the shared device object in Base.sSjtyJiaShiQiBleDevice.
 * Most actions only send a command and then post a status query a few tens of milliseconds later;
 * they do not redraw the widgets themselves. The public updateUi method redraws every widget from
 * the static LightInfo fields (lightSwitch, brightness, lightMode, colorIndex). Apart from the
 * switch, commands go out only while LightInfo.lightSwitch is 1. updateUi touches views filled in
 * by initView, so it must run only after onViewCreated.
 */
package com.vellenia.junmle.jiashiqi.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellenia.junmle.R;
import com.vellenia.junmle.jiashiqi.base.Base;
import com.vellenia.junmle.jiashiqi.bean.LightInfo;
import com.vellenia.junmle.jiashiqi.widgets.HaloColorPicker;
import com.vellenia.junmle.jiashiqi.widgets.RectangleColorView;

import java.util.ArrayList;
import java.util.List;

public class LightFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "LightFragment";

    private TextView tvBreath, tvGradient, tvStrobe, tvFlash;
    private RectangleColorView rcvWhite, rcvRed, rcvAzure, rcvYellow, rcvGreen, rcvBlue, rcvOrange, rcvPurple;
    /**
     * The eight colour swatches in a fixed order, filled once in initView; fixedColor walks this
     * list to move the highlight box.
     */
    private List<RectangleColorView> mRectangleColorViews = new ArrayList<>();
    private ImageView ivLightSwitch;
    private TextView tvLightSwitch;
    private TextView tvBrightness;
    private TextView tvBrightnessProgress;
    private SeekBar mSbBrightness;
    private ScrollView mScrollView;
    private LinearLayout mMainLayout;
    private RelativeLayout mRlBrightness;
    private HaloColorPicker mHaloColorPicker;
    private boolean isLightRhythm = false;
    private boolean isLight = false;

    public static LightFragment newInstance() {
        return new LightFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_light, container, false);
    }

    /**
     * init runs here rather than in onCreate because findViewById needs the view that onCreateView
     * has just inflated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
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
     * initView must run before initListener, because the listeners are attached to fields that
     * initView assigns; reversing the order would dereference null fields.
     */
    private void init(View view) {
        initView(view);
        initListener();
    }

    private void initView(View view) {

        tvBreath = (TextView) view.findViewById(R.id.tv_breath);
        tvGradient = (TextView) view.findViewById(R.id.tv_gradient);
        tvStrobe = (TextView) view.findViewById(R.id.tv_strobe);
        tvFlash = (TextView) view.findViewById(R.id.tv_flash);

        rcvWhite = (RectangleColorView) view.findViewById(R.id.rcv_white);
        rcvRed = (RectangleColorView) view.findViewById(R.id.rcv_red);
        rcvAzure = (RectangleColorView) view.findViewById(R.id.rcv_azure);
        rcvYellow = (RectangleColorView) view.findViewById(R.id.rcv_yellow);
        rcvGreen = (RectangleColorView) view.findViewById(R.id.rcv_green);
        rcvBlue = (RectangleColorView) view.findViewById(R.id.rcv_blue);
        rcvOrange = (RectangleColorView) view.findViewById(R.id.rcv_orange);
        rcvPurple = (RectangleColorView) view.findViewById(R.id.rcv_purple);
        mRectangleColorViews.add(rcvWhite);
        mRectangleColorViews.add(rcvRed);
        mRectangleColorViews.add(rcvAzure);
        mRectangleColorViews.add(rcvYellow);
        mRectangleColorViews.add(rcvGreen);
        mRectangleColorViews.add(rcvBlue);
        mRectangleColorViews.add(rcvOrange);
        mRectangleColorViews.add(rcvPurple);

        ivLightSwitch = (ImageView) view.findViewById(R.id.iv_light_switch);

        tvLightSwitch = (TextView) view.findViewById(R.id.tv_light_switch);
        tvBrightness = (TextView) view.findViewById(R.id.tv_brightness);
        tvBrightnessProgress = (TextView) view.findViewById(R.id.tv_brightness_progress);
        mSbBrightness = (SeekBar) view.findViewById(R.id.sb_brightness);
        // The bar starts disabled and stays so until updateUi sees a device and lightSwitch equal
        // to 1.
        mSbBrightness.setEnabled(false);
        mSbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so setProgress calls made by updateUi also pass through
                // here and reach the brightness command below.
                Log.d(TAG, "===onProgressChanged: " + progress);
                // brightness runs 0..255, shown as a percentage
                tvBrightnessProgress.setText(((int) (progress / 2.55)) + "%");
                // A change is sent live on every step, but only while the light is on; with the
                // switch off only the percentage label moves. For example, progress 128 gives 128
                // / 2.55 = 50.19, which the int cast truncates to 50%.
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setBrightness(progress, null);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final progress is sent again after 50 ms, and a status query
                // follows at 100 ms, so the query is posted after the last brightness write. Each
                // new Handler posts to the looper of the thread that calls this listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                            Base.sSjtyJiaShiQiBleDevice.setBrightness(seekBar.getProgress(), null);
                        }
                    }
                }, 50);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                            Base.sSjtyJiaShiQiBleDevice.queryLightStatus(null);
                        }
                    }
                }, 100);
            }
        });

        mScrollView = (ScrollView) view.findViewById(R.id.sv_view);
        mMainLayout = (LinearLayout) view.findViewById(R.id.ll_main);
        mRlBrightness = (RelativeLayout) view.findViewById(R.id.rl_brightness);
        mHaloColorPicker = (HaloColorPicker) view.findViewById(R.id.rect_color_picker);
        // The picker becomes a square 70% of the screen width, for example 1080 px wide gives 756
        // by 756; the params are LinearLayout.LayoutParams, matching a LinearLayout parent.
        int widthPixels = getActivity().getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) (widthPixels * 0.7), (int) (widthPixels * 0.7));
        mHaloColorPicker.setLayoutParams(linearParams);

        // keep the scroll view from stealing touches while the first child is being dragged
        mMainLayout.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP lets the scroll view intercept again; every other action keeps it
                // from doing so. Returning false leaves the event to the child's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mScrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    private void initListener() {
        rcvWhite.setOnClickListener(this);
        rcvRed.setOnClickListener(this);
        rcvAzure.setOnClickListener(this);
        rcvYellow.setOnClickListener(this);
        rcvGreen.setOnClickListener(this);
        rcvBlue.setOnClickListener(this);
        rcvOrange.setOnClickListener(this);
        rcvPurple.setOnClickListener(this);

        tvBreath.setOnClickListener(this);
        tvGradient.setOnClickListener(this);
        tvStrobe.setOnClickListener(this);
        tvFlash.setOnClickListener(this);

        ivLightSwitch.setOnClickListener(this);
        // Two callbacks work together. Moves stream colours without queries, and the final change
        // sends the colour once more and then asks for status.
        mHaloColorPicker.setOnColorPickerChangerListener(new HaloColorPicker.OnColorPickerChangerListener() {
            @Override
            public void onColorPickerChanger(int index, int r, int g, int b) {
                // The follow-up query checks only that the device is non-null, not the switch
                // state, but it is posted only from inside this on-branch.
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.deviceSetColor(r, g, b, null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Base.sSjtyJiaShiQiBleDevice != null) {
                                Base.sSjtyJiaShiQiBleDevice.queryLightStatus(null);
                            }
                        }
                    }, 50);
                }
            }

            @Override
            public void onColorMove(int index, int r, int g, int b) {
                // While dragging, the preset-swatch and effect-label highlights are cleared
                // locally at once, without waiting for updateUi, because a free colour means no
                // preset and no effect.
                fixedColor(null);
                lightMode(0);
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.deviceSetColor(r, g, b, null);
                }
            }
        });
    }

    /**
     * Colours one effect label blue_219 and the rest gray_183: 1 is gradient, 2 breath, 3 strobe,
     * 4 flash, the same numbers onClick passes to setGradientMode. Any other value, including 0
     * (plain colour), greys all four labels.
     */
    private void lightMode(int lightMode) {
        switch (lightMode) {
            case 1:
                tvBreath.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvGradient.setTextColor(getActivity().getResources().getColor(R.color.blue_219));
                tvStrobe.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvFlash.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                break;
            case 2:
                tvBreath.setTextColor(getActivity().getResources().getColor(R.color.blue_219));
                tvGradient.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvStrobe.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvFlash.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                break;
            case 3:
                tvBreath.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvGradient.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvStrobe.setTextColor(getActivity().getResources().getColor(R.color.blue_219));
                tvFlash.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                break;
            case 4:
                tvBreath.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvGradient.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvStrobe.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvFlash.setTextColor(getActivity().getResources().getColor(R.color.blue_219));
                break;
            default:
                tvBreath.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvGradient.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvStrobe.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvFlash.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                break;
        }
    }

    /**
     * Maps a device colour index to its swatch: 1 red, 2 purple, 3 blue, 4 azure, 5 green, 6
     * yellow, 7 orange, 8 white. This must stay in step with the indices onClick sends through
     * setColorIndex. Any other value clears every highlight.
     */
    private void lightColorIndex(int lightColorIndex) {
        switch (lightColorIndex) {
            case 1:
                fixedColor(rcvRed);
                break;
            case 2:
                fixedColor(rcvPurple);
                break;
            case 3:
                fixedColor(rcvBlue);
                break;
            case 4:
                fixedColor(rcvAzure);
                break;
            case 5:
                fixedColor(rcvGreen);
                break;
            case 6:
                fixedColor(rcvYellow);
                break;
            case 7:
                fixedColor(rcvOrange);
                break;
            case 8:
                fixedColor(rcvWhite);
                break;
            default:
                fixedColor(null);
                break;
        }
    }

    /**
     * Handles swatch, effect and switch taps by sending a device command. The widgets change only
     * when updateUi later runs from LightInfo, so a tap gives no visual feedback by itself.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rcv_white:
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setColorIndex(8,null);
                }
                break;
            case R.id.rcv_red:
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setColorIndex(1,null);
                }
                break;
            case R.id.rcv_azure:
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setColorIndex(4,null);
                }
                break;
            case R.id.rcv_yellow:
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setColorIndex(6,null);
                }
                break;
            case R.id.rcv_green:
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setColorIndex(5,null);
                }
                break;
            case R.id.rcv_blue:
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setColorIndex(3,null);
                }
                break;
            case R.id.rcv_orange:
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setColorIndex(7,null);
                }
                break;
            case R.id.rcv_purple:
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setColorIndex(2,null);
                }
                break;
            case R.id.tv_breath:
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setGradientMode(2,null);
                }
                break;
            case R.id.tv_gradient:
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setGradientMode(1,null);
                }
                break;
            case R.id.tv_strobe:
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setGradientMode(3,null);
                }
                break;
            case R.id.tv_flash:
                if (Base.sSjtyJiaShiQiBleDevice != null && LightInfo.lightSwitch == 1) {
                    Base.sSjtyJiaShiQiBleDevice.setGradientMode(4,null);
                }
                break;
            // The switch toggles against the cached LightInfo.lightSwitch: 0 sends 1, and any
            // other value sends 0. It is the only command that needs no lit state, so it can turn
            // the light on.
            case R.id.iv_light_switch:
                if (Base.sSjtyJiaShiQiBleDevice != null) {
                    if (LightInfo.lightSwitch == 0) {
                        Base.sSjtyJiaShiQiBleDevice.deviceColorfulSwitch(1,null);
                    } else {
                        Base.sSjtyJiaShiQiBleDevice.deviceColorfulSwitch(0,null);
                    }
                }
                break;

        }
        // This runs after every click, including taps whose command was skipped because the light
        // was off, so a status query goes out 60 ms later whenever the device is present.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Base.sSjtyJiaShiQiBleDevice != null){
                    Base.sSjtyJiaShiQiBleDevice.queryLightStatus(null);
                }
            }
        }, 60);
    }

    /**
     * Null or an empty list clears every highlight box. Otherwise only the swatch that is the same
     * object as the argument, compared by reference, is boxed, so at most one swatch is
     * highlighted after a call.
     */
    private void fixedColor(RectangleColorView rectangleColorView) {
        if (rectangleColorView == null || mRectangleColorViews.size() <= 0) {
            try {
                if (mRectangleColorViews.size() > 0) {
                    for (RectangleColorView rcv : mRectangleColorViews) {
                        rcv.setBackBoxShow(false);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            for (RectangleColorView rcv : mRectangleColorViews) {
                rcv.setBackBoxShow(rcv == rectangleColorView);
            }
        }
    }

    /**
     * Falls into one of three states: no device (all off and the bar disabled), device with the
     * light off (all off and the bar disabled at the first step), or light on. getActivity() is
     * used for colours and strings, so the fragment must be attached when this runs.
     */
    public void updateUi() {
        if (Base.sSjtyJiaShiQiBleDevice != null) {
            mSbBrightness.setEnabled(LightInfo.lightSwitch == 1);
            if (LightInfo.lightSwitch == 1) {
                // setProgress fires the seek bar listener only when the value changes; because
                // lightSwitch is 1, that listener also sends this same brightness back to the
                // device.
                mSbBrightness.setProgress(LightInfo.brightness);
                tvBrightnessProgress.setText(((int) (LightInfo.brightness / 2.55)) + "%");
                lightMode(LightInfo.lightMode);
                // The free picker is shown only for plain colour mode with colorIndex 0. For
                // example, lightMode 0 with colorIndex 3 hides the picker and boxes the blue
                // swatch, while lightMode 2 highlights breath, hides the picker and clears the
                // swatches.
                if (LightInfo.lightMode == 0 && LightInfo.colorIndex == 0) {
                    fixedColor(null);
                    // setExist is called only when the picker's state actually has to change, so
                    // repeated refreshes leave it alone.
                    if (!mHaloColorPicker.getExist()){
                        mHaloColorPicker.setExist(true);
                    }
                } else if (LightInfo.lightMode == 0) {
                    if (mHaloColorPicker.getExist()){
                        mHaloColorPicker.setExist(false);
                    }
                    lightColorIndex(LightInfo.colorIndex);
                } else {
                    if (mHaloColorPicker.getExist()){
                        mHaloColorPicker.setExist(false);
                    }
                    fixedColor(null);
                }
                // The selected state of the switch image and the blue_219 labels mark the on
                // state; the else branch and the no-device branch reset the same widgets to
                // gray_183 and the off string.
                ivLightSwitch.setSelected(true);
                tvLightSwitch.setTextColor(getActivity().getResources().getColor(R.color.blue_219));
                tvBrightness.setTextColor(getActivity().getResources().getColor(R.color.blue_219));
                tvBrightnessProgress.setTextColor(getActivity().getResources().getColor(R.color.blue_219));
                tvLightSwitch.setText(getActivity().getResources().getString(R.string.tv_on));
            } else {
                if (mHaloColorPicker.getExist()){
                    mHaloColorPicker.setExist(false);
                }
                fixedColor(null);
                lightMode(0);
                // Resetting to 0 runs the seek bar listener, but with lightSwitch not 1 it only
                // rewrites the label, so no brightness command goes out.
                mSbBrightness.setProgress(0);
                ivLightSwitch.setSelected(false);
                tvBrightnessProgress.setText("0%");
                tvLightSwitch.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvBrightness.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvBrightnessProgress.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
                tvLightSwitch.setText(getActivity().getResources().getString(R.string.tv_off));
            }
        } else {
            // The no-device branch repeats the off-state reset and also disables the bar itself,
            // because the enable step at the top of the method is skipped here.
            if (mHaloColorPicker.getExist()){
                mHaloColorPicker.setExist(false);
            }
            fixedColor(null);
            lightMode(0);
            mSbBrightness.setProgress(0);
            mSbBrightness.setEnabled(false);
            ivLightSwitch.setSelected(false);
            tvBrightnessProgress.setText("0%");
            tvLightSwitch.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
            tvBrightness.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
            tvBrightnessProgress.setTextColor(getActivity().getResources().getColor(R.color.gray_183));
            tvLightSwitch.setText(getActivity().getResources().getString(R.string.tv_off));
        }
    }
}
