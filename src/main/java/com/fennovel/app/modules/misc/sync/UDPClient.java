/*
 * Runs one discovery exchange on its own thread. It sends the text jimi as a datagram to port 1712
 * of the host named by the fennovel.udp_host system property, defaulting to the broadcast address,
 * then waits for one reply and parses it as JSON. The reply's ports and folder lists, plus the
 * sender's address, go back to the handler as a Bundle in a UDP_COMM_READ message; bad JSON or
 * setup failures are posted as AUTO_SYNC_ERROR.
 */
package com.fennovel.app.modules.misc.sync;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fennovel.app.GlobalData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class UDPClient extends Thread {
	static final int PORT = 1712;
	private static final String TAG = "BLE";

	private byte[] buf= new byte[1000];
    private DatagramSocket mSocket;
    private DatagramPacket dp = new DatagramPacket(buf, buf.length);
    private InetAddress hostAddress;
    private Handler mHandler;

    public UDPClient(Handler handler) {
		try {
			mHandler = handler;
			mSocket = new DatagramSocket();
			hostAddress = InetAddress.getByName(System.getProperty("fennovel.udp_host", "255.255.255.255"));
		} catch (UnknownHostException e) {
			log("Cannot find host");
			mHandler.obtainMessage(AutoSyncFile.AUTO_SYNC_ERROR,e.getMessage()).sendToTarget();
			return;
		} catch (SocketException e) {
			log("Can't open socket");
			mHandler.obtainMessage(AutoSyncFile.AUTO_SYNC_ERROR, e.getMessage()).sendToTarget();
			return;
		}
		log("UDP starting");
	}
    
    public void run() {
        try {
            log("UDP send run");
            String outMessage = "jimi";
            mSocket.send(Dgram.toDatagram(outMessage, hostAddress, PORT));
            // Blocks with no timeout until a datagram arrives; closing the socket through
            // stopListen makes it throw, and the IOException handler then ends the thread
            // silently.
            mSocket.receive(dp);
            String str = Dgram.toString(dp);
            log("UDP read ="+str);
			JSONObject json;
			try {
				json = new JSONObject(str);
				// A missing port key throws JSONException, which is reported as AUTO_SYNC_ERROR.
				String sPort = json.getString("port");
				String vFirPort = "0";
				String vRtspPort = "0";
				String vPhotoDirs = "";
				String vVideoDirs = "";
				int vVersion = 0;
				if (json.has("version")) {
					vVersion = json.getInt("version");
				}

				// Optional fields are gated by the reply's version, which is 0 when absent; for
				// example, version 8 with both fields reads rtsp_port but leaves fir_port at 0 and
				// clears has_support_fir_port.
				if (json.has("fir_port") && vVersion > 8) {
					vFirPort = json.getString("fir_port");
					GlobalData.has_support_fir_port =  true;
				} else {
					GlobalData.has_support_fir_port =  false;
				}
				if (json.has("rtsp_port") && vVersion > 7) {
					vRtspPort = json.getString("rtsp_port");
					GlobalData.has_support_rtsp_port =  true;
				} else {
					GlobalData.has_support_rtsp_port =  false;
				}
				if (json.has("photo_dirs")) {
					vPhotoDirs = json.getString("photo_dirs");
				}
				if (json.has("video_dirs")) {
					vVideoDirs = json.getString("video_dirs");
				}

				// InetAddress.toString gives hostname/literal, or just /literal when there is no
				// hostname, so dropping the first character leaves the bare address.
				String sIP= dp.getAddress().toString().substring(1); // 跳过 /
				Bundle bu = new Bundle();
				bu.putString("ip", sIP);
				bu.putString("port", sPort);
				bu.putString("rtsp_port", vRtspPort);
				bu.putString("fir_port", vFirPort);
				bu.putString("photo_dirs", vPhotoDirs);
				bu.putString("video_dirs", vVideoDirs);
				mHandler.obtainMessage(AutoSyncFile.UDP_COMM_READ ,bu).sendToTarget();
			} catch (JSONException e) {
				mHandler.obtainMessage(AutoSyncFile.AUTO_SYNC_ERROR,e.getMessage()).sendToTarget();
			}
        } catch (IOException e) {
			return;
		}
    }

    public void stopListen() {
    	if(mSocket != null) {
    		mSocket.close();
			mSocket = null;
    	}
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
