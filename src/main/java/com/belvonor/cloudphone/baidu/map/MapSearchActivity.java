/*
 * An Android screen that searches points of interest in one city as the user types and hands the
 * chosen one back to the screen that started it. onCreate reads the city from the launching
 * intent, then init builds the views and afterwards creates the PoiSearch and registers this
 * activity as its listener. Each text change sends a city search. Its answer arrives in
 * onGetPoiResult, which replaces the shared list and passes it to the adapter. Tapping an item
 * returns that PoiInfo with result code 2; the cancel view finishes without setting any result.
 */
package com.belvonor.cloudphone.baidu.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cloudphone.R;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class MapSearchActivity extends AppCompatActivity implements OnGetPoiSearchResultListener {

    private String mCurrentCity = null;
    private EditText mEditTextPoi = null;
    private PoiSearch mPoiSearch = null;
    private RecyclerView mRecyclerView = null;
    private PoiItemAdapter mPoiItemAdaper = null;
    /**
     * Replaced by reference in onGetPoiResult, so the click handler always indexes the most recent
     * result list, not the empty list first given to the adapter.
     */
    private List<PoiInfo> poiInfoList = new ArrayList<>();
    private View mCancelSearchParent;
    private View mNoResultTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location_baidu);
        // When the extra is absent this stays null, and every search is then skipped with the
        // no-result view shown.
        mCurrentCity = getIntent().getStringExtra("key_current_city");
        init();
    }

    private void initView() {
        mCancelSearchParent = findViewById(R.id.cancel_search_parent);
        mCancelSearchParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditTextPoi != null) {
                    hideSoftKey(mEditTextPoi);
                }
                finish();
            }
        });

        mNoResultTextView = findViewById(R.id.no_result_textview);

        mEditTextPoi = findViewById(R.id.search_edit);
        mEditTextPoi.requestFocus();
        mEditTextPoi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every character typed or deleted sends its own search request.
                searchPoiInCity();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mRecyclerView = findViewById(R.id.poiList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // If the layout has no poiList view, no adapter is created and mPoiItemAdaper stays null.
        if (mRecyclerView == null) {
            return;
        }

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mPoiItemAdaper = new PoiItemAdapter(poiInfoList);
        mPoiItemAdaper.setOnItemClickListener(new PoiItemAdapter.MyOnItemClickListener() {
            @Override
            public void onItemClick(int position, PoiInfo poiInfo) {
                // The entry is read from the field by position rather than taken from the poiInfo
                // argument, so it comes from whatever list the latest result stored.
                PoiInfo poiInfoSelected = poiInfoList.get(position);
                Intent data = new Intent();
                data.putExtra("key_selected_location_from_search", poiInfoSelected);
                setResult(2, data);
                if (mEditTextPoi != null) {
                    hideSoftKey(mEditTextPoi);
                }
                finish();
            }
        });
        mRecyclerView.setAdapter(mPoiItemAdaper);
    }

    /**
     * 隐藏软键盘
     * */
    private void hideSoftKey(View view) {
        // Asks for the keyboard to be shown and then immediately hides it using the view's window
        // token.
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // 显示或者隐藏输入法
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //hide key board
    }

    private void searchPoiInCity() {
		String keyword =  mEditTextPoi.getText().toString();
        // An empty keyword, such as after deleting the last character, shows the no-result view
        // but leaves the previous results in the adapter.
        if (TextUtils.isEmpty(mCurrentCity) || TextUtils.isEmpty(keyword)) {
            mNoResultTextView.setVisibility(View.VISIBLE);
            return;
        }

        // Only the first page of results is requested, and cityLimit(false) lets matches outside
        // the given city be returned.
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption()
                .city(mCurrentCity)
                .keyword(keyword)
                .pageNum(0)
                .cityLimit(false)
                .scope(1);

        mPoiSearch.searchInCity(poiCitySearchOption);
    }

    /**
     * The search object is created after initView, so it already exists before any text change can
     * trigger searchPoiInCity.
     */
    private void init() {
        initView();
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    @Override
    protected void onDestroy() {
        // Setting the field to null after destroy keeps a second call from destroying it again.
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
        super.onDestroy();
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Only RESULT_NOT_FOUND is treated as no result here; any other error code falls through
        // to getAllPoi, whose null return is handled below.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            mNoResultTextView.setVisibility(View.VISIBLE);
            return;
        }

        List<PoiInfo> poiInfoTemp = poiResult.getAllPoi();
        poiInfoList = poiInfoTemp;
        if (poiInfoList == null) {
            mNoResultTextView.setVisibility(View.VISIBLE);
            return;
        }
        // INVISIBLE hides the message but keeps the space it takes in the layout.
        mNoResultTextView.setVisibility(View.INVISIBLE);
        mPoiItemAdaper.updateData(poiInfoList);
    }

    /**
     * This and the two callbacks below are required by the listener interface; only city searches
     * are issued here, so they do nothing.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }
}
