/*
 * Searches orders by code and lists the matches a page at a time in a pull-to-refresh list.
 * setSearchText and a pull both go through onRefresh, which resets to page 1 and calls
 * searchOrder. Reaching the bottom of the list asks searchOrder for the next page. Each reply
 * either replaces the list (page 1) or is appended to it, and onLoadEnd then stops the spinner,
 * clears the busy flag and steps the page back on failure. The scroll listener, the refresh
 * handler and the network callbacks all share current, pages, isLoadEnd and requests.
 */
package com.torlaVio.view.fragment.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.torlaVio.R;
import com.torlaVio.adapter.FindGoodsAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.listener.OnRcvScrollListener;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;

public class OrderSearchFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View mContentView;
    private SwipeRefreshLayout fg_order_search_sr;
    private RecyclerView fg_order_search_rv;
    private FindGoodsAdapter adapter;
    private JSONArray searchs;

    /**
     * 1-based number of the page last asked for; raised before a load-more request and lowered
     * again by onLoadEnd if that request fails.
     */
    private int current = 1;

    private LinearLayout fg_order_search_load_more;
    private RelativeLayout fg_order_search_null_view;
    private int pages;
    /**
     * False while a request is out; the scroll listener checks it so a second page load can't
     * start on top of the first.
     */
    private boolean isLoadEnd = true;
    /**
     * Number of the latest request; a reply to an earlier one, overtaken by a refresh or a new
     * search, is dropped.
     */
    private int requests;

    private String searchText;
    /**
     * Calls onRefresh at once, which touches the refresh layout, so this only works once
     * onCreateView has built the views.
     */
    public void setSearchText(String searchText){
        this.searchText = searchText;
        onRefresh();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_order_search,container,false);
        initView();
        return mContentView;
    }

    private void initView(){
        fg_order_search_sr = mContentView.findViewById(R.id.fg_order_search_sr);
        fg_order_search_sr.setColorSchemeResources(R.color.color7D3DFF,R.color.color7D3DFF);
        fg_order_search_sr.setOnRefreshListener(this);

        fg_order_search_rv = mContentView.findViewById(R.id.fg_order_search_rv);
        fg_order_search_rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FindGoodsAdapter(searchs,context);
        fg_order_search_rv.setAdapter(adapter);
        fg_order_search_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // For example, with pages 3 and current 2, reaching the bottom shows the footer
                // and asks for page 3; at current 3 nothing more is asked for.
                if (!isLoadEnd) return;
                if (current < pages){
                    fg_order_search_load_more.setVisibility(View.VISIBLE);
                    current ++;
                    searchOrder();
                }
            }
        });
        fg_order_search_load_more = mContentView.findViewById(R.id.fg_order_search_load_more);
        fg_order_search_null_view = mContentView.findViewById(R.id.fg_order_search_null_view);
    }

    private void searchOrder(){
        isLoadEnd = false;
        // Tagging the call lets the callbacks below tell whether a newer search or refresh has
        // started since.
        final int request = ++requests;
        RequestParams params = new RequestParams();
        params.put("currentPage",""+current);
        params.put("orderCode",searchText);
        RequestCenter.searchOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // A stale reply is dropped before it touches any state: once a refresh has set
                // current back to 1, an old page-2 reply would otherwise be appended to the new
                // search's results.
                if (request != requests) return;
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // An empty "data" ends the load as failed, so the page counter is rolled back.
                if (PyUtils.isEmpty(object.getString("data"))){
                    onLoadEnd(false);
                    ToastUtil.showToast(context,"data null");
                    return;
                }
                pages = object.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the list outright, so a new search text never keeps older
                // results.
                if (current == 1){
                    searchs = object.getJSONObject("data").getJSONArray("records");
                }else {
                    searchs.addAll(object.getJSONObject("data").getJSONArray("records"));
                }
                adapter.setDatas(searchs);
                if (searchs.size() > 0){
                    fg_order_search_null_view.setVisibility(View.GONE);
                    fg_order_search_rv.setVisibility(View.VISIBLE);
                }else {
                    fg_order_search_null_view.setVisibility(View.VISIBLE);
                    fg_order_search_rv.setVisibility(View.GONE);
                }
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException error) {
                if (request != requests) return;
                onLoadEnd(false);
                ToastUtil.showToast(context,error.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                if (request != requests) return;
                onLoadEnd(false);CarDialogs.showTokenInvaldDialog(context);
            }
        },params);
    }

    @Override
    public void onRefresh() {
        // Resetting current first makes the reply replace the list rather than append to it.
        current = 1;
        fg_order_search_sr.setRefreshing(true);
        searchOrder();
    }
    private void onLoadEnd(boolean isOK){
        // Stops the spinner whether the load came from a pull, from setSearchText or from the
        // bottom of the list.
        if (fg_order_search_sr.isRefreshing()) fg_order_search_sr.setRefreshing(false);
        isLoadEnd = true;
        // For example, a failed page-3 load leaves current at 2, so the next bottom reach retries
        // page 3; page 1 is never stepped below 1.
        if (!isOK) if (current > 1) current --;
        fg_order_search_load_more.setVisibility(View.GONE);
    }
}
