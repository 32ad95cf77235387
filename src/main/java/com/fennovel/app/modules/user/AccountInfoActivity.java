/*
 * Shows the signed-in user's nickname and account, and offers renaming, a password change and
 * logging out. A tap on the nickname posts MSG_CHANGE_USERNAME to mHandler, which opens an
 * editable dialog on the main thread. The new name goes to RequestApi.User.setUserInfo and is
 * written into GlobalData and the label only when the server answers code 0. Logging out first
 * asks through a lazily built AlertDialog whose OK click comes back into this same onClick. It
 * then rewrites the stored credentials and restarts the task at LoginActivity.
 */
package com.fennovel.app.modules.user;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.CheckForm;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.views.CustomDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 帐号信息
 *
 */
@ContentView(R.layout.user_account_info)
public class AccountInfoActivity extends BaseActivity implements android.view.View.OnClickListener
{
	/**
	 * Message code understood only by mHandler below.
	 */
	private static final int MSG_CHANGE_USERNAME = 256;

	@ViewInject(R.id.text_nickname)
	private TextView mNickname;
	@ViewInject(R.id.text_account)
	private TextView mAccount;
	@ViewInject(R.id.tv_account_update_password)
	private TextView mUpdatePsw;
	@ViewInject(R.id.btn_account_exit)
	private Button mExit;
	private String mNewName;
	/**
	 * Built on the first exit tap and reused afterwards. Its OK button's clicks reach onClick
	 * under R.id.ok.
	 */
	AlertDialog mAlertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
		// Set up front, so a caller that started this screen for a result receives 15 however the
		// screen is closed.
		setResult(15);
		setViewClickListener();

	}

	private void initView()
	{
		// With no stored user, both labels keep the text from the layout.
		if (GlobalData.getUser() != null)
		{
			mNickname.setText(GlobalData.getUser().name);
			mAccount.setText(GlobalData.getUser().account);
		}
	}

	private void setViewClickListener()
	{
		mExit.setOnClickListener(this);
		mUpdatePsw.setOnClickListener(this);
		mNickname.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The order here is deliberate. Credentials are rewritten before JPush is stopped and
			// the application exits. LoginActivity then starts in a new, cleared task, so no
			// earlier screen is left under it.
			case R.id.ok: //对话框点击了确定
				mAlertDialog.dismiss();
				MainActivity.flag = false;
				SharedPre.getInstance(this).saveUserPswd(""); //清除密码
				// The shown account is kept while the password is blanked and auto-login turned
				// off. LoginActivity reads both back into its fields, so it opens with only the
				// account filled.
				SharedPre.getInstance(this).saveAccount(mAccount.getText().toString());
				SharedPre.getInstance(this).saveAutoLogin(false);
				MainActivity.instance.destroyJPush();
				MainApplication.getInstance().exit();
				Intent logoutIntent = new Intent(this, LoginActivity.class);
				logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); //结束任务之前的全部活动
				startActivity(logoutIntent);
				finish();
				break;
			case R.id.text_nickname:
				// Goes through mHandler instead of calling changeUserName directly. The dialog
				// then opens on a later pass of the main loop.
				mHandler.obtainMessage(MSG_CHANGE_USERNAME).sendToTarget();
				break;
			case R.id.tv_account_update_password:
				Bundle bundle = new Bundle();
				bundle.putInt("dofunction", 3);
				// Only the "baidu" map type goes through the verification-code screen, with
				// dofunction 3. Other builds open UpdatePwdActivity directly.
				if (Constant.MAP_TYPE.equals("baidu"))
				{
					startActivity(VerificationCodeGetActivity.class, bundle);
				}
				else
				{
					startActivity(UpdatePwdActivity.class);
				}
				break;
			case R.id.btn_account_exit:
				// 是否退出登陆
				if (mAlertDialog == null)
				{
					mAlertDialog = new AlertDialog(this).createDialog();
					mAlertDialog.setMsg(getString(R.string.is_exit));
					mAlertDialog.setOkOnClickListener(this);
				}
				mAlertDialog.show();
				break;
			default:
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_CHANGE_USERNAME:
					changeUserName();
					break;
			}
		}
	};

	private void changeUserName()
	{
		// The current nickname seeds the dialog's message, which is the field the user edits.
		mNewName = mNickname.getText().toString();
		final CustomDialog.Builder customBuilder = new CustomDialog.Builder(AccountInfoActivity.this);
		customBuilder.setTitle(getResourcesString(R.string.modify_name)).setMessage(mNewName).setNegativeButton(getResourcesString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).setPositiveButton(getResourcesString(R.string.determine), new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, int which)
			{
				showProgressDialog(getResourcesString(R.string.changeing));
				// The new name is read from the message view inside the builder's layout. An empty
				// entry shows a toast, closes the progress dialog and leaves the edit dialog open
				// for another try.
				ContainsEmojiEditText et = (ContainsEmojiEditText) customBuilder.layout.findViewById(R.id.message);
				if (CheckForm.getInstance().isEmpty(et))
				{
					showToast(R.string.username_not_null);
					closeProgressDialog();
				}
				else
				{
					mNewName = et.getText().toString();
					RequestApi.User.setUserInfo(AccountInfoActivity.this, mNewName, null, null, new ObjectHttpResponseHandler<PackageModel>()
					{
						@Override
						public void onSuccess(PackageModel packageModel)
						{
							closeProgressDialog();
							// Code 0 updates GlobalData, so other screens reading the user see the
							// new name. Any other code shows a generic failure toast. The dialog
							// closes in both cases and on a network failure.
							if (packageModel.code == 0)
							{
								GlobalData.getUser().name = mNewName;
								mNickname.setText(mNewName);
								showToast(R.string.revision_OK);
								dialog.dismiss();
							}
							else
							{
								showToast(R.string.revision_failure_and_error_code);
								dialog.dismiss();
							}
						}

						@Override
						public void onFailure(int statusCode, String rsp, Throwable throwable)
						{
							closeProgressDialog();
							dialog.dismiss();
						}
					});
				}
			}
		});
		customBuilder.create().show();
	}

	/**
	 * Helper so the dialog builders can pass resource text as String.
	 */
	public String getResourcesString(int id)
	{
		return getResources().getString(id);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void initNavigationBar()
	{
		getNavigation().setNavTitle(getResourcesString(R.string.account_info));
		getNavigation().setShowBackButton(true);
	}
}
