/*
 * Signs the user in. onCreate fills both fields from SharedPre and ties the clear button's
 * visibility to whether the account field has text. On login, both values are trimmed, checked for
 * emptiness and DES-encrypted with Constant.DES_KEY before RequestApi.User.login.
 * mLoginResponseHandler then stores the user in GlobalData, saves the trimmed account and password
 * with auto-login on, and opens MainActivity. Forgot-password and register both hand off to other
 * screens with a dofunction code.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.CircleImageView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.login_activity)
public class LoginActivity extends BaseActivity implements android.view.View.OnClickListener
{
	@ViewInject(R.id.login_head_icon)
	private CircleImageView mCircleImageView;
	@ViewInject(R.id.enter_account)
	private EditText mEDAccount;
	@ViewInject(R.id.personal_phone)
	private EditText mEDPassword;
	@ViewInject(R.id.button_regist_acount)
	private Button mRegistAcount;
	@ViewInject(R.id.button_forget_password)
	private Button mForgetPswd;
	@ViewInject(R.id.button_login)
	private Button mLogin;
	@ViewInject(R.id.delete_account)
	private ImageView mDel;

	private SharedPre mSp;
	private ImageHelper mImageHelper;
	private UserInfo mUserInfo;
	/**
	 * Trimmed values as typed. The success handler saves these, not the encrypted ones.
	 */
	private String mAccount;
	private String mPassword;
	/**
	 * Created anew on every login tap.
	 */
	private Des mDes = null;

	@Override
	public void initNavigationBar()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSp = SharedPre.getInstance(this);
		mImageHelper = this.getImageLoaderHelper();
		mEDAccount.setText(mSp.getAccount());
		mEDPassword.setText(mSp.getUserPswd());
		// This startup check trims, but afterTextChanged does not. An account of only spaces
		// therefore hides the button at start, yet typing spaces shows it.
		if (!mEDAccount.getText().toString().trim().equals(""))
			mDel.setVisibility(View.VISIBLE);
		else
			mDel.setVisibility(View.GONE);
		mEDAccount.addTextChangedListener(watcher); // 监听账号输入变化
		mDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mEDAccount.setText(""); // 点击删除则清空框内的内容
			}
		});
	}

	private TextWatcher watcher = new TextWatcher() // 定义一个文本监视者对于变化的时候有变化
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s) // 文本输入后回调
		{
			// The check is untrimmed, so "   " counts as content and shows the clear button.
			if (!s.toString().equals("")) // 内容发生变化
			{
				mDel.setVisibility(View.VISIBLE); // 显示删除
			}
			else
			{
				mDel.setVisibility(View.GONE);
			}
		}
	};

	private ObjectHttpResponseHandler<PackageModel<UserInfo>> mLoginResponseHandler = new ObjectHttpResponseHandler<PackageModel<UserInfo>>()
	{
		@Override
		public void onSuccess(PackageModel<UserInfo> packageModel)
		{
			// Needs both non-null data and code 0. Anything else shows the server's msg. The
			// progress dialog closes on either path.
			if (packageModel.data != null && packageModel.code == 0)
			{
				mUserInfo = packageModel.data;
				GlobalData.setUser(mUserInfo);
				mSp.saveAccount(mAccount);
				mSp.saveUserPswd(mPassword);
				mSp.saveAutoLogin(true);
				startActivity(MainActivity.class);
				// Finishing here stops the back button from returning to the login form.
				LoginActivity.this.finish();
			}
			else
			{
				showToast(packageModel.msg);
			}
			closeProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable)
		{
			ToastUtil.showToast(LoginActivity.this, R.string.logging_failed);
			closeProgressDialog();
		}
	};

	@OnClick({ R.id.button_forget_password, R.id.button_login, R.id.button_regist_acount })
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button_forget_password:
				mForgetPswd.setText(R.string.forget_password);
				// With "baidu", the verification-code screen gets dofunction 2 directly. Otherwise
				// EnterAccountActivity first looks up the bound email and then passes dofunction 2
				// on itself.
				if (Constant.MAP_TYPE.equals("baidu"))
				{
					Bundle forgetBundle = new Bundle();
					forgetBundle.putInt("dofunction", 2);
					startActivity(VerificationCodeGetActivity.class, forgetBundle);
				}
				else
				{
					startActivity(EnterAccountActivity.class);
				}
				break;
			case R.id.button_login:
				mAccount = mEDAccount.getText().toString().trim();
				mPassword = mEDPassword.getText().toString().trim();
				String encryptedAccount = "";
				String encryptedPassword = "";
				// Encryption runs before the emptiness checks. If Des throws, the stack trace is
				// printed and the empty strings set above are what gets sent.
				try
				{
					mDes = new Des(Constant.DES_KEY);
					encryptedAccount = mDes.encrypt(mAccount);
					encryptedPassword = mDes.encrypt(mPassword);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// The account is checked first, so with both fields empty only the account toast
				// shows.
				if (TextUtils.isEmpty(mAccount))
				{
					ToastUtil.showToast(this, R.string.username_not_null);
					break;
				}
				else if (TextUtils.isEmpty(mPassword))
				{
					ToastUtil.showToast(this, R.string.pswd_null);
					break;
				}
				else
				{
					showProgressDialog(R.string.logining);
					RequestApi.User.login(LoginActivity.this, encryptedAccount, encryptedPassword, mLoginResponseHandler);
				}
				break;
			case R.id.button_regist_acount:
				mRegistAcount.setText(R.string.register);
				Bundle registBundle = new Bundle();
				// Code 1 marks registration, as 2 marks forgot-password in this class.
				registBundle.putInt("dofunction", 1);
				startActivity(VerificationCodeGetActivity.class, registBundle);
				break;
			default:
				break;
		}
	}
}
