/*
 * Keeps one shared instance over a private SharedPreferences file that stores the ignored update
 * version code and a download id.
 */
package com.fennovel.version.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *  SharedPreferences 保存类
 */
public class UpdateShare {
	public static final String UPDATE_SHARE_FILE = "update_shared_file";
	private static SharedPreferences share;
	public static UpdateShare mSharedPre=null;

	private UpdateShare(){}

	public static UpdateShare getInstance(Context ctx) {
		// The preferences are bound from the first context passed in, and later contexts are not
		// used.
		if (share == null) {
			share = ctx.getSharedPreferences(UPDATE_SHARE_FILE,Context.MODE_PRIVATE);
		}
		if(mSharedPre==null){
			mSharedPre=new UpdateShare();
		}
		return mSharedPre;
	}
	
	private final static String VERSION_CODE = "version_code";
	public void saveVersionCode(int code) {	
		// commit() writes the value synchronously before returning.
		share.edit().putInt(VERSION_CODE, code).commit();
	}
	public int getVersionCode() {
        // Returns 1 when no code has been saved, and isUpdate treats that as the ignored code.
        return share.getInt(VERSION_CODE, 1);
    }
	
	private final static String DOWNLOAD_ID = "download_id";
	public void saveDownloadId(long downloadId) {	
		share.edit().putLong(DOWNLOAD_ID, downloadId).commit();
	}
	public long getDownloadId() {
        // Returns a fixed default when no id has been saved.
        return share.getLong(DOWNLOAD_ID, 1314520L);
    }
}
