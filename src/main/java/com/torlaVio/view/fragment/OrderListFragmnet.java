/*
 * Shows a paged list of orders for one order type, with pull-to-refresh and loading of the next
 * page when the list is scrolled to the bottom. Both paths run getOrderList with the page held in
 * current. The reply either replaces or extends orderDatas and toggles between the list and the
 * empty view. onLoadEnd then clears the spinners and, on failure, steps the page back. Each
 * request gets a number, and replies to any request but the latest are ignored. setOrderType must
 * be called before the view is created, because the first load runs in onCreateView.
 */
package com.torlaVio.view.fragment;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.torlaVio.R;
import com.torlaVio.adapter.OrderListAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.listener.OnRcvScrollListener;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;

public class OrderListFragmnet extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View mContentView;
    private SwipeRefreshLayout order_list_sr;
    private RecyclerView order_list_rv;
    private OrderListAdapter adapter;
    /**
     * current is the 1-based page last asked for. pages is the total from the latest reply; it
     * stays 0 until a reply arrives, so no scroll load can start before then.
     */
    private int current = 1, pages;
    private int orderType;
    /**
     * Counts the requests made; a reply to any but the latest (a page overtaken by a refresh) is
     * dropped.
     */
    private int requests;
    /**
     * True while no page request is pending; onBottom checks it so that only one load-more runs at
     * a time.
     */
    private boolean isLoadEnd = true;
    private LinearLayout order_list_load_more;
    /**
     * Page 1 replaces this array and later pages append to it, so it holds every record loaded
     * since the last refresh.
     */
    private JSONArray orderDatas;
    private TextView order_list_null_view;

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_order_list, container, false);
        initView();
        // The first load runs as a refresh of page 1, and initView has already turned the spinner
        // on.
        onRefresh();
        return mContentView;
    }

    private void initView() {
        order_list_sr = mContentView.findViewById(R.id.order_list_sr);
        order_list_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        order_list_sr.setOnRefreshListener(this);
        order_list_sr.setRefreshing(true);

        order_list_rv = mContentView.findViewById(R.id.order_list_rv);
        order_list_rv.setLayoutManager(new LinearLayoutManager(context));
        JSONArray array = new JSONArray();
        adapter = new OrderListAdapter(array, context);
        order_list_rv.setAdapter(adapter);
        order_list_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                if (!isLoadEnd) {
                    return;
                }
                // For example, with current 2 and pages 3, current becomes 3 and page 3 is
                // requested; at 3 of 3 nothing is loaded.
                if (current < pages) {
                    order_list_load_more.setVisibility(View.VISIBLE);
                    current++;
                    getOrderList();
                }
            }
        });
        order_list_load_more = mContentView.findViewById(R.id.order_list_load_more);
        order_list_null_view = mContentView.findViewById(R.id.order_list_null_view);
    }

    @Override
    public void onRefresh() {
        // A refresh does not check isLoadEnd; any pending page reply is dropped because the
        // request counter moves on.
        current = 1;
        getOrderList();
    }

    private void getOrderList() {
        isLoadEnd = false;
        final int request = ++requests;
        RequestCenter.getOrderList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                if (request != requests) return;
                JSONObject object = JSONObject.parseObject(response.toString());
                // An empty data field ends the load as a failure, so a later page can be asked for
                // again.
                if (PyUtils.isEmpty(object.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    onLoadEnd(false);
                    return;
                }
                // 获得总页数
                pages = object.getJSONObject("data").getInteger("pages");
                // 获取数据
                if (current == 1) {
                    orderDatas = object.getJSONObject("data").getJSONArray("records");
                } else {
                    // Appending relies on an earlier page-1 reply having set orderDatas in this
                    // same refresh cycle.
                    orderDatas.addAll(object.getJSONObject("data").getJSONArray("records"));
                }
                adapter.setDatas(orderDatas);

                // 显示空界面
                if (orderDatas.size() > 0) {
                    order_list_null_view.setVisibility(View.GONE);
                    order_list_rv.setVisibility(View.VISIBLE);
                } else {
                    order_list_null_view.setVisibility(View.VISIBLE);
                    order_list_rv.setVisibility(View.GONE);
                }

                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException e) {
                if (request != requests) return;
                onLoadEnd(false);
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                if (request != requests) return;
                onLoadEnd(false);
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, current + "", orderType + "");
    }

    /**
     * On failure current steps back one page, so the next scroll to the bottom asks for the same
     * page again; for example, a failed page 3 leaves current at 2. Page 1 is never lowered.
     */
    private void onLoadEnd(boolean isSuccess) {
        if (order_list_sr.isRefreshing()) order_list_sr.setRefreshing(false);
        isLoadEnd = true;

        if (!isSuccess) {
            if (current > 1) current--;
        }
        order_list_load_more.setVisibility(View.GONE);
    }
}
