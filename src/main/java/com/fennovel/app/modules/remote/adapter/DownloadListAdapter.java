/*
 * Shows download tasks, each a DownloadItem wrapping a DownloadManager task, and lets the user
 * pause, resume, open or delete them. bindDataToView fills a ViewHolder, picks the row's section
 * header, and registers one DownloadCallBack with the activity's DownloadManager for each
 * unfinished item. The callback is stored on the item, so rebinding the item never registers it
 * twice. The callback redraws its holder on progress and state events, and on finish re-sorts and
 * redraws the whole list. The Context must be a DownloadList, whose manager, list view, dialog and
 * toast helpers the adapter calls throughout.
 */
package com.fennovel.app.modules.remote.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.DownloadItem;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.misc.download.IDownloadListener;
import com.fennovel.app.modules.misc.sync.WifiUtils;
import com.fennovel.app.modules.remote.DownloadList;
import com.fennovel.app.modules.remote.PhotoBrowse;
import com.fennovel.app.modules.remote.VideoPlayer;
import com.fennovel.app.views.DownloadProgressView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;

public class DownloadListAdapter extends BaseViewHolderAdapter<DownloadItem, DownloadListAdapter.ViewHolder>{

	public DownloadListAdapter(Context ctx, ImageHelper imgloader) {
		super(ctx, imgloader);
		// The cast throws ClassCastException for any other Context type, and the callbacks and
		// click handlers all reach DownloadList members through this field.
		mContext = (DownloadList) ctx;
	}

	private DownloadList mContext;
	  
