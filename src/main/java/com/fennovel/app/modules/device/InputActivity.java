/*
 * Collects one line of text and hands it back to the calling screen as the "result" extra. The
 * "type" extra picks the wording: 1 asks for an IMEI, 2 asks for a SIM number and also changes the
 * field hint.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.common.CheckForm;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.device_input)
public class InputActivity extends BaseActivity{
	@ViewInject(R.id.edit_input_imei)
	private EditText mText;
	/**
	 * Stays 1 when the caller sends no "type" extra. Only 1 and 2 set a title.
	 */
	private int mType = 1;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be read before initNavigationBar, because the switch there depends on it.
		mType = getIntent().getIntExtra("type", 1);
		initNavigationBar();
	}

	@Override
	public void initNavigationBar() {
		switch (mType) 
		{
			case 1:
				getNavigation().setNavTitle(R.string.input_imei);
				break;
			case 2:
				getNavigation().setNavTitle(R.string.input_sim);
				mText.setHint(R.string.input_sim);
				break;
		}
		
		getNavigation().setShowBackButton(true);
	}
	
	@OnClick(R.id.btn_next)
	public void OnClick(View pView)
	{
		switch(pView.getId())
		{
			case R.id.btn_next:
				// When CheckForm reports the field as empty, nothing happens and the screen stays
				// open. Otherwise the text is trimmed, so " 8612 " returns as "8612".
				if(!CheckForm.getInstance().isEmpty(mText))
				{
					Intent vIntent = new Intent();
					vIntent.putExtra("result", mText.getText().toString().trim());
					setResult(RESULT_OK, vIntent);
					finish();
				}
				
				break;
		}
	}
}
