/*
 * Joins an access point named sApName from a background thread, then restores the network that was
 * active before. connectAp records the current network id and checks up to CONN_MAX times whether
 * the connected SSID carries AUTO_AP_HEAD. On a match it posts UDP_COMM_START to the handler;
 * otherwise it adds a network with AUTO_AP_PSWD and waits two seconds, and three misses end the
 * thread without any message. disconnectAp removes that configuration and re-enables the saved id.
 */
package com.fennovel.app.modules.misc.sync;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.util.Log;

public class WifiApClient {
	private static final String TAG = "BLE";

	public static String sApName = null;

	public static String AUTO_AP_HEAD = "35";
	public static String AUTO_AP_PSWD = "55177033";
	private WifiUtils mWifiUtils;
	private int netWorkID;
	private Handler mHandler;

	/**
	 * Volatile because destroy writes it on the caller's thread while the connect thread reads it;
	 * the loop passes at 0, 1 and 2, and destroy setting 3 makes the next check fail.
	 */
	private volatile int nRetries = 0;
	private static final int CONN_MAX = 3;

    public WifiApClient(Context ctx, Handler handler) {
    	mHandler = handler;
        mWifiUtils = WifiUtils.getInstance(ctx);
    }

    public void destroy() {
    	nRetries = CONN_MAX; // ends the connecting thread
    	disconnectAp();
    }

    public void connectAp(String name) {
    	nRetries = 0;
    	sApName= name;

    	// Saved so disconnectAp can switch back to it; a value of -1 skips that step.
    	netWorkID = mWifiUtils.getNetworkId(); // 保存当前信息连接信息
    	log(" connectAp netWorkID=" + netWorkID);

    	mWifiUtils.openWifi();
    	new Thread(new Runnable(){
    		public void run() {
        	while(nRetries++ < CONN_MAX) {
        		//判断是否以指定前缀开头
				log("openAP runnable");
        		if(getSSID() !=null && getSSID().replace("\"", "").startsWith(WifiApClient.AUTO_AP_HEAD)) {
        			log("ap connect ~~~");
        			mHandler.obtainMessage(AutoSyncFile.UDP_COMM_START).sendToTarget();
    				log("openAP runnable end");
        			return;
        		}
        		//连接到指定的AP
				WifiConfiguration wcg = mWifiUtils.createWifiInfo(sApName, AUTO_AP_PSWD, 3);
        		mWifiUtils.addNetwork(wcg);
        		try {
        			Thread.sleep(2000);
        		} catch (InterruptedException e) {

        		}
        	}
        	}}).start();
    }
    //断开指定ssid的网络,并重连上次连接的ssid
    private void disconnectAp(){
    	//断开该网络
    	WifiConfiguration tempConfig = mWifiUtils.isExsit(sApName);
        if(tempConfig != null) {
         	mWifiUtils.mWifiManager.removeNetwork(tempConfig.networkId);
        }
    	//设置之前连接的热点
    	if (netWorkID != -1) {
        	mWifiUtils.mWifiManager.enableNetwork(netWorkID, true);
    	}
    	mWifiUtils.mWifiManager.saveConfiguration();
    }

    public String  getSSID() {
    	return mWifiUtils.getSSID();
    }

    public boolean isSSidExist(String pSSid) {
    	return mWifiUtils.isExsits(pSSid);
    }

	private void log(String msg)
	{
		Log.e(TAG, this.toString() + "=>" + msg);
	}
	private void logE(String msg)
	{
		Log.e(TAG, this.toString() + "=>" + msg);
	}
}
