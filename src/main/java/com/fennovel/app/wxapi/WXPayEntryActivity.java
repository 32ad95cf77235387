/*
 * Receives the WX SDK's result through this activity's intent, dispatches it to onResp and
 * finishes at once; a pay response's error code is stored as a string in GlobalData.mRespCode for
 * a page to read later.
 */
package com.fennovel.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.fennovel.app.GlobalData;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** 微信支付结果：把结果码交给商城页面（RechargeFragment.onResume） */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			GlobalData.mRespCode = String.valueOf(resp.errCode);
		}
	}
}
