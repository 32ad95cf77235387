/*
 * Password-change screen: on the button tap it checks the three fields, encrypts the old and new
 * passwords with DES under a constant key and sends both to the server. A zero result code stores
 * the new plain password in shared preferences and closes the screen; any other code shows the
 * server's message.
 */
package com.fennovel.app.modules.user;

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
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** 修改密码：原密码和两次新密码 */
@ContentView(R.layout.user_update_password)
public class UpdatePwdActivity extends BaseActivity {
	@ViewInject(R.id.edit_old_password)
	private EditText mOldPwd;
	@ViewInject(R.id.edit_register_password)
	private EditText mPwd;
	@ViewInject(R.id.edit_identifying_code)
	private EditText mPwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(R.string.modify_password);
		getNavigation().setShowBackButton(true);
	}

	@OnClick(R.id.btn_next)
	public void onClick(View v) {
		// Any of the three fields being empty stops here with a single toast.
		if (CheckForm.getInstance().isEmptys(mOldPwd, mPwd, mPwd2)) {
			showToast(R.string.pswd_null);
			return;
		}
		// The new password and its repeat must pass CheckForm's length check and be equal; this
		// method shows no toast of its own on that failure.
		if (!CheckForm.getInstance().isGreater6(mPwd, mPwd2) || !CheckForm.getInstance().equality(mPwd, mPwd2)) {
			return;
		}
		// Kept in plain form because it is saved locally after success, while only the encrypted
		// forms go to the server.
		final String newPwd = mPwd.getText().toString();
		String oldEncrypted, newEncrypted;
		// One Des instance encrypts both values; any exception from the cipher aborts before the
		// request, with a data-error toast.
		try {
			Des des = new Des(Constant.DES_KEY);
			oldEncrypted = des.encrypt(mOldPwd.getText().toString());
			newEncrypted = des.encrypt(newPwd);
		} catch (Exception e) {
			showToast(R.string.data_error);
			return;
		}
		showProgressDialog(R.string.changeing);
		RequestApi.User.resetOldPwd(this, oldEncrypted, newEncrypted, new ObjectHttpResponseHandler<PackageModel>() {
			@Override
			public void onSuccess(PackageModel model) {
				closeProgressDialog();
				// Code 0 is the success value; the local password is updated only then, so a
				// rejected change leaves the stored one as it was.
				if (model.code == 0) {
					SharedPre.getInstance(UpdatePwdActivity.this).saveUserPswd(newPwd);
					showToast(R.string.revision_OK);
					finish();
				} else {
					showToast(model.msg);
				}
			}

			@Override
			public void onFailure(int failureCode, String failureMsg, Throwable e) {
				// A network failure only closes the dialog; the fields keep their text so the user
				// can tap again.
				closeProgressDialog();
			}
		});
	}
}
