/*
 * Registers an account in two steps. The obtain button asks NetDataAuth to send a code to the
 * entered contact and starts a 60-second countdown that keeps the button disabled. The sign-up
 * button then checks the password pair and the code locally before calling register. The screen
 * reuses the password-reset layout, retitling it and its submit button. The one CountDownTimer is
 * shared by both paths and is cancelled on a failed code request and in onDestroy.
 */
package com.vellenia.junmle.base.loginAndRegister;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.vellenia.junmle.R;
import com.vellenia.junmle.base.view.LoadingDialog;
import com.vellenia.junmle.base.view.MyUtil;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataAuth;

/** Sign-up with a phone number or e-mail address, a password and the code sent to that contact. */
public class SignUpActivity extends Activity {
    private EditText account;
    private EditText password;
    private EditText confirmPassword;
    private EditText code;
    private Button obtain;
    private LoadingDialog loadingDialog;

    /**
     * Counts 60 s in 1 s ticks, and onTick shows the whole seconds left by integer division, e.g.
     * 59000 ms left shows "59".
     */
    private final CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            obtain.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            obtain.setEnabled(true);
            obtain.setText(getString(R.string.send_again));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);
        loadingDialog = new LoadingDialog(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_sign_up);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        account = findViewById(R.id.forget_edit);
        password = findViewById(R.id.new_password);
        confirmPassword = findViewById(R.id.confirm_password);
        code = findViewById(R.id.code);
        obtain = findViewById(R.id.obtain);
        obtain.setOnClickListener(v -> getCode());
        Button signUp = findViewById(R.id.retrieve);
        signUp.setText(R.string.title_sign_up);
        signUp.setOnClickListener(v -> signUp());
    }

    /**
     * The button is disabled and the countdown started as soon as the request is sent, without
     * waiting for the reply. A failure callback undoes both and restores the "send again" text.
     */
    private void getCode() {
        new NetDataAuth().getCode(account.getText().toString().trim(), new AbsRequestBack<String>() {
            @Override
            public void requestSuccessBack(String data) {
                MyUtil.showToast(SignUpActivity.this, getString(R.string.code_send_success));
            }

            @Override
            public void requestFailAlway(String message) {
                timer.cancel();
                obtain.setEnabled(true);
                obtain.setText(getString(R.string.send_again));
            }
        });
        obtain.setEnabled(false);
        timer.start();
    }

    private void signUp() {
        String pwd = password.getText().toString().trim();
        String codeText = code.getText().toString().trim();
        // The length is checked on the trimmed text, so 6 to 16 characters pass, e.g. "abc12" (5)
        // is refused and surrounding spaces don't count.
        if (pwd.length() < 6 || pwd.length() > 16) {
            MyUtil.showToast(this, getString(R.string.input_passwold));
            return;
        }
        // Only when the pair matches and the code is non-empty does the loading dialog appear and
        // the request go out, so a refused input never leaves the dialog open.
        if (!pwd.equals(confirmPassword.getText().toString().trim())) {
            MyUtil.showToast(this, getString(R.string.two_input));
            return;
        }
        if (codeText.isEmpty()) {
            MyUtil.showToast(this, getString(R.string.code_empty));
            return;
        }
        loadingDialog.show();
        new NetDataAuth().register(account.getText().toString().trim(), pwd, codeText, new AbsRequestBack<JsonElement>(false, false) {
            @Override
            public void requestSuccessBack(JsonElement data) {
                loadingDialog.dismiss();
                MyUtil.showToast(SignUpActivity.this, getString(R.string.sign_up_successful));
                finish();
            }

            @Override
            public void requestFailAlway(String message) {
                loadingDialog.dismiss();
                // A status of 205 is shown as the account-already-exists message; any other
                // failure shows the message text the request returned.
                MyUtil.showToast(SignUpActivity.this, getStatus() == 205 ? getString(R.string.account_is_have) : message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer set text on the button of a destroyed screen.
        timer.cancel();
    }
}