	/**
	 * Stored on the DownloadItem. ViewHolder.update repoints mHolder whenever a recycled row
	 * rebinds that item. refresh reads the holder's own current item, so a stale mHolder only
	 * redraws whatever that row now shows.
	 */
	public class DownloadCallBack implements IDownloadListener,Serializable{
		public ViewHolder mHolder;
		// the task this callback was registered for; mHolder may since show another one
		private final DownloadManager.DownloadListenerImpl mInfo;
		public DownloadCallBack(ViewHolder holder) {
			this.mHolder =holder;
			mInfo = holder.downloadInfo;
		}
		private void refreshListItem(){
			if(mHolder !=null) mHolder.refresh();
		}
		@Override
		public void onFinish() {
			// The companion .dat has the same name, e.g. "/a/b.mp4" gives "/a/b.dat".
			String vDatPath=FileUtil.datPath(mInfo.mUrl);
			// Looks up the companion .dat task by its path. The result is null when the manager
			// holds no such task, and then nothing extra is started.
			DownloadManager.DownloadListenerImpl vDownloadListenerImpl=mContext.mDownloadManager.getDownloadInfo(vDatPath);
			//当下载完成的任务包含正在下载的dat任务，则开始下载dat任务，确保dat文件最后下载完成
			if(vDownloadListenerImpl!=null&&vDownloadListenerImpl.mState.intValue()!=5){
				try {
					LogUtil.e("lun", "===== 重新下载dat文件 =====");
					mContext.mDownloadManager.play(vDownloadListenerImpl);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// Sorting is left to the activity. bindDataToView compares each row with the one
			// before it, so its headers are right only if unfinished items come before finished
			// ones.
			mContext.sort(getList());
			notifyDataSetChanged();
			
		}

		@Override
		public int getNotifyFlags() {
			// The value comes from the activity, so every callback made by this adapter reports
			// the same flags.
			return mContext.mGlobalDownLoadState;
		}

		@Override
		public void onProgress(long pValue) {
				refreshListItem();
		}

		@Override
		public void onStateChange(int pState) {
				refreshListItem();
		}

		@Override
		public void onError(int pErrorMsg) {
			refreshListItem();
			// When the current Wi-Fi SSID differs from the default car IMEI, the toast names the
			// FTP connection as the cause. Otherwise it shows the general download failure.
			if(!WifiUtils.getInstance(mContext).getSSID().equals(GlobalData.getDefCarIMEI())){
				mContext.showToast(R.string.ftp_connnet_download_fail);
			}else{
				mContext.showToast(R.string.download_fail);
			}
		}
		
	}

	@Override
	public View createItemView(LayoutInflater inflater,int position) {
		return inflater.inflate(R.layout.download_item, null);
	}

	@Override
	public ViewHolder createAndBindViewHolder(View view,int position) {
		ViewHolder vViewHolder=new ViewHolder();
		// Fills the @ViewInject fields and binds the @OnClick methods of the holder to this row's
		// views.
		ViewUtils.inject(vViewHolder, view);
		return vViewHolder;
	}

	@Override
	public void bindDataToView(ViewHolder holder, DownloadItem mDownloadItem,
			int position) {
		DownloadManager.DownloadListenerImpl downloadInfo=mDownloadItem.mDownloadListenerImpl;
		// update has to run before the callback is created below, because the DownloadCallBack
		// constructor reads holder.downloadInfo.
		holder.update(mDownloadItem);
		// state 5 marks a finished download; headers separate running and finished items
		if(position==0){
			if(downloadInfo.mState.intValue()!=5)
				holder.setType(1);
			else
				holder.setType(2);
		}else {
			
			// Example: states [1,5,5] give types 1, 2, 0. Row 0 is unfinished and gets the
			// downloading header, row 1 is the first finished row after an unfinished one and gets
			// the done header, and row 2 gets none.
			if(downloadInfo.mState.intValue()==5&&getList()
					.get(position-1).mDownloadListenerImpl.mState.intValue()!=5){
				holder.setType(2);
			}else{
				holder.setType(0);
			}
		}
		
		// Finished items never get a listener. Each unfinished item gets one the first time it is
		// bound.
		if(holder.mDownloadItem.mCallBack == null && downloadInfo.mState.intValue() != 5){
			DownloadCallBack callBack = new DownloadCallBack(holder);
			mContext.mDownloadManager.registerNotify(downloadInfo, callBack);
			holder.mDownloadItem.mCallBack = callBack;
		}
		
		// Runs after update's refresh and replaces the default icon set there with a loaded image
		// for any file that is not a video.
		showListImage(downloadInfo.mFileSavePath, holder.mImg);
	}
	
	class ViewHolder {
		public DownloadItem mDownloadItem;
		@ViewInject(R.id.delet)
	    View mDelet;
		
		@ViewInject(R.id.img)
		ImageView mImg;
		
		@ViewInject(R.id.download_label)
		TextView mLabel;
		
		@ViewInject(R.id.progress_btn)
		DownloadProgressView mProgressBar;
		
		@ViewInject(R.id.download_state)
		TextView mState;
		
		@ViewInject(R.id.hint)
		TextView mHint;
		
		@ViewInject(R.id.all)
		TextView mAll;
		
		@ViewInject(R.id.up_down_btn)
		CheckBox mUpdownBtn;
		
		public DownloadManager.DownloadListenerImpl downloadInfo;
		
		/**
		 * Type 1 shows the downloading header with the pause-all action, type 2 shows the done
		 * header alone, and any other value hides both.
		 */
		public void setType(int type){
			switch (type) {
				case 1: //正在下载
					mHint.setText(mContext.getString(R.string.downloading));
					mHint.setVisibility(View.VISIBLE);
					mAll.setText(R.string.pause_all);
					mAll.setVisibility(View.VISIBLE);
					break;
				case 2://下载完成
					mHint.setText(R.string.download_done);
					mHint.setVisibility(View.VISIBLE);
					mAll.setVisibility(View.GONE);
					break;
				default:
					mHint.setVisibility(View.GONE);
					mAll.setVisibility(View.GONE);
					break;
				}
		}
		
		// pauses running downloads (0-2) and resumes failed or stopped ones (3-4)
		@OnClick(R.id.progress_btn)
		public void stop(View view) {
			switch(downloadInfo.mState) {
				case 0:
				case 1:
				case 2:
					try {
						mContext.mDownloadManager.pause(downloadInfo);
						
					} catch (DbException e) {
						mContext.log(e.getMessage());
					}
					break;
				case 3:
				case 4:
					try {
						mContext.mDownloadManager.play(downloadInfo);
					} catch (DbException e) {
						mContext.log(e.getMessage());
					}
					// Only resuming redraws the list here. A pause is shown when the registered
					// callback receives onStateChange.
					notifyDataSetChanged();
					break;
				case 5:
					
					break;
			}
		}
		
		@OnClick({R.id.item,R.id.delet,R.id.all,R.id.up_down_btn})
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onClick(View view){
			switch(view.getId()){
            case R.id.item:
                // Tapping an unfinished row toggles its delete button instead of opening the file.
                if (downloadInfo.mState != 5) {
                    deleteBtnShowHidden();
                    return;
                }
                // Suffix checks are case-sensitive, and a finished file with any other name does
                // nothing when tapped.
                if (downloadInfo.mFileSavePath.endsWith(".3gp") || downloadInfo.mFileSavePath.endsWith(".mp4")) {
                    Bundle vB = new Bundle();
                    vB.putString("path", downloadInfo.mFileSavePath);
                    mContext.startActivity(VideoPlayer.class, vB);
                } else if (downloadInfo.mFileSavePath.endsWith(".jpg") || downloadInfo.mFileSavePath.endsWith(".png")) {
                    Bundle vB = new Bundle();
                    vB.putString("url", "file://" + downloadInfo.mFileSavePath);
                    mContext.startActivity(PhotoBrowse.class, vB);
                }
                break;
            case R.id.all://暂停所有
            	try {
					mContext.mDownloadManager.pauseAll();
					notifyDataSetChanged();
				} catch (DbException e) {
					e.printStackTrace();
				}
            	break;
            case R.id.up_down_btn:
            	deleteBtnShowHidden();
            	break;
            case R.id.delet:
            	// The item is stored on the activity so that its dialog knows which entry to
            	// delete when confirmed.
            	mContext.mDeleteDownloadInfo = mDownloadItem;
            	mContext.showDialog();
            	break;
			}
		}
		public void deleteBtnShowHidden(){
            if(mDelet.getVisibility()!=View.VISIBLE){
                mDelet.setVisibility(View.VISIBLE);
                // isShowDele is kept on the item, so refresh restores the delete button after the
                // row is recycled and rebound.
                mDownloadItem.isShowDele =true ;
                mUpdownBtn.setChecked(true);
                for(int i=0; i<getCount();i++){
	            	DownloadItem vDownloadItem=getList().get(i);
	            	if (vDownloadItem.mDownloadListenerImpl.mUrl.equals(downloadInfo.mUrl)) {
	            		ListView vListView=mContext.mListView.getRefreshableView();
		            	// Example: with last visible position 7, the item at index 6 is scrolled
		            	// into the selection, so the delete button just revealed is not left at
		            	// the bottom edge.
		            	if (vListView.getCount()>1&&vListView.getLastVisiblePosition()-1==i) {
							vListView.setSelection(i);
						}
	            		break;
					}
	            }
            }else{
                mDelet.setVisibility(View.GONE);
                mDownloadItem.isShowDele =false ;
                mUpdownBtn.setChecked(false);
            }
		}
		
		public void update(DownloadItem pDownloadInfo) {
			mDownloadItem = pDownloadInfo;
			downloadInfo = pDownloadInfo.mDownloadListenerImpl;
			// Repoints the item's existing callback at this holder, so progress events redraw the
			// row that now shows the item.
			if(mDownloadItem.mCallBack != null)
				mDownloadItem.mCallBack.mHolder=this;
			refresh();
		}
		
		public void refresh() {
			if(mDownloadItem.isShowDele){
				mDelet.setVisibility(View.VISIBLE);
			}else{
				mDelet.setVisibility(View.GONE);
			}
			mUpdownBtn.setChecked(mDownloadItem.isShowDele);
			mLabel.setText(downloadInfo.mFileName);
			mState.setText( AppUtil.formateFileSize(downloadInfo.mProgress) 
					+ "/" + AppUtil.formateFileSize(downloadInfo.mFileLength));
			// Uses contains, so ".mp4" anywhere in the path selects the video icon.
			if(downloadInfo.mFileSavePath.contains(".3gp") || downloadInfo.mFileSavePath.contains(".mp4")){
				mImg.setImageResource(R.drawable.default_video_icon);
			}else if (downloadInfo.mFileSavePath.contains(".jpg") || downloadInfo.mFileSavePath.contains(".png")){
				mImg.setImageResource(R.drawable.default_photo_icon);
            }else{
            	mImg.setImageResource(R.drawable.default_file_icon);
            }

			mProgressBar.setmState(downloadInfo.mState);
			
			if(downloadInfo.mState != 5){
				mProgressBar.setVisibility(View.VISIBLE);
				
				// Percent is progress*100/length in long arithmetic: 512 of 2048 bytes gives 25. A
				// length of zero or less leaves the bar unchanged, and progress past the length
				// shows 0.
				if(downloadInfo.mFileLength >0){
					if(downloadInfo.mProgress<=downloadInfo.mFileLength)
						mProgressBar.setmProgress((int) (downloadInfo.mProgress*100/downloadInfo.mFileLength));
					else
						mProgressBar.setmProgress(0);
				}
				mUpdownBtn.setVisibility(View.GONE);
				mState.setText(AppUtil.formateFileSize(downloadInfo.mProgress) + "/" + AppUtil.formateFileSize(downloadInfo.mFileLength));
			}else{
				mUpdownBtn.setVisibility(View.VISIBLE);
				// Finished rows show their completion time instead of the byte counts.
				mState.setText(downloadInfo.mDoneTime);
			}
		}
	}

	private void showListImage(String pFileSavePath,ImageView pImg){
		String vFilePath ="file://"+pFileSavePath;
		if(pFileSavePath.contains(".3gp") || pFileSavePath.contains(".mp4")){
			pImg.setImageResource(R.drawable.default_video_icon);
		}else {
			mImageLoader.loadImage(vFilePath, pImg);
		}
	}
}
