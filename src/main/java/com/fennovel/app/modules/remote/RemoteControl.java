/*
 * Fragment for the remote-monitoring page: it sets the navigation title and menu button, inflates
 * its layout with xUtils click binding, and opens the photo or video activity for the matching
 * button.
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

public class RemoteControl extends BaseFragment {
    @Override
    public void initNavigationBar() {
        getNavigation().setShowMenuButton(true);
        getNavigation().setNavTitle(R.string.remote_monitoring);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_control_fragment, container, false);
        // Injection must run on the inflated view before it is returned, so the @OnClick method
        // below gets wired to its buttons.
        ViewUtils.inject(this, view);
        return view;
    }

    @OnClick({R.id.btn_photo, R.id.btn_vedio})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_photo:
                startActivity(RemotePhotograph.class);
                break;
            case R.id.btn_vedio:
                startActivity(RemoteVideo.class);
                break;
        }
    }
}
