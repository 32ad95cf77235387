/*
 * Video view built on libVLC: a SurfaceView for the picture and a bottom bar with a play/pause
 * button, a seek bar and a time label. init only stores the listener and optional video-output
 * callback; createPlayer, called from onResume when no player exists, builds the LibVLC instance
 * and player, attaches the surface and starts at mPosition. onPause saves the position and pauses,
 * onResume continues from it, and onDestroy releases both native objects. Player events update the
 * bar and mPosition and are forwarded to the listener.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennovel.app.common.Functions;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import java.util.ArrayList;

/** libVLC视频播放控件：画面、播放/暂停按钮、进度条和时间 */
public class CustomVLCVideoView extends FrameLayout implements MediaPlayer.EventListener {
	public interface ONVLCPlayListener {
		void openingListener();

		void playingListener();

		void pauseListener();

		void stopListener();

		void endListener();

		void encounteredErrorListener();
	}

	/** 播放位置（毫秒） */
	public long mPosition;
	/** 当前轨迹点，每秒一个 */
	public int mPoint;

	private final SurfaceView mSurface;
	private final Button mPlayBtn;
	private final SeekBar mSeekBar;
	private final TextView mTime;
	private final LinearLayout mControls;
	private LibVLC mLibVLC;
	private MediaPlayer mPlayer;
	private IVLCVout.Callback mVoutCallback;
	private ONVLCPlayListener mListener;

	public CustomVLCVideoView(Context context) {
		this(context, null);
	}

	public CustomVLCVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF000000);
		mSurface = new SurfaceView(context);
		addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mControls = new LinearLayout(context);
		mControls.setGravity(Gravity.CENTER_VERTICAL);
		mPlayBtn = new Button(context);
		mPlayBtn.setText("暂停");
		mSeekBar = new SeekBar(context);
		mTime = new TextView(context);
		mTime.setTextColor(0xFFFFFFFF);
		mControls.addView(mPlayBtn);
		// Zero width with weight 1 lets the seek bar fill the space between the button and the
		// time label.
		mControls.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mControls.addView(mTime);
		addView(mControls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mPlayBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) {
					return;
				}
				// Only toggles playback; the button label changes later, when the Playing or
				// Paused event arrives.
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.play();
				}
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek; progress set from TimeChanged has fromUser false and so
				// does not seek back. Progress is in milliseconds, so dragging to 65000 sets
				// mPoint to 65.
				if (fromUser && mPlayer != null) {
					mPlayer.setTime(progress);
					mPosition = progress;
					mPoint = progress / 1000;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/** 播放器在随后的onResume中创建，不在此处，免得很快出错的播放被onResume再播一次 */
	public void init(Activity activity, String path, IVLCVout.Callback voutCallback, ONVLCPlayListener listener) {
		mVoutCallback = voutCallback;
		mListener = listener;
	}

	/** 直播流没有进度条 */
	public void setSeekBarVisible(boolean visible) {
		mSeekBar.setVisibility(visible ? VISIBLE : GONE);
	}

	public void createPlayer(String path, boolean hwAcceleration) {
		// Any earlier player and LibVLC are released first, so a second call does not leave two
		// players running.
		releasePlayer();
		ArrayList<String> options = new ArrayList<String>();
		options.add("--aout=opensles");
		mLibVLC = new LibVLC(options);
		mPlayer = new MediaPlayer(mLibVLC);
		mPlayer.setEventListener(this);
		IVLCVout vout = mPlayer.getVLCVout();
		vout.setVideoView(mSurface);
		if (mVoutCallback != null) {
			vout.addCallback(mVoutCallback);
		}
		vout.attachViews();
		Media media = new Media(mLibVLC, path);
		// hwAcceleration switches hardware decoding; the false second argument does not force it.
		media.setHWDecoderEnabled(hwAcceleration, false);
		mPlayer.setMedia(media);
		media.release();
		// Starts from the saved position, which is 0 on the first run and after EndReached.
		mPlayer.setTime(mPosition);
		mPlayer.play();
	}

	/** 按视频宽高比调整画面大小 */
	public void setSize(int videoW, int videoH) {
		// Skips when either video dimension is zero or the view has not been laid out yet.
		if (videoW * videoH == 0 || getWidth() == 0) {
			return;
		}
		LayoutParams lp = (LayoutParams) mSurface.getLayoutParams();
		float ratio = videoW / (float) videoH;
		// Fits by the tighter side: a 1080x720 view showing 640x480 video has ratio 1.5 against
		// 1.33, so the height stays 720 and the width becomes 960.
		if (getWidth() / (float) getHeight() > ratio) {
			lp.height = getHeight();
			lp.width = (int) (getHeight() * ratio);
		} else {
			lp.width = getWidth();
			lp.height = (int) (getWidth() / ratio);
		}
		mSurface.setLayoutParams(lp);
	}

	public void onPause() {
		if (mPlayer != null) {
			// The position is read before pausing so onResume can seek back to it.
			mPosition = mPlayer.getTime();
			mPlayer.pause();
		}
	}

	public void onResume(String path) {
		// The first onResume creates the player with hardware decoding; later ones only restart a
		// paused player at the saved time.
		if (mPlayer == null) {
			createPlayer(path, true);
		} else if (!mPlayer.isPlaying()) {
			mPlayer.setTime(mPosition);
			mPlayer.play();
		}
	}

	public void onDestroy() {
		releasePlayer();
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			// Views are detached before release, and the player is released before the LibVLC
			// instance it was made from.
			mPlayer.stop();
			mPlayer.getVLCVout().detachViews();
			mPlayer.release();
			mLibVLC.release();
			mPlayer = null;
			mLibVLC = null;
		}
	}

	public boolean isPlay() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	@Override
	public void onEvent(MediaPlayer.Event event) {
		// With no listener set, no event is handled at all, including the control-bar updates
		// below.
		if (mListener == null) {
			return;
		}
		switch (event.type) {
			case MediaPlayer.Event.Opening:
				mListener.openingListener();
				break;
			case MediaPlayer.Event.Playing:
				mPlayBtn.setText("暂停");
				// The seek bar range is set to the media length in milliseconds each time playback
				// starts.
				mSeekBar.setMax((int) mPlayer.getLength());
				mListener.playingListener();
				break;
			case MediaPlayer.Event.Paused:
				mPlayBtn.setText("播放");
				mListener.pauseListener();
				break;
			case MediaPlayer.Event.Stopped:
				mListener.stopListener();
				break;
			case MediaPlayer.Event.EndReached:
				mPlayBtn.setText("播放");
				// Reset so the next play starts from the beginning.
				mPosition = 0;
				mListener.endListener();
				break;
			case MediaPlayer.Event.EncounteredError:
				mListener.encounteredErrorListener();
				break;
			case MediaPlayer.Event.TimeChanged:
				if (mPlayer != null) {
					// Kept in step so onPause, the seek bar and the mm:ss label all agree on the
					// position.
					mPosition = mPlayer.getTime();
					mSeekBar.setProgress((int) mPosition);
					mTime.setText(Functions.formatLongToStr(mPosition, "mm:ss"));
				}
				break;
		}
	}
}
