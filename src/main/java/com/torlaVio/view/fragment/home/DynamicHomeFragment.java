/*
 * Shows a pull-to-refresh home screen whose list is built from the home-view response, and
 * refreshes the driver's stored profile on each refresh. onCreateView inflates the layout, wires
 * clicks in initView, then calls onRefresh, which shows the spinner and starts two independent
 * requests: getHomeView, whose success builds a new adapter through showView, and getDriverInfo,
 * whose success writes profile fields into CarPreferences through setDriverInfo. Only the
 * home-view callbacks stop the spinner. The scan button goes through
 * DynamicHomeFragmentPermissionsDispatcher, which calls back into the annotated permission
 * methods, and onCertificationJump acts on the audit status that setDriverInfo stored.
 */
package com.torlaVio.view.fragment.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.adapter.HomeFragmentAdapter;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.CaptureActivity;
import com.torlaVio.view.activity.MapToolsActivity;
import com.torlaVio.view.activity.SearchActivity;
import com.torlaVio.view.activity.user.CertificationActivity;
import com.torlaVio.widget.CarDialogs;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 功能描述：首页Fragment-新版
 */
@RuntimePermissions
public class DynamicHomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, HomeFragmentAdapter.HomeFragmentListener, View.OnClickListener {

    //LogTag
    private static final String TAG = DynamicHomeFragment.class.getSimpleName();

    //SwipeRefreshLayout
    private SwipeRefreshLayout fg_dynamic_sr;

    //RelativeLayout
    private RelativeLayout fg_dynamic_content;

    //RecyclerView
    private RecyclerView fg_home_rv;

    //HomeFragmentAdapter
    private HomeFragmentAdapter homeFragmentAdapter;

    //JSONArray
    private JSONArray viewData;

