/*
 * Shows the about screen: on creation it wires two clickable rows and fills a text view with the
 * app name followed by the installed version name. Tapping the update row first checks for a
 * network, then shows a progress dialog and starts an update check through UpdateManager. This
 * activity is passed to UpdateManager as its IStopDialog, so the manager can close that dialog by
 * calling stopDialog. Tapping the other row opens NewFunctionActivity.
 */
package com.fennovel.app.modules.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.version.update.IStopDialog;
import com.fennovel.version.update.UpdateManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.setting_about)
public class AboutActivity extends BaseActivity implements View.OnClickListener ,IStopDialog {
	@ViewInject(R.id.rel_second)
	View mCheckUpdate;
	@ViewInject(R.id.rel_three)
	View mNewFunction;
	@ViewInject(R.id.tv_now_version)//apptitle
	TextView mVersion;
	private int versionCode;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getAppVersion();
	}

	private void initView(){
		mCheckUpdate.setOnClickListener(this);
		mNewFunction.setOnClickListener(this);
	}

	//获取当前app版本
	private void getAppVersion() {
		// 从包管理者对象中，获取相应的包的信息（版本号，版本名称） 参1：报名 参2：信息的模式
		PackageManager manager = MainApplication.getInstance().getPackageManager();
		try {
			// Flag 0 asks for no extra package details; if the lookup fails, the version text
			// keeps whatever the layout gives it.
			PackageInfo info = manager.getPackageInfo(MainApplication.getInstance().getPackageName(), 0);
			mVersion.setText(this.getString(R.string.app_name)+" "+info.versionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(R.string.about);
		getNavigation().setShowBackButton(true);
	}

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
				case R.id.rel_second:
					// With no network only a toast is shown and no dialog is opened, so nothing
					// later has to close one.
					if(Functions.getNetworkState(this) == Functions.NETWORN_NONE){
						showToast(R.string.check_no_network);
					}else{
						showProgressDialog(getString(R.string.version_update));
						versionUpdate();
					}
					break;
				case R.id.rel_three:
					startActivity(NewFunctionActivity.class);
					break;
				default:
					break;
				}
    }

	private void versionUpdate() {

		String appName = null;
		try {
			// appName holds the package name; if the lookup throws it stays null, and the query
			// string then carries the text "null".
			appName = MainApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String vUpdateUrl = "http://download.tracker.example//check?&appName=" + appName + "&plat=android";
		final UpdateManager vUpdateManager = new UpdateManager(this,
				this);
		vUpdateManager.setStopDialog(this);
		// The progress dialog opened in onClick stays up until UpdateManager calls stopDialog.
		vUpdateManager.checkUpdate(vUpdateUrl, 1);
	}

	@Override
	public void stopDialog() {
		// Called back by UpdateManager through the IStopDialog set in versionUpdate.
		closeProgressDialog();

	}
}
