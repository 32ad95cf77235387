/*
 * Takes a new password entered twice and submits it through the flow named by the "dofunction"
 * extra. Code 1 sets a password for the phone, 2 resets a forgotten one, and 3 changes it. The
 * same code picks the navigation title. On success, case 1 saves password and phone to SharedPre
 * and opens DeviceOrSIMAdd with type 3. Cases 2 and 3 send the user to LoginActivity in a cleared
 * task. Only case 2 on builds other than "baidu" DES-encrypts the password, then sends it with
 * resetPassWord2.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.Constant;
import com.fennovel.app.R;
import com.fennovel.app.common.CheckForm;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DeviceOrSIMAdd;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 重设密码
 *
 */

@ContentView(R.layout.user_set_passwrod)
public class PasswordSettingActivity extends BaseActivity
{
	@ViewInject(R.id.edit_register_password)
	private EditText mPsd;
	@ViewInject(R.id.edit_identifying_code)
	private EditText mPsd2;
	private SharedPre mSp;
	private String mPhone = "";
	private int mIntentFrom;
	private String mPwd;
	private String mValidCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSp = SharedPre.getInstance(this);
		// A missing extra gives 1, the set-password flow. Missing phone or validCode extras leave
		// those fields null.
		mIntentFrom = this.getIntent().getIntExtra("dofunction", 1);
		mPhone = this.getIntent().getStringExtra("phone");
		mValidCode = this.getIntent().getStringExtra("validCode");
		// Runs after mIntentFrom is read, because the title depends on it. If the field were still
		// 0, no case would match and only the back button would show.
		this.initNavigationBar();
	}

	/**
	 * 在这里清除密码输入框的数据。 这样，当下次回到这个界面的时候，界面是空的
	 */
	@Override
	protected void onStop()
	{
		clearEditText();
		super.onStop();
	}

	@Override
	public void initNavigationBar()
	{
		// Values outside 1 to 3 leave the title unset.
		switch (mIntentFrom)
		{
			case 1:
				getNavigation().setNavTitle(R.string.set_password);
				break;
			case 2:
				getNavigation().setNavTitle(R.string.reset_password);
				break;
			case 3:
				getNavigation().setNavTitle(R.string.modify_password);
				break;
		}
		getNavigation().setShowBackButton(true);
	}

	private ObjectHttpResponseHandler<PackageModel> mSetPwdHandler = new ObjectHttpResponseHandler<PackageModel>()
	{
		@Override
		public void onSuccess(PackageModel packageModel)
		{
			closeProgressDialog();
			if (packageModel.code == 0)
			{// 设置成功并保存登陆信息
				if (mSp != null)
				{
					// mPwd is still plain text here, because only case 2 encrypts it.
					mSp.saveUserPswd(mPwd);
					mSp.saveAccount(mPhone);
				}
				showToast(getResourcesString(R.string.pwd_set_OK));
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);
				startActivity(DeviceOrSIMAdd.class, bundle);
			}
			else
			{
				showToast(packageModel.msg);
			}
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable)
		{
			closeProgressDialog();
		}
	};
	private ObjectHttpResponseHandler<PackageModel> mResetPwdHandler = new ObjectHttpResponseHandler<PackageModel>()
	{
		@Override
		public void onSuccess(PackageModel packageModel)
		{
			// The progress dialog is closed here although this class never opens it.
			closeProgressDialog();
			if (packageModel.code == 0)
			{
				showToast(getResourcesString(R.string.pwd_reset_OK));
				Intent intent = new Intent(PasswordSettingActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); //结束任务之前的全部活动
				startActivity(intent);
			}
			else
			{
				showToast(getResourcesString(R.string.revision_failure_and_error_code));
			}
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable)
		{
			closeProgressDialog();
		}
	};

	@OnClick(R.id.btn_next)
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_next:
				// The three checks run in order: both filled, then isGreater6, then equality. The
				// first failure stops everything and no request is sent.
				if (CheckForm.getInstance(). // 所有输入框均有输入内容
						isEmptys(mPsd, mPsd2))
					break;
				if (!CheckForm.getInstance().isGreater6(mPsd, mPsd2))
					break;
				if (!CheckForm.getInstance().equality(mPsd, mPsd2))
					break;
				mPwd = mPsd.getText().toString();
				// A dofunction outside 1 to 3 passes validation but sends nothing.
				switch (mIntentFrom)
				{
					case 1:
						RequestApi.User.setPassword(PasswordSettingActivity.this, mPhone, mPwd, mSetPwdHandler);
						break;
					case 2:
						if (Constant.MAP_TYPE.equalsIgnoreCase("baidu"))
						{
							RequestApi.User.resetPassWord(PasswordSettingActivity.this, mPhone, mPwd, mValidCode, mResetPwdHandler);
						}
						else
						{
							// 对密码加密
							try
							{
								Des des = new Des(Constant.DES_KEY);
								// If encryption throws, mPwd keeps the plain text and is still
								// sent with resetPassWord2.
								mPwd = des.encrypt(mPwd);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							RequestApi.User.resetPassWord2(PasswordSettingActivity.this, mPhone, mPwd, mValidCode, mResetPwdHandler);
						}
						break;
					case 3:
						// Case 3 makes the same call as case 2 on "baidu" builds, with the
						// unencrypted password.
						RequestApi.User.resetPassWord(PasswordSettingActivity.this, mPhone, mPwd, mValidCode, mResetPwdHandler);
						break;
				}
				break;
		}
	}

	/**
	 * 清除输入框的数据
	 */
	private void clearEditText()
	{
		if (mPsd != null)
		{
			// Null checks guard against onStop running when the injected fields were never set.
			mPsd.setText("");
		}
		if (mPsd2 != null)
		{
			mPsd2.setText("");
		}
	}

	public String getResourcesString(int id)
	{
		return activity.getResources().getString(id);
	}
}
