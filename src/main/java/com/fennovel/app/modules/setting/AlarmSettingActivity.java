/*
 * Shows the setting_alarm layout under a navigation bar titled with the fence string and a back
 * button; it adds no logic to BaseActivity.
 */
package com.fennovel.app.modules.setting;

import android.os.Bundle;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.setting_alarm)
public class AlarmSettingActivity extends BaseActivity{
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(R.string.fence);
		getNavigation().setShowBackButton(true);
	}
}
