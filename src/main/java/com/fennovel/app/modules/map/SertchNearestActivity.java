/*
 * Offers place suggestions as the user types and returns the tapped one to its caller. Each
 * non-empty text change records the text in mNewText and starts Map.searchSuggest. A response is
 * kept only if its query still equals mNewText, and then becomes infos and the adapter's data.
 * Tapping row N sends infos entry N's keywords, address, lat and lng back with result code 100 and
 * finishes.
 */
package com.fennovel.app.modules.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.map.adapter.SertchNearestAdapter;
import com.fennovel.map.LocationResult;
import com.fennovel.map.Map;
import com.fennovel.map.listener.OnSearchResultListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 搜索
 */
@ContentView(R.layout.map_sertchnearest_activity)
public class SertchNearestActivity extends BaseActivity {
    @ViewInject(R.id.lv_sertch)
    private ListView mListView; // 适配器列表
    @ViewInject(R.id.actv_sertch_text)
    private AutoCompleteTextView mActvText;// 搜索框
    @ViewInject(R.id.clear_text)
    private ImageView mClearText;// 删除文本

    @ViewInject(R.id.tv_left_back)
    private TextView mBack;// 返回上级

    private SertchNearestAdapter mAdapter;// 地址适配器
    private String mNewText; // EditText中实时文本
    /**
     * The list last given to the adapter; row positions index it directly, and it stays null until
     * the first matching response.
     */
    private List<LocationResult> infos;

    /**
     * Used only for suggestion searches; it is not attached to any map view here.
     */
    private Map mMap;//地图工具类
    /**
     * {@inheritDoc}
     */
    @Override
    public void initNavigationBar() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMap = new Map();
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // 返回按钮监听事件
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFinish();
            }
        });
        // 删除EditText中文本按钮事件
        mClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with an empty string, which updates
                // mNewText and so discards pending responses without starting a search.
                mActvText.setText("");
            }
        });
        mActvText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mNewText = s.toString();
                // Every non-empty change starts a new suggestion search. Only the results for the
                // text now typed replace infos.
                if (s.length() > 0) {
                    // The adapter receives the current field text before the search starts.
                    mAdapter.setmActext(mActvText.getText().toString());
                   searchSuggestion(mNewText);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mAdapter = new SertchNearestAdapter(this, null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent vIntent= new Intent();
                // position is used directly as the index because infos is the same list the
                // adapter shows.
                LocationResult vLocation = infos.get(position);
                vIntent.putExtra("keywords", vLocation.keywords);
                vIntent.putExtra("address", vLocation.address);
                // RemoteNavigationActivity reads these extras back with getDoubleExtra.
                vIntent.putExtra("lat", vLocation.latLng.latitude);
                vIntent.putExtra("lng", vLocation.latLng.longitude);
                // RemoteNavigationActivity accepts the extras only with this result code 100
                // together with its own request code 100.
                setResult(100, vIntent);
                doFinish();
            }
        });
    }

    /**
     * keywords is captured by the callback below and compared with mNewText when the response
     * arrives.
     */
    public void searchSuggestion(String keywords){
        mMap.searchSuggest(keywords, new OnSearchResultListener() {
            @Override
            public void onSearchResult(List<LocationResult> pLocations) {
                // Example: typing "ab" then "abc" starts two searches, and if the "ab" answer
                // arrives after mNewText became "abc" it is dropped; an emptied field drops every
                // pending response, since no search runs for empty text.
                if (!keywords.equals(mNewText)) {
                    return;
                }
                infos = pLocations;
                mAdapter.setData(infos);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
