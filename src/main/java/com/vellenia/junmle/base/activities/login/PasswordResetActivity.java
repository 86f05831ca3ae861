/*
 * Resets the password of the account passed in from the login screen using a verification code.
 * The obtain button asks NetDataAuth for a code, then disables itself and counts down 60 seconds
 * before it can be pressed again. The send button checks password length, confirmation match and a
 * non-empty code, in that order, before calling regPassAndCode. On success it returns to
 * LoginActivity and finishes; the loading dialog covers the request and closes in both callbacks.
 * onDestroy cancels the countdown.
 */
package com.vellenia.junmle.base.activities.login;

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

/**
 * 功能：
 * 修改密码
 */
public class PasswordResetActivity extends BaseActivity
{

	private TextView title;
	private ImageView back;
	//修改密码相关的控件
	private EditText newPassword;
	private EditText confirmPassword;
	private EditText emailAddress;
	private Button send;
	private Button obtain;
	private EditText code;
	private LoadingDialog loadingDialog;

	/**
	 * The shown code never reads or writes this field.
	 */
	private String head;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_reset);
		//获取登录页用户输入的账户，并将其设置到相应位置
		String account = getIntent().getStringExtra("account");
		// Must come before the setText below, because initView assigns emailAddress.
		initView();
		emailAddress.setText(account);
		title.setText(getString(R.string.password_reset));
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		obtain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String email = emailAddress.getText().toString().trim();
				// The trimmed field is sent with no format check here, and only success is
				// handled; the code-sent toast goes through MyUtil.backgroundToast.
				new NetDataAuth().getCode(email, new AbsRequestBack<String>()
				{
					@Override
					public void requestSuccessBack(String token)
					{
						//验证码已发送
						MyUtil.backgroundToast(PasswordResetActivity.this, getString(R.string.code_send_success));
					}
				});
				//重新发送的时候需要等待
				obtain.setEnabled(false);
				timer.start();
			}
		});
		send.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//校验输入的格式,长度以及输入两次的情况和验证码的校验
				String pwd = newPassword.getText().toString().trim();
				String cpwd = confirmPassword.getText().toString().trim();
				String codeS = code.getText().toString().trim();
				// Uses the same 6 to 16 character rule as login; the checks run in order, so only
				// the first failing rule's toast appears.
				if (pwd.length() < 6 || pwd.length() > 16)
				{
					MyUtil.showToast(getApplicationContext(), getString(R.string.input_passwold));
				}
				else
				{
					if (!cpwd.equals(pwd))
					{
						MyUtil.showToast(getApplicationContext(), getString(R.string.two_input));
					}
					else
					{
						if (codeS.length() == 0)
						{
							MyUtil.showToast(getApplicationContext(), getString(R.string.code_empty));
						}
						else
						{
							loadingDialog.show();
							//进行修改请求
							String email = emailAddress.getText().toString().trim();
							new NetDataAuth().regPassAndCode(email, pwd, codeS, new AbsRequestBack<JsonElement>()
							{
								@Override
								public void requestFailAlway(String error)
								{
									super.requestFailAlway(error);
									loadingDialog.dismiss();
								}

								@Override
								public void requestSuccessBack(JsonElement token)
								{
									super.requestSuccessBack(token);
									//成功后直接跳转回登录界面
									Toast.makeText(PasswordResetActivity.this, getString(R.string.password_change_success), Toast.LENGTH_SHORT).show();
									loadingDialog.dismiss();
									Intent intent = new Intent(PasswordResetActivity.this, LoginActivity.class);
									// CLEAR_TOP with SINGLE_TOP brings back the LoginActivity
									// already in the task and removes the screens above it instead
									// of stacking a new login screen.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
									finish();
								}
							});
						}

					}
				}
			}
		});
	}


	/**
	 * Counts 60000 ms in 1000 ms ticks and shows the remaining whole seconds, so 59999 ms left
	 * displays "59". It touches obtain, which is assigned in initView.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000)
	{
		@Override
		public void onTick(long millisUntilFinished)
		{
			obtain.setText((millisUntilFinished / 1000) + "");
		}

		@Override
		public void onFinish()
		{
			obtain.setEnabled(true);
			obtain.setText(getString(R.string.send_again));
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (timer != null)
		{
			// Cancelling stops further onTick and onFinish calls after the activity is destroyed.
			timer.cancel();
			timer = null;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 0)
			{
				// The dialog is closed for every what == 0 message, but the toast is shown only
				// when obj is a String.
				if (msg.obj instanceof String)
				{
					String display = (String) msg.obj;
					Toast.makeText(PasswordResetActivity.this, display, Toast.LENGTH_SHORT).show();
				}

				loadingDialog.dismiss();
			}
		}
	};

	private void initView()
	{
		// Creates the loading dialog before any click handler can show it.
		loadingDialog = new LoadingDialog(this);
		newPassword = (EditText) findViewById(R.id.new_password);
		confirmPassword = (EditText) findViewById(R.id.confirm_password);
		obtain = (Button) findViewById(R.id.obtain);
		code = (EditText) findViewById(R.id.code);
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		emailAddress = (EditText) findViewById(R.id.forget_edit);
		send = (Button) findViewById(R.id.retrieve);
	}
}
