/*
 * Checks a server for a newer app version and offers to download it. checkUpdate sends one Volley
 * JSON request. On success it stores the fields of "data" in instance fields. isUpdate then
 * compares the server versionCode with the installed one and with the code saved by UpdateShare,
 * and showNoticeDialog shows the prompt. Its OK button starts DownloadAppService with the stored
 * URL and file name. The mode argument changes the feedback: only mode 1 shows failure toasts,
 * shows the prompt even for an ignored version, and hides the ignore checkbox.
 */
package com.fennovel.version.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	//定义Context对象，用于getString、 显示对话框和通知
	private Context mContext;
	private Dialog mDialog;
	private String mFileName, mVersionUrl;
	private Button btnCancel;
	private CheckBox cbIgnore;
	// 服务器返回的版本信息
	private String  mVersionName,mVersionCode,mVersionNo,mContent,mCreationTime;
	/**
	 * localVersion stays 0 if the installed package cannot be looked up, so any server code other
	 * than 0 then counts as newer.
	 */
	private int mIgnoreVersionCode,localVersion;
	/**
	 * The result is kept between calls, so isUpdate returns the previous answer when mVersionCode
	 * is still null.
	 */
	private boolean isUpdateVersion=false;
	/**
	 * May be null, and each use checks for null first.
	 */
	private IStopDialog mIStop;
	
	private static final String TAG = "version";  // 本程序的TAG

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public UpdateManager(Context context, IStopDialog stop) {
		this.mContext = context;
		this.mIStop = stop;
	}
	public void setStopDialog(IStopDialog stop) {
		this.mIStop = stop;
	}


	//检查更新
	public void checkUpdate(String url, final int mode) {
		Log.e("UpdateManager", "--url--: "+url);

		//获取最新版本
		final RequestQueue requestQueue = Volley.newRequestQueue(mContext);
		// With a null request body, Volley sends this as a GET.
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (mIStop!=null) mIStop.stopDialog();
				// A new queue is created for each check, so it is stopped once its single request
				// has answered.
				requestQueue.stop();
				Log.e("UpdateManager", "--response--: "+response.toString());

				try {
					int code = response.getInt("code");
					// Only code 0 fills the fields. getString throws JSONException for any missing
					// key, which skips the version comparison and the dialog.
					if (code==0){
						JSONObject vJsonObject = response.getJSONObject("data");
						mVersionName = vJsonObject.getString("appName");
						mCreationTime = vJsonObject.getString("creationDate");
						mContent = vJsonObject.getString("newContent");
						mFileName = vJsonObject.getString("fileName");
						mVersionNo = vJsonObject.getString("versionNo");
						mVersionCode = vJsonObject.getString("versionCode");
						mVersionUrl = vJsonObject.getString("downUrl");

						Log.e("UpdateManager", "--mVersionUrl--: "+mVersionUrl);
					}else {
						// Any other code falls through to isUpdate, which still sees mVersionCode
						// from an earlier successful response on this instance.
						if (mode !=0 && code==1003){
							Toast.makeText(mContext, R.string.version_is_latest, Toast.LENGTH_SHORT).show();
						}
					}

					//获取当前应用的包名
					String vPackageName=null;
					try {
						PackageInfo vInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
						vPackageName=vInfo.packageName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					if (isUpdate(vPackageName,mode)){
						showNoticeDialog(mode);
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mIStop!=null) mIStop.stopDialog();
				requestQueue.stop();
				Log.d(TAG, "onErrorResponse: "+error.toString());
				// Failures are reported to the user only in mode 1, and other modes fail silently.
				if (mode ==1){
					Toast.makeText(mContext,R.string.version_operation_failed,Toast.LENGTH_SHORT).show();
				}
			}
		});
		requestQueue.add(request);
	}

	protected boolean isUpdate(String vPackageName,int mode) {
		if( null != mVersionCode){
			// Expects versionCode to be an integer string. A NumberFormatException is not handled
			// by the JSONException catch in onResponse.
			int serverVersion = Integer.parseInt(mVersionCode);
			//获取当前应用的版本code
			try {
				localVersion = mContext.getPackageManager().getPackageInfo(vPackageName, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Returns 1 when nothing has been saved yet.
			mIgnoreVersionCode= UpdateShare.getInstance(mContext).getVersionCode();
			// Example: local 5 and server 5 gives no update, and mode 1 also shows the
			// latest-version toast. Server 6 with ignored 6 and local 5 gives true only in mode 1.
			// Server 6, local 5 and ignored 4 gives true in every mode.
			if (serverVersion==localVersion || serverVersion==mIgnoreVersionCode){
				if(mode==1){
					if (localVersion==serverVersion) {
						isUpdateVersion=false;
						Toast.makeText(mContext, R.string.version_is_latest, Toast.LENGTH_SHORT).show();
					}else {
						isUpdateVersion=true;
					}
				}else {
					isUpdateVersion=false;
				}
			}else {
				isUpdateVersion=true;
			}
		}
		return isUpdateVersion;
	}

	// 有新版本时，弹出对话框
	protected void showNoticeDialog(final int mode) {
		final LayoutInflater vInflater = LayoutInflater.from(mContext);
		RelativeLayout vLayout = (RelativeLayout) vInflater.inflate(R.layout.version_update_dialog,null);

		ImageView vIvWIFI = (ImageView) vLayout.findViewById(R.id.version_update_wifi_indicator);
		//判断连接wifi
		NetworkInfo vNetwork = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// The indicator appears when there is no active network or the active one is not Wi-Fi.
		if (vNetwork == null || vNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
			vIvWIFI.setVisibility(RelativeLayout.VISIBLE);
		}
		Button btnOk = (Button) vLayout.findViewById(R.id.version_update_id_ok);
		btnCancel = (Button) vLayout.findViewById(R.id.version_update_id_cancel);
		cbIgnore = (CheckBox) vLayout.findViewById(R.id.version_update_id_check);
		TextView vContent= (TextView) vLayout.findViewById(R.id.version_update_content);
		TextView vVersion= (TextView) vLayout.findViewById(R.id.version);
		mDialog = new AlertDialog.Builder(mContext).create();//创建对话框
		mDialog.show();
		// The custom layout is set after show(), because the AlertDialog installs its own content
		// when it is first shown and would replace a view set earlier.
		mDialog.getWindow().setContentView(vLayout);
		mDialog.setCanceledOnTouchOutside(false);

		if (mode==1){
			// In mode 1 the checkbox is hidden, so Cancel can never save an ignored version.
			cbIgnore.setVisibility(RelativeLayout.GONE);
		}

		if (mVersionNo!=null && mCreationTime!=null){
			// The app_version string takes two arguments, the version number and then the creation
			// time.
			vVersion.setText(mContext.getString(R.string.app_version,mVersionNo,mCreationTime));
		}

		if (mContent!=null){
			// The server's update notes are rendered as HTML markup.
			vContent.setText(Html.fromHtml(mContent));
		}

		//点击确定按钮，此调用服务进行下载
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
				toDownloadService();
			}
		});
		//点击取消按钮，关闭对话框
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saving the server code makes later checks outside mode 1 skip this version. Both
				// paths end by dismissing the dialog.
				if (cbIgnore.isChecked()){
					mIgnoreVersionCode=Integer.parseInt(mVersionCode);
					UpdateShare.getInstance(mContext).saveVersionCode(mIgnoreVersionCode);

					Log.d(TAG, "onClick: "+cbIgnore.isChecked());
					mDialog.dismiss();
				}
				mDialog.dismiss();
			}
		});
	}

	// 调用下载服务
	private void toDownloadService() {
		// The service receives the download URL, the file name and the app's display name as
		// extras.
		Intent mIntent = new Intent(mContext, DownloadAppService.class);
		mIntent.putExtra("download_url", mVersionUrl);
		mIntent.putExtra("file_name", mFileName);
		mIntent.putExtra("app_name", getApkName());
		mContext.startService(mIntent);
	}

	public String getApkName() {
		return mContext.getString(R.string.app_name);
	}

}
