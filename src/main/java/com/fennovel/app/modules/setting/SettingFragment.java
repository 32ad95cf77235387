/*
 * Hosts the settings menu inside MainActivity and routes each row tap to its screen: the geofence
 * list, alarm settings, about and help. It also shows the size of the download directory and
 * clears that directory behind a confirmation dialog. The fragment is both the rows' click
 * listener and the dialog's OK listener, so onClick also handles R.id.ok. The cache size is
 * recomputed when the view is first set up and whenever the fragment is shown again.
 * Constant.MAP_TYPE decides which alarm screen opens and whether the geofence row is shown.
 */
package com.fennovel.app.modules.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.common.C;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.views.AlertDialog;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only when the host is a MainActivity, and used as the context for the cache-clearing
     * dialog.
     */
    MainActivity mainActivity = null;
    View about_layout = null;//关于
    View fence_setting_layout = null;//电子围栏
    View alert_layout = null;//报警设置
    View mHelpView = null;
    View mClearLayout;
    TextView mCacheSize;
    AlertDialog mDeleteDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, because getView returns the
        // inflated layout only once onCreateView has returned.
        initView(getView());
        setCacheSize();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(R.string.setting);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to shown refreshes the navigation title and the cache size, which may
        // have changed while the fragment was hidden.
        if (!hidden) {
            initNavigationBar();
            setCacheSize();
        }
    }

    private void initView(View view) {
        about_layout = view.findViewById(R.id.about_layout);
        fence_setting_layout = view.findViewById(R.id.fence_setting_layout);
        alert_layout = findViewById(R.id.alert_layout);
        // With the google map type the geofence row is hidden. It still gets a click listener
        // below, but it cannot be tapped while gone.
        if (Constant.MAP_TYPE.equalsIgnoreCase("google"))
            fence_setting_layout.setVisibility(View.GONE);
        mHelpView = view.findViewById(R.id.help_layout);
        mClearLayout = view.findViewById(R.id.clear);
        mCacheSize = (TextView) view.findViewById(R.id.cache_size);

        about_layout.setOnClickListener(this);
        fence_setting_layout.setOnClickListener(this);
        alert_layout.setOnClickListener(this);
        mHelpView.setOnClickListener(this);
        mClearLayout.setOnClickListener(this);
    }

    private void setCacheSize() {
        // Measures everything under the download directory. If measuring or formatting throws, the
        // previous text stays.
        File cacheFile = new File(C.invariant.DOWNLOAD_DIR);
        long size;
        try {
            size = FileUtil.getDirSizes(cacheFile);
            mCacheSize.setText(AppUtil.formateFileSize(size));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fence_setting_layout://电子围栏
                if (GlobalData.getCar() == null) {
                    showToast(R.string.no_fence_device);
                } else {
                    startActivity(FenceListActivity.class);
                }
                break;
            case R.id.alert_layout://报警设置
                if (GlobalData.getCar() == null) {
                    showToast(R.string.no_device);
                } else {
                    // google opens AlarmActivity and baidu opens InlandAlarmActivity; with any
                    // other map type the tap does nothing.
                    if (Constant.MAP_TYPE
                            .equalsIgnoreCase("google")) {
                        startActivity(AlarmActivity.class);
                    } else if (Constant.MAP_TYPE
                            .equalsIgnoreCase("baidu")) {
                        startActivity(InlandAlarmActivity.class);
                    }

                }
                break;
            case R.id.about_layout://关于
                startActivity(AboutActivity.class);
                break;
            case R.id.help_layout://帮助
                startActivity(HelpActivity.class);
                break;
            case R.id.clear://清理缓存
                // A new dialog is built on every tap and kept in mDeleteDialog, so the OK branch
                // can dismiss it.
                mDeleteDialog = new AlertDialog(mainActivity).createDialog();
                mDeleteDialog.setMsg(getString(R.string.sure_for_clear_cache));
                mDeleteDialog.setOkOnClickListener(this);
                mDeleteDialog.show();
                break;
            case R.id.ok://确定删除缓存
                // Downloads are paused before the directory is deleted, and initDir is called
                // before the size is measured again. The download records are deleted last. A
                // DbException from pausing or deleting is only printed, and the remaining steps
                // still run.
                mDeleteDialog.dismiss();
                try {
                    DownloadManager.getInstance().pauseAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                FileUtil.deleteFile(new File(C.invariant.DOWNLOAD_DIR));
                MainApplication.getInstance().initDir();
                setCacheSize();
                try {
                    DownloadManager.getInstance().delAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
