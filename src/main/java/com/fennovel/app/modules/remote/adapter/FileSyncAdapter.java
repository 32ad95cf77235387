/*
 * Lists the entries of a remote FTP folder as FileBean rows, each with an icon, name, modified
 * time and an expandable bar with preview, download and delete buttons. Binding a row looks up the
 * row's .dat companion in mDatList, which setmDatList supplies. Pictures not yet in the local
 * FTP_DIR are queued on the shared DownloadManager as AUTO tasks, with a DownloadCallBack that
 * draws the thumbnail once the download finishes. The download button queues a MANUAL task plus
 * the .dat companion. The delete button passes the path and type to FileSyncFragment, which shows
 * the confirmation.
 */
package com.fennovel.app.modules.remote.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.AppUtil;
import com.fennovel.app.common.Base64Util;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.FileBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.misc.download.DownLoadFTPImpl;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.misc.download.IDownloadListener;
import com.fennovel.app.modules.remote.FileSyncFragment;
import com.fennovel.app.modules.remote.PhotoBrowse;
import com.fennovel.app.modules.remote.VideoPlayer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSyncAdapter extends BaseViewHolderAdapter<FileBean, FileSyncAdapter.ViewHolder>{
	/**
	 * A shared singleton. The downloader and save folder are set again before each addTask below,
	 * so tasks added here use the FTP downloader and FTP_DIR whatever the singleton held before.
	 */
	private DownloadManager mDownloadManager = DownloadManager.getInstance();
	/**
	 * Empty until setmDatList is called, so until then no row finds a .dat companion and none is
	 * queued. The setter keeps the caller's list itself.
	 */
	private List<FileBean> mDatList = new ArrayList<FileBean>();
	private FileSyncFragment mFileSyncFragment;
	/**
	 * Returned by getNotifyFlags of every DownloadCallBack this adapter creates.
	 */
	public int mGlobalDownLoadState = 1;

	public FileSyncAdapter(Context ctx,FileSyncFragment pFileSyncFragment, ImageHelper imgloader) {
		super(ctx, imgloader);
		mFileSyncFragment =  pFileSyncFragment;
		
	}
	
	public void setmDatList(List<FileBean> pDatList){
		this.mDatList = pDatList;
	}
	
	@Override
	public View createItemView(LayoutInflater inflater,int position) {
		return inflater.inflate(R.layout.file_sync_list_group_item, null);
	}

	@Override
	public ViewHolder createAndBindViewHolder(View view,int position) {
		ViewHolder vViewHolder=new ViewHolder();
		ViewUtils.inject(vViewHolder, view);
		return vViewHolder;
	}

	@Override
	public void bindDataToView(ViewHolder holder, FileBean pFileBean,int position) {
		FileBean vDatFileBean=null;
		// Picks the .dat of the same name, e.g. "/DCIM/a.mp4" matches "/DCIM/a.dat".
		String vDatPath = FileUtil.datPath(pFileBean.absPath);
		// The loop does not stop at a match, so if two entries match, the last one is used.
		for(FileBean vFile:mDatList){
			if(vFile.absPath.equals(vDatPath)){
				vDatFileBean=vFile;
			}
		}
		filterFile(pFileBean, holder);
		holder.file_name.setText(pFileBean.fileInfo.getName());
		// Modified time is shown to the minute in 24-hour form.
		holder.file_creation.setText(DateToStringUtils.date2Str(pFileBean.fileInfo.getModifiedDate(), "yyyy-MM-dd HH:mm"));
		// A new listener is set on every bind, so the button always acts on the bean the row
		// currently shows.
		holder.file_sync_del_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//将文件的绝对路径和文件类型保存到fragment中
				mFileSyncFragment.filename = pFileBean.absPath ;
				mFileSyncFragment.filetype = pFileBean.fileInfo.getType();
				//显示确定是否删除文件的弹窗
				mFileSyncFragment.showDelDialog();
			}
		});
		
		// pictures not yet saved locally are fetched silently to show a thumbnail
		File vFile=new File(C.invariant.FTP_DIR+pFileBean.fileInfo.getName());
		// The local copy is found by file name alone, so two remote files with the same name share
		// one local file in FTP_DIR.
		if(isPicture(pFileBean.fileInfo.getName()) && !vFile.exists()){
			mDownloadManager.setDownloader(DownLoadFTPImpl.class);
			mDownloadManager.setSaveFolder(C.invariant.FTP_DIR);
				// Tasks are keyed by the remote absolute path.
				if(!mDownloadManager.isExist(pFileBean.absPath)){
					if(mDownloadManager.addTask(pFileBean.fileInfo.getName(), pFileBean.absPath, pFileBean.fileInfo.getSize(),DownloadManager.AUTO)){
						DownloadManager.DownloadListenerImpl vDownloadListener = mDownloadManager.getDownloadInfo(pFileBean.absPath);
						DownloadCallBack vDownloadCallBack = new DownloadCallBack(holder,vDownloadListener,pFileBean);
						// The callback is added straight to the task's listener list so that
						// onFinish can draw the thumbnail into this holder.
						vDownloadListener.mList.add(vDownloadCallBack);
					}
				}else{
					// The toast appears on every bind of a row whose task already exists. A task
					// in state 4 is restarted here.
					mFileSyncFragment.showToast(R.string.task_exist);
					if(mDownloadManager.getDownloadInfo(pFileBean.absPath).mState == 4){
						try {
							mDownloadManager.play(mDownloadManager.getDownloadInfo(pFileBean.absPath));
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				// Reached when the file is not a picture or its local copy already exists.
				showListImage(pFileBean, holder.file_icon, holder.file_sync_preview_btn);
			}
		// A final copy so the click listener below can capture it.
		final FileBean finalVDatFileBean=vDatFileBean;
		holder.file_sync_download_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadManager.setDownloader(DownLoadFTPImpl.class);
				mDownloadManager.setSaveFolder(C.invariant.FTP_DIR);
				// A false result means the task already exists, and the user gets the task_exist
				// toast instead of the dialog.
				if(mDownloadManager.addTask(pFileBean.fileInfo.getName(), pFileBean.absPath, pFileBean.fileInfo.getSize(),DownloadManager.MANUAL)){
					final Dialog vDialog = AppUtil.createAddTransimDialog(mCtx, mCtx.getString(R.string.has_added_to_transmit));
					vDialog.show();
					// The added-to-transfers dialog closes itself after 500 ms through the
					// fragment's handler.
					mFileSyncFragment.mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							vDialog.dismiss();
						}
					}, 500);
				}else{
					mFileSyncFragment.showToast(R.string.task_exist);
				}
				// The .dat companion is queued as AUTO whether or not the main task was new, and
				// the result of its addTask is ignored.
				if(finalVDatFileBean != null ){
					mDownloadManager.addTask(finalVDatFileBean.fileInfo.getName(), 
								finalVDatFileBean.absPath, finalVDatFileBean.fileInfo.getSize(),DownloadManager.AUTO);
				}
				
			}
		});
	}
	
	public class DownloadCallBack implements IDownloadListener{
		ViewHolder holder;
		DownloadManager.DownloadListenerImpl mDownloadListener;
		FileBean mFileBean;
		public DownloadCallBack(ViewHolder holder,DownloadManager.DownloadListenerImpl pDownloadListener,FileBean pFileBean) {
			this.holder =holder;
			mDownloadListener = pDownloadListener;
			mFileBean=pFileBean;
		}
		/**
		 * Left empty, so progress, state and error events change nothing on screen. Only onFinish
		 * has an effect.
		 */
		private void refreshListItem(){
		}
		@Override
		public void onFinish() {
			// the row may have been recycled to show another file meanwhile
			if (mFileBean.fileInfo.getName().equals(holder.file_name.getText().toString())) {
				showListImage(mFileBean, holder.file_icon, holder.file_sync_preview_btn);
			}
		}
		
		
		@Override
		public int getNotifyFlags() {
			return mGlobalDownLoadState;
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
		}
	}
	
	/**
	 * Case-sensitive: only lower-case .jpg and .png count as pictures.
	 */
	private boolean isPicture(String pName) {
		return pName.endsWith(".jpg") || pName.endsWith(".png");
	}
	
	private void filterFile(FileBean model,ViewHolder holder){
		//文件类型选择
		if(model.fileInfo.getType()== FTPFile.TYPE_DIRECTORY){//文件夹
			// Folders under /mnt/sdcard2 get one folder icon, and all other folders get the
			// second.
			if(model.absPath.startsWith("/mnt/sdcard2")){
				holder.file_icon.setImageResource(R.drawable.remote_file_icon);
			}else{
				holder.file_icon.setImageResource(R.drawable.remote_file_icon_out);
			}
			
			// The isopen block at the end overrides this for every type, so a folder with isopen
			// set still shows the bar.
			holder.opration_layout.setVisibility(View.GONE);
		}else if (model.fileInfo.getType()== FTPFile.TYPE_FILE){
			if(model.isopen){
				holder.opration_layout.setVisibility(View.VISIBLE);
				holder.file_state.setImageResource(R.drawable.file_expand_open);
			}else{
				holder.opration_layout.setVisibility(View.GONE);
				holder.file_state.setImageResource(R.drawable.file_expand_close);
			}
			// Upper-case picture extensions get the photo icon here. isPicture and showListImage
			// accept only lower case, so "A.JPG" gets no thumbnail or preview.
			if(model.fileInfo.getName().endsWith(".png") ||model.fileInfo.getName().endsWith(".PNG")
					|| model.fileInfo.getName().endsWith(".jpg") || model.fileInfo.getName().endsWith(".JPG")){
				
				holder.file_icon.setImageResource(R.drawable.default_photo_icon);
			}else if(model.fileInfo.getName().endsWith(".3gp") ||model.fileInfo.getName().endsWith(".mp4")
					|| model.fileInfo.getName().endsWith(".mp3")){
				
				holder.file_icon.setImageResource(R.drawable.default_video_icon);
			}else{
				holder.file_icon.setImageResource(R.drawable.default_file_icon);
			}
		}else{
			// Any type other than folder or file gets the generic file icon.
			holder.file_icon.setImageResource(R.drawable.default_file_icon);
		}
		
		if(model.isopen){
			holder.opration_layout.setVisibility(View.VISIBLE);
			holder.file_state.setImageResource(R.drawable.file_expand_open);
		}else {
			holder.opration_layout.setVisibility(View.GONE);
			holder.file_state.setImageResource(R.drawable.file_expand_close);
		}

	}
	
	private void showListImage(final FileBean pFileBean,final ImageView pImg,TextView pPreview){
		// The path points at the local copy in FTP_DIR, and the extension checks below use the
		// file name.
		final String vFilePath="file://"+C.invariant.FTP_DIR+pFileBean.fileInfo.getName();
        if(vFilePath.endsWith(".3gp") || vFilePath.endsWith(".mp4"))
        {
			pImg.setImageResource(R.drawable.default_video_icon);
            // Video preview is offered only when the device reports RTSP support. Otherwise the
            // button is hidden and disabled.
            if (GlobalData.has_support_rtsp_port)
            {
                pPreview.setVisibility(View.VISIBLE);
                pPreview.setEnabled(true);
            } else
            {
                pPreview.setVisibility(View.GONE);
                pPreview.setEnabled(false);
            }
			pPreview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Streams the remote file: the RTSP prefix followed by the Base64 of its
					// remote absolute path, with the player's seek bar turned off.
					String vVideoRemotFilePath=mFileSyncFragment.mFtpManager.getRtspUrlPrefix()
							+ Base64Util.getBase64(pFileBean.absPath);
					Bundle vB = new Bundle();
					vB.putString("path", vVideoRemotFilePath);
					vB.putBoolean("isshowseekbar",false);
					mFileSyncFragment.startActivity(VideoPlayer.class, vB);
				}
			});
			
        }else if ( vFilePath.endsWith(".jpg") || vFilePath.endsWith(".png")){
        	mImageLoader.loadImage(vFilePath, pImg);
	        		pPreview.setVisibility(View.VISIBLE);		
			pPreview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle vB = new Bundle();
					vB.putString("url", vFilePath);
					mFileSyncFragment.startActivity(PhotoBrowse.class, vB);
				}
			});
        } else {
			// Files that are neither video nor picture get no preview button.
			pPreview.setVisibility(View.GONE);
        }
	}

	/**
	 * Its fields are filled by ViewUtils.inject in createAndBindViewHolder.
	 */
	class ViewHolder {
		
		@ViewInject(R.id.file_icon)
		public ImageView file_icon;
		
		@ViewInject(R.id.file_name)
		public TextView  file_name;
		
		@ViewInject(R.id.file_creation)
		public TextView file_creation;
		
		@ViewInject(R.id.file_state)
		public ImageView  file_state;
		
		@ViewInject(R.id.file_sync_preview_btn)
		public TextView file_sync_preview_btn;
		
		@ViewInject(R.id.file_sync_download_btn)
		public TextView file_sync_download_btn;
		
		@ViewInject(R.id.opration_layout)
		public View opration_layout;
		
		@ViewInject(R.id.file_sync_del_btn)
		public TextView file_sync_del_btn;
		
	}
	
}
