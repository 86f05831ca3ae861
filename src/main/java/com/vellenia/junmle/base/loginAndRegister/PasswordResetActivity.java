/*
 * Password reset screen: the user enters an account, asks for a verification code, then submits a
 * new password with that code. The account field is prefilled from the "account" extra sent by
 * LoginActivity, and its hint depends on the device locale country. Requesting a code disables the
 * button and starts a 60-second countdown shown on the button, which a failed request cancels. The
 * submit path validates locally, calls NetDataAuth.passwordReset behind a loading dialog and
 * finishes on success. onDestroy cancels the timer so it cannot touch the button after the screen
 * is gone.
 */
package com.vellenia.junmle.base.loginAndRegister;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.activities.BaseActivity;
import com.vellenia.junmle.base.view.LoadingDialog;
import com.vellenia.junmle.base.view.MyUtil;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataAuth;

public class PasswordResetActivity extends BaseActivity {
    private String head;
    private ImageView back;
    private TextView title;
    private EditText newPassword;
    private EditText confirmPassword;
    private EditText emailAddress;
    private EditText code;
    private Button obtain;
    private Button send;
    private LoadingDialog loadingDialog;
    private String country="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        // Read before initView, which compares it with "CN" to choose between the phone and email
        // hint.
        country=getResources().getConfiguration().locale.getCountry();
        Intent intent = getIntent();
        String address = intent.getStringExtra("account");
        initView();
        // A missing extra gives null, which setText shows as an empty field.
        emailAddress.setText(address);
        title.setText(getString(R.string.password_reset));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        obtain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent as typed after trimming, with no local format check.
                String setUserAdd = emailAddress.getText().toString().trim();
                new NetDataAuth().getCode(setUserAdd, new AbsRequestBack<String>() {
                    @Override
                    public void requestFailAlway(String data) {
                        super.requestFailAlway(data);
                        // Stops the countdown and re-enables the button at once, so the user can
                        // retry without waiting out the 60 seconds.
                        if (timer != null) {
                            timer.cancel();
                        }
                        obtain.setEnabled(true);
                        obtain.setText(getString(R.string.send_again));
                    }

                    @Override
                    public void requestSuccessBack(String data) {
                        MyUtil.backgroundToast(PasswordResetActivity.this, getString(R.string.code_send_success));
                    }
                });
                // Locks the button and starts the countdown; the failure callback above undoes
                // both.
                obtain.setEnabled(false);
                timer.start();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String new_password = newPassword.getText().toString().trim();
                String confirm_password = confirmPassword.getText().toString().trim();
                String codeText = code.getText().toString().trim();
                // Uses the same 6 to 16 character rule as login, checked after trimming.
                if (new_password.length() < 6 || new_password.length() > 16) {
                    MyUtil.showToast(getApplicationContext(), getString(R.string.input_passwold));
                    return;
                }
                // Both fields are trimmed before comparing, so "abc123 " matches "abc123".
                if (!confirm_password.equals(new_password)) {
                    MyUtil.showToast(getApplicationContext(), getString(R.string.two_input));
                    return;
                }
                // Only checks that some code was typed.
                if (codeText.length() == 0) {
                    MyUtil.showToast(getApplicationContext(), getString(R.string.code_empty));
                    return;
                }

                loadingDialog.show();
                // Read again at submit time, so any edit made after the code was requested is what
                // gets sent.
                String account = emailAddress.getText().toString().trim();

                new NetDataAuth().passwordReset(account, new_password, codeText, new AbsRequestBack<JsonElement>(){
                    @Override
                    public void requestFailAlway(String data) {
                        super.requestFailAlway(data);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void requestSuccessBack(JsonElement data) {
                        // Base success handling runs first, then the toast, the dialog close and
                        // finish.
                        super.requestSuccessBack(data);
                        Toast.makeText(PasswordResetActivity.this, getString(R.string.password_change_success), Toast.LENGTH_SHORT).show();
                        loadingDialog.dismiss();
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        newPassword = (EditText) findViewById(R.id.new_password);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        obtain = (Button) findViewById(R.id.obtain);
        code = (EditText) findViewById(R.id.code);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        emailAddress = (EditText) findViewById(R.id.forget_edit);
        if (country.equalsIgnoreCase("CN")){
            emailAddress.setHint(getString(R.string.phone_number));
        }else {
            emailAddress.setHint(getString(R.string.email_address));
        }
        send = (Button) findViewById(R.id.retrieve);
    }


    /**
     * Counts down 60 seconds in 1-second ticks: with 45,000 ms left onTick shows "45", and
     * onFinish restores the button's text and enables it.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59,800 ms shows as "59".
            obtain.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            obtain.setEnabled(true);
            obtain.setText(getString(R.string.send_again));
        }
    };

    /**
     * For what 0, toasts msg.obj only when it is a String and always closes the loading dialog;
     * other messages get only the base handling.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (msg.obj instanceof String) {
                    String msgText = (String) msg.obj;
                    Toast.makeText(PasswordResetActivity.this, msgText, Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }
        }
    };
}
