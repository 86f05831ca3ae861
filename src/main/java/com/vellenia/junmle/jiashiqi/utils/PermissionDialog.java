/*
 * Shows a permission-request dialog with Bluetooth, location and read/write rows, each with a
 * switch icon, plus a cancel text. The constructor sets the layout, and the overridden
 * setContentView then looks up the views and wires their clicks, so the fields are ready before
 * any public setter runs. Switch clicks are passed to the single listener set through
 * setOnClickListener. Callers hide the rows that do not apply with the setIsShow methods.
 */
package com.vellenia.junmle.jiashiqi.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenia.junmle.R;

public class PermissionDialog extends Dialog {
    private LinearLayout llBlu;
    private ImageView ivBluSwitch;
    private LinearLayout llLocation;
    private ImageView ivLocationSwitch;
    private LinearLayout llReadWrite;
    private ImageView ivReadWriteSwitch;
    private OnClickListener mOnClickListener;
    private boolean isShow = false;
    private Context mContext;
    private TextView cancel;

    public PermissionDialog(Context context) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_request_permission);
    }

    /**
     * Binding runs on every layout change, so any layout passed here must contain all the ids
     * looked up in initView, or the click wiring fails on a null view.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initView();
        initListener();
    }

    private void initListener() {
        ivBluSwitch.setOnClickListener(v -> {
            // The listener is read at click time, not at wiring time, so one set after
            // construction still gets clicks; with none set, taps do nothing.
            if (mOnClickListener != null) {
                mOnClickListener.blueSwitch();
            }
        });
        ivLocationSwitch.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.locationSwitch();
            }
        });
        ivReadWriteSwitch.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.readWriteSwitch();
            }
        });
        // Cancel closes the dialog without calling the listener.
        cancel.setOnClickListener(v -> dismiss());
    }

    private void initView() {
        llBlu = findViewById(R.id.ll_blue);
        llLocation = findViewById(R.id.ll_location);
        llReadWrite = findViewById(R.id.ll_read_write);
        ivBluSwitch = findViewById(R.id.iv_blu_switch);
        ivLocationSwitch = findViewById(R.id.iv_location_switch);
        ivReadWriteSwitch = findViewById(R.id.iv_read_write_switch);
        cancel = findViewById(R.id.tv_cancel);
    }

    /**
     * GONE also frees the row's space, so the other rows close up instead of leaving a gap.
     */
    public void setIsShowLlBlu(boolean isShowLlBlu) {
        if (isShowLlBlu) {
            this.llBlu.setVisibility(View.VISIBLE);
        } else {
            llBlu.setVisibility(View.GONE);
        }
    }

    public void setIsShowLlLocation(boolean isShowLlLocation) {
        if (isShowLlLocation) {
            this.llLocation.setVisibility(View.VISIBLE);
        } else {
            llLocation.setVisibility(View.GONE);
        }
    }

    public void setIsShowLlReadWrite(boolean isShowLlReadWrite) {
        if (isShowLlReadWrite) {
            this.llReadWrite.setVisibility(View.VISIBLE);
        } else {
            llReadWrite.setVisibility(View.GONE);
        }
    }

    /**
     * Opens this app's details page in system settings, found through a package URI built from the
     * context's package name.
     */
    private void goSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        mContext.startActivity(intent);
    }

    /**
     * Replaces any earlier listener; passing null makes the switch icons do nothing.
     */
    public void setOnClickListener(OnClickListener listener) {
        //设置回调
        mOnClickListener = listener;
    }

    /**
     * The callbacks carry no arguments, so the receiver must track each switch's state itself.
     */
    public interface OnClickListener {
        void blueSwitch();

        void locationSwitch();

        void readWriteSwitch();
    }
}
