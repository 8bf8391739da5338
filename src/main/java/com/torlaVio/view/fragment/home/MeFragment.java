/*
 * Builds the driver's "me" tab: it inflates the layout, sends taps on its rows to the screens they
 * open, and fills the header and counters from four separate network requests. onRefresh fires all
 * four requests at once. That happens when the view is created, on each pull-down, and when the
 * user-info screen returns the expected result. The driver profile request writes fields into
 * CarPreferences, and setUserInfo then reads them back for display, so fields missing from the
 * response keep their stored values. The stored audit state gates the earnings and certification
 * rows, and the profile JSON kept in userInfo is passed to the certification detail screen. Only
 * the profile request's callbacks stop the swipe spinner.
 */
package com.torlaVio.view.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseFragment;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.CouponActivity;
import com.torlaVio.view.activity.DepositActivity;
import com.torlaVio.view.activity.DepositInfoActivity;
import com.torlaVio.view.activity.SetActivity;
import com.torlaVio.view.activity.account.AccountSecurityActivity;
import com.torlaVio.view.activity.account.BankCardActivity;
import com.torlaVio.view.activity.earn.EarningCenterActivity;
import com.torlaVio.view.activity.user.CertificationActivity;
import com.torlaVio.view.activity.user.CertificationInfoActivity;
import com.torlaVio.view.activity.user.UserInfoActivity;
import com.torlaVio.view.activity.waybill.OrderListActivity;
import com.torlaVio.widget.CarDialogs;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

