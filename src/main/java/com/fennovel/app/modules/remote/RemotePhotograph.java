/*
 * Shows photos taken remotely on the default device as a paged, pull-to-refresh list grouped by
 * calendar day, lets the user request a new photo from either camera, and shares or deletes chosen
 * photos. Paging runs through PageHelper into onNextPage, which requests a page that
 * mGetFileListHandler groups with sort into one MsgInfo per day for the adapter. A capture request
 * stores the returned result id, and mHandler then polls mGetResultHandler until the photo URL
 * arrives, the capture fails or one minute passes. On success the first page is reloaded and, if
 * the newest item is that photo, it opens in PhotoBrowse. The static mMediasMap, filled while
 * grouping, lets the static file name generator map image URLs to cache file names.
 */
package com.fennovel.app.modules.remote;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennovel.app.Constant;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.MediaBean;
import com.fennovel.app.entitys.MsgInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.ResultBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.modules.remote.adapter.RemotePhotographListAdapter;
import com.fennovel.app.protocol.ObjectHttpResponseHandler;
import com.fennovel.app.protocol.RequestApi;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 远程拍照
 */
@ContentView(R.layout.remote_video)
public class RemotePhotograph extends BaseActivity implements View.OnClickListener,
		PageHelper.onPageHelperListener, LoadingView.onNetworkRetryListener {

	/**
	 * Maps each image URL to its bean; it is static so the static generator below can read it, and
	 * an entry is only added when absent, so the first bean seen for a URL is kept.
	 */
	private static Map<String, MediaBean> mMediasMap = new HashMap<String, MediaBean>();

	/**
	 * Names image-loader cache files with the same FileUtil.getCacheFileName call that sort uses
	 * to build each bean's local path, so a cached image and its path share one file name.
	 */
	public static Md5FileNameGenerator mFileNameGenerator = new Md5FileNameGenerator() {

		@Override
		public String generate(String imageUri) {
			// URIs not yet recorded by sort or getLastMediaBeans get an empty name. Items must
			// pass through those methods before the image loader asks for them.
			MediaBean vMedia = mMediasMap.get(imageUri);
			return vMedia == null ? "" : FileUtil.getCacheFileName(vMedia.createAt, vMedia.url);
		}
	};

	/**
	 * True while the user is picking items to share or delete; set by the choose button and when
	 * share selection starts, cleared by a second choose tap and after a delete succeeds.
	 */
	public boolean isChooseModel;
	@ViewInject(R.id.common_listview)
	PullToRefreshListView mListView;
	@ViewInject(R.id.choose_btn)
	Button mChooseBtn;
	@ViewInject(R.id.delet_btn)
	public Button mDeletBtn;
	@ViewInject(R.id.common_loadingview)
	private LoadingView mLoadingView;
	private PageHelper mPageHelper;
	RemotePhotographListAdapter mAdapter;
	private DownloadManager mDownloadManager;

	/*
	 * 临时数据结构
	 */
	public List<MediaBean> mMediaBeans = new ArrayList<MediaBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onDestroy() {
		// Re-initialises the image loader helper after init pointed its cache at the picture
		// directory with mFileNameGenerator.
		getImageLoaderHelper().initImageLoader();
		super.onDestroy();
	}

	private final int PAGE_SIZE = 30;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void init() {
		// With this map type the share button starts hidden; entering choose mode makes it
		// visible, and initDeletData sets it to GONE again.
		if (Constant.MAP_TYPE.equals("baidu")) {
			mDeletBtn.setVisibility(View.INVISIBLE);
		}
		getImageLoaderHelper().setCacheDir(C.invariant.PICTURE_DIR, mFileNameGenerator);
		// One slot, relabelled before each delete prompt with the number of selected items.
		mDelMenuItems = new String[1];
		mPhotoMenuItems = new String[] { getString(R.string.internal＿camera), getString(R.string.external＿camera) };
		initView();
		setResult(12);

		// Four thumbnails per row with three 2dp gaps, at a 4:3 ratio; e.g. width 1080 px and 2dp
		// = 6 px gives (1080 - 18) / 4 = 265 wide and 265 * 3 / 4 = 198 high.
		int vImgW = (GlobalData.screenWidth - AppUtil.dip2px(this, 2) * 3) / 4;
		int vImgH = vImgW * 3 / 4;

		mImgLayoutParams = new RelativeLayout.LayoutParams(vImgW, vImgH);

		// Paging starts at page 1 with 30 items; the request itself goes out from onNextPage.
		mPageHelper = new PageHelper(1, PAGE_SIZE);
		mPageHelper.setOnPageHelperListener(this);
		mPageHelper.nextPage();
	}

	private void initView() {
		mDownloadManager = DownloadManager.getInstance();
		mAdapter = new RemotePhotographListAdapter(this, getImageLoaderHelper());
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mLoadingView.setNetworkRetryListener(this);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling the header reloads from page 1; pulling the footer loads the next page,
				// or shows a toast and ends the refresh animation when none is left.
				if (refreshView.isHeaderShown()) {
					mPageHelper.reset();
					mPageHelper.nextPage();
				} else {
					if (!mPageHelper.hasNextPage()) {
						showToast(R.string.common_not_more_result);
						mListView.onRefreshComplete();
					} else {
						mPageHelper.nextPage();
					}
				}
			}

		});
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(R.string.remote_photograph);
		getNavigation().setShowBackButton(true);
		getNavigation().setShowRightButton(false);
		ImageButton vRightBtn = (ImageButton) getLayout(R.layout.remote_photo_imgbtn);
		vRightBtn.setId(RIGHT_VIEW_ID);
		vRightBtn.setOnClickListener(this);
		getNavigation().addRightBar(vRightBtn);
	}

	ObjectHttpResponseHandler mGetFileListHandler = new ObjectHttpResponseHandler<PackageModel<MsgInfo<MediaBean>>>() {

		@Override
		public void onSuccess(PackageModel<MsgInfo<MediaBean>> bean) {
			List<MediaBean> vMediaBeans = bean.data.result;
			if (vMediaBeans != null) {
				// Page 1 replaces everything; both buttons stay disabled unless the page has
				// items, so an empty result leaves nothing to choose or share.
				if (mPageHelper.getCurPageIdx() == 1) {
					mChooseBtn.setEnabled(false);
					mDeletBtn.setEnabled(false);
					if (vMediaBeans.size() == 0) {
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.showNoResultData();
					} else {
						mChooseBtn.setEnabled(true);
						mDeletBtn.setEnabled(true);
						// 更新视图
						mMediaBeans = vMediaBeans;
						mAdapter.setData(sort(vMediaBeans));
						mLoadingView.setVisibility(View.GONE);
						mListView.setShowIndicator(true);
						// mCurrentUrl is set when a capture finishes; if the newest photo matches,
						// it opens in the browser and mResultId is cleared so later reloads don't
						// open it again.
						List<MediaBean> vFirstMediaBeans = mAdapter.getList().get(0).result;
						if (mResultId != null && mCurrentUrl != null && mCurrentUrl.equals(vFirstMediaBeans.get(0).url)) {
							toPhotoBrowse(0, vFirstMediaBeans);
							showToast(R.string.wrap);
							mResultId = null;
						}
					}

				} else {
					// A later page may continue the last day shown. E.g. the last group is day D
					// and the page holds D, D, D-1: the two D items are appended to that group and
					// D-1 becomes a new group via sort; otherwise the whole page is grouped and
					// appended.
					if (vMediaBeans.size() > 0) {
						mMediaBeans.addAll(vMediaBeans);
						List<MsgInfo<MediaBean>> vLoadingAllMsgs = new ArrayList<MsgInfo<MediaBean>>();
						vLoadingAllMsgs.addAll(mAdapter.getList());
						MsgInfo<MediaBean> vLastMsgs = vLoadingAllMsgs.get(vLoadingAllMsgs.size() - 1);
						List<MediaBean> vMedias = new ArrayList<MediaBean>();
						vMedias.addAll(vMediaBeans);
						String vDate = DateToStringUtils.dateStr2StrYMD(vMedias.get(0).createAt);
						if (DateToStringUtils.dateStr2StrYMD(vLastMsgs.result.get(0).createAt).equals(vDate)) {
							/**
							 * 获取同一天的下标始位置直到结束的位置
							 */
							List<MediaBean> vLastMedias = getLastMediaBeans(vMedias, vDate);
							sort(vLastMedias); // sets their local paths
							vLastMsgs.result.addAll(vLastMedias);
							// 剩余部分重新按时间排序
							vMedias.removeAll(vLastMedias);
							vLoadingAllMsgs.addAll(sort(vMedias));
							mAdapter.setData(vLoadingAllMsgs);
						} else {
							mAdapter.addData(sort(bean.data.result));
						}
					}
				}

				// Reports how many items this page returned; it runs for empty pages too.
				mPageHelper.pageDone(vMediaBeans.size());
				mAdapter.notifyDataSetChanged();

			} else {
				showToast(bean.msg);
			}
			mListView.onRefreshComplete();
		}

		// Returns the leading run of items whose day equals pDate, stopping at the first one that
		// differs, and records each in mMediasMap.
		private List<MediaBean> getLastMediaBeans(List<MediaBean> pMedias, String pDate) {

			List<MediaBean> vLastMedias = new ArrayList<MediaBean>();
			for (MediaBean mediaBean : pMedias) {
				if (DateToStringUtils.dateStr2StrYMD(mediaBean.createAt).equals(pDate)) {
					if (!mMediasMap.containsKey(mediaBean.url)) {
						mMediasMap.put(mediaBean.url, mediaBean);
					}
					vLastMedias.add(mediaBean);
				} else {
					break;
				}
			}
			return vLastMedias;
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable) {
			// The network error view is shown only when the failed page is the first.
			mPageHelper.pageFail();
			mListView.onRefreshComplete();
			if (mPageHelper.getCurPageIdx() == 1) {
				mLoadingView.showNetworkError();
			}
		}
	};

	ObjectHttpResponseHandler mSendCommandHandler = new ObjectHttpResponseHandler<PackageModel<String>>() {

		@Override
		public void onSuccess(PackageModel<String> bean) {
			closeProgressDialog();
			// Code 0 means data is the result id to poll for; the first poll runs after 1 s, and
			// mStartTime starts the one-minute timeout.
			if (bean.code == 0) {
				mResultId = bean.data;

				mHandler.sendEmptyMessageDelayed(PHOTOGRAPH, 1000);
				isTranscribe = true;
				mCurrentUrl = null;
				mStartTime = System.currentTimeMillis();
				showToast(getString(R.string.refresh＿hint_vedio));
			} else {
				// On other codes data holds a numeric return code, turned into a message by
				// RetCode.
				bean.msg = RetCode.getCodeMsg(getApplicationContext(), Integer.parseInt(bean.data));
				showToast(bean.msg);
			}
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable) {
			closeProgressDialog();
		}
	};

	/**
	 * Each message first checks the timeout, then polls while a result id is pending and re-posts
	 * itself 5 s later unless the activity is destroyed. E.g. polls at about 1 s, 6 s, 11 s,
	 * stopping once more than 60 s have passed since the command's success.
	 */
	Handler mHandler = new Handler() {
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (System.currentTimeMillis() - mStartTime > TIMEOUT) {
				isTranscribe = false;
				showToast(R.string.time_out);
			} else {
				if (mResultId != null) {
					getResult();
					if (!isDestroyed()) {
						mHandler.sendEmptyMessageDelayed(PHOTOGRAPH, 5000);
					}

				}
			}
		}
	};

	ObjectHttpResponseHandler mGetResultHandler = new ObjectHttpResponseHandler<PackageModel<ResultBean>>() {

		@Override
		public void onSuccess(PackageModel<ResultBean> bean) {
			if (bean.code == 0) {
				ResultBean vResultBean = bean.data;
				// Status 0 with a URL means the photo is ready: the first page is reloaded and
				// mCurrentUrl lets the list handler open it. Status 2 clears mResultId so polling
				// stops. Any other status leaves polling running.
				switch (vResultBean.status) {
					case 0:
						if (vResultBean.url != null && vResultBean.url.length() > 0) {
							isTranscribe = false;
							mCurrentUrl = vResultBean.url;
							mListView.setRefreshing();
							mPageHelper.reset();
							mPageHelper.nextPage();
						} else {
							showToast(R.string.upload_fail);
						}
						break;
					case 2:
						mResultId = null;
						isTranscribe = false;
						showToast(R.string.upload_fail);
						break;
					default:
						break;
				}
			} else {
				showToast(bean.msg);
			}
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable) {
		}

	};

	/**
	 * Id of the pending capture; polling continues only while it is non-null.
	 */
	private String mResultId;
	private String mCurrentUrl;
	private String[] mDelMenuItems;
	private String[] mPhotoMenuItems;

	public RelativeLayout.LayoutParams mImgLayoutParams;
	private boolean isTranscribe = false;
	private long mStartTime = 0;
	/**
	 * 60 000 ms, measured from mStartTime.
	 */
	private final long TIMEOUT = 1 * 60 * 1000;

	/**
	 * Items chosen for sharing or deletion; the delete-all path refills it with every loaded item.
	 */
	public List<MediaBean> mDeletMediaBeans = new ArrayList<MediaBean>();
	private final int RIGHT_VIEW_ID = 1001;

	@Override
	@OnClick({ R.id.delet_btn, R.id.choose_btn })
	public void onClick(View view) {
		// The share/delete button's label carries its state: share starts share selection, OK
		// shares the selection, and any other label opens the delete prompt.
		switch (view.getId()) {
			case RIGHT_VIEW_ID:
				if (isTranscribe) {
					showToast(R.string.recording_a_picture);
				} else {
					Bundle vB = new Bundle();
					vB.putStringArray("menulist", mPhotoMenuItems);
					startActivity(ActivityDialogInBottom.class, vB, 1);
				}
				break;
			case R.id.delet_btn:
				if (mDeletBtn.getText().toString().equals(
						getString(R.string.share))) {
					isChooseModel = true;
					mDeletBtn.setText(R.string.common_ok);
					mChooseBtn.setText(R.string.cancel);
					mAdapter.notifyDataSetChanged();
				} else if (mDeletBtn.getText().toString().equals(getString(R.string.common_ok))) {
					// More than one item uses ACTION_SEND_MULTIPLE with a Uri list; exactly one
					// uses ACTION_SEND with a single Uri.
					boolean flag = mDeletMediaBeans.size() > 1;
					if (mDeletMediaBeans.size() != 0) {
						Intent vIntent = new Intent(flag ? Intent.ACTION_SEND_MULTIPLE
								: Intent.ACTION_SEND);
						vIntent.setType("image/*");
						ArrayList<Uri> vUris = new ArrayList<Uri>();
						for (final MediaBean bean : mDeletMediaBeans) {
							final File vFile = new File(bean.path);
							Uri vUri = Uri.fromFile(vFile);
							// A file without a .jpg suffix is copied to path + ".jpg" on a new
							// thread, and the shared Uri is formed by appending ".jpg" to the file
							// Uri.
							if (!bean.path.endsWith(".jpg")) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											RemoteVideo.copyFile(vFile, new File(bean.path
													+ ".jpg"));
										} catch (IOException pE) {
											pE.printStackTrace();
										}
									}
								}).start();

								vUri = Uri.parse(vUri.toString() + ".jpg");
							}
							Log.e("print", "image: " + vUri.toString());
							vUris.add(vUri);
						}
						if (flag) {
							vIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, vUris);
						} else {
							vIntent.putExtra(Intent.EXTRA_STREAM, vUris.get(0));
						}
						startActivity(Intent.createChooser(vIntent,
								getResources().getText(R.string.share)));
					} else {
						showToast(R.string.share_tip);
					}

				} else {
					// Delete-all replaces the selection with every loaded item before the prompt
					// shows the count, e.g. the delete label followed by "(12)".
					if (mDeletBtn.getText().toString().equals(getString(R.string.delete_all))) {
						mDeletMediaBeans.clear();
						mDeletMediaBeans.addAll(mMediaBeans);
					}
					int vDeletSize = mDeletMediaBeans.size();
					mDelMenuItems[0] = getString(R.string.delete) + "(" + vDeletSize + ")";
					Bundle vB = new Bundle();
					vB.putStringArray("menulist", mDelMenuItems);
					startActivity(ActivityDialogInBottom.class, vB, 2);
				}
				break;
			case R.id.choose_btn:
				// Entering choose mode shows the button (needed when it started hidden) and labels
				// it delete-all; leaving resets selection and labels.
				isChooseModel = !isChooseModel;
				if (isChooseModel) {
					mDeletBtn.setVisibility(View.VISIBLE);
					mChooseBtn.setText(R.string.cancel);
					mDeletBtn.setText(R.string.delete_all);
				} else {
					initDeletData();
				}
				mAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Clears the selection and restores the choose and share labels.
	 */
	private void initDeletData() {
		mDeletMediaBeans.clear();
		mChooseBtn.setText(R.string.choose);
		mDeletBtn.setText(R.string.share);
		if (Constant.MAP_TYPE.equals("baidu")) {
			mDeletBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNextPage(int pageIdx, int pageSize) {
		RequestApi.Remote.getFileList(this, GlobalData.getDefCarIMEI(), GlobalData.getUser().id,
				1, pageIdx, pageSize, mGetFileListHandler);
	}

	@Override
	public void onNetworkRetryEvent() {
		mPageHelper.reset();
		mPageHelper.nextPage();
	}

	public void toPhotoBrowse(int pPosition, List<MediaBean> pMediaBeans) {
		List<String> vUrls = new ArrayList<String>();
		for (MediaBean vMedia : pMediaBeans) {
			vUrls.add(vMedia.url);
		}
		Bundle vB = new Bundle();
		vB.putInt("position", pPosition);
		// The list is an ArrayList, which implements Serializable, so the cast holds.
		vB.putSerializable("list", (Serializable) vUrls);
		startActivity(PhotoBrowse.class, vB);
	}

	/**
	 * 把二维数组，按同一天的日期分割
	 * 
	 * @return 返回数据结构List<MsgInfo<MediaBean>>
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ArrayList<MsgInfo<MediaBean>> sort(List<MediaBean> pMediaBeans) {
		// Items are not reordered: each run of consecutive items with the same day becomes one
		// group. E.g. days D, D, D-1, D give [D, D], [D-1], [D]. Each item with a URL also gets
		// its local save path and is recorded in mMediasMap.
		MediaBean vMediaBean;
		ArrayList<MsgInfo<MediaBean>> vMsgInfos = new ArrayList<MsgInfo<MediaBean>>();
		MsgInfo<MediaBean> vMsgInfo;
		List<MediaBean> vMediaBeans = null;
		for (int i = 0; i < pMediaBeans.size(); i++) {
			String vDate2 = null;
			vMediaBean = pMediaBeans.get(i);
			String vDate1 = DateToStringUtils.dateStr2StrYMD(vMediaBean.createAt);
			if (i != 0) {
				vDate2 = DateToStringUtils.dateStr2StrYMD(pMediaBeans.get(i - 1).createAt);
			}
			if (i == 0 || !vDate1.equals(vDate2)) {
				vMsgInfo = new MsgInfo<MediaBean>();
				vMediaBeans = new ArrayList<MediaBean>();
				vMsgInfo.result = vMediaBeans;
				vMsgInfos.add(vMsgInfo);
			}

			if (vMediaBean.url != null && vMediaBean.url.length() > 0) {
				String vFileName = FileUtil.getCacheFileName(vMediaBean.createAt, vMediaBean.url);
				vMediaBean.path = mDownloadManager.getSavePicFolder() + vFileName;
			}
			if (!mMediasMap.containsKey(vMediaBean.url)) {
				mMediasMap.put(vMediaBean.url, vMediaBean);
			}
			vMediaBeans.add(vMediaBean);
		}
		return vMsgInfos;
	}

	private static final int PHOTOGRAPH = 0;

	private void sendCommand(int camera) {
		showProgressDialog(getString(R.string.sending_request));
		// Cleared so a pending poll cannot use the previous id before the new one arrives.
		mResultId = null;
		RequestApi.Remote.sendCommand(this, GlobalData.getDefCarIMEI(), GlobalData.getUser().id,
				camera, 1, "", mSendCommandHandler);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void getResult() {
		// Once destroyed, pending poll messages are removed instead of sending a request.
		if (isDestroyed()) {
			mHandler.removeMessages(PHOTOGRAPH);
		} else {
			RequestApi.Remote.getResult(this, GlobalData.getDefCarIMEI(), mResultId,
					mGetResultHandler);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// dialogPosition is the chosen menu row: for request 1, row 0 selects camera 1 and any
			// other row camera 2; for request 2, only row 0, the single delete entry, deletes.
			int vItem = data.getIntExtra("dialogPosition", -1);
			switch (requestCode) {
				case 1:
					sendCommand(vItem == 0 ? 1 : 2);
					break;
				case 2:
					if (vItem == 0) {
						deleteFiles();
					}

					break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			// Cancelling the delete prompt in delete-all mode drops the selection that was filled
			// from every item.
			if (mDeletBtn.getText().toString().equals(getString(R.string.delete_all))) {
				mDeletMediaBeans.clear();
			}
		}
	}

	private void deleteFiles() {
		showProgressDialog(R.string.sending_request);
		String vIds = "";
		// Ids are joined with a trailing comma, e.g. 5 and 9 give "5,9,"; an empty selection sends
		// "".
		if (mDeletMediaBeans.size() > 0) {
			for (MediaBean vMediaBean : mDeletMediaBeans) {
				vIds += vMediaBean.id + ",";
			}
			log(vIds);
		}
		RequestApi.Remote.deleteFiles(this, GlobalData.getUser().id,
				GlobalData.getDefCarIMEI(), vIds, "1", "", mDelFileHandler);
	}

	ObjectHttpResponseHandler mDelFileHandler = new ObjectHttpResponseHandler<PackageModel>() {

		@Override
		public void onSuccess(PackageModel baseBean) {
			closeProgressDialog();
			// After a successful delete the list reloads from page 1 and choose mode ends.
			if (baseBean.code == 0) {
				showToast(R.string.delete_successful);
				mListView.setRefreshing();
				mPageHelper.reset();
				mPageHelper.nextPage();
				isChooseModel = false;
				initDeletData();
			} else {
				showToast(baseBean.msg);
			}
		}

		@Override
		public void onFailure(int statusCode, String rsp, Throwable throwable) {
			closeProgressDialog();
		}
	};
}
