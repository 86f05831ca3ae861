/*
 * Shows a centred waiting dialog with a progress spinner and a text line, and can optionally
 * dismiss itself after a timeout. A timeout and listener are stored through setTimeOut, or through
 * createProgressDialog. Each onStart then schedules a one-shot Timer, and the Timer thread posts a
 * message to a Handler. The Handler calls the listener and dismisses the dialog. onStop cancels
 * any pending timer, so a stopped dialog does not fire later.
 */
package com.vellenia.junmle.jiashiqi.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellenia.junmle.R;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectingDialog extends Dialog {

    private TextView waitText;
    private ProgressBar waitingIcon;
    private Context context;
    //锁定标志
    public boolean lock = false;
    //超时时间（毫秒），0 表示不超时
    private long mTimeOut = 0;
    //是否超时监听器
    private OnTimeOutListener mTimeOutListener = null;
    //定时器
    private Timer mTimer = null;

    public interface OnTimeOutListener {
        public void onTimeOut(Dialog dialog);
    }

    public interface ConnectionTimeOutListener {
        void onTimerOut();
    }

    public ConnectingDialog(Context context) {

        // The layout is set inside the constructor, so the findViewById lookups that follow can
        // already find the text and spinner views. Touches outside the dialog do not cancel it.
        super(context, R.style.ConnectDialog);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_connect);
        waitText = (TextView) findViewById(R.id.tv_wait_dialog_text);
        waitingIcon = (ProgressBar) findViewById(R.id.waiting_ic);
    }


    /**
     * 设置是否可见
     *
     * @param show true/false
     */
    public void setIconVisible(boolean show) {
        if (!show) {
            waitingIcon.setVisibility(View.GONE);
        } else {
            waitingIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置字符串是否可见
     *
     * @param show
     */
    public void setTextVisible(boolean show) {
        if (!show) {
            waitText.setVisibility(View.GONE);
        } else {
            waitText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 锁屏
     *
     * @param lock
     */
    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean getLock() {
        return lock;
    }

    /**
     * 设置字符串
     *
     * @param text
     */
    public void setText(CharSequence text) {
        waitText.setText(text);
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        super.setOnShowListener(listener);

    }

    /**
     * 设置超时的时间
     *
     * @param timeOut
     * @param timeOutListener
     */
    public void setTimeOut(long timeOut, OnTimeOutListener timeOutListener) {
        // The timeout is in milliseconds, and 0 means no timer is started. Passing a null listener
        // keeps any listener set earlier.
        this.mTimeOut = timeOut;
        if (timeOutListener != null) {
            this.mTimeOutListener = timeOutListener;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling and clearing the timer stops a pending timeout from calling the listener
        // after the dialog has stopped.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public static ConnectingDialog createProgressDialog(Context context, long timeout, OnTimeOutListener listener) {
        ConnectingDialog dialog = new ConnectingDialog(context);
        // A timeout of 0 skips setTimeOut, which leaves the dialog without a timer and without a
        // listener.
        if (timeout != 0) {
            dialog.setTimeOut(timeout, listener);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start schedules a fresh single-shot timer. For example, a timeout of 10000 fires
        // once, 10 seconds later, unless onStop runs first.
        if (mTimeOut != 0) {
            mTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so it only sends a message and
                    // leaves the listener call and the dismiss to the handler's thread.
                    Message m = mHandler.obtainMessage();
                    mHandler.sendMessage(m);
                }
            };
            mTimer.schedule(timerTask, mTimeOut);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
     * handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Without a listener the timeout does nothing, and the dialog stays open.
            if (mTimeOutListener != null) {
                mTimeOutListener.onTimeOut(ConnectingDialog.this);
                dismiss();
            }
        }
    };
}
