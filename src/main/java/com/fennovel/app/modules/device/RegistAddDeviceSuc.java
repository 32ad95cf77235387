/*
 * Confirmation screen shown after a device is added. It is titled with the device-active string
 * and shows a back button. Its done button opens MainActivity and finishes this activity.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.device_regist_add_device_suc)
public class RegistAddDeviceSuc extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(R.string.device_active);
		getNavigation().setShowBackButton(true);
	}
	
	@OnClick(R.id.done_btn)
	public void onClick(View pView)
	{
		switch (pView.getId()) {
		case R.id.done_btn:
			startActivity(MainActivity.class);
			// Finishing after starting MainActivity removes this screen, so pressing back from the
			// main screen does not return here.
			finish();
			break;

		default:
			break;
		}
	}
}