/**
 * One instance serves as the click listener for every tappable row and as the refresh listener of
 * the swipe layout, so both kinds of event come back into this class.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private View mContentView;
    private CircleImageView fg_me_head_img;
    private TextView fg_me_name, fg_me_mobile, fg_me_price, fg_me_coupon_count, fg_me_bank_count;
    private RelativeLayout fg_me_content_layout;

    // 下拉刷新
    private SwipeRefreshLayout fg_me_sr;
    /**
     * Holds the "data" object from the last profile response that had one. It stays null until
     * then, and the certification row branches on that null.
     */
    private JSONObject userInfo;
    /**
     * The pattern keeps at least one integer digit and exactly two decimals, so 0.5 formats as
     * "0.50" and 1234.5 as "1234.50".
     */
    public DecimalFormat df = new DecimalFormat("######0.00");

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context field is set before initView and onRefresh because the click handlers and
        // every request callback use it.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_me, container, false);
        initView();
        // initView has already switched the spinner on, and SwipeRefreshLayout.setRefreshing does
        // not call the listener, so the first load is started here by hand.
        onRefresh();
        return mContentView;
    }

    private void initView() {
        fg_me_sr = mContentView.findViewById(R.id.fg_me_sr);
        // 设置刷新进度条的颜色
        fg_me_sr.setColorSchemeResources(R.color.color7D3DFF, R.color.color7D3DFF);
        // 设置下拉刷新的监听
        fg_me_sr.setOnRefreshListener(this);
        // 第一次进入页面的时候显示加载进度条
        fg_me_sr.setRefreshing(true);

        fg_me_content_layout = mContentView.findViewById(R.id.fg_me_content_layout);

        // Views that only need a click are not kept in fields. Each of them reports to onClick,
        // which tells them apart by id.
        mContentView.findViewById(R.id.fg_me_info_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_price_layout).setOnClickListener(this);
        fg_me_price = mContentView.findViewById(R.id.fg_me_price);

        mContentView.findViewById(R.id.fg_me_bank_layout).setOnClickListener(this);
        fg_me_bank_count = mContentView.findViewById(R.id.fg_me_bank_count);

        mContentView.findViewById(R.id.fg_me_coupon_layout).setOnClickListener(this);
        fg_me_coupon_count = mContentView.findViewById(R.id.fg_me_coupon_count);

        fg_me_head_img = mContentView.findViewById(R.id.fg_me_head_img);
        fg_me_name = mContentView.findViewById(R.id.fg_me_name);
        fg_me_mobile = mContentView.findViewById(R.id.fg_me_mobile);

        mContentView.findViewById(R.id.fg_me_all_order).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_apply_order).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_ongoing_order).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_complete_order).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_cancel_order).setOnClickListener(this);

        mContentView.findViewById(R.id.fg_me_certification).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_account).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_car).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_security).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_set).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Dispatch is by view id. An id with no case here does nothing.
        switch (view.getId()) {
            // 全部订单
            case R.id.fg_me_all_order:
                // The "index" extra carries 0, 1, 2 or 3 for the first four order entries and 7
                // for the cancelled entry.
                startActivity(new Intent(context, OrderListActivity.class).putExtra("index",0));
                break;
            // 待申请
            case R.id.fg_me_apply_order:
                startActivity(new Intent(context, OrderListActivity.class).putExtra("index",1));
                break;
            // 进行中
            case R.id.fg_me_ongoing_order:
                startActivity(new Intent(context, OrderListActivity.class).putExtra("index",2));
                break;
            // 已完成
            case R.id.fg_me_complete_order:
                startActivity(new Intent(context, OrderListActivity.class).putExtra("index",3));
                break;
            // 已取消
            case R.id.fg_me_cancel_order:
                startActivity(new Intent(context, OrderListActivity.class).putExtra("index",7));
                break;

            // 用户信息
            case R.id.fg_me_info_layout:
                // Request code 10011 pairs with onActivityResult, which reloads the tab only when
                // this code returns together with result code 10002.
                startActivityForResult(new Intent(context, UserInfoActivity.class), 10011);
                break;
            // 收益中心
            case R.id.fg_me_price_layout:
                // The earnings screen opens only when the stored audit state is 2, the approved
                // state named in the certification cases below. Any other value shows the
                // certification-state dialog. The stored value is whatever getUserInfo last wrote.
                if (CarPreferences.getDriverAudit() == 2) {
                    startActivity(new Intent(context, EarningCenterActivity.class));
                } else {
                    CarDialogs.showCertificationStateDialog(context);
                }
                break;
            // 银行卡
            case R.id.fg_me_bank_layout:
                startActivity(new Intent(context, BankCardActivity.class));
                break;
            // 优惠券
            case R.id.fg_me_coupon_layout:
                startActivity(new Intent(context, CouponActivity.class));
                break;
            // 安全保障
            case R.id.fg_me_security:
                // The loader is shown before the asynchronous deposit query starts. Each of that
                // query's three callbacks stops it again.
                Loader.showLoading(context, context.getApplication());
                getPayDeposit();
                break;
            // 账户安全
            case R.id.fg_me_account:
                startActivity(new Intent(context, AccountSecurityActivity.class));
                break;
            // 实名认证
            case R.id.fg_me_certification:
                // -2 shows the frozen-account prompt, 0 and -1 both open CertificationActivity, 1
                // shows the pending-review prompt, and 2 depends on userInfo. Any other value does
                // nothing.
                switch (CarPreferences.getDriverAudit()) {
                    case -2:
                        CarDialogs.showPromptForSingleButton("提示", "您的账号已被冻结", "确定", context);
                        break;
                    // 未认证
                    case 0:
                        // 审核未通过
                    case -1:
                        startActivity(new Intent(context, CertificationActivity.class));
                        break;
                    // 提交待审核
                    case 1:
                        CarDialogs.showPromptForSingleButton("提示", "您的资料已提交，我们后台工作人员将尽快为您审核，请耐心等待。", "确定", context);
                        break;
                    // 审核已经通过
                    case 2:
                        // userInfo is still null if the row is tapped before a profile response
                        // with data arrives. In that case only the success prompt appears, because
                        // there is no JSON to pass on.
                        if (userInfo == null) {
                            CarDialogs.showPromptForSingleButton("提示", "您的资料已经认证成功", "确定", context);
                        } else {
                            startActivity(new Intent(context, CertificationInfoActivity.class).putExtra("data", userInfo.toJSONString()));
                        }
                        break;
                }
                break;
            // 设置
            case R.id.fg_me_set:
                startActivity(new Intent(context, SetActivity.class));
                break;
        }
    }


    /**
     * 是否缴纳保证金
     */
    private void getPayDeposit() {

        RequestCenter.getPayDeposit(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The loader is stopped before branching, so every success path clears it.
                JSONObject j = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // An empty "data" field, or a status other than 2, 4 or 5, opens DepositActivity.
                // Statuses 2, 4 and 5 open DepositInfoActivity. For example, status 3 opens
                // DepositActivity.
                if (!PyUtils.isEmpty(j.getString("data"))) {
                    int code = j.getJSONObject("data").getInteger("status");
                    if (code == 2 || code == 4 || code == 5) {
                        startActivity(new Intent(context, DepositInfoActivity.class));
                    } else {
                        startActivity(new Intent(context, DepositActivity.class));
                    }
                } else {
                    startActivity(new Intent(context, DepositActivity.class));
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                // The exception's message is shown as a toast, and no screen is opened.
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    public void setUserInfo() {
        // Each view is updated only when its stored value is non-empty, so blank preferences leave
        // the current text or image in place. Within this class the method runs only on the
        // profile success path.
        if (!PyUtils.isEmpty(CarPreferences.getHeadImage())) {
            Picasso.with(context).load(CarPreferences.getHeadImage()).into(fg_me_head_img);
        }
        if (!PyUtils.isEmpty(CarPreferences.getNikeName())) {
            fg_me_name.setText(CarPreferences.getNikeName());
        }
        if (!PyUtils.isEmpty(CarPreferences.getUserPhone())) {
            fg_me_mobile.setText(CarPreferences.getUserPhone());
        }

        // The content layout becomes visible only here, after a profile response with data has
        // been stored.
        fg_me_content_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 司机信息
     */
    public void getUserInfo() {

        // Unlike the other requests, every callback of this one ends with onLoadEnd, so this
        // request alone decides when the pull-down spinner stops.
        RequestCenter.getDriverInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject j = JSONObject.parseObject(responseObj.toString());

                // An empty "data" field aborts the update. The stored profile, audit state and
                // visible content layout are left unchanged; only the spinner is stopped.
                if (PyUtils.isEmpty(j.getString("data"))) {
                    ToastUtil.showToast(context, "用户认证信息 null");
                    onLoadEnd();
                    return;
                }
                // The object is kept for the certification row, which forwards it as a JSON
                // string.
                userInfo = j.getJSONObject("data");
                if (PyUtils.isEmpty(j.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    CarPreferences.setDriverAudit(0);
                } else {
                    // Each field is copied into CarPreferences only when present and non-empty. A
                    // key missing from the response keeps its previously stored value instead of
                    // being cleared.
                    if (!PyUtils.isEmpty(userInfo.getString("driverName"))) {
                        CarPreferences.setUserName(userInfo.getString("driverName"));
                    }
                    if (!PyUtils.isEmpty(userInfo.getString("driverMobile"))) {
                        CarPreferences.setUserPhone(userInfo.getString("driverMobile"));
                    }
                    if (!PyUtils.isEmpty(userInfo.getString("headImageUrl"))) {
                        CarPreferences.setHeadImage(userInfo.getString("headImageUrl"));
                    }
                    if (!PyUtils.isEmpty(userInfo.getString("auditStatus"))) {
                        // The audit state is stored as an int and is read back by the earnings and
                        // certification handlers in onClick.
                        CarPreferences.setDriverAudit(userInfo.getIntValue("auditStatus"));
                    }

                    if (!PyUtils.isEmpty(userInfo.getString("driverId"))) {
                        CarPreferences.setUserID(userInfo.getString("driverId"));
                    }
                    if (!PyUtils.isEmpty(userInfo.getString("nickname"))) {
                        CarPreferences.setNikeName(userInfo.getString("nickname"));
                    }
                }

                // The header is filled from CarPreferences, not from the response. It therefore
                // shows the stored nickname, phone and head image, which may be older values when
                // the response lacked them.
                setUserInfo();
                onLoadEnd();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // The loader is stopped too, although this request never shows it. After the toast
                // the spinner is ended as on success.
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
                onLoadEnd();
            }

            @Override
            public void onTokenInvald() {
                // A rejected token shows the token dialog and still ends the spinner, so the
                // pull-down gesture is never left hanging.
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
                onLoadEnd();
            }
        });
    }

    private void getCoupon() {
        // The two "1" arguments after the listener are passed straight to RequestCenter.getCoupon.
        RequestCenter.getCoupon(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject j = JSONObject.parseObject(responseObj.toString());
                // An empty "data" field only shows a toast and keeps whatever count was on screen.
                // Failure and token callbacks instead reset it to "0".
                if (PyUtils.isEmpty(j.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    return;
                }
                // "total" is read from the data object and shown as plain text, e.g. 3 becomes
                // "3".
                int total = j.getJSONObject("data").getInteger("total");
                fg_me_coupon_count.setText(total + "");
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                fg_me_coupon_count.setText("0");
            }

            @Override
            public void onTokenInvald() {
                fg_me_coupon_count.setText("0");
            }
        }, "1","1");
    }

    private void bankCarList() {
        RequestCenter.bankList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject j = JSONObject.parseObject(responseObj.toString());
                if (!PyUtils.isEmpty(j.getString("data"))) {
                    // The count is the length of the "data" array, so two cards show "2". An empty
                    // field, a failure or a rejected token all show "0".
                    fg_me_bank_count.setText(j.getJSONArray("data").size() + "");
                } else {
                    fg_me_bank_count.setText("0");
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                fg_me_bank_count.setText("0");
            }

            @Override
            public void onTokenInvald() {
                fg_me_bank_count.setText("0");
            }
        });
    }

    private void getAccountInfo() {
        RequestCenter.getAccountInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject j = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                if (!PyUtils.isEmpty(j.getString("data"))) {
                    // carriageTotal is scaled by 0.01 before formatting, so 12345 displays as
                    // "123.45" and 5 as "0.05".
                    double carriageTotal = j.getJSONObject("data").getDouble("carriageTotal");
                    fg_me_price.setText(df.format(carriageTotal * 0.01));
                } else {
                    fg_me_price.setText("0.00");
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                // Failure and token callbacks show "0.00" in the same two-decimal form as the
                // formatter.
                fg_me_price.setText("0.00");
            }

            @Override
            public void onTokenInvald() {
                fg_me_price.setText("0.00");
            }
        });
    }

    @Override
    public void onRefresh() {

        // The four requests are independent and their callbacks may arrive in any order. Because
        // only the profile request ends the spinner, the spinner can stop while the coupon, bank
        // card and earnings views are still updating.
        getUserInfo();
        getCoupon();
        bankCarList();
        getAccountInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 更新用户信息
        if (requestCode == 10011 && resultCode == 10002) {
            // The whole tab is reloaded, not only the profile, so the counters and earnings are
            // refreshed as well.
            onRefresh();
        }
    }

    /**
     * 停止下拉刷新的动画
     */
    private void onLoadEnd() {
        // The guard makes repeated calls harmless, since every profile callback path calls this
        // method.
        if (fg_me_sr.isRefreshing()) {
            fg_me_sr.setRefreshing(false);
        }
    }

}
