/*
 * Shows a pull-to-refresh, page-by-page list of stores from RequestCenter.getSigningStore and lets
 * the user start signing with a chosen store. Refresh and first creation load page 1 and replace
 * the list, and a bottom scroll loads the next page and appends it. A request counter drops
 * replies that a newer request has overtaken, and onLoadEnd closes each accepted reply. Tapping a
 * row's signing action goes through clickSigning to SigningActivity; a matching result from that
 * activity, or the empty-state button, opens FindGoodsActivity with type 2.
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
import com.torlaVio.adapter.SigningStoreAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.listener.OnRcvScrollListener;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.view.activity.FindGoodsActivity;
import com.torlaVio.view.activity.SigningActivity;
import com.torlaVio.widget.CarDialogs;

/**
 * @ClassName: SigningListFragment
 * @Description: 签约
 **/
public class SigningListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SigningStoreAdapter.OnSigningListener {

    private View mContentView;

    private SwipeRefreshLayout fg_signing_list_sr;
    private RecyclerView fg_signing_list_rv;
    private SigningStoreAdapter adapter;
    private JSONArray signings;
    private LinearLayout fg_signing_list_load_more;
    private LinearLayout fg_signing_list_null_view;
    /**
     * Total pages from the latest successful reply. It is 0 until then, so no paging happens
     * before the first success.
     */
    private int pages;
    private int current = 1;
    /**
     * False while a request is in flight, so onBottom cannot stack page loads. Refresh bypasses
     * it, and the request counter covers that case.
     */
    private boolean isLoadEnd = true;
    /**
     * Number of the latest request; a reply to an earlier one, overtaken by a refresh, is dropped.
     */
    private int requests;

    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_signing_list, container, false);
        initView();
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
        // signings is null at this point; rows reach the adapter only through setDatas after a
        // reply.
        adapter = new SigningStoreAdapter(signings, context);
        // The adapter calls back into clickSigning with the tapped row's position.
        adapter.setOnSigningListener(this);
        fg_signing_list_rv.setAdapter(adapter);
        fg_signing_list_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                if (!isLoadEnd) return;
                // With pages = 2: from current 1 a bottom scroll asks for page "2"; after that 2 <
                // 2 fails and scrolling does nothing more.
                if (current < pages) {
                    fg_signing_list_load_more.setVisibility(View.VISIBLE);
                    current ++;
                    getSigningList();
                }
            }
        });
        fg_signing_list_load_more = mContentView.findViewById(R.id.fg_signing_list_load_more);
        fg_signing_list_null_view = mContentView.findViewById(R.id.fg_signing_list_null_view);
        mContentView.findViewById(R.id.fg_signing_list_null_view_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, FindGoodsActivity.class).putExtra("type", 2));
            }
        });
    }


    private void getSigningList () {
        isLoadEnd = false;
        // Taking the number before sending lets each callback compare it with the counter. A
        // page-2 reply that arrives after a refresh has raised the counter is discarded, and the
        // refresh's own onLoadEnd reopens paging.
        final int request = ++requests;
        RequestCenter.getSigningStore(new DisposeDataListener() {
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
                // Page 1 replaces the array, discarding earlier pages; later pages append, so
                // positions keep matching the adapter's rows.
                if (current == 1) {
                    signings = object.getJSONObject("data").getJSONArray("records");
                } else {
                    signings.addAll(object.getJSONObject("data").getJSONArray("records"));
                }
                adapter.setDatas(signings);
                // An empty result swaps the list for the empty-state view with its button.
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
        current = 1;
        getSigningList();
    }

    /**
     * Shared end of every accepted reply. It stops the spinner and reopens paging, and on a
     * failure past page 1 it steps current back so the next bottom scroll asks for the same page
     * again.
     */
    private void onLoadEnd (boolean isSuccess) {
        if (fg_signing_list_sr.isRefreshing()) {
            fg_signing_list_sr.setRefreshing(false);
        }
        isLoadEnd = true;
        if (!isSuccess && current > 1) current --;
        fg_signing_list_load_more.setVisibility(View.GONE);
    }

    @Override
    public void clickSigning(int position) {
        // position indexes the same array last given to the adapter, so it selects the tapped row.
        JSONObject jsonObject = signings.getJSONObject(position);
        // fanSum and orderSum are read as integers only when their field text is not empty per
        // PyUtils.isEmpty; otherwise 0 is sent.
        int fanSum = 0;
        if (!PyUtils.isEmpty(jsonObject.getString("fanSum"))) {
            fanSum = jsonObject.getInteger("fanSum");
        }
        int orderSum = 0;
        if (!PyUtils.isEmpty(jsonObject.getString("orderSum"))) {
            orderSum = jsonObject.getInteger("orderSum");
        }
        // Request code 10001 ties this launch to the check in onActivityResult.
        startActivityForResult(
                new Intent(context, SigningActivity.class)
                        .putExtra("storeId", jsonObject.getString("shopId"))
                        .putExtra("logo", jsonObject.getString("shopLogoUrl"))
                        .putExtra("storeFans", fanSum)
                        .putExtra("storeOrder", orderSum)
                        .putExtra("storeName", jsonObject.getString("storeName"))
                        .putExtra("type", jsonObject.getString("storeType")), 10001);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 10002 for request 10001 leads on to FindGoodsActivity; other results
        // are ignored.
        if (requestCode == 10001 && resultCode == 10002) {
            startActivity(new Intent(context, FindGoodsActivity.class).putExtra("type", 2));
        }
    }
}
