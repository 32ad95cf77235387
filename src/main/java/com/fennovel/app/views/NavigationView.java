/*
 * Builds a header bar from an inflated layout. It has a menu button or back text on the left, a
 * title button, a right button, a background image and three containers where callers add their
 * own views. Menu and back clicks go through this view's onClick to whichever listener is
 * currently set, so listeners can be swapped or cleared later without rewiring the buttons. The
 * two show methods always leave exactly one of menu and back visible, and setHiddenSysLeftButton
 * hides both.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * NavigationView类似于Android导航栏的菜单
 */
public class NavigationView extends FrameLayout implements View.OnClickListener {

    /** 导航布局 */
    @ViewInject(R.id.nav_layout)
    private RelativeLayout mLayout;

    /** 左边菜单按钮 */
    @ViewInject(R.id.nav_menu_btn)
    private ImageButton mMenuBtn;

    /** 返回按钮 */
    @ViewInject(R.id.nav_back_btn)
    private TextView mBackTxt;

    /** 标题按钮 */
    @ViewInject(R.id.nav_title)
    private Button mNavTitle;

    /** 左边导航栏数据 */
    @ViewInject(R.id.nav_left_bar)
    private LinearLayout mLeftBars;

    /** 中间导航栏数据 */
    @ViewInject(R.id.nav_center_bar)
    private LinearLayout mCenterBars;

    /** 右边导航栏数据 */
    @ViewInject(R.id.nav_right_bar)
    private LinearLayout mRightBars;

    /**
     * The image methods set this view's background or bitmap, separate from the colour set on
     * mLayout.
     */
    @ViewInject(R.id.nav_background)
    private ImageView mBackground;

    /**
     * No click handler is attached here; callers get the button through getRightButton and wire it
     * themselves.
     */
    @ViewInject(R.id.nav_right_btn)
    private Button mRightBtn;

    /** 菜单按钮点击事件 */
    private View.OnClickListener mMenuClick;

    /** 返回按钮点击事件 */
    private View.OnClickListener mBackClick;

    /**
     * Each constructor calls initViews, so the injected fields exist before any setter is used.
     */
    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NavigationView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.common_navigation_bar, this);

        // Must follow the inflate, or setting the click listeners just below would fail on null
        // fields.
        ViewUtils.inject(this); //把所有的注解传入,赋值..

        // Both controls report to this view rather than to a caller's listener directly, so a
        // listener set later, or set to null, takes effect on the next click.
        mMenuBtn.setOnClickListener(this);
        mBackTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the menu and back controls are registered with this listener here; any other id
        // falls through without action.
        switch (view.getId()) {
            case R.id.nav_menu_btn:
                // With no listener set, the click is ignored.
                if (mMenuClick != null) {
                    mMenuClick.onClick(view);
                }
                break;
            case R.id.nav_back_btn:
                if (mBackClick != null) {
                    mBackClick.onClick(view);
                }
                break;
        }
    }

    /**
     * 菜单按钮点击事件监听
     * @param listener
     */
    public void setOnMenuClickListener(View.OnClickListener listener) {
        mMenuClick = listener;
    }

    /**
     * Returns true until setOnMenuClickListener has been given a non-null listener.
     */
    public boolean checkMenuClickListenerIsNull() {
        return mMenuClick == null;
    }

    /**
     * 返回按钮点击事件监听
     * @param listener
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        mBackClick = listener;
    }

    public boolean checkBackClickListenerIsNull() {
        return mBackClick == null;
    }

    /**
     * 获取导航标题
     * @return
     */
    public Button getNavTitleView() {
        // Returns the Button itself, so callers can add click handlers or styling beyond the text.
        return mNavTitle;
    }

    /**
     * 设置导航栏标题
     * @param title
     */
    public void setNavTitle(String title) {
        mNavTitle.setText(title);
    }

    /**
     * 设置导航栏标题
     * @param resId
     */
    public void setNavTitle(int resId) {
        mNavTitle.setText(resId);
    }

    /**
     * 增加左边导航栏视图
     * @param view
     */
    public void addLeftBar(View view) {
        // Views are appended after any existing children, in call order; ViewGroup.addView throws
        // IllegalStateException if the view already has a parent.
        mLeftBars.addView(view);
    }

    /**
     * 增加中间导航栏视图
     * @param view
     */
    public void addCenterBar(View view) {
        mCenterBars.addView(view);
    }

    /**
     * 增加右边导航栏视图
     * @param view
     */
    public void addRightBar(View view) {
        mRightBars.addView(view);
    }

    /**
     * 清空左边导航栏
     */
    public void clearLeftBar() {
        // Removes every child of the container, whether it came from addLeftBar or from the
        // layout.
        mLeftBars.removeAllViews();
    }

    /**
     * 清空中间导航栏
     */
    public void clearCenterBar() {
        mCenterBars.removeAllViews();
    }

    /**
     * 清空右边导航栏
     */
    public void clearRightBar() {
        mRightBars.removeAllViews();
    }

    /**
     * 设置导航栏的背景颜色
     * @param resid
     */
    public void setNavBackgroundColorRes(int resid) {
        // Colour methods target the bar layout mLayout, while the image methods target the
        // separate mBackground view.
        mLayout.setBackgroundResource(resid);
    }

    /**
     * 设置导航栏背景颜色
     * @param color
     */
    public void setNavBackgroundColor(int color) {
        mLayout.setBackgroundColor(color);
    }

    /**
     * 设置导航栏背景图片
     * @param resid
     */
    public void setNavBackgroundImageRes(int resid) {
        // The resource variant sets the ImageView's background, while the Bitmap variant sets its
        // image content, so both can be present at once.
        mBackground.setBackgroundResource(resid);
    }

    /**
     * 设置导航栏背景图片
     * @param bmp
     */
    public void setNavBackgroundImage(Bitmap bmp) {
        mBackground.setImageBitmap(bmp);
    }

    /**
     * 设置此导航栏显示菜单，影藏返回
     * @param show
     */
    public void setShowMenuButton(boolean show) {
        // setShowMenuButton(b) yields the same state as setShowBackButton(!b); for example, false
        // here shows back text just like setShowBackButton(true).
        if (show) {
            mMenuBtn.setVisibility(View.VISIBLE);
            mBackTxt.setVisibility(View.GONE);
        } else {
            mMenuBtn.setVisibility(View.GONE); //左边按钮隐藏
            mBackTxt.setVisibility(View.VISIBLE); //显示返回
        }
    }

    /**
     * 设置此导航展示返回按钮，隐藏左边按钮
     * @param show
     */
    public void setShowBackButton(boolean show) {
        if (show) {
            mMenuBtn.setVisibility(View.GONE);
            mBackTxt.setVisibility(View.VISIBLE);
        } else {
            mMenuBtn.setVisibility(View.VISIBLE);
            mBackTxt.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏系统的按钮，例如登录界面左边的菜单需要隐藏
     */
    public void setHiddenSysLeftButton() {
        // Hides both controls; call setShowMenuButton or setShowBackButton to bring one back.
        mMenuBtn.setVisibility(View.GONE); //左边按钮隐藏
        mBackTxt.setVisibility(View.GONE); //隐藏返回
    }

    /**
     * 设置右按钮是否显示
     *
     * @param show true表示显示
     */
    public void setShowRightButton(boolean show) {
        if (show) {
            mRightBtn.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the button's space in the bar.
            mRightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 获取右按钮
     * @return
     */
    public Button getRightButton() {
        return mRightBtn;
    }
}
