/*
 * Searches stores by shop name and shows the results a page at a time, using the same layout and
 * view ids as the order search. A pull to refresh or a call to setSearchText goes through
 * onRefresh, which starts over at page 1. Reaching the bottom of the list calls searchStore for
 * the next page. Replies to page 1 replace the list, later pages are appended, and every reply
 * that is not stale ends in onLoadEnd. A request number lets a newer search discard replies to an
 * older one.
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
import com.torlaVio.adapter.StoreAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.listener.OnRcvScrollListener;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;

public class StoreSearchFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View mContentView;
    private SwipeRefreshLayout fg_order_search_sr;
    private RecyclerView fg_order_search_rv;
    private StoreAdapter adapter;
    private JSONArray searchs;

    /**
     * Page last asked for, starting at 1; onBottom raises it before asking, and onLoadEnd lowers
     * it if that page fails.
     */
    private int current = 1;

    private LinearLayout fg_order_search_load_more;
    private RelativeLayout fg_order_search_null_view;
    private int pages;
    /**
     * Cleared by searchStore and set again only by onLoadEnd, so at most one page load runs at a
     * time.
     */
    private boolean isLoadEnd = true;
    /**
     * Number of the latest request; a reply to an earlier one, overtaken by a refresh or a new
     * search, is dropped.
     */
    private int requests;

    private String searchText;
    /**
     * onRefresh uses the refresh layout, so this may only be called after onCreateView.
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
        adapter = new StoreAdapter(searchs,context);
        fg_order_search_rv.setAdapter(adapter);
        fg_order_search_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                if (!isLoadEnd) return;
                // For example, with pages 4 the list can grow through pages 2, 3 and 4, and at
                // current 4 the bottom is ignored.
                if (current < pages){
                    fg_order_search_load_more.setVisibility(View.VISIBLE);
                    current ++;
                    searchStore();
                }
            }
        });
        fg_order_search_load_more = mContentView.findViewById(R.id.fg_order_search_load_more);
        fg_order_search_null_view = mContentView.findViewById(R.id.fg_order_search_null_view);
    }

    private void searchStore(){
        isLoadEnd = false;
        // The callbacks compare this number with requests to spot a newer refresh or search.
        final int request = ++requests;
        RequestParams params = new RequestParams();
        params.put("page",""+current);
        params.put("shopName",searchText);
        RequestCenter.searchStore(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // An older reply is ignored: after onRefresh has reset current to 1, appending its
                // records would mix two searches.
                if (request != requests) return;
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // An empty "data" ends the load as failed, so the page counter is rolled back.
                if (PyUtils.isEmpty(object.getString("data"))){
                    onLoadEnd(false);
                    ToastUtil.showToast(context,"data null");
                    return;
                }
                pages = object.getJSONObject("data").getInteger("pages");
                // Page 1 starts a new array; later pages add to it, so searchs holds every loaded
                // page in order.
                if (current == 1){
                    searchs = object.getJSONObject("data").getJSONArray("records");
                }else {
                    searchs.addAll(object.getJSONObject("data").getJSONArray("records"));
                }
                adapter.setDatas(searchs);
                // No records at all swaps the list for the placeholder view.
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
        // current goes back to 1 before the call, so the reply replaces the list.
        current = 1;
        fg_order_search_sr.setRefreshing(true);
        searchStore();
    }
    private void onLoadEnd(boolean isOK){
        if (fg_order_search_sr.isRefreshing()) fg_order_search_sr.setRefreshing(false);
        isLoadEnd = true;
        // A failed page load steps current back, for example from 2 to 1, so the same page is
        // asked for again next time; page 1 stays at 1.
        if (!isOK) if (current > 1) current --;
        fg_order_search_load_more.setVisibility(View.GONE);
    }
}
