/*
 * Handles a forgotten password: it looks up the email bound to the typed account, then moves on to
 * the verification-code screen. The server's answer decides the path. Code 0 opens
 * VerificationCodeGetActivity with dofunction 2 and that email. Any other code shows the server's
 * own msg text.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.common.CheckForm;
import com.fennovel.app.entitys.AccountInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 忘记密码时输入账号，查询绑定邮箱后进入验证码页面
 */
@ContentView(R.layout.activity_enter_account)
public class EnterAccountActivity extends BaseActivity

{
	@ViewInject(R.id.edit_input_account)
	EditText account;
	@ViewInject(R.id.btn_next)
	Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initNavigationBar()
	{
		getNavigation().setShowBackButton(true);
		getNavigation().setNavTitle(R.string.forget_password);
	}

	// 点击下一步
	@OnClick(R.id.btn_next)
	public void OnClick(View view)
	{
		// 网络请求，根据当前输入的账号获取对应的绑定邮箱，跳转到验证码页面
		final String accountString = account.getText().toString();
		// An empty account field sends no request.
		if (!CheckForm.getInstance().isEmpty(account))
		{

			RequestApi.User.checkEmail(EnterAccountActivity.this, accountString, new ObjectHttpResponseHandler<PackageModel<AccountInfo>>()
			{
				@Override
				public void onSuccess(PackageModel<AccountInfo> accountInfo)
				{
					if (accountInfo.code == 0)
					{
						final String email = accountInfo.data.getEmail();
						Intent intent = new Intent(EnterAccountActivity.this, VerificationCodeGetActivity.class);
						// If VerificationCodeGetActivity is already on top of the stack,
						// SINGLE_TOP reuses it instead of stacking a second copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("dofunction", 2);
						intent.putExtra("email", email);
						startActivity(intent);
					}
					else
					{
						showToast(accountInfo.msg);
					}

				}

				// A failed request leaves the screen as it was, with no message.
				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable)
				{

				}
			});
		}
	}
}
