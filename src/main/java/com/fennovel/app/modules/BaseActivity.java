/*
 * Base for the app's activities that ties shared setup to the lifecycle and gives subclasses
 * common helpers. onCreate injects annotated views and registers the activity with
 * MainApplication, which onDestroy undoes. It then creates the image helper, looks up the
 * navigation bar and calls the subclass's initNavigationBar before adding a default back action.
 * onResume and onPause report sessions to Umeng analytics. The other methods wrap toasts,
 * error-level logging, Handler messages, one progress dialog and activity launches.
 */
package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.views.WaitProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {

	/**
	 * The dialog last opened by showProgressDialog; each new call dismisses it first and then
	 * replaces it.
	 */
	protected WaitProgressDialog mProgressDialog = null;
	protected ImageHelper mImageHelper;
	protected NavigationView mNavigation;
	/**
	 * Set to this in onCreate and null before it, so doFinish depends on onCreate having run.
	 */
	protected Activity activity;

	/**
	 * 具体业务实现初始化导航条
	 */
	public abstract void initNavigationBar();

	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		classLog("onResume");
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		classLog("onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MainApplication.getInstance().removeActivity(this);
		classLog("onDestroy");
	}

	/**
	 * Create,添加导航条
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xUtils injection runs before the navigation bar lookup, so whatever it binds is ready
		// when initNavigationBar is called.
		ViewUtils.inject(this);
		activity = BaseActivity.this;
		MainApplication.getInstance().addActivity(this);
		classLog("onCreate");
		mImageHelper = new ImageHelper(BaseActivity.this);
		// initNavigationBar runs after this lookup, so subclasses can configure getNavigation()
		// there. If the bar is still null afterwards, the default back listener below is skipped.
		mNavigation = (NavigationView) Functions.findViewById(this, R.id.nav_bar);
		initNavigationBar();
		// As in BaseFragment, the back listener is only set when initNavigationBar() set none.
		if (mNavigation != null && getNavigation().checkBackClickListenerIsNull()) {
			getNavigation().setOnBackClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
	}

	public ImageHelper getImageLoaderHelper() {
		return mImageHelper;
	}

	/**
	 * 显示短消息
	 * 
	 * @param msg
	 * @param duration
	 */
	public void showToast(String msg, int duration) {
		ToastUtil.showToast(BaseActivity.this, msg, duration);
	}

	/**
	 * 显示短消息
	 * 
	 * @param resId
	 * @param duration
	 */
	public void showToast(int resId, int duration) {
		ToastUtil.showToast(BaseActivity.this, resId, duration);
	}

	/**
	 * 显示短消息
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		// The one-argument overloads pass 1000 as the duration to ToastUtil.
		showToast(msg, 1000);
	}

	/**
	 * 显示短消息
	 * 
	 * @param resId
	 */
	public void showToast(int resId) {
		showToast(resId, 1000);
	}

	/**
	 * log显示字符信息
	 * 
	 * @param pMsg
	 */
	public void log(String pMsg) {
		LogUtil.e(pMsg);
	}

	public void log(String pTag, String pMsg) {
		LogUtil.e(pTag, pMsg);
	}

	/**
	 * log显示类名与字符信息
	 * 
	 * @param pMsg
	 */
	public void classLog(String pMsg) {
		// The tag is the runtime subclass's simple name, so a subclass FooActivity logs its
		// lifecycle lines under the tag FooActivity.
		LogUtil.e(this.getClass().getSimpleName(), pMsg);
	}

	/**
	 * 返回头部导航条
	 * 
	 * @return
	 */
	public NavigationView getNavigation() {
		return mNavigation;
	}

	public void sendMessage(Handler mainHandler, int what) {
		sendMessage(mainHandler, what, null);
	}

	public void sendMessage(Handler mainHandler, int what, Object vObject) {
		// A fresh Message is built on every call. what selects the case in the receiving Handler,
		// and obj carries an optional payload, which is null from the two-argument overload.
		final Message msg = new Message();
		msg.what = what;
		msg.obj = vObject;
		mainHandler.sendMessage(msg);
	}

	public void sendMessageDelayed(Handler mainHandler, int what, long milis) {
		sendMessageDelayed(mainHandler, what, null, milis);
	}

	public void sendMessageDelayed(Handler mainHandler, int what, Object vObject, long milis) {
		final Message msg = new Message();
		msg.what = what;
		msg.obj = vObject;
		// The message reaches the handler's thread milis milliseconds from now; 500 gives half a
		// second.
		mainHandler.sendMessageDelayed(msg, milis);
	}

	/**
	 * 显示进度条
	 * 
	 * @param pMsg
	 */
	public void showProgressDialog(String pMsg, boolean isCancelable) {
		// Dismissing first keeps at most one dialog tracked by the field. pMsg must not be null
		// because equals is called on it, and an empty string falls back to
		// R.string.sending_request.
		closeProgressDialog();
		final String vMsg = pMsg.equals("") ? getString(R.string.sending_request) : pMsg;
		mProgressDialog = new WaitProgressDialog();
		mProgressDialog.show(this, vMsg, isCancelable);
	}

	public void showProgressDialog(String pMsg) {
		showProgressDialog(pMsg, true);
	}

	public void showProgressDialog(int pResId) {
		showProgressDialog(getString(pResId), true);
	}

	public void showProgressDialog(int pResId, boolean isCancelable) {
		showProgressDialog(getString(pResId), isCancelable);
	}

	public void doFinish() {
		activity.finish();
	}

	/**
	 * 关闭进度条
	 */
	public void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 导入Activity,不需要传递参数
	 *
	 * @param classObj
	 *            目标Activity
	 */
	public void startActivity(Class<?> classObj) {
		// -1 means no result is wanted.
		startActivity(classObj, null, -1);
	}

	/**
	 * 导入Activity,需要传递参数
	 *
	 * @param classObj
	 *            目标Activity
	 * @param params
	 *            目标Activity参数
	 */
	public void startActivity(Class<?> classObj, Bundle params) {
		startActivity(classObj, params, -1);
	}

	/**
	 * 导入Activity,不需要传递参数
	 *
	 * @param classObj
	 *            目标Activity
	 * @param requestCode
	 *            要求返回值
	 */
	public void startActivity(Class<?> classObj, int requestCode) {
		startActivity(classObj, null, requestCode);
	}

	/**
	 * 导入Activity,需要传递参数
	 *
	 * @param classObj
	 *            目标Activity
	 * @param params
	 *            目标Activity参数
	 * @param requestCode
	 *            要求返回值
	 */
	public void startActivity(Class<?> classObj, Bundle params, int requestCode) {
		Intent intent = new Intent(BaseActivity.this, classObj);
		if (params != null) {
			intent.putExtras(params);
		}
		// The branch keys on the sign: requestCode 3 starts for a result that comes back to
		// onActivityResult with code 3, while -1 starts plainly. The startActivity(intent) below
		// is the framework's Intent overload, not this method.
		if (requestCode >= 0) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
	}

	public LayoutInflater getLayout() {
		return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getLayout(int layoutId) {
		// Inflated with a null parent, so the view is unattached and the root's XML layout
		// parameters are not kept.
		return getLayout().inflate(layoutId, null);
	}

	public boolean isNetworkDisable() {
		// True only when Functions reports NETWORN_NONE; every other state counts as connected.
		return Functions.getNetworkState(this) == Functions.NETWORN_NONE;
	}

	/**
	 * 获取TextView的内容
	 *
	 * @param vTextView
	 * @return
	 */
	public String getText(TextView vTextView) {
		return vTextView.getText().toString();
	}

}
