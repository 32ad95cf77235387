/*
 * Full-screen photo viewer that shows either one image from a "url" extra, or a swipeable ViewFlow
 * over a "list" of image addresses starting at "position". onCreate disables both views, reads the
 * intent, lets initView pick the mode, and only then enables them again. Tapping the single image
 * or the back control finishes the activity.
 */
package com.fennovel.app.modules.remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.remote.adapter.ImageAdapter;
import com.fennovel.app.views.ViewFlow;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

@ContentView(R.layout.remote_photo_browse)
public class PhotoBrowse extends BaseActivity implements View.OnClickListener {

    private String mUrl = null;
    @ViewInject(R.id.remote_image)
    ImageView mImage;
    @ViewInject(R.id.remote_viewflow)
    ViewFlow mViewFlow;
    int mPosition = -1;
    private List<String> mMedias=null;

    @Override
    public void initNavigationBar() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both views stay disabled until initView has chosen and filled the visible one.
        mImage.setEnabled(false);
        mViewFlow.setEnabled(false);
        getIntentParams();
        initView();
    }

    /**
     * The url extra takes priority; list and position are read only when url is null or empty, so
     * mMedias stays null in single-image mode.
     */
    private void getIntentParams() {
        Intent vIntent = getIntent();
        Bundle vB = vIntent.getExtras();
        if (vB != null) {
            mUrl = vB.getString("url");
        }
        if (mUrl == null || mUrl.length() == 0) {
            // The list extra is cast unchecked to List<String>, and mPosition stays -1 when no
            // position extra is given.
            mMedias = (List<String>) vIntent.getSerializableExtra("list");
            mPosition = vIntent.getIntExtra("position", -1);
        }
    }

    private void initView() {
        if (mUrl != null && mUrl.length() != 0) {
            mImage.setVisibility(View.VISIBLE);
            mViewFlow.setVisibility(View.GONE);
            mImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            getImageLoaderHelper().loadImage(mUrl, mImage);
        } else {
            mImage.setVisibility(View.GONE);
            mViewFlow.setVisibility(View.VISIBLE);
            mViewFlow.setAdapter(new ImageAdapter(this, mMedias, getImageLoaderHelper().getImageLoader()));
            if (null != mMedias && !mMedias.isEmpty()) {
                // The side buffer is set to the list size, so 5 photos give 5; a null or empty
                // list leaves the ViewFlow default.
                mViewFlow.setmSideBuffer(mMedias.size());
            }
            // -1 is the no-position value from getIntentParams, and in that case the flow keeps
            // its default selection.
            if (-1 != mPosition) {
                mViewFlow.setSelection(mPosition);
            }
        }
        mImage.setEnabled(true);
        mViewFlow.setEnabled(true);
    }

    @OnClick(value = R.id.back)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
