/*
 * Receives connectivity-change broadcasts and pauses every download in DownloadManager whenever
 * the network state is anything other than Wi-Fi. It then tells each registered listener whether
 * any network is still connected.
 */
package com.fennovel.app.modules.misc.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennovel.app.common.Functions;
import com.fennovel.app.common.NetUtil;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

public class NetBroadcastReceiver extends BroadcastReceiver {
	
	public interface netEventHandler {
		//网络状态改变时调用
		void onNetChange(boolean pIsConnect);
	}
	
	/**
	 * Static and unsynchronized. Listeners are called in registration order, and one added twice
	 * is called twice. Registering or unregistering from inside onNetChange can throw
	 * ConcurrentModificationException during the loop.
	 */
	private static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();
	
	private static String NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(NET_CHANGE_ACTION)){
			int vState = NetUtil.getNetworkState(context);
			if(vState != Functions.NETWORN_WIFI) {
				try {
					DownloadManager.getInstance().pauseAll();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			//notify all listeners.
			if( mListeners.size() > 0) {
				for ( netEventHandler vListener : mListeners) {  
					vListener.onNetChange(vState != Functions.NETWORN_NONE);
				}
			}
		}
	}
	
	public static void registerStateChangeListener(netEventHandler listener){
		mListeners.add(listener);
	}
	
	public static void unregisterStateChangeListener(netEventHandler listener){
		mListeners.remove(listener);
	}
}
