/*
 * Shows the login screen and signs the user in with an account and password. onCreate restores the
 * saved account, password and the two checkbox flags from SharedPreferencesHelper. The login
 * button validates the input and calls NetDataAuth.loginWithPwd. On success it writes the checkbox
 * choices, and either the credentials or blanks, back to preferences, then opens
 * MainActivityUvD300 and finishes. The locale's country code chooses the account hint and the
 * empty-account message, and the loading dialog is shown for the request and closed in both
 * callbacks.
 */
package com.vellenia.junmle.base.activities.login;

import android.annotation.SuppressLint;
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
import com.vellenia.junmle.UV_D300.activities.MainActivityUvD300;
import com.vellenia.junmle.base.activities.BaseActivity;
import com.vellenia.junmle.base.utils.SharedPreferencesHelper;
import com.vellenia.junmle.base.view.LoadingDialog;
import com.vellenia.junmle.base.view.MyUtil;
import com.vellenia.net.AbsRequestBack;
import com.vellenia.net.api.NetDataAuth;
import com.vellenia.tripartite.wechat.WXAPIUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 功能：
 * 进行登录的操作，也可进行微信登录
 */
public class LoginActivity extends BaseActivity
{
	private TextView title;
	private ImageView back;
	private CheckBox save;//保存密码
	private CheckBox keep;//自动登录
	private Button logIn;//登录按钮
	private TextView reset;
	private EditText account;//用户名
	private EditText pwd;//密码
	private ImageView wechatBt;//微信登录按钮

	private String userName;
	private String userPwd;
	private LoadingDialog loadingDialog;
	/**
	 * Empty until onCreate reads the locale's country code; initView and logIn compare it
	 * case-insensitively with "CN".
	 */
	private String country = "";
	private IWXAPI api;

