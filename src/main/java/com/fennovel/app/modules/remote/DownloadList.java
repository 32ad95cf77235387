/*
 * Shows the current user's manual, non-HTTP download tasks from the shared DownloadManager, sorted
 * by task state, and lets one task be deleted. Deletion is a round trip: showDialog opens a bottom
 * menu with request code 1, and onActivityResult removes the task held in mDeleteDownloadInfo,
 * which must be set before the result arrives. mGlobalDownLoadState is rewritten at each lifecycle
 * stage, and onDestroy clears every listed task's mList.
 */
package com.fennovel.app.modules.remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.entitys.DownloadItem;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.misc.download.DownLoadFTPImpl;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.modules.remote.adapter.DownloadListAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ContentView(R.layout.download_list_activity)
public class DownloadList extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.common_listview)
	public PullToRefreshListView					mListView;

	@ViewInject(R.id.common_loadingview)
	private LoadingView								mLoadingView;

	DownloadListAdapter								mAdapter;

	private String[]								mDelMenuItems;

	/**
	 * Set to 16 here and in onResume, 1 in onStop and 0 in onDestroy.
	 */
	public int										mGlobalDownLoadState	= 16;

	public DownloadItem								mDeleteDownloadInfo;

	public DownloadManager							mDownloadManager;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// The menu has one entry, so dialog position 0 is the confirmation that onActivityResult
		// acts on.
		mDelMenuItems = new String[] { getString( R.string.common_ok ) };

		mDownloadManager = DownloadManager.getInstance();
		// The downloader class is set before the task list is read from the manager.
		mDownloadManager.setDownloader( DownLoadFTPImpl.class );

		List<DownloadItem> vDownloadData = new ArrayList<DownloadItem>();

		for ( DownloadManager.DownloadListenerImpl vDownloadListenerImpl : mDownloadManager.getDownloadInfoList() ) {
			// Tasks of other users are skipped, so switching user changes what is listed.
			if ( vDownloadListenerImpl.mUserId.equals( GlobalData.getUser().id ) ) {
				// only the current user's non-HTTP file downloads
				if ( vDownloadListenerImpl.mDownloadType == DownloadManager.MANUAL && !vDownloadListenerImpl.mUrl.startsWith( "http://" ) ) {
					DownloadItem vDownloadItem = new DownloadItem();
					vDownloadItem.mDownloadListenerImpl = vDownloadListenerImpl;

					vDownloadData.add( vDownloadItem );
				}
			}
		}

		// initView must run first because it creates mAdapter, which the next line uses.
		initView();

		mAdapter.setData( sort( vDownloadData ) );
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton( true );
		getNavigation().setNavTitle( R.string.transmit_list );
	}

	public void showDialog() {
		Bundle vB = new Bundle();
		vB.putStringArray( "menulist", mDelMenuItems );
		startActivity( ActivityDialogInBottom.class, vB, 1 );
	}

	private void initView() {

		mAdapter = new DownloadListAdapter( this, getImageLoaderHelper() );
		mListView.setAdapter( mAdapter );

		// Pull-to-refresh is turned off; the list is filled once in onCreate and changed only by
		// deletion.
		mListView.setMode( PullToRefreshBase.Mode.DISABLED );

		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

			}
		} );
	}

	/**
	 * Sorts in place and returns the same list; an empty list is not sorted but shows the
	 * no-result view instead.
	 */
	public List<DownloadItem> sort( List<DownloadItem> pDownloadItem ) {
		if ( pDownloadItem.size() == 0 ) {
			mLoadingView.setVisibility( View.VISIBLE );
			mLoadingView.showNoResultData();
		} else {
			mLoadingView.setVisibility( View.GONE );

			Collections.sort( pDownloadItem, new SortComparator() );
		}
		return pDownloadItem;
	}

	class SortComparator implements Comparator<DownloadItem> {
		@Override
		public int compare( DownloadItem o1, DownloadItem o2 ) {
			// Orders tasks by the natural order of mState, so every task must have a non-null
			// mState.
			return o1.mDownloadListenerImpl.mState.compareTo( o2.mDownloadListenerImpl.mState );
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		if ( resultCode == RESULT_OK ) {
			// A missing extra yields -1, which fails the vItem == 0 check below.
			int vItem = data.getIntExtra( "dialogPosition", -1 );
			switch ( requestCode ) {
			case 1:
				if ( vItem == 0 ) {
					try {
						// The item leaves the adapter only when delTask reports success, but the
						// .dat file below is deleted either way.
						if ( mDownloadManager.delTask( mDeleteDownloadInfo.mDownloadListenerImpl ) ) {
							mAdapter.removeItem( mDeleteDownloadInfo );
						}

						// "/sdcard/dl/clip.mp4" (or "clip.mp4.tmp") gives "/sdcard/dl/clip.dat".
						String vDatPath = FileUtil.datPath( mDeleteDownloadInfo.mDownloadListenerImpl.mFileSavePath );

						if ( FileUtil.isExist( vDatPath ) ) {
							FileUtil.deleteFile( new File( vDatPath ) );
						}

						// Re-sorting after removal brings back the no-result view when the last
						// task was deleted.
						sort(mAdapter.getList());
						mAdapter.notifyDataSetChanged();
					} catch ( DbException e ) {
						// A DbException skips the file cleanup and refresh, so the list stays
						// unchanged.
						log( e.getMessage(), e.toString() );
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	@OnClick( {}	)
	public void onClick( View v ) {
		switch ( v.getId() ) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		mGlobalDownLoadState = 16;
		// Redraws rows on return to the screen so they show task progress made while it was
		// hidden.
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onStop() {
		super.onStop();

		mGlobalDownLoadState = 1;
	}

	@Override
	public void onDestroy() {
		mGlobalDownLoadState = 0;

		// Guards against an adapter whose list was never set.
		if ( mAdapter.getList() != null ) {
			for ( DownloadItem vDownloadItem : mAdapter.getList() ) {
				DownloadManager.DownloadListenerImpl vDownloadListenerImpl = vDownloadItem.mDownloadListenerImpl;
				// Empties each task's mList before the activity is torn down.
				vDownloadListenerImpl.mList.clear();
			}
		}

		super.onDestroy();
	}

}
