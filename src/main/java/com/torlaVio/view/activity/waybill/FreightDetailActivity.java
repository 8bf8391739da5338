/*
 * Shows the freight cost breakdown for one order. onCreate loads the layout, then initView reads
 * the order code from the launching intent, binds the views, attaches an empty adapter to the list
 * and starts the bill request. A successful response passes its "data" array to the adapter and
 * makes the scroll content visible. A failed request shows a toast, and an invalid token opens the
 * token dialog.
 */
package com.torlaVio.view.activity.waybill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.torlaVio.R;
import com.torlaVio.adapter.FreightDetailAdapter;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;

/**
 * 运费明细
 */
public class FreightDetailActivity extends BaseActivity {
    private NavigationBarView freight_deteil_bar;
    private NestedScrollView freight_deteil_content;
    private TextView freight_deteil_price,freight_deteil_distance,freight_deteil_start_price,freight_deteil_more;
    private RecyclerView freight_deteil_rv;

    private FreightDetailAdapter adapter;
    /**
     * Holds the last array returned by the bill request and is written only in onSuccess.
     */
    private JSONArray detailDatas;

    /**
     * May be null if the launching intent carries no "orderCode" extra, and is then passed to the
     * request unchanged.
     */
    private String orderCode;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freight_deteil);
        initView();
    }
    private void initView() {
        // Read before the request is started, because cityDeliveryDetails sends this value with
        // the request.
        orderCode = getIntent().getStringExtra("orderCode");
        freight_deteil_bar = findViewById(R.id.freight_deteil_bar);
        freight_deteil_bar.setTitle("运费明细");
        freight_deteil_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }
            @Override
            public void onRightClick() {
            }
        });
        freight_deteil_content = findViewById(R.id.freight_deteil_content);
        freight_deteil_price = findViewById(R.id.freight_deteil_price);
        freight_deteil_distance = findViewById(R.id.freight_deteil_distance);
        freight_deteil_start_price = findViewById(R.id.freight_deteil_start_price);
        freight_deteil_more = findViewById(R.id.freight_deteil_more);
        freight_deteil_rv = findViewById(R.id.freight_deteil_rv);

        freight_deteil_rv.setLayoutManager(new LinearLayoutManager(context));
        // Starting with an empty array gives the list a working adapter before the response
        // arrives, so onSuccess only has to swap in the data.
        adapter = new FreightDetailAdapter(context,new JSONArray());
        freight_deteil_rv.setAdapter(adapter);

        // The request is started last because its callbacks touch the adapter and the content
        // view, which must be bound by then.
        cityDeliveryDetails();
    }


    private void cityDeliveryDetails(){
        RequestCenter.getOrderBill(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                // The list is fed the "data" array directly; no other part of the response is read
                // here.
                detailDatas = result.getJSONArray("data");
                adapter.setData(detailDatas);
                // The content is made visible only here, so after a failure or token error it
                // keeps whatever visibility the layout gave it.
                freight_deteil_content.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailure(OkHttpException fail) {
                ToastUtil.showToast(context,fail.getEmsg().toString());
            }
            @Override
            public void onTokenInvald() {
                CarDialogs.showTokenInvaldDialog(context);
            }
        },orderCode);
    }


}
