/*
 * Lets the user tick any number of strings from the "selectList" extra and returns the ticked
 * ones. mCheckMap, keyed by row position with that row's string as value, is the record of what is
 * checked. The row checkboxes and the check-all button write to it, and the adapter reads it on
 * every bind. Commit wraps the map in a SerializableMap under "selectListResult" and finishes with
 * RESULT_OK. Back finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package com.fennovel.app.modules.misc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.SerializableMap;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseViewHolderAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 选择多项的activity
 * 
 */
public class SelectListActivity extends BaseActivity implements View.OnClickListener {

    private TextView mBack, mCommit;

    private Button mCheckAll;

    private ListView mListView;

    private SelectListAdapter mAdapter;

    private List<String> mList;

    /**
     * Select-all toggle state; it flips only on the check-all button and does not change when rows
     * are ticked by hand.
     */
    private boolean mIsAll = false;

    /**
     * Position-to-label map of checked rows; for example, ticking rows 0 and 2 of [a, b, c] gives
     * {0=a, 2=c}.
     */
    private Map<Integer, String> mCheckMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.misc_selectlist_activity);
        // Rows are indexed by position into this list, both for display and for the map keys.
        mList = this.getIntent().getStringArrayListExtra("selectList");
        
        mCheckMap = new HashMap<Integer, String>();
        mBack = (TextView) findViewById(R.id.tv_selectlist_title_back);
        mCommit = (TextView) findViewById(R.id.tv_selectlist_title_commit);
        mCheckAll = (Button) findViewById(R.id.bt_selectlist_checkall);
        mListView = (ListView) findViewById(R.id.lv_selectlist);
        mBack.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        mCheckAll.setOnClickListener(this);
        mAdapter = new SelectListAdapter(this, null);
        mAdapter.addData(mList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.tv_selectlist_title_back:
            finish();
            break;

        case R.id.tv_selectlist_title_commit:
            // The map is wrapped in SerializableMap so it can travel in the result Bundle as a
            // Serializable extra.
            SerializableMap<Integer, String> vSM = new SerializableMap<Integer, String>();
            vSM.setMap(mCheckMap);

            Intent it = new Intent();
            Bundle vBundle = new Bundle();
            vBundle.putSerializable("selectListResult", vSM);
            it.putExtras(vBundle);
            setResult(RESULT_OK, it);
            finish();
            break;

        case R.id.bt_selectlist_checkall:

            // Flips the select-all flag and checks or clears every row; the rebind shows the map.
            mIsAll = !mIsAll;
            mCheckMap.clear();
            // Because mIsAll is part of the loop condition, the loop is skipped when deselecting
            // and the map stays empty. When selecting, it fills keys 0 to size-1.
            for (int i = 0; mIsAll && i < mList.size(); i++) {
                mCheckMap.put(i, mList.get(i));
            }
            mAdapter.notifyDataSetChanged();
            break;
        }

    }

    public class SelectListAdapter extends BaseViewHolderAdapter<String, ViewHoder> {

        public SelectListAdapter(Context ctx, ImageHelper imgloader) {
            super(ctx, imgloader);
        }

        @Override
        public View createItemView(LayoutInflater inflater, int position) {
            return getLayout(R.layout.misc_selectlist_item);
        }

        @Override
        public ViewHoder createAndBindViewHolder(View view, int position) {
            ViewHoder vViewHoder = new ViewHoder();
            vViewHoder.vTv = (TextView) view.findViewById(R.id.tv_selectlist_item);
            vViewHoder.vCb = (CheckBox) view.findViewById(R.id.cb_selectlist_item);
            return vViewHoder;
        }

        @Override
        public void bindDataToView(ViewHoder holder, String datas, int position) {
            // The text is taken from mList by position rather than from datas, so the label stays
            // aligned with the position used as the map key.
            holder.vTv.setText(mList.get(position));
            // The box shows mCheckMap; the recycled row's old listener is dropped first.
            holder.vCb.setOnCheckedChangeListener(null);
            // Without the null listener set above, this setChecked could fire the listener left
            // over from the row's previous position and change that position's map entry.
            holder.vCb.setChecked(mCheckMap.containsKey(position));
            holder.vCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener captures this bind's position, so a tick adds or removes
                    // exactly that row's entry. The containsKey checks make repeated events
                    // harmless.
                    if (isChecked) {
                        if (!mCheckMap.containsKey(position)) {
                            mCheckMap.put(position, mList.get(position));                            
                        }
                    }else{
                        if (mCheckMap.containsKey(position)) {
                            mCheckMap.remove(position);                          
                        }                                            
                    }
                }
            });

        }

    }

    /**
     * Holds the label and checkbox found once for each row view.
     */
    private class ViewHoder {
        TextView vTv;
        CheckBox vCb;
    }

    @Override
    public void finish() {
        // Called after super.finish() so the transition override applies to this exit.
        super.finish();
        this.overridePendingTransition(-1, -1);
    }
}