	/**
	 * For what == 0 messages it shows msg.obj as a toast and closes the loading dialog; msg.obj is
	 * cast to String without a check.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				String display = (String) msg.obj;
				//提示出错信息
				Toast.makeText(LoginActivity.this, display, Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		//获取正在使用的国家
		country =  getResources().getConfiguration().locale.getCountry();
		initView();
		//读取保存的账号以及密码
		String acc = SharedPreferencesHelper.getInstance(getApplicationContext()).getUserName(getApplicationContext());
		String psw = SharedPreferencesHelper.getInstance(getApplicationContext()).getUserPsw(getApplicationContext());
		// The fields are filled only when both stored values are non-null, so the account is never
		// restored without its password.
		if (acc != null && psw != null)
		{
			account.setText(acc);
			pwd.setText(psw);
		}
		//读取设置是否自动登录
		int autoLogin = SharedPreferencesHelper.getAutoLogin(getApplicationContext());
		// The preference is an int flag where 1 means checked; any other value leaves the box
		// unchecked.
		if (autoLogin == 1)
		{
			keep.setChecked(true);
		}
		else
		{
			keep.setChecked(false);
		}
		//获取记住密码的设置
		int remmeberPsw = SharedPreferencesHelper.getRemmeberPsw(getApplicationContext());
		if (remmeberPsw == 1)
		{
			save.setChecked(true);
		}
		else
		{
			save.setChecked(false);
		}

		title.setText(getString(R.string.title_login));
		// 下划线
		reset.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 设置抗锯齿效果
		reset.getPaint().setAntiAlias(true);
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Passes the trimmed account text so the reset screen can prefill its email field.
		reset.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(LoginActivity.this, PasswordResetActivity.class);
				intent.putExtra("account", account.getText().toString().trim());
				startActivity(intent);
			}
		});
		logIn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				logIn();
			}
		});
	}

	/*
	登录操作
	 */
	private void logIn()
	{
		// Kept in fields so the success callback can save them, and trimmed, so spaces at either
		// end of the password are dropped before validation and sending.
		userName = account.getText().toString().trim();
		userPwd = pwd.getText().toString().trim();

		//用户名不能为空
		if (userName.equals(""))
		{
			if (country.equalsIgnoreCase("CN"))
			{
				//中国
				MyUtil.showToast(LoginActivity.this, getString(R.string.phone_number_format_incorrect));
			}
			else
			{
				//其它国的情况
				MyUtil.showToast(LoginActivity.this, getString(R.string.login_1));
			}

			return;
		}
		else
		{
			//手机号长度是否为11位（邮箱账号不限）
			if (!userName.contains("@") && userName.length() != 11)
			{
				MyUtil.showToast(LoginActivity.this, getString(R.string.login_2));
				return;
			}
		}

		//密码长度需在6到16位之间
		if (userPwd.length() > 16 || userPwd.length() < 6)
		{
			MyUtil.showToast(LoginActivity.this, getString(R.string.input_format_login));
		}
		else
		{
			//登录中对话框
			loadingDialog.show(getString(R.string.loging_in));
			//登录请求
			new NetDataAuth().loginWithPwd(userName, userPwd, new AbsRequestBack<String>()
			{
				@Override
				public void requestFailAlway(String error)
				{
					super.requestFailAlway(error);
					//请求失败时关闭对话框
					loadingDialog.dismiss();
				}

				@Override
				public void requestSuccessBack(String token)
				{
					super.requestSuccessBack(token);
					//自动登录的勾选
					if (keep.isChecked())
					{
						SharedPreferencesHelper.saveAutoLogin(getApplicationContext(), 1);
					}
					else
					{
						SharedPreferencesHelper.saveAutoLogin(getApplicationContext(), 0);
					}
					//记住密码的勾选
					if (save.isChecked())
					{
						//记住密码
						SharedPreferencesHelper.saveRemmeberUsernameAndPsw(getApplicationContext(), 1);
						//保存用户名以及密码,以便切换到该页面使用
						SharedPreferencesHelper.saveUsername(getApplicationContext(), userName);
						SharedPreferencesHelper.saveUserPsw(getApplicationContext(), userPwd);
					}
					else
					{
						// When remember-password is off, the stored username and password are
						// overwritten with empty strings rather than left as they were.
						SharedPreferencesHelper.saveRemmeberUsernameAndPsw(getApplicationContext(), 0);
						SharedPreferencesHelper.saveUsername(getApplicationContext(), "");
						SharedPreferencesHelper.saveUserPsw(getApplicationContext(), "");
					}
					Intent intent = new Intent(LoginActivity.this, MainActivityUvD300.class);
					startActivity(intent);
					Toast.makeText(LoginActivity.this,"Login Successful",Toast.LENGTH_SHORT).show();
					loadingDialog.dismiss();
					// Finishing takes the login screen off the back stack, so Back from the main
					// screen does not return here.
					finish();
				}
			});
		}
	}

	private void initView()
	{
		loadingDialog = new LoadingDialog(this);
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		logIn = (Button) findViewById(R.id.login);
		reset = (TextView) findViewById(R.id.reset);
		account = (EditText) findViewById(R.id.account);
		// Locale CN gets a phone-number hint and every other country an email hint, matching the
		// two account forms logIn accepts.
		if (country.equalsIgnoreCase("CN"))
		{
			//中国是手机号
			account.setHint(getString(R.string.phone_number));
		}
		else
		{
			account.setHint(getString(R.string.email_address));
		}
		pwd = (EditText) findViewById(R.id.password);
		save = (CheckBox) findViewById(R.id.save);
		keep = (CheckBox) findViewById(R.id.keep);

		wechatBt = (ImageView) findViewById(R.id.wechatBt);
		wechatBt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				//微信登录
				wxLogin();
			}
		});
	}

	/**
	 * Login through WXAPIUtil.viewWXLoginClick; no result comes back to this activity here.
	 */
	public void wxLogin()
	{
		WXAPIUtil.viewWXLoginClick();
	}
}
