/*
 * Wraps the system WifiManager in a lazily created singleton for enabling Wi-Fi, scanning, reading
 * the current connection, and adding or enabling a saved network by SSID. SSIDs are quoted inside
 * WifiConfiguration but compared and returned unquoted.
 */
package com.fennovel.app.modules.misc.sync;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/** WiFi操作：连接行车记录仪的热点 */
public class WifiUtils {
	private static WifiUtils mInstance;
	public WifiManager mWifiManager;

	private WifiUtils(Context ctx) {
		// The application context keeps the singleton from holding an activity.
		mWifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static synchronized WifiUtils getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new WifiUtils(ctx);
		}
		return mInstance;
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public boolean isOpenWifi() {
		return mWifiManager.isWifiEnabled();
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/** 当前连接的网络，没有时为-1 */
	public int getNetworkId() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null ? -1 : info.getNetworkId();
	}

	/** 当前连接的SSID（不带引号），没有时为"" */
	public String getSSID() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// The system reports the SSID in quotes, which are stripped here.
		return ssid == null ? "" : ssid.replace("\"", "");
	}

	/** type：1 无密码，2 WEP，3 WPA */
	public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
		// Any type other than 1 or 2 is set up as WPA-PSK; the SSID and keys are wrapped in
		// quotes, as WifiConfiguration expects for text values.
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	public boolean addNetwork(WifiConfiguration config) {
		// A saved network with the same SSID is enabled instead of adding a copy; -1 from
		// addNetwork means the system refused it, and enableNetwork(id, true) also disables the
		// other saved networks.
		WifiConfiguration old = isExsit(config.SSID.replace("\"", ""));
		int id = old != null ? old.networkId : mWifiManager.addNetwork(config);
		return id != -1 && mWifiManager.enableNetwork(id, true);
	}

	/** 已保存的该SSID的网络 */
	public WifiConfiguration isExsit(String ssid) {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration c : configs) {
				if (c.SSID != null && c.SSID.replace("\"", "").equals(ssid)) {
					return c;
				}
			}
		}
		return null;
	}

	/** 扫描结果中是否有该SSID */
	public boolean isExsits(String ssid) {
		// getScanResults returns the last finished scan, so a startScan just issued may not be
		// reflected yet.
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null) {
			for (ScanResult r : results) {
				if (r.SSID != null && r.SSID.replace("\"", "").equals(ssid)) {
					return true;
				}
			}
		}
		return false;
	}
}
