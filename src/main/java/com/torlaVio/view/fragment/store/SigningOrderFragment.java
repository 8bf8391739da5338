/*
 * Shows a pull-to-refresh, page-by-page list of signing orders from RequestCenter.getSigningOrder,
 * using FindGoodsAdapter for the rows. Refresh and first creation load page 1 and replace the
 * list, and a bottom scroll loads the next page and appends it. Each request takes a number, and
 * only the reply to the newest one is used. That reply ends in onLoadEnd, which stops the
 * spinners, reopens paging and, on failure, returns current to the last loaded page. An empty
 * result shows a view whose button opens FindGoodsActivity with type 2.
 */
package com.torlaVio.view.fragment.store;

import android.content.Intent;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.torlaVio.R;
import com.torlaVio.adapter.FindGoodsAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.listener.OnRcvScrollListener;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.view.activity.FindGoodsActivity;
import com.torlaVio.widget.CarDialogs;

/**
 * @ClassName: SigningOrderFragment
 * @Description: 签约订单
 **/
public class SigningOrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View mContentView;
    private SwipeRefreshLayout fg_signing_order_sr;
    private RecyclerView fg_signing_order_rv;
    private FindGoodsAdapter adapter;
    private JSONArray signeds;
    private LinearLayout fg_signing_order_load_more;
    private LinearLayout fg_signing_order_null_view;
    /**
     * Page total from the latest successful reply; while it is 0, onBottom never pages.
     */
    private int pages;
    private int current = 1;
    /**
     * Cleared while a request runs, so bottom scrolls cannot start overlapping page loads. Refresh
     * ignores it.
     */
    private boolean isLoadEnd = true;
    /**
     * Number of the latest request; a reply to an earlier one, overtaken by a refresh, is dropped.
     */
    private int requests;

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragmnet_signing_order, container, false);
        initView();
        // The first load starts immediately, under the spinner switched on in initView.
        onRefresh();
        return mContentView;
    }




    private void initView () {
        fg_signing_order_sr =  mContentView.findViewById(R.id.fg_signing_order_sr);
        fg_signing_order_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        fg_signing_order_sr.setOnRefreshListener(this);
        fg_signing_order_sr.setRefreshing(true);
        fg_signing_order_rv = mContentView.findViewById(R.id.fg_signing_order_rv);
        fg_signing_order_rv.setLayoutManager(new LinearLayoutManager(context));
        // signeds is still null; rows come only through setDatas once a reply arrives.
        adapter = new FindGoodsAdapter(signeds, context);
        fg_signing_order_rv.setAdapter(adapter);
        fg_signing_order_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                if (!isLoadEnd) return;
                // For pages = 4 and current = 2, a bottom scroll shows the load-more row and
                // requests page "3"; if that fails, onLoadEnd brings current back to 2.
                if (current < pages) {
                    fg_signing_order_load_more.setVisibility(View.VISIBLE);
                    current ++;
                    getSigningOrder();
                }
            }
        });
        fg_signing_order_load_more = mContentView.findViewById(R.id.fg_signing_order_load_more);
        fg_signing_order_null_view = mContentView.findViewById(R.id.fg_signing_order_null_view);
        mContentView.findViewById(R.id.fg_signing_order_null_view_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, FindGoodsActivity.class).putExtra("type", 2));
            }
        });
    }


    private void getSigningOrder () {
        isLoadEnd = false;
        // If a refresh starts while page 3 is loading, requests grows past page 3's number. Page
        // 3's reply then returns early and cannot append onto the fresh page 1 list.
        final int request = ++requests;
        RequestCenter.getSigningOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (request != requests) return;
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // An empty "data" ends the load as failed, so the page counter is rolled back.
                if (PyUtils.isEmpty(object.getString("data"))){
                    onLoadEnd(false);
                    ToastUtil.showToast(context,"data null");
                    return;
                }
                pages = object.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the array, so a refresh discards earlier pages; later pages add
                // to it.
                if (current == 1) {
                    signeds = object.getJSONObject("data").getJSONArray("records");
                } else {
                    signeds.addAll(object.getJSONObject("data").getJSONArray("records"));
                }
                adapter.setDatas(signeds);
                if (signeds.size() > 0) {
                    fg_signing_order_null_view.setVisibility(View.GONE);
                    fg_signing_order_rv.setVisibility(View.VISIBLE);
                } else {
                    fg_signing_order_null_view.setVisibility(View.VISIBLE);
                    fg_signing_order_rv.setVisibility(View.GONE);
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
        // current goes back to 1 first so the reply replaces the list; if page 1 then fails,
        // onLoadEnd leaves it at 1.
        current = 1;
        getSigningOrder();
    }

    /**
     * Shared end of every accepted reply, on both success and failure.
     */
    private void onLoadEnd (boolean isSuccess) {
        if (fg_signing_order_sr.isRefreshing()) {
            fg_signing_order_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        // On failure this undoes the step taken in onBottom, so the next bottom scroll retries the
        // same page.
        if (!isSuccess && current > 1) current --;
        fg_signing_order_load_more.setVisibility(View.GONE);
    }

}
