/*
 * Binds downloaded media files into rows of the local media library list owned by
 * LocalMediaLibraryFragment, where each file is a DownloadItem carrying a download listener. Each
 * row shows a thumbnail from the fragment's mBitmapThumbnails list at the row's index, or a
 * default icon when there is none, and the saved file's suffix decides which. Tapping a row opens
 * a video player or a photo browser, and checking its box reveals the delete and share buttons.
 * Delete removes the task through the fragment's DownloadManager, then drops the adapter item, the
 * thumbnail at the same index and a side .dat file.
 */
package com.fennovel.app.modules.remote.adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.Constant;
import com.fennovel.app.R;
import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.DownloadItem;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.remote.LocalMediaLibraryFragment;
import com.fennovel.app.modules.remote.PhotoBrowse;
import com.fennovel.app.modules.remote.PlayvideoAndTrackplayActivity;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

public class LocalMediaLibraryAdapter extends BaseViewHolderAdapter<DownloadItem, LocalMediaLibraryViewHolder>{
    
    /**
     * The owning fragment supplies thumbnails, the list view, the download manager and progress
     * dialogs. The constructor's fragment argument must be a LocalMediaLibraryFragment, or the
     * cast throws.
     */
    private LocalMediaLibraryFragment mFragment;
    public LocalMediaLibraryAdapter(Context ctx, BaseFragment fragment, ImageHelper imgloader)
    {
        super(ctx, imgloader);
        mFragment = (LocalMediaLibraryFragment)fragment;
    }
    
    
    @Override
    public View createItemView(LayoutInflater inflater, int position)
    {
        return inflater.inflate(R.layout.remote_localmediallibrary_item, null);
    }

    @Override
    public LocalMediaLibraryViewHolder createAndBindViewHolder(View view, int position)
    {
        LocalMediaLibraryViewHolder vLocalMediaLibraryViewHolder = new LocalMediaLibraryViewHolder();
        vLocalMediaLibraryViewHolder.mText = (TextView)view.findViewById(R.id.localmedia_text);
        vLocalMediaLibraryViewHolder.mAvatar = (ImageView)view.findViewById(R.id.iv_localmedia);
        vLocalMediaLibraryViewHolder.mMain = (LinearLayout)view.findViewById(R.id.ll_main);
        vLocalMediaLibraryViewHolder.mCheckBox = (CheckBox)view.findViewById(R.id.up_down_btn);
        vLocalMediaLibraryViewHolder.mDelete = (Button)view.findViewById(R.id.delet);
        vLocalMediaLibraryViewHolder.mShare = (Button)view.findViewById(R.id.share);
        return vLocalMediaLibraryViewHolder;

    }

