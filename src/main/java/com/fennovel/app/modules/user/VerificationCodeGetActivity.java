/*
 * Screen that takes a phone number or email, requests a verification code for it, then checks the
 * code the user types. The dofunction extra, 1 by default, picks the title and which send-code
 * request is used; after a successful check it starts PasswordSettingActivity with the mode, the
 * account and the code. The account field is pre-filled and locked when an email extra is passed
 * or, in mode 3, from the logged-in user.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.CheckForm;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.wellatec.track.user.VerifyEmialOrPhoneFormat;

/**
 * 获取并校验验证码：dofunction 1 注册，2 找回密码，3 修改密码；通过后进入PasswordSettingActivity。
 * 从EnterAccountActivity进入时带"email"，验证码发到该邮箱，重置密码时用它作为账号。
 */
@ContentView(R.layout.user_verification_code)
public class VerificationCodeGetActivity extends BaseActivity {
	@ViewInject(R.id.edit_input_account)
	private EditText mAccount;
	@ViewInject(R.id.edit_identifying_code)
	private EditText mCode;
	private int mDoFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initNavigationBar reads the same extra again and indexes its titles with the value minus
		// one, so only 1, 2 and 3 are valid.
		mDoFunction = getIntent().getIntExtra("dofunction", 1);
		String account = getIntent().getStringExtra("email");
		// Mode 3 falls back to the logged-in account only when no email extra was given; mode 2
		// without the extra leaves the field empty and editable.
		if (account == null && mDoFunction == 3 && GlobalData.getUser() != null) {
			account = GlobalData.getUser().account;
		}
		if (account != null) {
			mAccount.setText(account);
			// Locked so the code is requested and checked for the same fixed account.
			mAccount.setEnabled(false);
		}
	}

	@Override
	public void initNavigationBar() {
		int[] titles = { R.string.register, R.string.forget_password, R.string.modify_password };
		// Mode 2 maps to index 1, the forget-password title.
		getNavigation().setNavTitle(titles[getIntent().getIntExtra("dofunction", 1) - 1]);
		getNavigation().setShowBackButton(true);
	}

	private boolean checkAccount() {
		String account = mAccount.getText().toString().trim();
		if (account.length() == 0) {
			showToast(com.wellatec.track.user.R.string.phoneOrEamil_null);
			return false;
		}
		if (!account.matches(VerifyEmialOrPhoneFormat.mVerifyEmialOrPhoneFormat) && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			showToast(com.wellatec.track.user.R.string.phoneOrEamil_error_format);
			return false;
		}
		return true;
	}

	@OnClick({ R.id.btn_get_code, R.id.btn_next })
	public void onClick(View v) {
		// Both buttons require a valid account, so a bad one blocks the code check as well as the
		// send.
		if (!checkAccount()) {
			return;
		}
		final String account = mAccount.getText().toString().trim();
		if (v.getId() == R.id.btn_get_code) {
			showProgressDialog(R.string.sending_request);
			ObjectHttpResponseHandler<PackageModel> handler = new ObjectHttpResponseHandler<PackageModel>() {
				@Override
				public void onSuccess(PackageModel model) {
					closeProgressDialog();
					showToast(model.code == 0 ? getString(com.wellatec.track.user.R.string.phoneOrEamil_send_ok_check_msg) : model.msg);
				}

				@Override
				public void onFailure(int failureCode, String failureMsg, Throwable e) {
					closeProgressDialog();
				}
			};
			// Registration has its own send-code request; modes 2 and 3 share the other one.
			if (mDoFunction == 1) {
				RequestApi.User.getRegisterVerify(this, account, handler);
			} else {
				RequestApi.User.sendEmailOrPhoneVaidCode(this, account, handler);
			}
		} else if (!CheckForm.getInstance().isEmpty(mCode)) {
			final String code = mCode.getText().toString().trim();
			showProgressDialog(R.string.sending_request);
			RequestApi.User.checkVerifyCode(this, account, code, new ObjectHttpResponseHandler<PackageModel>() {
				@Override
				public void onSuccess(PackageModel model) {
					closeProgressDialog();
					if (model.code == 0) {
						Intent intent = new Intent(VerificationCodeGetActivity.this, PasswordSettingActivity.class);
						intent.putExtra("dofunction", mDoFunction);
						// The account travels under the key phone even when it is an email
						// address.
						intent.putExtra("phone", account);
						intent.putExtra("validCode", code);
						startActivity(intent);
					} else {
						showToast(model.msg);
					}
				}

				@Override
				public void onFailure(int failureCode, String failureMsg, Throwable e) {
					closeProgressDialog();
				}
			});
		}
	}
}
