/*
 * Lists withdrawal records page by page and supports pull-to-refresh. A refresh resets to page 1
 * and replaces the list. Reaching the bottom of the list appends the next page, but only when no
 * load is running and more pages remain. Each callback of extractDetail ends in onLoadEnd, which
 * stops the refresh spinner, clears the in-flight flag and steps the page back after a failed load
 * past the first page.
 */
package com.torlaVio.view.activity.earn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.adapter.ExtractDetailAdapter;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.listener.OnRcvScrollListener;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;

public class ExtractDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private NavigationBarView extract_detail_bar;
    private SwipeRefreshLayout extract_detail_sr;
    private RecyclerView extract_detail_rv;
    private ExtractDetailAdapter adapter;
    private JSONArray datas;
    private int current = 1;
    private LinearLayout extract_detail_load_more;
    private boolean isLoadEnd = true;
    private int pages;
    /**
     * 暂无数据的view
     */
    private RelativeLayout extract_detail_null_view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_detail);

        initView();
        onRefresh();
    }

    private void initView() {
        extract_detail_bar = findViewById(R.id.extract_detail_bar);
        extract_detail_bar.setTitle("提现明细");
        extract_detail_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        extract_detail_sr = findViewById(R.id.extract_detail_sr);
        extract_detail_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        extract_detail_sr.setOnRefreshListener(this);
        // The spinner is shown before the first load that onCreate starts; onLoadEnd turns it off.
        extract_detail_sr.setRefreshing(true);
        extract_detail_rv = findViewById(R.id.extract_detail_rv);
        extract_detail_rv.setLayoutManager(new LinearLayoutManager(context));
        // datas is null here; the records arrive later through setDatas.
        adapter = new ExtractDetailAdapter(datas, context);
        extract_detail_rv.setAdapter(adapter);

        extract_detail_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                if (isLoadEnd) {
                    // Loads more only when no request is in flight and the last loaded page is
                    // below the page count from the server.
                    if (current < pages) {
                        extract_detail_load_more.setVisibility(View.VISIBLE);
                        current ++;
                        extractDetail();
                    }
                }
            }
        });

        extract_detail_null_view = findViewById(R.id.extract_detail_null_view);
        extract_detail_load_more = findViewById(R.id.extract_detail_load_more);
    }

    @Override
    public void onRefresh() {
        // Both pull-to-refresh and the first load restart from page 1, so the success callback
        // replaces datas instead of appending to it.
        current = 1;
        extractDetail();
    }
    //司机提现明细
    private void extractDetail(){
        // Blocks the scroll listener until onLoadEnd runs.
        isLoadEnd = false;
        RequestCenter.extractDetail(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject obj = JSONObject.parseObject(responseObj.toString());
                // An empty "data" counts as a failure: the page number is rolled back and the list
                // is left unchanged.
                if (PyUtils.isEmpty(obj.getString("data"))) {
                    onLoadEnd(false);
                    ToastUtil.showToast(context, "data null");
                    return;
                }
                pages = obj.getJSONObject("data").getInteger("pages");
                if (current == 1) {
                    datas = obj.getJSONObject("data").getJSONArray("records");
                } else {
                    datas.addAll(obj.getJSONObject("data").getJSONArray("records"));
                }
                adapter.setDatas(datas);

                // An empty result swaps the list for the no-data view.
                if (datas.size() > 0) {
                    extract_detail_rv.setVisibility(View.VISIBLE);
                    extract_detail_null_view.setVisibility(View.GONE);
                } else {
                    extract_detail_rv.setVisibility(View.GONE);
                    extract_detail_null_view.setVisibility(View.VISIBLE);
                }
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                onLoadEnd(false);
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                onLoadEnd(false);
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, current + "");
    }

    /**
     * Example: if loading page 2 fails, current returns to 1, so the next bottom hit requests page
     * 2 again; a failed page 1 keeps current at 1.
     */
    private void onLoadEnd(boolean loadSuccess){
        if (extract_detail_sr.isRefreshing()) {
            extract_detail_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        if (!loadSuccess && current > 1) {
            current --;
        }
        extract_detail_load_more.setVisibility(View.GONE);
    }
}
