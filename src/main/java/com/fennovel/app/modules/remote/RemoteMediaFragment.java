/*
 * Fragment for the remote sync page: it sets the navigation title and menu button, inflates its
 * layout with xUtils click binding, and pushes either the local media library or the media sync
 * fragment through the main activity.
 */
package com.fennovel.app.modules.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RemoteMediaFragment extends BaseFragment {
    @Override
    public void initNavigationBar() {
        getNavigation().setShowMenuButton(true);
        getNavigation().setNavTitle(R.string.remote_sync);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout params on the layout's root view are not
        // applied.
        View view = inflater.inflate(R.layout.remote_media_fragment, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @OnClick({R.id.btn_locat, R.id.btn_remote})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_locat:
                // A fresh fragment is created on every click, so each press pushes a new instance.
                LocalMediaLibraryFragment localMediaLibraryFragment = new LocalMediaLibraryFragment();
                getMainActivity().pushFragment(localMediaLibraryFragment);
                break;
            case R.id.btn_remote:
                MediaSync mediaSyncFragment = new MediaSync();
                getMainActivity().pushFragment(mediaSyncFragment);
                break;
        }
    }
}
