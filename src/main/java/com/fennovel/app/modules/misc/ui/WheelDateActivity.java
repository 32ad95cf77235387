/*
 * Shows three wheels for year, month and day, preset to today, and returns the chosen date as a
 * "yyyy-MM-dd" string under "wheelDateResult". getData fills the wheel lists before onCreate hands
 * them to the wheels. Each wheel's listener then overwrites mYear, mMonth or mDay with the picked
 * item. Confirm builds the string from those three fields, sets RESULT_OK and closes through the
 * out animation. Cancel finishes at once, and a tap on the outer layout closes through the
 * animation; neither sets a result.
 */
package com.fennovel.app.modules.misc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.WheelView;

import java.util.ArrayList;
import java.util.Calendar;

/** 滑轮选择年月日的activity
 *
 */
public class WheelDateActivity extends BaseActivity implements View.OnClickListener{
    
    private LinearLayout mLL;
    
    private RelativeLayout mRl;
    
    private TextView mCancle,mType,mCommit;
    
    private ArrayList<String> years,months,days;
    
    private String mYear,mMonth,mDay,mDate;
    
    /**
     * The year list runs from minYear up to but not including maxYear, so 2010 to 2050, which is
     * 41 entries. minYear is also the offset from a year to its wheel index.
     */
    private int minYear = 2010;
    
    private int maxYear=2051;
    
    private int mCurYear,mCurMonth,mCurDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.misc_wheeldate_activity);
        Calendar calendar = Calendar.getInstance();
        mCurYear = calendar.get(Calendar.YEAR);
        mYear = mCurYear +"";
        // Calendar.MONTH is zero-based, so one is added to get 1 to 12.
        mCurMonth = calendar.get(Calendar.MONTH)+1;
        // Zero-pads to two digits to match the wheel items: 3 gives "03" and 11 gives "11".
        mMonth = (mCurMonth < 10 ? "0" + mCurMonth : mCurMonth) + "";
        mCurDay = calendar.get(Calendar.DATE);
        mDay = (mCurDay < 10 ? "0" + mCurDay : mCurDay) + "";
       
        mRl = (RelativeLayout)findViewById(R.id.rl_wheeldate);
        mRl.setOnClickListener(this);
        mLL = (LinearLayout)findViewById(R.id.ll_wheeldate);
        WheelView year = (WheelView)findViewById(R.id.wv_wheeldate_year);
        WheelView month = (WheelView)findViewById(R.id.wv_wheeldate_month);
        WheelView day = (WheelView)findViewById(R.id.wv_wheeldate_day);
        mCancle = (TextView)findViewById(R.id.tv_wheel_cancle);
        mType = (TextView)findViewById(R.id.tv_wheel_type);
        mCommit = (TextView)findViewById(R.id.tv_wheel_yes);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.in);
        mLL.setAnimation(animation);
        mCancle.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        
        getData();
        
        year.setOffset(1);
        year.setItems(years);
        // A year's wheel index is its distance from minYear: 2024 - 2010 = 14, which is the item
        // "2024". This assumes the current year lies between 2010 and 2050.
        year.setSelection(mCurYear - minYear);
        year.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            
            @Override
            public void onSelected(int selectedIndex, String item) {
                mYear = item;                
            }
        });
        
        month.setOffset(1);
        month.setItems(months);
        // months.get(0) parses to 1, so this index is mCurMonth - 1; March gives index 2, the item
        // "03".
        month.setSelection(mCurMonth - Integer.parseInt(months.get(0)));
        month.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            
            @Override
            public void onSelected(int selectedIndex, String item) {
                mMonth = item;                
            }
        });
        
        day.setOffset(1);
        day.setItems(days);
        // Days also start at "01", so day 7 maps to index 6, the item "07".
        day.setSelection(mCurDay - Integer.parseInt(days.get(0)));
        day.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            
            @Override
            public void onSelected(int selectedIndex, String item) {
                mDay = item;                
            }
        });
        
        
    }

    @Override
    public void initNavigationBar() {

    }
    
    
    /**
     * Builds the wheel contents: years as plain numbers, months "01" to "12" and days "01" to "31"
     * as zero-padded strings. onCreate reads these lists, so this must run before the wheels are
     * set up.
     */
    private void getData(){
        years = new ArrayList<String>();
        months = new ArrayList<String>();
        days = new ArrayList<String>();
        for (int i = minYear ; i < maxYear; i++) {
            years.add("" + i);
        }
        
        for (int i = 1; i < 13; i++) {
            months.add(i < 10 ? "0" + i : "" + i);
        }
        
        for (int i = 1; i < 32; i++) {
            days.add(i < 10 ? "0" + i : "" + i);
        }
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.rl_wheeldate:
            closeWindow();
            break;

        case R.id.tv_wheel_cancle:
            finish();
            break;
            
        case R.id.tv_wheel_yes:
            StringBuilder vSB = new StringBuilder();
            
            // The fields are seeded in onCreate and replaced only by wheel picks, so a typical
            // result is "2024-03-07". The fallbacks would give minYear and "01".
            if (mYear ==null) {
                vSB.append(minYear);
            }else {
                vSB.append(mYear);
            }
            vSB.append("-");
            if (mMonth ==null) {
                vSB.append("01");
            }else {
                vSB.append(mMonth);
            }           
            vSB.append("-");
            if (mDay ==null) {
                vSB.append("01");
            }else {
                vSB.append(mDay);
            }
            mDate = vSB.toString();
            Intent it =new Intent();
            it.putExtra("wheelDateResult", mDate);
            setResult(RESULT_OK, it);
            // The result is set before closeWindow, which calls finish only after the animation
            // ends.
            closeWindow();
            break;
        }
    }
    
    /**
     * Plays the out animation on the wheel panel and calls finish in onAnimationEnd, so closing
     * waits for the animation to complete.
     */
    private void closeWindow() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.out);
        mLL.startAnimation(animation);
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
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the transition override applies to this exit.
        this.overridePendingTransition(-1, -1);
    }
}
