/*
 * Builds the app's picker dialogs and maps sound names to WhiteNoiseBean objects. Each wheel
 * dialog follows one path: a show method sets up a full-width, non-cancelable window, an initView
 * overload wires the title and buttons, and an initWheelData overload fills a CycleWheelView whose
 * selection listener writes a static field. The OK handler reads that field and hands it to
 * OnPositive.onSure. For this to work, the wheel setup must run before OK, and it first sets the
 * field to the opening position so a value left by an earlier dialog is not reported. The weekday
 * repeat dialog instead edits the static bitmask currentRepeat through replace and cleanButton.
 * All state is static, so dialogs of one kind open at the same time share and overwrite the same
 * values.
 */
package com.vellenia.junmle.jiashiqi.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellenia.junmle.R;
import com.vellenia.junmle.base.SjtyApplication;
import com.vellenia.junmle.jiashiqi.base.Base;
import com.vellenia.junmle.jiashiqi.bean.WhiteNoiseBean;
import com.vellenia.junmle.jiashiqi.widgets.CycleWheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so each open dialog reads and writes the same selection fields declared
 * here.
 */
public class BaseUtils {
    /**
     * timerTime is the 1-based hour count picked on the type 0 wheel, from 1 to timerMax. Each
     * dialog starts it at 1, the label the wheel opens on.
     */
    private static int timerTime = 1, timerMax = 12;
    /**
     * min holds the 1-based position of the label picked on a type 1, 2 or 3 wheel, and it is the
     * value OK passes to onSure for those types. max is the label count for those types and is
     * used to wrap the type 3 start position.
     */
    private static int min, max;
    /**
     * Weekday mask edited by the repeat dialog, where 0 means the once option. The click handlers
     * in this class never set the low bit 0x01.
     */
    private static int currentRepeat;
    /**
     * Scratch flag used only inside replace to record whether any weekday is still selected. It is
     * set back to false at the end of that branch.
     */
    private static boolean iSelect;

    /**
     * Label arrays for the type 1, 2 and 3 wheels. They are read from string resources once, when
     * the class is first loaded, so they keep the texts in effect at that moment. onSure receives
     * the whole array so the caller can look up the label for the 1-based index it gets.
     */
    private static String[] modeLevel = {SjtyApplication.getInstance().getString(R.string.small),
            SjtyApplication.getInstance().getString(R.string.middle),
            SjtyApplication.getInstance().getString(R.string.big)};
    private static String[] modeType = {SjtyApplication.getInstance().getString(R.string.continuity),
            SjtyApplication.getInstance().getString(R.string.Intermission)};
    private static String[] alarmRing = {SjtyApplication.getInstance().getString(R.string.sunrise),
            SjtyApplication.getInstance().getString(R.string.ocean),
            SjtyApplication.getInstance().getString(R.string.forest)};


