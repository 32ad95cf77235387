/*
 * Video screen that reads the path and seek-bar flag from the launching intent, hands them to the
 * embedded VLC view, and forwards the activity's pause, resume and destroy calls to it. The view
 * reports player events back through the listener methods here, which show or close a loading
 * dialog, toast when playback ends, and close the screen on error.
 */
package com.fennovel.app.modules.remote;

import android.os.Bundle;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.CustomVLCVideoView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 播放视频：path为本地文件或rtsp地址；isshowseekbar为false时（直播流）不显示进度条。
 */
@ContentView(R.layout.remote_video_player)
public class VideoPlayer extends BaseActivity implements CustomVLCVideoView.ONVLCPlayListener {
	@ViewInject(R.id.cvlc)
	private CustomVLCVideoView mVideoView;
	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPath = getIntent().getStringExtra("path");
		mVideoView.setSeekBarVisible(getIntent().getBooleanExtra("isshowseekbar", true));
		// Only stores the listener here; the player itself is first created by the onResume that
		// follows onCreate, using mPath.
		mVideoView.init(this, mPath, null, this);
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(R.string.video);
		getNavigation().setShowBackButton(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVideoView.onResume(mPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.onDestroy();
	}

	@Override
	public void openingListener() {
		// Opening arrives before Playing, so this dialog is closed by playingListener or by the
		// error path.
		showProgressDialog(R.string.loading_data);
	}

	@Override
	public void playingListener() {
		closeProgressDialog();
	}

	@Override
	public void pauseListener() {
	}

	@Override
	public void stopListener() {
	}

	@Override
	public void endListener() {
		showToast(R.string.playend);
	}

	@Override
	public void encounteredErrorListener() {
		closeProgressDialog();
		showToast(R.string.VideoView_error_text_unknown);
		// Finishing runs onPause and onDestroy, and onDestroy releases the player.
		finish();
	}
}
