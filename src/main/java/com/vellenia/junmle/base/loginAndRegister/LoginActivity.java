/*
 * Login screen that signs in with an account and password or hands off to the WeChat SDK. onCreate
 * fills the fields from saved preferences and sets the two checkboxes from the stored auto-login
 * and remember flags. The login button runs logIn, which validates locally and calls
 * NetDataAuth.loginWithPwd behind a loading dialog. On success it writes those flags and the saved
 * credentials back, then opens ProductCenterActivity and finishes. The reset link passes the typed
 * account on to PasswordResetActivity, and the WeChat button builds an authorization request and
 * sends it through the SDK.
 */
package com.vellenia.junmle.base.loginAndRegister;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenia.junmle.R;
import com.vellenia.junmle.base.activities.ProductCenterActivity;
import com.vellenia.junmle.base.view.LoadingDialog;
import com.vellenia.junmle.base.view.MyUtil;
import com.vellenia.junmle.wxapi.WXEntryActivity;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataAuth;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginActivity extends Activity {
    private ImageView back;
    private TextView title;
    private EditText account;
    private EditText pwd;
    private CheckBox save;
    private CheckBox keep;
    private Button logIn;
    private TextView reset;
    private Button wechatBt;
    private IWXAPI api;

    /**
     * Captured in logIn and read again in the success callback, so the saved values are exactly
     * what was sent.
     */
    private String userName;
    private String userPwd;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        String nameSave = SharedPreferencesHelper.getInstance(getApplicationContext()).getUserName(getApplicationContext());
        String pswSave = SharedPreferencesHelper.getInstance(getApplicationContext()).getUserPsw(getApplicationContext());
        // Both saved values must be non-null to prefill; otherwise the fields stay empty.
        if (nameSave != null && pswSave != null) {
            account.setText(nameSave);
            pwd.setText(pswSave);
        }
        // Flags are stored as ints: 1 means checked, and any other value leaves the box unchecked.
        if (SharedPreferencesHelper.getAutoLogin(getApplicationContext()) == 1) {
            keep.setChecked(true);
        } else {
            keep.setChecked(false);
        }
        if (SharedPreferencesHelper.getRemmeberPsw(getApplicationContext()) == 1) {
            save.setChecked(true);
        } else {
            save.setChecked(false);
        }
        title.setText(getString(R.string.title_login));
        reset.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        reset.getPaint().setAntiAlias(true);//抗锯齿
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PasswordResetActivity.class);
                String add = account.getText().toString().trim();
                // Passes the trimmed account text, possibly empty, so the reset screen can prefill
                // it.
                intent.putExtra("account", add);
                startActivity(intent);
            }
        });
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });

        View wechatBt = findViewById(R.id.wechatBt);
        wechatBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
            }
        });
    }

    private void logIn() {
        userName = account.getText().toString().trim();
        userPwd = pwd.getText().toString().trim();
        // Checks run in order and stop at the first failure, each with its own toast.
        if (userName.equals("")) {
            MyUtil.showToast(this, getString(R.string.login_1));
            return;
        }

        // Anything without '@' is treated as a phone number and must be exactly 11 characters:
        // "12345678901" passes and "abc" fails, while "a@b" skips the length check.
        if (!userName.contains("@") && userName.length() != 11){
            MyUtil.showToast(this, getString(R.string.login_2));
            return;
        }

        // Length is checked after trimming, so leading or trailing spaces neither count nor get
        // sent; valid lengths are 6 to 16 inclusive.
        if (userPwd.length() > 16 || userPwd.length() < 6) {
            MyUtil.showToast(this, getString(R.string.input_format_login));
            return;
        }

        loadingDialog.show(getString(R.string.please_wait));
        new NetDataAuth().loginWithPwd(userName, userPwd, new AbsRequestBack<String>() {
            @Override
            public void requestFailAlway(String data) {
                // Runs the base failure handling, then closes the dialog so the form can be used
                // again.
                super.requestFailAlway(data);
                loadingDialog.dismiss();
            }

            @Override
            public void requestSuccessBack(String data) {
                loadingDialog.dismiss();
                // Preferences are written only after a successful login, so a failed attempt
                // leaves the previous choices in place.
                if (keep.isChecked()) {
                    SharedPreferencesHelper.saveAutoLogin(getApplicationContext(), 1);
                } else {
                    SharedPreferencesHelper.saveAutoLogin(getApplicationContext(), 0);
                }
                if (save.isChecked()) {
                    SharedPreferencesHelper.saveRemmeberUsernameAndPsw(getApplicationContext(), 1);
                    SharedPreferencesHelper.saveUsername(getApplicationContext(), userName);
                    SharedPreferencesHelper.saveUserPsw(getApplicationContext(), userPwd);
                } else {
                    // When remember is off, the stored name and password are overwritten with
                    // empty strings rather than removed.
                    SharedPreferencesHelper.saveRemmeberUsernameAndPsw(getApplicationContext(), 0);
                    SharedPreferencesHelper.saveUsername(getApplicationContext(), "");
                    SharedPreferencesHelper.saveUserPsw(getApplicationContext(), "");
                }

                Intent intent = new Intent(LoginActivity.this, ProductCenterActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack, so pressing back in the
                // product center does not return here.
                finish();
            }
        });
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        logIn = (Button) findViewById(R.id.login);
        reset = (TextView) findViewById(R.id.reset);
        account = (EditText) findViewById(R.id.account);
        pwd = (EditText) findViewById(R.id.password);
        save = (CheckBox) findViewById(R.id.save);
        keep = (CheckBox) findViewById(R.id.keep);
    }

    /**
     * For messages with what 0, shows the string in msg.obj as a toast and closes the loading
     * dialog; other messages are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String result = (String) msg.obj;
                Toast.makeText(LoginActivity.this, result, Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }
        }
    };

    /**
     * 微信登录
     */
    public void wxLogin() {
        // The app id comes from WXEntryActivity and is registered on each call, before the install
        // check.
        api = WXAPIFactory.createWXAPI(this, WXEntryActivity.WX_APP_ID, true);
        api.registerApp(WXEntryActivity.WX_APP_ID);
        if (api == null || !api.isWXAppInstalled()) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_weichat), Toast.LENGTH_LONG).show();
            return;
        }
        final SendAuth.Req reqs = new SendAuth.Req();
        // Requests the user-info scope with a fixed state string.
        reqs.scope = "snsapi_userinfo";
        reqs.state = "wechat_sdk_demo";
        api.sendReq(reqs);
    }
}