    /**
     * Returns the versionName of the app's own package. If the package manager reports the package
     * as missing, it prints the stack trace and returns null.
     */
    public static String getVersionName(Context context) {
        try {
            android.content.pm.PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 定时、档位、模式或闹铃设置  dialog
     */
    public static void showDialog(Context context, int type, int timerTime, OnPositive onPositive, OnScrollListener onSrcoll) {
        // Builds a centered, full-width dialog with a white window background. Because it is not
        // cancelable, back presses and outside touches do not close it, so only the Cancel and OK
        // handlers set in initView dismiss it.
        Dialog dialog = new Dialog(context);
        Window dialogWindow = dialog.getWindow();
        // The params object is edited and then written back with setAttributes, which is what
        // makes the MATCH_PARENT width take effect.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.getDecorView().setBackgroundColor(Color.WHITE);

        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null, false);
        // Wiring happens before setContentView. The initWheelData call inside sets min, and also
        // BaseUtils.timerTime for types other than 3, to the opening position.
        initView(context, dialog, view, type, timerTime, onPositive, onSrcoll);
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * type picks the title, the wheel labels and the static value OK reports. Type 0 reports
     * BaseUtils.timerTime in hours, 1 to 12, with no label array. Types 1 to 3 report min together
     * with the matching array. Any other type leaves the layout's own title, and OK calls no
     * onSure but still dismisses the dialog and stops the ring.
     */
    public static void initView(Context context, Dialog dialog, View view, int type, int timerTime, OnPositive onPositive, OnScrollListener onSrcoll) {
        CycleWheelView cycleWheelView = view.findViewById(R.id.cycleWheel);
        initWheelData(context, cycleWheelView, type, timerTime, onSrcoll);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        if (type == 0) {
            tvTitle.setText(context.getString(R.string.timer_set));
        } else if (type == 1) {
            tvTitle.setText(context.getString(R.string.level_set));
        } else if (type == 2) {
            tvTitle.setText(context.getString(R.string.mode_set));
        } else if (type == 3) {
            tvTitle.setText(context.getString(R.string.alarm_ring));
        }

        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel stops the device's mode ring when a device object exists, then closes
                // without calling onSure.
                if (Base.sSjtyJiaShiQiBleDevice != null) {
                    Base.sSjtyJiaShiQiBleDevice.stopModeRing(null);
                }
                dialog.dismiss();
            }
        });
        TextView tvOk = view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first, and stopModeRing runs last, after the caller has
                // received the value.
                dialog.dismiss();
                if (type == 0) {
                    // BaseUtils.timerTime is the static value written by the wheel, not the
                    // timerTime parameter, which only sets the type 3 start position.
                    onPositive.onSure(BaseUtils.timerTime, null);
                } else if (type == 1) {
                    onPositive.onSure(min, modeLevel);
                } else if (type == 2) {
                    onPositive.onSure(min, modeType);
                } else if (type == 3) {
                    onPositive.onSure(min, alarmRing);
                }
                if (Base.sSjtyJiaShiQiBleDevice != null) {
                    Base.sSjtyJiaShiQiBleDevice.stopModeRing(null);
                }
            }
        });
    }


    /**
     * Type 0 gets labels 1 to timerMax, each followed by the hour text; with timerMax 12 that is
     * twelve labels. Types 1 to 3 copy their array and set max to its length: 3, 2 or 3. Any other
     * type leaves the wheel empty.
     */
    public static void initWheelData(Context context, CycleWheelView cycleWheelView, int type, int timerTime, OnScrollListener onSrcoll) {
        List<String> labels = new ArrayList<>();
        if (type == 0) {
            for (int i = 1; i <= timerMax; i++) {
                labels.add(i + context.getString(R.string.hour));
            }
        } else if (type == 1) {
            max = modeLevel.length;
            for (int i = 0; i < modeLevel.length; i++) {
                labels.add(modeLevel[i]);
            }
        } else if (type == 2) {
            max = modeType.length;
            for (int i = 0; i < modeType.length; i++) {
                labels.add(modeType[i]);
            }
        } else if (type == 3) {
            max = alarmRing.length;
            for (int i = 0; i < alarmRing.length; i++) {
                labels.add(alarmRing[i]);
            }
        }
        cycleWheelView.setLabels(labels);
        cycleWheelView.setLabelSelectColor(context.getResources().getColor(R.color.blue_219));
        cycleWheelView.setCycleEnable(true);
        // Types other than 3 open on the first label and reset BaseUtils.timerTime to 1 to match.
        // Type 3 opens on the caller's ring number, read as 1-based, so timerTime 2 selects
        // position 1.
        if (type != 3) {
            cycleWheelView.setSelection(0);
            BaseUtils.timerTime = 1;
        } else {
            // max was set to the ring count just above, so the floorMod below never divides by 0.
            // With 3 rings, timerTime 2 gives floorMod(1, 3) + 1 = 2, and timerTime 4 gives
            // floorMod(3, 3) + 1 = 1.
            cycleWheelView.setSelection(timerTime - 1);
        }
        // The wheel cycles, so a new alarm's ring 0 shows, and reports, the last label.
        min = type != 3 ? 1 : Math.floorMod(timerTime - 1, max) + 1;

        cycleWheelView.setLabelColor(Color.BLACK);
        // Visible row counts are 5 for the timer and 3 for level and ring, while the two-entry
        // mode list uses setSmallWheelSize(2). A CycleWheelViewException from these calls is only
        // printed, and setup continues.
        try {
            if (type == 0) {
                cycleWheelView.setWheelSize(5);
            } else {
                if (type == 1) {
                    cycleWheelView.setWheelSize(3);
                } else if (type == 2) {
                    cycleWheelView.setSmallWheelSize(2);
                } else if (type == 3) {
                    cycleWheelView.setWheelSize(3);
                }
            }
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        cycleWheelView.setAlphaGradual(0.6f);
        cycleWheelView.setDivider(context.getResources().getColor(R.color.blue_222), 1, 35);
        cycleWheelView.setSolid(Color.WHITE, Color.WHITE);
        // Each selection stores the new 1-based position, in BaseUtils.timerTime for type 0 and in
        // min otherwise, then calls onSrcoll with min. For type 0 this passes min as last set, not
        // the hour. onSrcoll must not be null, or the first selection throws.
        cycleWheelView.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                if (type == 0) {
                    BaseUtils.timerTime = position + 1;
                } else if (type == 1) {
                    min = position + 1;
                } else if (type == 2) {
                    min = position + 1;
                } else if (type == 3) {
                    min = position + 1;
                }
                onSrcoll.onScroll(min);
            }
        });
    }

    /**
     * Opens the weekday repeat picker as a full-width dialog pinned to the bottom with no decor
     * padding. repeat is copied into currentRepeat before the view is built, because
     * initAlarmRepeatView reads it to preselect buttons. OK then passes the edited mask to onSure
     * with a null array.
     */
    public static void showAlarmClockDialog(Context context, int repeat, OnPositive onPositive) {
        Dialog dialog = new Dialog(context);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        dialogWindow.setAttributes(lp);

        dialog.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        dialog.setCancelable(false);

        currentRepeat = repeat;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_repeat, null, false);
        initAlarmRepeatView(context, dialog, view, onPositive);
        dialog.setContentView(view);
        dialog.show();
    }

    public static void initAlarmRepeatView(Context context, Dialog dialog, View view, OnPositive onPositive) {
        TextView tvTitle = view.findViewById(R.id.tv_title);

        // The list holds only the seven weekday views, Monday first, and not the once view, so
        // cleanButton and the check in replace cover only the weekdays.
        List<TextView> textViewList = new ArrayList<>();
        TextView tvOnce = view.findViewById(R.id.tv_once);
        TextView tvMon = view.findViewById(R.id.tv_mon);
        TextView tvTue = view.findViewById(R.id.tv_tue);
        TextView tvWed = view.findViewById(R.id.tv_wed);
        TextView tvThu = view.findViewById(R.id.tv_thu);
        TextView tvFri = view.findViewById(R.id.tv_fri);
        TextView tvSat = view.findViewById(R.id.tv_sat);
        TextView tvSun = view.findViewById(R.id.tv_sun);
        textViewList.add(tvMon);
        textViewList.add(tvTue);
        textViewList.add(tvWed);
        textViewList.add(tvThu);
        textViewList.add(tvFri);
        textViewList.add(tvSat);
        textViewList.add(tvSun);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        // A mask of 0 selects once and clears every weekday. Any other value unselects once, and
        // the bit tests below then mark each set day; for example, 0x2A (42) marks Monday,
        // Wednesday and Friday.
        if (currentRepeat == 0) {
            tvOnce.setSelected(true);
            tvOnce.setTextColor(context.getResources().getColor(R.color.blue_219));
            cleanButton(context, textViewList);
        } else {
            tvOnce.setSelected(false);
            tvOnce.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Bits 1..7 of currentRepeat stand for Monday..Sunday
        if (((currentRepeat & 0x80) == 128)) {
            tvSun.setSelected(true);
            tvSun.setTextColor(context.getResources().getColor(R.color.blue_219));
        }
        if (((currentRepeat & 0x40) == 64)) {
            tvSat.setSelected(true);
            tvSat.setTextColor(context.getResources().getColor(R.color.blue_219));
        }
        if (((currentRepeat & 0x20) == 32)) {
            tvFri.setSelected(true);
            tvFri.setTextColor(context.getResources().getColor(R.color.blue_219));
        }
        if (((currentRepeat & 0x10) == 16)) {
            tvThu.setSelected(true);
            tvThu.setTextColor(context.getResources().getColor(R.color.blue_219));
        }
        if (((currentRepeat & 0x08) == 8)) {
            tvWed.setSelected(true);
            tvWed.setTextColor(context.getResources().getColor(R.color.blue_219));
        }
        if (((currentRepeat & 0x04) == 4)) {
            tvTue.setSelected(true);
            tvTue.setTextColor(context.getResources().getColor(R.color.blue_219));
        }
        if (((currentRepeat & 0x02) == 2)) {
            tvMon.setSelected(true);
            tvMon.setTextColor(context.getResources().getColor(R.color.blue_219));
        }

        // When once is not selected, a tap colors it, clears every weekday and sets the mask to 0.
        // When it is already selected, the tap does nothing.
        tvOnce.setOnClickListener(v -> {
            if (!tvOnce.isSelected()) {
                tvOnce.setTextColor(context.getResources().getColor(R.color.blue_219));
                cleanButton(context, textViewList);
                currentRepeat = 0;
            }
        });

        // Each weekday passes its own bit to replace, which toggles it: 2 for Monday, doubling for
        // each day up to 128 for Sunday.
        tvMon.setOnClickListener(v -> {
            replace(context, tvMon, tvOnce, textViewList, 2);
        });
        tvTue.setOnClickListener(v -> {
            replace(context, tvTue, tvOnce, textViewList, 4);
        });
        tvWed.setOnClickListener(v -> {
            replace(context, tvWed, tvOnce, textViewList, 8);

        });
        tvThu.setOnClickListener(v -> {
            replace(context, tvThu, tvOnce, textViewList, 16);
        });
        tvFri.setOnClickListener(v -> {
            replace(context, tvFri, tvOnce, textViewList, 32);
        });
        tvSat.setOnClickListener(v -> {
            replace(context, tvSat, tvOnce, textViewList, 64);
        });
        tvSun.setOnClickListener(v -> {
            replace(context, tvSun, tvOnce, textViewList, 128);
        });

        // Cancel closes without calling onSure, but currentRepeat keeps any taps made. The next
        // showAlarmClockDialog overwrites it from its repeat argument.
        tvCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        tvOk.setOnClickListener(v -> {
            dialog.dismiss();
            onPositive.onSure(currentRepeat, null);
        });

    }

    /**
     * Unselects every listed view and resets its text to black. It does not touch currentRepeat,
     * so each caller sets the mask itself.
     */
    private static void cleanButton(Context context, List<TextView> textViewList) {
        for (TextView textView : textViewList) {
            textView.setSelected(false);
            textView.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    /**
     * Selecting a day unselects once and ORs numBer into the mask. Unselecting it clears that bit,
     * and if no weekday in the list is still selected it reselects once and sets the mask to 0.
     * Example: with mask 0x06 (Monday and Tuesday), tapping Tuesday gives 0x02; tapping Monday
     * next leaves no day, so once is selected and the mask becomes 0.
     */
    private static void replace(Context context, TextView textView, TextView tvOnce, List<TextView> textViewList, int numBer) {
        if (!textView.isSelected()) {
            tvOnce.setSelected(false);
            tvOnce.setTextColor(context.getResources().getColor(R.color.black));
            textView.setSelected(true);
            textView.setTextColor(context.getResources().getColor(R.color.blue_219));
            currentRepeat =  currentRepeat | numBer;
        } else {
            textView.setSelected(false);
            textView.setTextColor(context.getResources().getColor(R.color.black));
            currentRepeat =  currentRepeat & (~numBer);
            // This loop runs after the tapped view was unselected, so it finds only the other
            // days.
            for (TextView textView1 : textViewList) {
                if (textView1.isSelected()) {
                    iSelect = true;
                }
            }
            if (!iSelect) {
                tvOnce.setSelected(true);
                tvOnce.setTextColor(context.getResources().getColor(R.color.blue_219));
                currentRepeat = 0;
            } else {
                currentRepeat = currentRepeat & (~numBer);
            }
            iSelect = false;
        }
    }

    /**
     * time is the chosen value: hours 1 to 12 for the timer, a 1-based index into str for types 1
     * to 3, the weekday mask for the repeat dialog, or the 1-based white noise timer position. str
     * is null wherever no label array applies.
     */
    public static interface OnPositive {
        void onSure(int time, String[] str);
    }

    /**
     * index receives min after each wheel selection in the five-argument showDialog.
     */
    public static interface OnScrollListener {
        void onScroll(int index);
    }


    /**
     * 设置定时器时间  dialog
     */
    public static void showDialog(Context context, int type, OnPositive onPositive) {
        // Uses the same window setup as the five-argument showDialog, but the wheel is filled by
        // the three-argument initWheelData, and OK reports timerNoiseTime.
        Dialog dialog = new Dialog(context);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.getDecorView().setBackgroundColor(Color.WHITE);

        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null, false);
        initView(context, type, dialog, view, onPositive);
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * The title is the white noise timer text whatever type is. OK passes timerNoiseTime, the
     * 1-based position, not the figure shown in the label; for type 1, position 3 reads 90
     * followed by the minute text but reports 3.
     */
    public static void initView(Context context, int type, Dialog dialog, View view, OnPositive onPositive) {
        CycleWheelView cycleWheelView = view.findViewById(R.id.cycleWheel);
        initWheelData(context, type, cycleWheelView);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(context.getResources().getString(R.string.white_noise_timer_set));
        tvTitle.setTextColor(context.getResources().getColor(R.color.blue_219));
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView tvOk = view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onPositive.onSure(timerNoiseTime, null);
            }
        });
    }


    /**
     * Type 1 labels count in 30-minute steps, from 30 up to 360 with timerNoiseMax 12, and type 2
     * labels in hours from 1 to 12; any other type gives an empty wheel. The wheel opens on the
     * first label, and timerNoiseTime is reset to 1 to match, so OK without scrolling reports 1.
     */
    public static void initWheelData(Context context, int type, CycleWheelView cycleWheelView) {

        List<String> labels = new ArrayList<>();
        if (type == 1) {
            for (int i = 1; i <= timerNoiseMax; i++) {
                labels.add(i * 30 + context.getString(R.string.min));
            }
        } else if (type == 2) {
            for (int i = 1; i <= timerNoiseMax; i++) {
                labels.add(i + context.getString(R.string.hour));
            }
        }
        cycleWheelView.setLabels(labels);
        cycleWheelView.setCycleEnable(true);
        cycleWheelView.setSelection(0);
        timerNoiseTime = 1;
        if (type == 1) {
            cycleWheelView.setLabelSelectColor(context.getResources().getColor(R.color.blue_219));
            cycleWheelView.setLabelColor(context.getResources().getColor(R.color.black));
        } else if (type == 2) {
            cycleWheelView.setLabelSelectColor(context.getResources().getColor(R.color.blue_224));
            cycleWheelView.setLabelColor(context.getResources().getColor(R.color.blue_224));
        }

        try {
            cycleWheelView.setWheelSize(5);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        if (type == 2) {
            cycleWheelView.setAlphaGradual(0.6f);
        } else {
            cycleWheelView.setAlphaGradual(1f);
        }
        cycleWheelView.setDivider(context.getResources().getColor(R.color.black), 1, 35);
        cycleWheelView.setSolid(Color.WHITE, Color.WHITE);
        cycleWheelView.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                // Stored 1-based, from 1 to timerNoiseMax, from the first label the wheel opens on.
                timerNoiseTime = position + 1;
            }
        });
    }


    /**
     * Shared by every white noise timer dialog. timerNoiseMax sets the label count for both types.
     */
    private static int timerNoiseTime = 1, timerNoiseMax = 12;

    /**
     * Holds the bean from the latest matching call and is shared by all callers.
     */
    private static WhiteNoiseBean sNoiseBean;

    /**
     * Maps a known sound name to ids 1 to 20 and that sound's icon pair. name must not be null. A
     * name that matches no entry returns the bean from the previous matching call, or null if no
     * call has matched yet.
     */
    public static WhiteNoiseBean getWhiteNoiseBean(File file, String name, String filePath) {
        // Names are compared with equals, so a name with extra spaces or a file extension matches
        // nothing. Each match builds a new bean.
        if (name.equals("白噪音")) {
            sNoiseBean = new WhiteNoiseBean(1, file, name, filePath, R.mipmap.ic_white_noise_1, R.mipmap.ic_white_noise_1_selected);
        } else if (name.equals("布谷鸟")) {
            sNoiseBean = new WhiteNoiseBean(2, file, name, filePath, R.mipmap.ic_white_noise_2, R.mipmap.ic_white_noise_2_selected);
        } else if (name.equals("钢琴曲")) {
            sNoiseBean = new WhiteNoiseBean(3, file, name, filePath, R.mipmap.ic_white_noise_3, R.mipmap.ic_white_noise_3_selected);
        } else if (name.equals("海滩鸟鸣")) {
            sNoiseBean = new WhiteNoiseBean(4, file, name, filePath, R.mipmap.ic_white_noise_4, R.mipmap.ic_white_noise_4_selected);
        } else if (name.equals("火车")) {
            sNoiseBean = new WhiteNoiseBean(5, file, name, filePath, R.mipmap.ic_white_noise_5, R.mipmap.ic_white_noise_5_selected);
        } else if (name.equals("静谧溪流")) {
            sNoiseBean = new WhiteNoiseBean(6, file, name, filePath, R.mipmap.ic_white_noise_6, R.mipmap.ic_white_noise_6_selected);
        } else if (name.equals("雷雨")) {
            sNoiseBean = new WhiteNoiseBean(7, file, name, filePath, R.mipmap.ic_white_noise_7, R.mipmap.ic_white_noise_7_selected);
        } else if (name.equals("炉灶柴火")) {
            sNoiseBean = new WhiteNoiseBean(8, file, name, filePath, R.mipmap.ic_white_noise_8, R.mipmap.ic_white_noise_8_selected);
        } else if (name.equals("清晨鸟鸣")) {
            sNoiseBean = new WhiteNoiseBean(9, file, name, filePath, R.mipmap.ic_white_noise_9, R.mipmap.ic_white_noise_9_selected);
        } else if (name.equals("沙漠")) {
            sNoiseBean = new WhiteNoiseBean(10, file, name, filePath, R.mipmap.ic_white_noise_10, R.mipmap.ic_white_noise_10_selected);
        } else if (name.equals("竖琴")) {
            sNoiseBean = new WhiteNoiseBean(11, file, name, filePath, R.mipmap.ic_white_noise_11, R.mipmap.ic_white_noise_11_selected);
        } else if (name.equals("夏日海滩")) {
            sNoiseBean = new WhiteNoiseBean(12, file, name, filePath, R.mipmap.ic_white_noise_12, R.mipmap.ic_white_noise_12_selected);
        } else if (name.equals("夏夜虫鸣")) {
            sNoiseBean = new WhiteNoiseBean(13, file, name, filePath, R.mipmap.ic_white_noise_13, R.mipmap.ic_white_noise_13_selected);
        } else if (name.equals("小雨")) {
            sNoiseBean = new WhiteNoiseBean(14, file, name, filePath, R.mipmap.ic_white_noise_14, R.mipmap.ic_white_noise_14_selected);
        } else if (name.equals("星空")) {
            sNoiseBean = new WhiteNoiseBean(15, file, name, filePath, R.mipmap.ic_white_noise_15, R.mipmap.ic_white_noise_15_selected);
        } else if (name.equals("夜雨")) {
            sNoiseBean = new WhiteNoiseBean(16, file, name, filePath, R.mipmap.ic_white_noise_16, R.mipmap.ic_white_noise_16_selected);
        } else if (name.equals("梦中的婚礼")) {
            sNoiseBean = new WhiteNoiseBean(17, file, name, filePath, R.mipmap.ic_white_noise_17, R.mipmap.ic_white_noise_17_selected);
        } else if (name.equals("水中的喃木诺娜(葫芦丝曲)")) {
            sNoiseBean = new WhiteNoiseBean(18, file, name, filePath, R.mipmap.ic_white_noise_18, R.mipmap.ic_white_noise_18_selected);
        } else if (name.equals("罗密欧与朱丽叶")) {
            sNoiseBean = new WhiteNoiseBean(19, file, name, filePath, R.mipmap.ic_white_noise_19, R.mipmap.ic_white_noise_19_selected);
        } else if (name.equals("秋日的私语")) {
            sNoiseBean = new WhiteNoiseBean(20, file, name, filePath, R.mipmap.ic_white_noise_20, R.mipmap.ic_white_noise_20_selected);
        }
        return sNoiseBean;
    }


    /**
     * Shows the blue_hint layout centered, full width and not cancelable, so it closes only
     * through its two buttons.
     */
    public static void musicHintDialog(Context context, OnPositiveListener onPositiveListener) {
        Dialog dialog = new Dialog(context);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0;
        dialogWindow.setAttributes(lp);
        dialogWindow.getDecorView().setBackgroundColor(Color.WHITE);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.blue_hint, null, false);
        initView(dialog, view, onPositiveListener);
        dialog.setContentView(view);
        dialog.show();
    }

    public static void initView(Dialog dialog, View view, OnPositiveListener onPositiveListener) {
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvToConn = view.findViewById(R.id.tv_to_conn);
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        // onToConnection runs before dismiss, so the dialog is still showing while the callback
        // executes.
        tvToConn.setOnClickListener(v -> {
            onPositiveListener.onToConnection();
            dialog.dismiss();
        });
    }

    public interface OnPositiveListener {
        void onToConnection();
    }

}
