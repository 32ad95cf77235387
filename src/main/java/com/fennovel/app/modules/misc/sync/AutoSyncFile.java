/*
 * Drives automatic discovery of a device over Wi-Fi. A WifiApClient joins an access point whose
 * SSID starts with WifiApClient.AUTO_AP_HEAD, and its UDP_COMM_START message makes the handler
 * post a runnable that launches a UDPClient every three seconds. The first UDP_COMM_READ reply
 * stops that loop. All these steps meet in one AutoHandle, which handles each message it knows and
 * then hands every message, known or not, to the registered callback.
 */
package com.fennovel.app.modules.misc.sync;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class AutoSyncFile implements NetBroadcastReceiver.netEventHandler {
	private static final String TAG = "BLE";
	public static String mFtpIP;

	public static final int AUTO_SYNC_START = 100;
	
	public static final int AUTO_SYNC_ERROR = 101;

	// 连接开始
	public static final int BLE_CONNECT_START = 102;
    // 连接成功
	public static final int BLE_CONNECT_SUCC = 103;
	// 搜索停止	
	public static final int BLE_SEARCH_FINISHED = 104;
    // Ap 开启
	public static final int BLE_COMM_READ = 105;
	// 蓝牙绑定第一步	
	public static final int BLE_BOND_START = 106;
	// UDP 开始
	public static final int UDP_COMM_START = 107;
	// UDP 读
	public static final int UDP_COMM_READ = 108;

	public interface IAutoSyncFileCallback {
		void notify(Message pMsg);
	}

	/**
	 * Created lazily with no locking, so getInstance should be called from one thread; the first
	 * caller's Context is kept and later ones are ignored.
	 */
	private static AutoSyncFile mInstance;
	private Context mContext;
	private AutoHandle mHandler;
	private IAutoSyncFileCallback mCallback;
	private WifiApClient ap;
	/**
	 * Reposts itself every 3000 ms, so one new UDPClient thread starts per tick until stopUDP
	 * removes it from the handler queue.
	 */
	private Runnable runnable = new Runnable(){
        @Override
        public void run() {
        	new UDPClient(mHandler).start();
            mHandler.postDelayed(this, 3000);
        }
    };
	
	public static AutoSyncFile getInstance(Context pContext) {
		if (mInstance == null)
			mInstance = new AutoSyncFile(pContext);
		return mInstance;
	}
	
	private AutoSyncFile(Context pCtx) {
		mContext = pCtx;
		// The no-argument Handler binds to the Looper of the thread running this constructor, so
		// AutoHandle messages and the UDP runnable run on that thread.
		mHandler = new AutoHandle();
		ap = new WifiApClient(mContext, mHandler);
		NetBroadcastReceiver.registerStateChangeListener(this); // 注册网络状态变化监听
	}

	public void setCallback(IAutoSyncFileCallback pCallback) {
		mCallback = pCallback;
	}

	public void destroy() {
		NetBroadcastReceiver.unregisterStateChangeListener(this);
		stopUDP();
		ap.destroy();
	}

	/**
	 * 中止自动同步
	 */
    public void cancel() {
    	stopUDP();
    	ap.destroy();
    }

    /**
	 * Wifi 同步
	 */
	public boolean startSyncForAp(String pSSidName) {
		if(pSSidName == null) {
			return false;
		}
		// AUTO_AP_PSWD becomes the last eight characters of the name; a name shorter than eight
		// characters makes substring throw StringIndexOutOfBoundsException.
		WifiApClient.AUTO_AP_HEAD = pSSidName;
		WifiApClient.AUTO_AP_PSWD = pSSidName.substring(pSSidName.length()-8);
		return ap.isSSidExist(pSSidName) && pSSidName.startsWith(WifiApClient.AUTO_AP_HEAD);
	}
	public void connectAp(String pSSid) {
		ap.connectAp(pSSid);
	}
	
	/**
	 * 停止同步
	 */
	public void stopSyncForAp() {
		stopUDP();
	}

	private void startUDP() {
		// Removing first keeps a single self-reposting chain even if UDP_COMM_START arrives twice.
		mHandler.removeCallbacks(runnable);
		mHandler.post(runnable);
	}

	private void stopUDP() {
		mHandler.removeCallbacks(runnable);
	}
	
	private class AutoHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BLE_CONNECT_SUCC: {
				Bundle bu = msg.getData();
				String mac  = (String) bu.get("mac");
				String name =(String) bu.get("name");
				log("connect succ name ="+name + ", mac="+ mac);
				break;
			}	
			case BLE_COMM_READ: {
				// 已经获取到搜要连接的wifi , 开始新连接
				String name = (String) msg.obj;
				// 开启 Wifi
				if (name.startsWith(WifiApClient.AUTO_AP_HEAD)) {
					ap.connectAp(name);
				}
				break;
			}
			// udp 通信
			case UDP_COMM_START: {
				startUDP();
				break;
			}
			case UDP_COMM_READ: {
				stopUDP();
				break;
			}
			default:
				break;
			}

			// Runs after the switch for every message, so the callback sees each message only
			// after internal handling such as stopping the UDP loop.
			if (mCallback != null) {
				mCallback.notify(msg);
			}
		}
	}

	@Override
	public void onNetChange(boolean pIsConnect) {

	}

	public boolean checkWifiApEnable() {
		log("~~~~~~ SSID ="+ap.getSSID());
		// An SSID may come back wrapped in double quotes, which are stripped before the prefix
		// test; for example "35A1" in quotes becomes 35A1 and matches the default prefix 35.
		return ap.getSSID() !=null &&ap.getSSID().replace("\"", "").startsWith(WifiApClient.AUTO_AP_HEAD);
	}

	private void log(String msg)
	{
		Log.d(TAG, this.toString() + "=>" + msg);
	}
	private void logE(String msg)
	{
		Log.e(TAG, this.toString() + "=>" + msg);
	}
}
