/*
 * Shows a bottom menu built from the "menulist" string array extra and tells the caller which row
 * was picked. Tapping a row returns RESULT_OK with the row index under "dialogPosition". The
 * cancel button, a tap on the outer layout, or a touch that reaches the activity outside the list
 * returns RESULT_CANCELED. Every exit goes through closeWindow, which plays the out animation on
 * the menu panel and finishes only when that animation ends, so a result set just before or just
 * after the call is still delivered.
 */
package com.fennovel.app.modules.misc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.Arrays;

/** 底部菜单
 *
 */

public class ActivityDialogInBottom extends BaseActivity {

    private TextView mCancleButton;

    private ListView mMenuListview;

    /**
     * mMainRl is the outer layout that cancels on tap and is hidden when closing; mMenuRl is the
     * panel the in and out animations run on.
     */
    private RelativeLayout mMainRl, mMenuRl;

    /**
     * Menu labels from the intent; a row's position in this array is the index sent back as
     * dialogPosition.
     */
    private String[] mMenuList;

    private DialogMenuAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.misc_dialogbottom);
        mMenuList = this.getIntent().getStringArrayExtra("menulist");
        mMainRl = (RelativeLayout) findViewById(R.id.mrl);
        mMenuRl = (RelativeLayout) findViewById(R.id.rl_atdialog);
        mCancleButton = (TextView) findViewById(R.id.bt_dialogbotoom_cancle);
        mMenuListview = (ListView) findViewById(R.id.lv_dialogbotoom_menu);
        mCancleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting the result after closeWindow still works, because finish() runs only
                // when the out animation ends.
                closeWindow();
                setResult(RESULT_CANCELED);
            }
        });
        mMainRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                closeWindow();
            }
        });
        mAdapter = new DialogMenuAdapter(this, null);
        // Arrays.asList wraps the array as a fixed-size list, so row positions match array indexes
        // one to one.
        mAdapter.setData(Arrays.asList(mMenuList));
        mMenuListview.setAdapter(mAdapter);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.in);
        // setAnimation attaches the in animation without starting it here, so it plays when the
        // panel is first drawn.
        mMenuRl.setAnimation(animation);
        mMenuListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                // The caller receives only the row index, not the label, so it must resolve the
                // index against the same array it passed in.
                it.putExtra("dialogPosition", position);
                setResult(RESULT_OK, it);
                closeWindow();

            }
        });
    }

    /**
     * Shared exit path for all three cancel routes and the item pick: it starts the out animation
     * on the menu panel and leaves hiding the outer layout and calling finish() to onAnimationEnd,
     * so closing waits for the animation.
     */
    private void closeWindow() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.out);
        mMenuRl.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mMainRl.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the transition override applies to this exit.
        this.overridePendingTransition(-1, -1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean touch = false;

        // Only ACTION_DOWN is checked, so one tap cancels once. Activity.onTouchEvent only
        // receives touches that no view consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(this, event)) {
                setResult(RESULT_CANCELED);
                closeWindow();
                touch = true;
            }
        }
        if (!touch) {
            touch = super.onTouchEvent(event);
        }
        return touch;
    }

    // 判断点击事件是否超出边界
    private boolean isOutOfBounds(Activity context, MotionEvent event) {

        // 获取点击的位置
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Compares the event's coordinates with the list's own width and height. With a 1080x400
        // list, a touch at y=900 counts as outside and closes the dialog.
        return x > mMenuListview.getWidth() || y > mMenuListview.getHeight();
    }

    /**
     * Adapter that inflates misc_dialogbottom_item for each row and writes the menu label into
     * that row's text view.
     */
    public class DialogMenuAdapter extends BaseViewHolderAdapter<String, ViewHoder> {

        public DialogMenuAdapter(Context ctx, ImageHelper imgloader) {
            super(ctx, imgloader);
        }

        @Override
        public View createItemView(LayoutInflater inflater, int position) {
            return getLayout(R.layout.misc_dialogbottom_item);
        }

        @Override
        public ViewHoder createAndBindViewHolder(View view, int position) {
            ViewHoder vViewHoder = new ViewHoder();
            vViewHoder.vTV = (TextView) view.findViewById(R.id.bt_dialogbotoom_item_menuitem);
            return vViewHoder;
        }

        @Override
        public void bindDataToView(ViewHoder holder, String datas, int position) {
            holder.vTV.setText(datas);

        }

    }

    /**
     * Holds the row's label view found in createAndBindViewHolder for use in bindDataToView.
     */
    private class ViewHoder {
        TextView vTV;
    }
}
