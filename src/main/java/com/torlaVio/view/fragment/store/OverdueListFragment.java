/*
 * Shows a pull-to-refresh, page-by-page list of overdue stores fetched through
 * RequestCenter.getOverdueStore. A refresh or the first view creation resets the page to 1 and
 * replaces the list, while scrolling to the bottom asks for the next page and appends its records.
 * Each request is numbered, so only the reply to the newest one touches the fields. Every accepted
 * reply ends in onLoadEnd, which stops the spinners, reopens paging and, on failure, steps the
 * page counter back.
 */
package com.torlaVio.view.fragment.store;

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
import com.torlaVio.adapter.OverDueStoreAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.listener.OnRcvScrollListener;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;

/**
 * @ClassName: OverdueListFragment
 * @Description: 逾期商户
 **/
public class OverdueListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View mContentView;

    private SwipeRefreshLayout fg_signing_list_sr;
    private RecyclerView fg_signing_list_rv;
    private OverDueStoreAdapter adapter;
    private JSONArray signings;
    private LinearLayout fg_signing_list_load_more;
    private TextView fg_signing_list_null_view;
    /**
     * Total page count from the latest successful reply. It stays 0 until then, so onBottom cannot
     * page before the first load succeeds.
     */
    private int pages;
    /**
     * Page number sent with the next request, counted from 1.
     */
    private int current = 1;
    /**
     * False while a request is in flight, which keeps onBottom from starting a second page load on
     * top of it. A refresh does not check it.
     */
    private boolean isLoadEnd = true;
    /**
     * Number of the latest request; a reply to an earlier one, overtaken by a refresh, is dropped.
     */
    private int requests;

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_overdue_list, container, false);
        initView();
        // Starts the first load at once; the spinner turned on in initView stays until onLoadEnd.
        onRefresh();
        return mContentView;
    }

    private void initView () {
        fg_signing_list_sr =  mContentView.findViewById(R.id.fg_signing_list_sr);
        fg_signing_list_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        fg_signing_list_sr.setOnRefreshListener(this);
        fg_signing_list_sr.setRefreshing(true);
        fg_signing_list_rv = mContentView.findViewById(R.id.fg_signing_list_rv);
        fg_signing_list_rv.setLayoutManager(new LinearLayoutManager(context));
        // signings is still null here; rows reach the adapter only through setDatas after a reply.
        adapter = new OverDueStoreAdapter(signings, context);
        fg_signing_list_rv.setAdapter(adapter);
        fg_signing_list_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                if (!isLoadEnd) return;
                // Example with pages = 3: at current 1 a bottom scroll moves to 2 and asks for
                // page "2"; at current 3 nothing happens because 3 < 3 fails.
                if (current < pages) {
                    fg_signing_list_load_more.setVisibility(View.VISIBLE);
                    current ++;
                    getOverdueStore();
                }
            }
        });
        // These views are looked up after the scroll listener is set, which works because onBottom
        // only runs on a later scroll.
        fg_signing_list_load_more = mContentView.findViewById(R.id.fg_signing_list_load_more);
        fg_signing_list_null_view = mContentView.findViewById(R.id.fg_signing_list_null_view);
    }


    private void getOverdueStore () {
        isLoadEnd = false;
        // Taking the number before sending lets each callback compare it with the counter. If a
        // refresh starts while page 2 is loading, page 2's reply holds request 1 against requests
        // 2 and is ignored, and the refresh's own onLoadEnd resets isLoadEnd.
        final int request = ++requests;
        RequestCenter.getOverdueStore(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (request != requests) return;
                // An empty "data" field ends the load as failed, so the page counter is rolled
                // back.
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(object.getString("data"))){
                    onLoadEnd(false);
                    ToastUtil.showToast(context,"data null");
                    return;
                }
                // The page count is replaced on each successful reply, so onBottom compares
                // against the server's latest total.
                pages = object.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the whole array, which is how a refresh throws away pages loaded
                // before; later pages append to it.
                if (current == 1) {
                    signings = object.getJSONObject("data").getJSONArray("records");
                } else {
                    signings.addAll(object.getJSONObject("data").getJSONArray("records"));
                }
                adapter.setDatas(signings);
                // With no records at all, the list is swapped for the empty-state text.
                if (signings.size() > 0) {
                    fg_signing_list_null_view.setVisibility(View.GONE);
                    fg_signing_list_rv.setVisibility(View.VISIBLE);
                } else {
                    fg_signing_list_null_view.setVisibility(View.VISIBLE);
                    fg_signing_list_rv.setVisibility(View.GONE);
                }
                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                if (request != requests) return;
                onLoadEnd(false);
                ToastUtil.showToast(context,failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                if (request != requests) return;
                onLoadEnd(false);
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, current + "");

    }



    @Override
    public void onRefresh() {
        // Resetting to 1 before the request makes the reply replace the list rather than append to
        // it.
        current = 1;
        getOverdueStore();
    }

    /**
     * Common end of every request. Failure undoes the page step from onBottom so the same page is
     * tried again on the next scroll, but page 1 never goes below 1.
     */
    private void onLoadEnd (boolean isSuccess) {
        if (fg_signing_list_sr.isRefreshing()) {
            fg_signing_list_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        if (!isSuccess && current > 1) current --;
        fg_signing_list_load_more.setVisibility(View.GONE);
    }

}
