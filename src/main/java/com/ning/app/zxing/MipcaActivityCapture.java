/*
 * Scans a barcode from the camera. Frames are requested one at a time with a one-shot preview
 * callback, decoded on a separate HandlerThread with ZXing's MultiFormatReader over the whole
 * frame, and the outcome is posted to mHandler on the main thread. A failure requests the next
 * frame; a success beeps, returns RESULT_OK with the text under "result" and finishes. The camera
 * and decode thread are created in onResume and released in onPause, so frames flow only while
 * resumed.
 */
package com.ning.app.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描二维码/条码：相机预览的每一帧交给解码线程，解出后响一声，返回RESULT_OK和"result"中的文字。
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Null when opening failed or after onPause; requestFrame and surfaceCreated check it.
	 * AddDeviceTest reads this field by name through reflection, so renaming it breaks that test.
	 */
	private Camera mCamera;
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	/**
	 * Used only on the decode thread, and reset after every frame because it is reused.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((String) msg.obj);
			} else if (msg.what == R.id.decode_failed || msg.what == R.id.restart_preview) {
				requestFrame();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.textview_title)).setText(R.string.item_text_scan);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new decode thread is made on each resume because onPause quits the previous one.
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		try {
			// If opening or starting fails, mCamera is set to null, so no frame is requested and
			// the screen stays idle. This covers Camera.open() returning null on a device with no
			// back camera, which then throws at startPreview.
			mCamera = Camera.open();
			mCamera.startPreview();
			// Requests the first frame; later frames are requested only after a failed decode.
			requestFrame();
		} catch (RuntimeException e) {
			mCamera = null;
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The callback is cleared before stopping and releasing, so no frame is delivered for
			// a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Quitting discards queued frames. Results already posted to the main handler are then
		// removed, so none is handled while paused.
		mDecodeThread.quit();
		mHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	private void requestFrame() {
		if (mCamera != null) {
			// A one-shot callback delivers a single frame per request, so frames never pile up
			// behind a slow decode.
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Width goes in arg1, height in arg2 and the frame bytes in obj, matching how the decode
		// handler unpacks them.
		mDecodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	/** 在解码线程中解析一帧（NV21） */
	private void decode(byte[] data, int width, int height) {
		try {
			// The luminance source covers the full frame from (0,0), unmirrored. It reads only the
			// first width*height bytes, the NV21 Y plane.
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)));
			String text = mReader.decode(bitmap).getText();
			mHandler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
		} catch (ReaderException | RuntimeException e) {
			mHandler.sendEmptyMessage(R.id.decode_failed);
		} finally {
			mReader.reset();
		}
	}

	private void handleDecode(String text) {
		// create returns null when the sound cannot be prepared; the beep is then skipped and the
		// result is still returned.
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			beep.start();
		}
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera != null) {
			try {
				// Runs only if the camera opened in onResume. An IOException while binding the
				// surface closes the scanner.
				mCamera.setPreviewDisplay(holder);
			} catch (java.io.IOException e) {
				finish();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
