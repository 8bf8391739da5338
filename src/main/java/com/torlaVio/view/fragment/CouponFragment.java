/*
 * Shows a paged, pull-to-refresh list of coupons for the state set through setCouponState, loaded
 * from the server one page at a time. onRefresh restarts at page 1, and reaching the bottom of the
 * list loads the next page, but only after the previous load has ended and while pages remain.
 * isLoadEnd keeps bottom-of-list loads from overlapping. requests numbers every call, so replies
 * overtaken by a newer request are ignored. onLoadEnd is the one place that reopens the gate,
 * stops the spinners and rolls back the page number on failure. An empty list shows a placeholder
 * whose button shares an invitation link.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.torlaVio.R;
import com.torlaVio.adapter.CouponAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.listener.OnRcvScrollListener;
import com.torlaVio.net.HttpConstants;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.ShareDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CouponFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    private View mContentView;
    private SwipeRefreshLayout fg_coupon_sr;
    private RecyclerView fg_coupon_rv;
    private CouponAdapter adapter;
    /**
     * Replaced by the reply for page 1 and appended to by later pages; the same array is handed to
     * the adapter each time.
     */
    private JSONArray couponDatas;
    private LinearLayout fg_coupon_load_more, fg_coupon_null_view;
    /**
     * current is the 1-based page of the request in flight or last loaded. pages is the total from
     * the latest successful reply and is 0 before any reply, so onBottom loads nothing until then.
     */
    private int current = 1, pages;
    /**
     * True while no load is pending; getCoupon clears it and onLoadEnd sets it again.
     */
    private boolean isLoadEnd = true;
    /**
     * Number of the latest request; a reply to an earlier one, overtaken by a refresh, is dropped.
     */
    private int requests;
    /**
     * Sent as text with every request, so it must be set before onCreateView runs, because the
     * first fetch starts there.
     */
    private int couponState;

    public void setCouponState(int couponState) {
        this.couponState = couponState;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_coupon, container, false);
        initView();
        // The first load starts as soon as the views exist; initView has already switched the
        // refresh spinner on for it.
        onRefresh();
        return mContentView;
    }

    private void initView() {
        fg_coupon_sr = mContentView.findViewById(R.id.fg_coupon_sr);
        fg_coupon_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        fg_coupon_sr.setOnRefreshListener(this);
        fg_coupon_sr.setRefreshing(true);

        fg_coupon_rv = mContentView.findViewById(R.id.fg_coupon_rv);
        fg_coupon_rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CouponAdapter(new JSONArray(), context);
        fg_coupon_rv.setAdapter(adapter);
        fg_coupon_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                // Ignores bottom hits while a load is pending, so one page is not requested twice.
                if (!isLoadEnd)
                    return;

                // For example, with current 2 and pages 3 this loads page 3; once current is 3,
                // further bottom hits do nothing.
                if (current < pages) {
                    fg_coupon_load_more.setVisibility(View.VISIBLE);
                    current++;
                    getCoupon();
                }
            }
        });
        fg_coupon_load_more = mContentView.findViewById(R.id.fg_coupon_load_more);
        fg_coupon_null_view = mContentView.findViewById(R.id.fg_coupon_null_view);
        mContentView.findViewById(R.id.fg_coupon_null_view_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteDriverShare();
            }
        });
    }

    private void inviteDriverShare() {
        // The title uses only the first character of the stored user name, or a generic title when
        // no name is stored.
        String shareTitle = "";
        if (PyUtils.isEmpty(CarPreferences.getUserName()))
            shareTitle = "找货不如找客户，派业司机用户邀请你使用派业！";
        else
            shareTitle = "找货不如找客户，" + CarPreferences.getUserName().substring(0, 1) + "师傅邀请你使用派业！";

        String code = CarPreferences.getInvitCode();
        String driverName = PyUtils.isEmpty(CarPreferences.getUserName()) ? "" : CarPreferences.getUserName().substring(0, 1);
        String headImage = CarPreferences.getHeadImage();
        // Each value is URL-encoded so it can go into the share URL's query string; if encoding
        // throws, the values stay unencoded.
        try {
            driverName = URLEncoder.encode(driverName, "UTF-8");
            headImage = URLEncoder.encode(headImage, "UTF-8");
            code = URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        new ShareDialog(context, context)
                .setShareUrl(HttpConstants.SHAREDRIVER +
                        "?driverName=" + driverName +
                        "&headImageKey=" + headImage +
                        "&invitCode=" + code)
                .setShareDesc("来派业签约货站，合作稳定货找你，让利益回归司机群体！")
                .setShareTitle(shareTitle)
                .show();
    }

    private void getCoupon() {
        // Cleared here and set again only in onLoadEnd, which every callback path of the latest
        // request reaches.
        isLoadEnd = false;
        // For example, a refresh during a page 3 load raises requests from 5 to 6; the reply to
        // request 5 then returns early, and only request 6 updates the list and calls onLoadEnd.
        final int request = ++requests;
        RequestCenter.getCoupon(new DisposeDataListener() {
            @Override
            public void onSuccess(Object o) {
                if (request != requests) return;
                JSONObject jsonObject = JSONObject.parseObject(o.toString());
                // A reply without data is handled as a failure, so a page number that was just
                // advanced is rolled back.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    onLoadEnd(false);
                    ToastUtil.showToast(context, "data null");
                    return;
                }

                // The page total is taken from every successful reply, so onBottom always compares
                // against the latest count.
                pages = jsonObject.getJSONObject("data").getInteger("pages");

                if (current == 1) {
                    couponDatas = jsonObject.getJSONObject("data").getJSONArray("records");
                } else {
                    couponDatas.addAll(jsonObject.getJSONObject("data").getJSONArray("records"));
                }

                adapter.setDatas(couponDatas);

                // Switches between the list and the empty placeholder according to the total
                // number of loaded records.
                if (couponDatas.size() > 0) {
                    fg_coupon_null_view.setVisibility(View.GONE);
                    fg_coupon_rv.setVisibility(View.VISIBLE);
                } else {
                    fg_coupon_null_view.setVisibility(View.VISIBLE);
                    fg_coupon_rv.setVisibility(View.GONE);
                }

                onLoadEnd(true);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                if (request != requests) return;
                onLoadEnd(false);
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                if (request != requests) return;
                onLoadEnd(false);
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, current + "", couponState + "");
    }

    @Override
    public void onRefresh() {
        // Only the page number is reset; the old list stays visible until the page 1 reply
        // replaces it.
        current = 1;
        getCoupon();
    }

    /**
     * Every reply to the latest request ends here. On failure past page 1 the page is rolled back.
     * For example, a failed page 3 load returns current to 2, so the next bottom hit tries page 3
     * again.
     */
    private void onLoadEnd(boolean isSuccess) {
        if (fg_coupon_sr.isRefreshing())
            fg_coupon_sr.setRefreshing(false);

        isLoadEnd = true;

        if (!isSuccess && current > 1) {
            current--;
        }

        fg_coupon_load_more.setVisibility(View.GONE);
    }
}
