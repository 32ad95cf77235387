/*
 * A started service that downloads an APK from the "download_url" extra into the app's external
 * Downloads directory, working on a new background thread. One notification id carries both the
 * progress and the final state, so the final notification replaces the progress one. On success,
 * tapping it opens the package installer through a content URI (file URI on older systems); on
 * failure it shows a failure text. Each start ends only its own startId.
 */
package com.fennovel.version.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本的安装包，通知栏显示进度，下载完成后点击通知安装。
 */
public class DownloadAppService extends Service {
	private static final String CHANNEL = "app_update";
	/**
	 * Progress and result share this id, so two downloads running at once overwrite each other's
	 * notification.
	 */
	private static final int NOTIFY_ID = 0x7f01;
	/**
	 * Set in onStartCommand before the worker thread starts; download() and the final notify both
	 * read it from that thread.
	 */
	private NotificationManager mNm;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or a missing URL ends this start at once, with no notification.
		final String url = intent == null ? null : intent.getStringExtra("download_url");
		if (url == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String appName = intent.getStringExtra("app_name");
		String fileName = intent.getStringExtra("file_name");
		// Uses "file_name" if given, otherwise the app name plus ".apk". If both extras are
		// absent, string concatenation yields "null.apk". An existing file of that name is
		// overwritten by the download.
		final File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName != null ? fileName : appName + ".apk");
		mNm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from Android O, and the channel must exist before any notify on it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNm.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.versionAppUpdate), NotificationManager.IMPORTANCE_LOW));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because the HTTP transfer blocks.
				boolean ok = download(url, apk, appName);
				// Auto-cancel and no ongoing flag make the final notification dismissible, unlike
				// the progress ones.
				NotificationCompat.Builder b = builder(appName).setAutoCancel(true);
				if (ok) {
					// The read-permission flag lets the installer open the FileProvider URI;
					// NEW_TASK is set on the install intent.
					Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(apkUri(apk), "application/vnd.android.package-archive")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					b.setContentText(getString(R.string.versionDialog_InstallAPK))
							.setContentIntent(PendingIntent.getActivity(DownloadAppService.this, 0, install, PendingIntent.FLAG_IMMUTABLE));
				} else {
					b.setContentText(getString(R.string.version_common_download_failed));
				}
				mNm.notify(NOTIFY_ID, b.build());
				// stopSelf(startId) stops the service only if no newer start arrived meanwhile, so
				// a concurrent download keeps it alive.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private NotificationCompat.Builder builder(String appName) {
		return new NotificationCompat.Builder(this, CHANNEL).setSmallIcon(R.drawable.logo).setContentTitle(appName);
	}

	private Uri apkUri(File apk) {
		// From Android N a FileProvider URI is used, whose authority is the package name plus
		// ".fileprovider"; earlier versions use a plain file URI.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk) : Uri.fromFile(apk);
	}

	private boolean download(String url, File apk, String appName) {
		try {
			// The result of mkdirs is not checked. A missing directory surfaces as an exception
			// when the file is opened, and that returns false.
			apk.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// Any status other than 200, for example 206 or 404, makes the download fail.
			if (conn.getResponseCode() != 200) {
				return false;
			}
			// getContentLength gives -1 when the length is unknown, so total <= 0 means "size
			// unknown" below.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n, lastPercent = -1;
				// read returns -1 at end of stream, which ends the loop.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// Example: with total 1,000,000 and done 52,000, percent is 52,000 * 100 /
					// 1,000,000 = 5.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Starting from -1, the first notification comes once percent reaches 4, then
					// again each time it gains 5 over the last shown value (4, 9, 14, ...). When
					// the length is unknown, percent stays 0 and this branch is never taken.
					if (percent >= lastPercent + 5) {
						lastPercent = percent;
						mNm.notify(NOTIFY_ID, builder(appName).setOngoing(true).setProgress(100, percent, total <= 0)
								.setContentText(getString(R.string.version_common_download_notification_prefix) + percent + "%").build());
					}
				}
			} finally {
				// The finally block closes both streams and disconnects even when a read or write
				// throws; the exception then reaches the outer catch.
				out.close();
				in.close();
				conn.disconnect();
			}
			// An unknown length counts as success. Otherwise the file must match the declared
			// length exactly, so 900 bytes of 1000 fails.
			return total <= 0 || apk.length() == total;
		} catch (Exception e) {
			// Any exception, such as a malformed URL, a timeout or an I/O error, yields false and
			// so the failure notification.
			return false;
		}
	}
}
