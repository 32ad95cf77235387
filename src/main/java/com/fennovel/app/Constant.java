/*
 * Holds app-wide constants and menu tables, all set once when the class is first loaded. API_HOST
 * joins host, port and project path from HttpRequest in that order. The two action lists read
 * strings through MainApplication.getInstance() during static initialisation, so the class must
 * not be loaded before the application object exists, and their text keeps the language active at
 * that moment.
 */
package com.fennovel.app;

import com.fennovel.app.common.HttpRequest;

public class Constant {
	/** 地图类型："baidu"，设置 fennovel.map_type=google 时为海外版 */
	public static final String MAP_TYPE = System.getProperty("fennovel.map_type", "baidu");

	/** 接口地址，不带结尾的"/" */
	public static final String API_HOST = HttpRequest.SERVER_HOST + HttpRequest.SERVER_PORT + HttpRequest.WEB_PROJECT;

	/** 商城地址，以"/"结尾 */
	public static final String JIMI_MALL_URL = "http://mall.tracking-server.example/";

	/** 账号、密码加密的密钥 */
	public static final String DES_KEY = "fnTrack8";

	/** 左侧菜单 */
	public static int[] menuNames = { R.string.indexpage, R.string.msg_center, R.string.remote_monitoring,
			R.string.remote_photograph, R.string.remote_video, R.string.remote_navigation, R.string.fence,
			R.string.remote_sync, R.string.remote_sync_locall, R.string.flow_ctrl, R.string.mall, R.string.setting };
	/**
	 * Parallel to menuNames, twelve entries each: the icon at index i belongs to the label at
	 * index i, so an entry added to one must go into the other at the same index.
	 */
	public static int[] images = { R.drawable.menu_indexpage, R.drawable.menu_msg_center,
			R.drawable.menu_remote_monitoring, R.drawable.menu_remote_photograph, R.drawable.menu_remote_video,
			R.drawable.menu_remote_navigation, R.drawable.menu_fence, R.drawable.menu_remote_sync,
			R.drawable.menu_remote_sync_locall, R.drawable.menu_flow_ctrl, R.drawable.menu_mall, R.drawable.menu_setting };

	/** 点击围栏时的操作 */
	public static String[] fecneItem = { MainApplication.getInstance().getString(R.string.fence_revision),
			MainApplication.getInstance().getString(R.string.fence_delete) };

	/** 点击车辆时的操作 */
	public static String[] carListOperationItem = { MainApplication.getInstance().getString(R.string.device_change),
			MainApplication.getInstance().getString(R.string.device_edit),
			MainApplication.getInstance().getString(R.string.device_unbind),
			MainApplication.getInstance().getString(R.string.system_update) };
}
