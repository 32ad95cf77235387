/*
 * Lets the user pick one picture from the device and returns its path to the caller. On create, a
 * worker thread queries the media store for JPEG and PNG images, groups them by parent folder,
 * counts each folder's image files and picks the folder with the most. When the scan ends, a
 * handler on the main thread fills the grid and builds the folder popup. Choosing a folder in the
 * popup rebuilds the grid for it, and tapping an image finishes the activity with that path.
 */
package com.fennovel.app.modules.misc.album;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.NavigationView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class JMAblumActivity extends BaseActivity implements
		JMMenuListPopup.OnImageDirSelected, JMGridAdapter.OnSelectImageListener {
	/**
	 * 显示所有图片
	 */
	private GridView mGridView;
	private JMGridAdapter mAdapter;
	/**
	 * 图片数量
	 */
	private int mPicsSize;
	private File mImgDir;
	private List<String> mImgs;

	private RelativeLayout mBottomLy;

	private TextView mChooseDir;
	private TextView mImageCount;
	int totalCount = 0;

	private ProgressDialog mProgressDialog;

	private JMMenuListPopup mListImageDirPopupWindow;
	private List<JMImageFloderInfo> mImageFloders = new ArrayList<JMImageFloderInfo>();
	private NavigationView mNavigationView;

	private View mBackgroundMask;
	private int mScreenHeight;

	/**
	 * Runs on the main thread, so the scan thread posts here instead of touching views itself. The
	 * message content is not checked.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			data2View();
			initListDirPopupWindow();
		}
	};

	/**
	 * 为View绑定数据
	 */
	private void data2View() {
		// Stays null when the scan found no folder with a matching file, so the grid is left
		// empty.
		if (mImgDir == null) {
			Toast.makeText(getApplicationContext(), R.string.album_not_picture,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The grid lists file names from the folder itself, not from the media store rows.
		mImgs = filterFile(mImgDir);
		mAdapter = new JMGridAdapter(this, mImgs, R.layout.album_grid_item,
				mImgDir.getAbsolutePath());
		mAdapter.mDelegate = this;
		mGridView.setAdapter(mAdapter);
		// Shows the sum of every folder's count, not just the displayed folder's.
		mImageCount.setText(totalCount + getString(R.string.album_picture_unit));
	}

	private void initListDirPopupWindow() {
		// The popup takes 70% of the screen height, e.g. 1344 px on a 1920 px screen, and lists
		// the folders gathered by the scan.
		mListImageDirPopupWindow = new JMMenuListPopup(this,
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
				mImageFloders, LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.folder_list, null));

		mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 隐藏背景遮罩
				mBackgroundMask.setVisibility(View.GONE);
			}
		});
		mListImageDirPopupWindow.setOnImageDirSelected(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;

		initView();
		getImages();
		initEvent();

	}

	@Override
	public void initNavigationBar() {

	}

	/**
	 * 利用ContentProvider扫描手机中的所有图片
	 */
	private void getImages() {
		// Without mounted external storage no scan, dialog or popup is created, so the folder
		// popup stays null.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.album_not_fount_sdcard,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 显示进度条
		mProgressDialog = ProgressDialog.show(this, null,
				getString(R.string.common_loading));

		// The query and the file checks touch the disk, so they run off the main thread.
		// totalCount, mImageFloders, mPicsSize and mImgDir are filled here and read only after the
		// handler runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String firstImage = null;

				HashSet<String> dirPaths = new HashSet<String>();

				Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver contentResolver = getContentResolver();

				Cursor cursor = contentResolver.query(imageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				// Rows come in DATE_MODIFIED order; only the first row met in each folder becomes
				// that folder's cover image.
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					File existFile = new File(path);
					if (!existFile.exists()) {
						continue;
					}
					// Names longer than 255 characters or containing '%' are skipped, the same
					// rule filterFile applies.
					if (existFile.getName().length() > 255
							|| existFile.getName().indexOf("%") != -1) {
						continue;
					}
					if (firstImage == null && existFile.isFile()) {
						firstImage = path;
					}

					File parentFile = existFile.getParentFile();
					if (parentFile == null) {
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					// 利用一个HashSet防止多次扫描同一个文件夹
					if (!dirPaths.add(dirPath)) {
						// A folder already seen is not counted again, so totalCount adds each
						// folder once.
						continue;
					}
					JMImageFloderInfo imageFloder = new JMImageFloderInfo();
					imageFloder.setDir(dirPath);
					imageFloder.setFirstImagePath(path);

					// The count comes from listing the folder, so it can include files the media
					// store does not report.
					int picSize = filterFile(parentFile).size();
					totalCount += picSize;

					imageFloder.setCount(picSize);
					mImageFloders.add(imageFloder);

					// Strict greater-than keeps the first folder on ties: counts 3, 5, 5 choose
					// the first folder with 5.
					if (picSize > mPicsSize) {
						mPicsSize = picSize;
						mImgDir = parentFile;
					}

				}
				cursor.close();

				// 更新UI须在主线程中执行
				mHandler.sendEmptyMessage(0x110);
			}
		}).start();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mGridView = (GridView) findViewById(R.id.id_gridView);
		mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
		mImageCount = (TextView) findViewById(R.id.id_total_count);
		mBackgroundMask = findViewById(R.id.id_mask);
		mBottomLy = (RelativeLayout) findViewById(R.id.id_bottom_ly);

		mNavigationView = (NavigationView) Functions.findViewById(this,
				R.id.id_nav_bar);
		mNavigationView.setNavTitle(R.string.album_picture_title);
		mNavigationView.setShowBackButton(true);
		mNavigationView.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JMAblumActivity.this.finish();
			}
		});
	}

	private void initEvent() {

		/**
		 * 为底部的布局设置点击事件，弹出popupWindow
		 */
		mBottomLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the folder list exists once the scan has finished
				if (mListImageDirPopupWindow == null) {
					return;
				}
				mListImageDirPopupWindow
						.setAnimationStyle(R.style.anim_popup_dir);
				mListImageDirPopupWindow.showAsDropDown(mBottomLy, 0, 0);

				// 显示背景遮罩
				mBackgroundMask.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * 根据图片的名字的后缀来过滤出图片
	 */
	private List<String> filterFile(File file) {
		// Accepts names ending in .jpg, .png or .jpeg in any case: "IMG.JPG" becomes "img.jpg" and
		// passes. The result is a fixed-size list over the listed array.
		return Arrays.asList(file.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				String lowerFileName = filename.toLowerCase();
				if (lowerFileName.length() > 255
						|| lowerFileName.indexOf("%") != -1) {
					return false;
				}
				if (lowerFileName.endsWith(".jpg")
						|| lowerFileName.endsWith(".png")
						|| lowerFileName.endsWith(".jpeg")) {
					return true;
				}
				return false;
			}
		}));
	}

	@Override
	public void onSelectedDir(JMImageFloderInfo floder) {
		// Rebuilds the adapter for the chosen folder and shows that folder's stored count, not the
		// overall total.
		mImgDir = new File(floder.getDir());
		mImgs = filterFile(mImgDir);

		mAdapter = new JMGridAdapter(this, mImgs, R.layout.album_grid_item,
				mImgDir.getAbsolutePath());
		mAdapter.mDelegate = this;
		mGridView.setAdapter(mAdapter);
		mImageCount.setText(floder.getCount()
				+ getString(R.string.album_picture_unit));
		mChooseDir.setText(floder.getName());

		// Dismissing also runs the dismiss listener, which hides the background mask.
		mListImageDirPopupWindow.dismiss();
	}

	@Override
	public void onSelectImage(String path) {

		Intent data = new Intent();
		data.putExtra("images", path);
		// Result code 1 with the single path in the "images" extra is what the caller receives.
		setResult(1, data);
		finish();
	}
}
