/*
 * Sets up process-wide services at startup and tracks live activities so they can all be finished
 * together. onCreate creates the media folders, initializes the map module, push and image
 * loading, and stores the screen width. It also starts a location request whose callback saves
 * each position, with its address, into GlobalData. getInstance and the notification manager are
 * set only in onCreate. exit finishes every tracked activity and clears the global user, car and
 * device list.
 */
package com.fennovel.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.fennovel.app.common.C;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.listener.OnLocationListener;

import java.util.ArrayList;

public class MainApplication extends MultiDexApplication {
    private static MainApplication mInstance;
    public static NotificationManager nm;
    private Activity resumeActivity;

    public Activity getResumeActivity() {
        return resumeActivity;
    }

    public void setResumeActivity(Activity resumeActivity) {
        this.resumeActivity = resumeActivity;
    }

    /**
     * When true, onCreate turns on StrictMode for all checks, with violations only logged.
     */
    private boolean DEVELOPER_MODE = false;// 开发者模式

    @Override
    public void onCreate() {
        // The policies are set before super.onCreate so they cover all startup work that follows.
        if (DEVELOPER_MODE) {
            // 调试用的StrictMode
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll().penaltyLog().build());
        }
        super.onCreate();
        mInstance = this;
        nm = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 创建目录
        initDir();
        // 初始化地图
        Map.init(getApplicationContext());
        // 极光推送
        initJPush();
        // 获取屏幕宽度
        GlobalData.screenWidth = Functions.getScreenWidth(this);
        // 回调定位
        MyLocation mMyLocation = new MyLocation(mInstance,
                new OnLocationListener() {
                    @Override
                    public void onLocationResult(MyLatLng latlng, String address) {
                        // The address is copied onto the coordinates so GlobalData holds both in
                        // one object.
                        latlng.address = address;
                        GlobalData.setLatLng(latlng);
                    }
                });
        mMyLocation.onLocation();
        ImageHelper mImageHelper = new ImageHelper(this);
        mImageHelper.initImageLoader();
    }

    // 极光推送
    public void initJPush() {
        // 初始化
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    public static MainApplication getInstance() {
        return mInstance;
    }

    public static NotificationManager getNotificationManager() {
        return nm;
    }

    /**
     * Filled by addActivity; MainActivity adds itself only after the auto-login check passes.
     */
    private ArrayList<Activity> mActivitys = new ArrayList<Activity>();

    public void addActivity(Activity activity) {
        mActivitys.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivitys.remove(activity);
    }

    public void exit() {
        // Null entries are skipped. The list is not cleared here; entries leave only through
        // removeActivity.
        for (Activity activity : mActivitys) {
            if (activity != null) {
                activity.finish();
            }
        }
        // 清除所有状态
        GlobalData.setUser(null);
        GlobalData.setNUllCar();
        GlobalData.setAllList(null);
    }

    public void initDir() {
        // 视频文件夹
        FileUtil.initDir(C.invariant.VIDEO_DIR);
        // 图片文件夹
        FileUtil.initDir(C.invariant.PICTURE_DIR);
        // ftp文件夹
        FileUtil.initDir(C.invariant.FTP_DIR);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so classes from secondary dex files can load before onCreate.
        MultiDex.install(this);
    }

}
