/*
 * Shows one wheel filled from the "selectData" list extra, titled with the "type" extra, and
 * returns the picked string under "wheelResult". The wheel listener stores each pick in mSelected.
 * Confirm sends that value with RESULT_OK, or the first item if the wheel never reported a pick.
 * Both buttons close through closeWindow, which waits for the out animation before finishing;
 * cancel sets no result.
 */
package com.fennovel.app.modules.misc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.WheelView;

import java.util.ArrayList;

/** 滑轮选择的activity
 * 
 */
public class WheelViewActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBox;
    
    private TextView mCancle,mType,mCommit;
    
    /**
     * mSelected holds the last item the wheel reported and is null until the first report.
     * mTypeString is the title shown above the wheel.
     */
    private String mSelected,mTypeString;
    
    private ArrayList<String> mSelectData;   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msic_wheelactivity);
        mTypeString = this.getIntent().getStringExtra("type");
        mSelectData = this.getIntent().getStringArrayListExtra("selectData");        
        mBox = (LinearLayout) findViewById(R.id.ll_wheelavtivity);
        WheelView wheel = (WheelView) findViewById(R.id.wl_wheelactivity);
        mCancle = (TextView)findViewById(R.id.tv_wheel_cancle);
        mType = (TextView)findViewById(R.id.tv_wheel_type);
        mCommit = (TextView)findViewById(R.id.tv_wheel_yes);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.in);
        mBox.setAnimation(animation);
        mType.setText(mTypeString);
        mCancle.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        wheel.setOffset(1);
        wheel.setItems(mSelectData);
        wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mSelected = item;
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
    public void onClick(View v) {

        switch (v.getId()) {       

        case R.id.tv_wheel_cancle:
            closeWindow();
            break;

        case R.id.tv_wheel_yes:
            // If the wheel never reported a pick, mSelected is still null and the first entry is
            // sent instead. This needs selectData to hold at least one item.
            if (mSelected == null) {
                mSelected = mSelectData.get(0);
            }
            Intent it = new Intent();
            it.putExtra("wheelResult", mSelected);
            setResult(RESULT_OK, it);
            closeWindow();
            break;
        }
    }

    /**
     * Starts the out animation on the panel and defers finish() to onAnimationEnd, so a result set
     * just before this call is delivered after the animation.
     */
    private void closeWindow() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.out);
        mBox.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