    /**
     * TargetApi marks the method for Jelly Bean because View.setBackground, which is used for
     * video thumbnails, exists only from that API level.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bindDataToView(final LocalMediaLibraryViewHolder holder, final DownloadItem downloadItem,
            final int position)
    {
        final DownloadManager.DownloadListenerImpl vDownloadListenerImpl = downloadItem.mDownloadListenerImpl;
        // Binding happens only when the listener's state equals 5; for any other state this method
        // sets nothing on the row.
        if(vDownloadListenerImpl.mState.intValue() == 5){
            holder.mText.setText(downloadItem.mDownloadListenerImpl.mFileName);
            // A thumbnail is used only when mBitmapThumbnails has an entry at this row's position.
            // For example, with three thumbnails, rows 0 to 2 get one and row 3 falls through to
            // the default icons below.
            if(mFragment.mBitmapThumbnails.size() > position){
                // Suffix checks are case-sensitive endsWith calls: mp4 and 3gp mean video, jpg and
                // png mean photo, and any other ending leaves the avatar unchanged.
                if(vDownloadListenerImpl.mFileSavePath.endsWith("mp4") || vDownloadListenerImpl.mFileSavePath.endsWith("3gp")){
                    // For a video, the thumbnail becomes the background and the video icon is
                    // drawn over it as the image.
                    Drawable drawable= new BitmapDrawable(mCtx.getResources(),mFragment.mBitmapThumbnails.get(position));
                    holder.mAvatar.setBackground(drawable);
                    holder.mAvatar.setImageResource(R.drawable.water_video_icon);
                }else if(vDownloadListenerImpl.mFileSavePath.endsWith("jpg")|| vDownloadListenerImpl.mFileSavePath.endsWith("png")){
                    holder.mAvatar.setImageBitmap(mFragment.mBitmapThumbnails.get(position));
                }
            }else{
                if(vDownloadListenerImpl.mFileSavePath.endsWith("mp4") || vDownloadListenerImpl.mFileSavePath.endsWith("3gp")){
                    holder.mAvatar.setImageResource(R.drawable.default_video_icon);
                }else if(vDownloadListenerImpl.mFileSavePath.endsWith("jpg")|| vDownloadListenerImpl.mFileSavePath.endsWith("png")){
                    holder.mAvatar.setImageResource(R.drawable.default_photo_icon);
                }
               }

            //影音view绑定点击事件
            holder.mMain.setOnClickListener(new View.OnClickListener() {
                

                @Override
                public void onClick(View v) {
                    Intent vIntent;
                    //跳转到视频播放功能
                    if(vDownloadListenerImpl.mFileSavePath.endsWith("mp4") ||vDownloadListenerImpl.mFileSavePath.endsWith("3gp"))
                    {
                       
                        vIntent = new Intent(mCtx, PlayvideoAndTrackplayActivity.class);
                        vIntent.putExtra("filepath", vDownloadListenerImpl.mFileSavePath);
                        mCtx.startActivity(vIntent);
                        
                    }else if(vDownloadListenerImpl.mFileSavePath.endsWith("jpg") ||vDownloadListenerImpl.mFileSavePath.endsWith("png")){
                        vIntent = new Intent(mCtx, PhotoBrowse.class);
                        Bundle vB = new Bundle();
                        vB.putString("url", "file://"+vDownloadListenerImpl.mFileSavePath);
                        vIntent.putExtras(vB);
                        mCtx.startActivity(vIntent);
                    }
                } 
                
            });
            //checkbox绑定点击事件
            holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // The share button appears only when Constant.MAP_TYPE is google, while
                        // the delete button appears on every check.
                        if(Constant.MAP_TYPE.equals("google")){
                            holder.mShare.setVisibility(View.VISIBLE);//分享
                        }
                        holder.mDelete.setVisibility(View.VISIBLE);
                        // The scroll is posted to the list's message queue, so it runs after this
                        // callback returns and brings the checked row to the top once its newly
                        // shown buttons take part in layout.
                        mFragment.mListView.getRefreshableView().post(new Runnable() {

                            @Override
                            public void run() {
                                mFragment.mListView.getRefreshableView().smoothScrollToPositionFromTop(position, 0);
                            }
                        });
                    } else{
                        // Unchecking hides both buttons, whatever the value of MAP_TYPE.
                        holder.mDelete.setVisibility(View.GONE);//删除
                        holder.mShare.setVisibility(View.GONE);
                    }
                    
                }
            });
            //delete绑定点击事件
            holder.mDelete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Nothing is deleted until the user confirms; the negative button's handler is
                    // empty, so cancelling only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
                    builder.setMessage(R.string.delete_comfir);
                    builder.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                mFragment.showProgressDialog(R.string.delete_ing);
                                // delTask reports whether the task was removed. On false, the
                                // adapter, thumbnails and files stay as they are, and only the
                                // progress dialog is closed.
                                if(mFragment.mDownloadManager.delTask(vDownloadListenerImpl)){
                                    removeItem(downloadItem);
                                    // For example, deleting row 1 of three also removes thumbnail
                                    // 1, so the old row 2 and its thumbnail both move to index 1.
                                    if(mFragment.mBitmapThumbnails.size() > position)
                                        mFragment.mBitmapThumbnails.remove(position);
                                    
                                    // The side file has the same name, e.g. "/sdcard/clip.mp4"
                                    // gives "/sdcard/clip.dat".
                                    String vDatPath = FileUtil.datPath(vDownloadListenerImpl.mFileSavePath);
                                    // The side file may not exist, so it is deleted only when
                                    // present.
                                    if(FileUtil.isExist(vDatPath)){
                                        FileUtil.deleteFile(new File(vDatPath));
                                    }
                                    notifyDataSetChanged();
                                    
                                    // Once the last item is gone, the fragment's showNoData is called.
                                    if(getCount() <= 0){
                                        mFragment.showNoData();
                                    }
                                }
                            } catch (DbException e) {
                                // A DbException from delTask is only printed; the finally block
                                // still closes the progress dialog, just as it does on success and
                                // on a false result.
                                e.printStackTrace();
                            } finally {
                                mFragment.closeProgressDialog();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                }
            });
            //share绑定点击事件
            holder.mShare.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The MIME type follows the same suffix rule as the thumbnails, and a path
                    // matching neither group leaves the intent without a type.
                    Intent vIntent = new Intent(Intent.ACTION_SEND);
                    if(vDownloadListenerImpl.mFileSavePath.endsWith("mp4") || vDownloadListenerImpl.mFileSavePath.endsWith("3gp")){
                        vIntent.setType("video/*");
                    }else if(vDownloadListenerImpl.mFileSavePath.endsWith("jpg") ||vDownloadListenerImpl.mFileSavePath.endsWith("png")){
                        vIntent.setType("image/*");
                    }
                    // The file goes into EXTRA_STREAM as a file Uri, and a chooser titled with the
                    // share string lets the user pick the receiving app.
                    Uri vUri = Uri.fromFile(new File(vDownloadListenerImpl.mFileSavePath));
                    vIntent.putExtra(Intent.EXTRA_STREAM, vUri);
                    mCtx.startActivity(Intent.createChooser(vIntent, mCtx.getResources().getText(R.string.share)));
                }
            });
        }
    }
}
