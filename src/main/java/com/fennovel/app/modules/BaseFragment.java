/*
 * Base for fragments hosted inside MainActivity, offering the same helpers as the activity base
 * but routed through the host. onActivityCreated injects views into the fragment's layout, caches
 * the host and its DragLayout, and looks up the navigation bar. It then calls the subclass's
 * initNavigationBar, requires a bar, and fills in default menu and back actions where the subclass
 * set none. Toasts, dialogs and launches use the cached host, so they need onActivityCreated to
 * have run first. The other lifecycle overrides only log.
 */
package com.fennovel.app.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.views.drag_left_menu.DragLayout;
import com.lidroid.xutils.ViewUtils;

public abstract class BaseFragment extends Fragment {

	/**
	 * 具体业务实现初始化导航条
	 */
	public abstract void initNavigationBar();

	/**
	 * Null until onActivityCreated assigns it.
	 */
	protected MainActivity mRootActivity;
	protected DragLayout mLeftMenu;
	protected WaitProgressDialog mProgressDialog = null;
	protected NavigationView mNavigation;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		classLog("onActivityCreated");
		// Injection targets getView(), the view returned from onCreateView, so that view must
		// exist by this point.
		ViewUtils.inject(this, getView());
		// Because of this cast, any host other than MainActivity fails here with
		// ClassCastException.
		mRootActivity = (MainActivity) getActivity();
		mLeftMenu = mRootActivity.getDragLayout();
		mNavigation = (NavigationView) Functions.findViewById(getView(), R.id.nav_bar);
		initNavigationBar();
		// The check follows initNavigationBar, so a subclass whose layout lacks R.id.nav_bar can
		// still assign mNavigation there. Without either, the fragment fails at creation instead
		// of later on a null bar.
		if (mNavigation == null) {
			throw new RuntimeException("is not initial navigation bar! mNavigation == NULL");
		}
		if (getNavigation().checkMenuClickListenerIsNull()) {
			getNavigation().setOnMenuClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The default menu action opens the host's drag layout menu.
					getLeftMenu().open(true);
				}
			});
		}
		if (getNavigation().checkBackClickListenerIsNull()) {
			getNavigation().setOnBackClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The default back action leaves this fragment through the host's popFragment
					// and does not finish the activity.
					getMainActivity().popFragment();
				}
			});
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		classLog("onHiddenChanged");
	}

	@Override
	public void onResume() {
		super.onResume();
		classLog("onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		classLog("onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		classLog("onDestroy");
	}

	/**
	 * 显示短消息
	 * 
	 * @param msg
	 * @param duration
	 */
	public void showToast(String msg, int duration) {
		// A toast from a fragment that is not resumed, for example one that is paused, is dropped
		// without notice.
		if (isResumed()) {
			ToastUtil.showToast(mRootActivity, msg, duration);
		}
	}

	/**
	 * 显示短消息
	 * 
	 * @param resId
	 * @param duration
	 */
	public void showToast(int resId, int duration) {
		if (isResumed()) {
			ToastUtil.showToast(mRootActivity, resId, duration);
		}
	}

	/**
	 * 显示短消息
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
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

	/**
	 * 返回左侧菜单
	 * 
	 * @return
	 */
	public DragLayout getLeftMenu() {
		return mLeftMenu;
	}

	public MainActivity getMainActivity() {
		return mRootActivity;
	}

	public ImageHelper getImageLoad() {
		// Fragments keep no image helper of their own; they share the host activity's helper.
		return getMainActivity().getImageLoader();
	}

	/**
	 * 显示进度条
	 * 
	 * @param pMsg
	 */
	public void showProgressDialog(String pMsg, boolean isCancelable) {
		closeProgressDialog();
		// pMsg must not be null, since equals is called on it. An empty string shows
		// R.string.sending_request, and the dialog is attached to the host activity.
		final String vMsg = pMsg.equals("") ? getString(R.string.sending_request) : pMsg;
		mProgressDialog = new WaitProgressDialog();
		mProgressDialog.show(mRootActivity, vMsg, isCancelable);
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

	public LayoutInflater getLayout() {
		// getActivity() is null while the fragment is detached, so this works only while it is
		// attached.
		return (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getLayout(int layoutId) {
		return getLayout().inflate(layoutId, null);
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
		Intent intent = new Intent(mRootActivity, classObj);
		if (params != null) {
			intent.putExtras(params);
		}
		if (requestCode >= 0) {
			// This is the Fragment's own startActivityForResult, so the result returns to this
			// fragment's onActivityResult. A negative code starts without a result.
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
	}

	/**
	 * 满足有需要监听物理按钮键盘事件
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hook for subclasses that handle hardware keys; returning false reports the key as not
		// consumed.
		return false;
	}

	public View findViewById(int id) {
		// getView() is null before onCreateView returns and after onDestroyView, so this can only
		// be called in between.
		return getView().findViewById(id);
	}

	public void sendMessage(Handler mainHandler, int what) {
		sendMessage(mainHandler, what, null);
	}

	public void sendMessage(Handler mainHandler, int what, Object vObject) {
		final Message msg = new Message();
		msg.what = what;
		msg.obj = vObject;
		// A fresh Message goes to the handler's thread, with obj null when called through the
		// two-argument overload.
		mainHandler.sendMessage(msg);
	}

	public void sendMessageDelayed(Handler mainHandler, int what, long milis) {
		sendMessageDelayed(mainHandler, what, null, milis);
	}

	public void sendMessageDelayed(Handler mainHandler, int what, Object vObject, long milis) {
		final Message msg = new Message();
		msg.what = what;
		msg.obj = vObject;
		mainHandler.sendMessageDelayed(msg, milis);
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