    //View
    private View mContentView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is set before initView and onRefresh because the click handlers and both request
        // callbacks read it.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_dynamic_home, container, false);
        initView();
        // The first load is started by hand, since setting the spinner from code does not call the
        // refresh listener; only a user swipe does.
        onRefresh();
        return mContentView;
    }

    //界面初始化
    private void initView() {
        fg_dynamic_sr = mContentView.findViewById(R.id.fg_dynamic_sr);
        fg_dynamic_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        fg_dynamic_sr.setOnRefreshListener(this);
        // The spinner is already on here, so the first onRefresh call skips its own setRefreshing.
        fg_dynamic_sr.setRefreshing(true);
        mContentView.findViewById(R.id.fg_home_search_box).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_home_scan).setOnClickListener(this);
        fg_dynamic_content = mContentView.findViewById(R.id.fg_dynamic_content);
        fg_home_rv = mContentView.findViewById(R.id.fg_home_rv);
        nestedProblem(fg_home_rv);
        mContentView.findViewById(R.id.home_accommodation).setOnClickListener(this);
        mContentView.findViewById(R.id.home_toilet).setOnClickListener(this);
        mContentView.findViewById(R.id.home_hospital).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed in the switch fall through and do nothing.
        switch (view.getId()) {
            case R.id.fg_home_search_box:
                startActivity(new Intent(context, SearchActivity.class));
                break;
            case R.id.fg_home_scan:
                // Opens the scanner at once if all three permissions are held; otherwise the
                // dispatcher shows the rationale dialog or asks the system.
                DynamicHomeFragmentPermissionsDispatcher.needsPermissionWithPermissionCheck(this);
                break;
            case R.id.home_accommodation:
                // The three map-tool buttons open the same activity and differ only in the "title"
                // extra.
                startActivity(new Intent(context, MapToolsActivity.class)
                        .putExtra("title", "餐馆"));
                break;
            case R.id.home_toilet:
                startActivity(new Intent(context, MapToolsActivity.class)
                        .putExtra("title", "厕所"));
                break;
            case R.id.home_hospital:
                startActivity(new Intent(context, MapToolsActivity.class)
                        .putExtra("title", "医院"));
                break;
        }
    }

    /**
     * 功能描述：获取首页信息
     */
    private void getHomeView() {
        // Every callback stops the loader and calls onLoadEnd, so the spinner ends on success,
        // empty data, failure or an invalid token.
        RequestCenter.getHomeView(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // A missing or empty "data" field, or an empty "data" array, stops here with a
                // toast and the spinner off.
                if (PyUtils.isEmpty(jsonObject.getString("data")) || jsonObject.getJSONArray("data").isEmpty()) {
                    ToastUtil.showToast(context, "data null");
                    onLoadEnd();
                    return;
                }
                // Only the first element of "data" is read, and its "resources" array becomes the
                // whole list.
                viewData = jsonObject.getJSONArray("data").getJSONObject(0).getJSONArray("resources");
                showView();
                // The spinner is turned off only after the adapter is set, so a refresh that brings
                // data never ends while the list is empty.
                onLoadEnd();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
                onLoadEnd();
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
                onLoadEnd();
            }
        });
    }

    private void showView() {
        // A new adapter is built on each successful refresh rather than updating the old one;
        // registering this fragment as its listener lets the adapter reach onCertificationJump.
        homeFragmentAdapter = new HomeFragmentAdapter(viewData, context, context);
        homeFragmentAdapter.setHomeFragmentListener(this);
        fg_home_rv.setAdapter(homeFragmentAdapter);
        // Only this success path changes the content container's visibility; empty data and
        // failure leave it as it was.
        fg_dynamic_content.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // The guard avoids resetting a spinner that is already running, as after a swipe or the
        // call from onCreateView.
        if (!fg_dynamic_sr.isRefreshing()) fg_dynamic_sr.setRefreshing(true);
        getHomeView();
        // Runs alongside getHomeView; its callbacks never touch the spinner, so the refresh ends
        // when the home view answers.
        getDriverInfo();
    }

    private void onLoadEnd() {
        if (fg_dynamic_sr.isRefreshing()) fg_dynamic_sr.setRefreshing(false);
    }

    /**
     * 功能描述：获取司机信息
     */
    private void getDriverInfo() {
        RequestCenter.getDriverInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // setDriverInfo stops the loader itself, so onSuccess does not.
                setDriverInfo(jsonObject);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
                // Resetting the status to 0 means a later onCertificationJump sends the user to
                // CertificationActivity.
                CarPreferences.setDriverAudit(0);
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    private void setDriverInfo(JSONObject response) {
        Loader.stopLoading();
        // When data is empty the audit status falls back to 0 and the other stored fields keep
        // their earlier values.
        if (PyUtils.isEmpty(response.getString("data"))) {
            ToastUtil.showToast(context, "data null");
            CarPreferences.setDriverAudit(0);
            return;
        } else {
            JSONObject jsonObject = response.getJSONObject("data");

            // Each field is written only when it is non-empty, so a field absent from the response
            // leaves the stored value untouched.
            if (!PyUtils.isEmpty(jsonObject.getString("driverName")))
                CarPreferences.setUserName(jsonObject.getString("driverName"));

            if (!PyUtils.isEmpty(jsonObject.getString("driverMobile")))
                CarPreferences.setUserPhone(jsonObject.getString("driverMobile"));

            if (!PyUtils.isEmpty(jsonObject.getString("headImageUrl")))
                CarPreferences.setHeadImage(jsonObject.getString("headImageUrl"));

            if (!PyUtils.isEmpty(jsonObject.getString("auditStatus")))
                CarPreferences.setDriverAudit(jsonObject.getIntValue("auditStatus"));

            if (!PyUtils.isEmpty(jsonObject.getString("driverId")))
                CarPreferences.setUserID(jsonObject.getString("driverId"));

            if (!PyUtils.isEmpty(jsonObject.getString("nickname")))
                CarPreferences.setNikeName(jsonObject.getString("nickname"));
        }
    }

    @Override
    public void onCertificationJump() {
        /**
         * 功能描述：判断审核状态并跳转
         */
        switch (CarPreferences.getDriverAudit()) {
            case 0:
                //草稿/去认证
                startActivity(new Intent(context, CertificationActivity.class));
                break;
            case -1:
                //拒绝
                startActivity(new Intent(context, CertificationActivity.class));
                break;
            case -2:
                //锁定
                CarDialogs.showPromptForSingleButton("", "您的账号已被冻结", "确定", context);
                break;
            case 1:
                //待审核
                CarDialogs.showPromptForSingleButton("", "您的资料已提交，我们后台工作人员将尽快为您审核，请耐心等待。", "确定", context);
                break;
            case 2:
                //已通过
                ToastUtil.showToast(context, "资料认证成功");
                break;
        }
    }

    /**
     * 功能描述：判断是否获取过权限，没有进行下一步操作
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needsPermission() {
        // Reached only once the dispatcher finds all three permissions granted, either at once or
        // after the system dialog.
        context.startActivity(new Intent(context, CaptureActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this call the dispatcher never sees the answer to its request, and neither
        // needsPermission nor the denial handlers would run.
        DynamicHomeFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        /**
         * 功能描述：用户选择继续或者取消
         */
        CarDialogs.showRequestPermissionAgain(context, request);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        /**
         * 功能描述：用户禁止权限申请
         */
        ToastUtil.showToast(context, "你已禁止应用程序使用权限");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        /**
         * 功能描述：引导用户到设置中去选择是否应用权限
         */
        CarDialogs.showToSettingOpenPermission(context);
    }
}
