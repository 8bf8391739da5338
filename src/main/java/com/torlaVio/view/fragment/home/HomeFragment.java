/*
 * Shows the older home screen: five lists, each started with an adapter over an empty JSONArray,
 * and a certification banner driven by the driver's audit status. onCreateView loads driver info
 * with jump set to false, which only stores profile fields and updates the banner. The
 * certification button shows the loader and loads again with jump set to true, so setDriverInfo
 * then opens CertificationActivity or shows a toast, depending on the status it just stored.
 */
package com.torlaVio.view.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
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
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.adapter.HomeGoodsRecommendAdapter;
import com.torlaVio.adapter.HomeNewActivityAdapter;
import com.torlaVio.adapter.HomeOnGoingAdapter;
import com.torlaVio.adapter.HomeSmallAdvertAdapter;
import com.torlaVio.adapter.HomeStoreRecommendAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.user.CertificationActivity;
import com.torlaVio.widget.CarDialogs;

/**
 * 功能描述：首页Fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    //View
    private View mContentView;

    //TextView
    private TextView fg_home_to_certification_btn;

    //LinearLayout
    private LinearLayout fg_home_un_certification_layout;

    //RecyclerView
    private RecyclerView fg_home_ongoing_rv, fg_home_store_recommend_rv, fg_home_goods_recommend_rv, fg_home_new_activity_rv, fg_home_small_advert_rv;

    private HomeOnGoingAdapter onGoingAdapter;
    private HomeStoreRecommendAdapter storeRecommendAdapter;
    private HomeGoodsRecommendAdapter goodsRecommendAdapter;
    private HomeNewActivityAdapter newActivityAdapter;
    private HomeSmallAdvertAdapter smallAdvertAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is needed by the adapters built in initView and by every request callback.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        // With jump false, the result only updates preferences and the banner; no screen is
        // opened.
        getDriverInfo(false);
        return mContentView;
    }

    //界面初始化
    private void initView() {
        fg_home_un_certification_layout = mContentView.findViewById(R.id.fg_home_un_certification_layout);
        fg_home_to_certification_btn = mContentView.findViewById(R.id.fg_home_to_certification_btn);
        fg_home_to_certification_btn.setOnClickListener(this);

        // Each list gets its adapter over an empty array up front, so it has an adapter before any
        // data exists.
        onGoingAdapter = new HomeOnGoingAdapter(new JSONArray(), context);
        fg_home_ongoing_rv = mContentView.findViewById(R.id.fg_home_ongoing_rv);
        nestedProblem(fg_home_ongoing_rv);
        fg_home_ongoing_rv.setAdapter(onGoingAdapter);

        storeRecommendAdapter = new HomeStoreRecommendAdapter(new JSONArray(), context);
        fg_home_store_recommend_rv = mContentView.findViewById(R.id.fg_home_store_recommend_rv);
        // Three-column grid; unlike the lists set up through nestedProblem, this one is configured
        // in place.
        fg_home_store_recommend_rv.setLayoutManager(new GridLayoutManager(context, 3));
        // Nested scrolling, fixed size and focus are set directly for the two grid lists.
        fg_home_store_recommend_rv.setNestedScrollingEnabled(false);
        fg_home_store_recommend_rv.setHasFixedSize(true);
        fg_home_store_recommend_rv.setFocusable(false);
        fg_home_store_recommend_rv.setAdapter(storeRecommendAdapter);

        goodsRecommendAdapter = new HomeGoodsRecommendAdapter(new JSONArray(), context);
        fg_home_goods_recommend_rv = mContentView.findViewById(R.id.fg_home_goods_recommend_rv);
        nestedProblem(fg_home_goods_recommend_rv);
        fg_home_goods_recommend_rv.setAdapter(goodsRecommendAdapter);

        newActivityAdapter = new HomeNewActivityAdapter(new JSONArray(), context);
        fg_home_new_activity_rv = mContentView.findViewById(R.id.fg_home_new_activity_rv);
        nestedProblem(fg_home_new_activity_rv);
        fg_home_new_activity_rv.setAdapter(newActivityAdapter);

        smallAdvertAdapter = new HomeSmallAdvertAdapter(new JSONArray(), context);
        fg_home_small_advert_rv = mContentView.findViewById(R.id.fg_home_small_advert_rv);
        // Two-column grid, configured the same way as the store grid.
        fg_home_small_advert_rv.setLayoutManager(new GridLayoutManager(context, 2));
        fg_home_small_advert_rv.setNestedScrollingEnabled(false);
        fg_home_small_advert_rv.setHasFixedSize(true);
        fg_home_small_advert_rv.setFocusable(false);
        fg_home_small_advert_rv.setAdapter(smallAdvertAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fg_home_to_certification_btn:
                //去认证
                Loader.showLoading(context, context.getApplication());
                getDriverInfo(true);
                break;
        }
    }

    /**
     * 功能描述：获取司机信息
     */
    private void getDriverInfo(final boolean jump) {
        RequestCenter.getDriverInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                setDriverInfo(jsonObject, jump);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
                CarPreferences.setDriverAudit(0);
                // On failure the banner is shown, but the button keeps whatever text it had.
                fg_home_un_certification_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    private void setDriverInfo(JSONObject response, boolean jump) {
        Loader.stopLoading();
        // With empty data the status becomes 0, and the jump step below still runs, so a button
        // press with empty data opens CertificationActivity.
        if (PyUtils.isEmpty(response.getString("data"))) {
            ToastUtil.showToast(context, "data null");
            CarPreferences.setDriverAudit(0);
            fg_home_un_certification_layout.setVisibility(View.VISIBLE);
        } else {
            JSONObject jsonObject = response.getJSONObject("data");

            if (!PyUtils.isEmpty(jsonObject.getString("driverName")))
                CarPreferences.setUserName(jsonObject.getString("driverName"));

            if (!PyUtils.isEmpty(jsonObject.getString("driverMobile")))
                CarPreferences.setUserPhone(jsonObject.getString("driverMobile"));

            if (!PyUtils.isEmpty(jsonObject.getString("headImageUrl")))
                CarPreferences.setHeadImage(jsonObject.getString("headImageUrl"));

            // Without auditStatus in the response, the previously stored status is used for the
            // banner and the jump.
            if (!PyUtils.isEmpty(jsonObject.getString("auditStatus")))
                CarPreferences.setDriverAudit(jsonObject.getIntValue("auditStatus"));

            // Status 2 hides the banner; any other status shows it with a matching label, and an
            // unlisted value keeps the old label.
            if (CarPreferences.getDriverAudit() == 2)
                fg_home_un_certification_layout.setVisibility(View.GONE);
            else {
                switch (CarPreferences.getDriverAudit()) {
                    case 0:
                        fg_home_to_certification_btn.setText("去认证");
                        break;
                    case -1:
                        fg_home_to_certification_btn.setText("审核失败");
                        break;
                    case -2:
                        fg_home_to_certification_btn.setText("已冻结");
                        break;
                    case 1:
                        fg_home_to_certification_btn.setText("审核中");
                        break;
                    case 2:
                        fg_home_to_certification_btn.setText("已认证");
                        break;
                }
                fg_home_un_certification_layout.setVisibility(View.VISIBLE);
            }
        }

        //跳转
        if (jump) {
            // The jump uses the status stored just above; for example, status 1 gives only a
            // waiting toast and -1 opens CertificationActivity.
            switch (CarPreferences.getDriverAudit()) {
                case 0:
                    //去认证
                    startActivity(new Intent(context, CertificationActivity.class));
                    break;
                case -1:
                    startActivity(new Intent(context, CertificationActivity.class));
                    break;
                case -2:
                    ToastUtil.showToast(context, "账户已被冻结");
                    break;
                case 1:
                    ToastUtil.showToast(context, "资料审核中,请耐心等待");
                    break;
                case 2:
                    ToastUtil.showToast(context, "资料认证成功");
                    break;
            }
        }
    }
}
