/*
 * Runs the screen where a driver pays to sign with (follow) a freight store and lock in its
 * customers. Store details arrive as Intent extras, then two requests run one after the other:
 * package prices first, then the driver's signed-store count, and the content is shown only once
 * that second call resolves. Picking a package, and optionally a coupon, updates the price on the
 * pay button. Paying sends the order to the server, then either finishes at once when coupons
 * cover the cost or hands the returned order string to WeChat Pay or Alipay. A success dialog then
 * returns result 10002 to the caller.
 */
package com.torlaVio.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.pay.alipay.Alipay;
import com.cydavel.core.pay.weixin.WXPay;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.CircleImageView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.adapter.StoreSigningAdapter;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.CouponPickerView;
import com.torlaVio.widget.TwoButtonDialogBuilder;
import com.squareup.picasso.Picasso;

/**
 * 类描述:  签约/锁定客户
 */

public class SigningActivity extends BaseActivity implements StoreSigningAdapter.OnStoreSigningListener, View.OnClickListener {

    private RelativeLayout signing_state_bar; // 状态栏
    private CircleImageView signing_store_logo; // 货站头像
    private TextView signing_store_name; // 货站名字
    private ImageView signing_store_hot_activity; // 货站热门活动
    private TextView signing_store_count; // 关注订单货站数量
    private TextView signing_store_fans_order; // 关注订单粉丝数量
    private RecyclerView signing_rv; // 价格
    private TextView signing_coupon_text; // 优惠券
    private ImageView signing_wechat_img; // 微信支付
    private ImageView signing_ali_img; // 支付宝支付
    private TextView signing_pay_btn; // 支付
    private LinearLayout signing_content; // 内容
    /**
     * Each dialog is rebuilt on every call to payCancel or paySuccess; its button listeners read
     * this field, so they always dismiss the most recent instance.
     */
    private Dialog cancelDialog, successDialog;

    private StoreSigningAdapter storeSigningAdapter;
    /**
     * Holds the package list shared with storeSigningAdapter; each element carries an "isSelect"
     * flag that clickItem keeps true for at most one entry.
     */
    private JSONArray prices;
    private JSONArray coupons; // 优惠券
    private String storeId, logoUrl, storeName, activityUrl, type;
    /**
     * Stays null until the driver taps a payment icon, then holds "WeChatPay" or "AliPay"; signing
     * refuses to proceed while it is empty.
     */
    private String payType;
    private int fansSum, orderSum;
    /**
     * Raw server amounts; setPriceText multiplies them by 0.01 for display.
     */
    private double packagePrice = 0, couponPrice = 0; // 套餐价格，所选优惠券价格
    /**
     * Empty until a package or coupon is chosen; packageId being empty blocks payment, while an
     * empty couponId is sent as is.
     */
    private String packageId = "", couponId = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signing);
        initView();
        getSigningPrice();
    }

    private void initView() {
        storeId = getIntent().getStringExtra("storeId");
        logoUrl = getIntent().getStringExtra("logo");
        storeName = getIntent().getStringExtra("storeName");
        activityUrl = getIntent().getStringExtra("activityUrl");
        fansSum = getIntent().getIntExtra("storeFans", 0);
        orderSum = getIntent().getIntExtra("storeOrder", 0);
        type = getIntent().getStringExtra("type");
        // Any value other than "1", null included, becomes "2", so the price request always gets
        // one of two values.
        if (!"1".equals(type)) {
            type = "2";
        }

        signing_content = findViewById(R.id.signing_content);
        // 状态栏高度设为系统状态栏高度
        signing_state_bar = findViewById(R.id.signing_state_bar);
        ViewGroup.LayoutParams params = signing_state_bar.getLayoutParams();
        // Sizes the spacer to the system status bar height so the header content is not drawn
        // under it.
        params.height = PyUtils.getStatusBarHeight(context);
        signing_state_bar.setLayoutParams(params);

        findViewById(R.id.signing_return).setOnClickListener(this);
        findViewById(R.id.signing_call).setOnClickListener(this);

        signing_store_logo = findViewById(R.id.signing_store_logo);
        if (!PyUtils.isEmpty(logoUrl)) {
            Picasso.with(context).load(logoUrl).into(signing_store_logo);
        }
        signing_store_name = findViewById(R.id.signing_store_name);
        signing_store_name.setText(storeName);
        signing_store_hot_activity = findViewById(R.id.signing_store_hot_activity);
        if (!PyUtils.isEmpty(activityUrl)) {
            Picasso.with(context).load(activityUrl).into(signing_store_hot_activity);
            signing_store_hot_activity.setVisibility(View.VISIBLE);
        } else {
            signing_store_hot_activity.setVisibility(View.GONE);
        }
        signing_store_count = findViewById(R.id.signing_store_count);
        signing_store_fans_order = findViewById(R.id.signing_store_fans_order);
        signing_store_fans_order.setText("签约关注 " + fansSum + " |  已下单 " + orderSum);
        // 套餐价格
        signing_rv = findViewById(R.id.signing_rv);
        signing_rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Starts with an empty array so the adapter has a list before the price request returns;
        // that response replaces both this field and the adapter's data.
        prices = new JSONArray();
        storeSigningAdapter = new StoreSigningAdapter(prices, context);
        storeSigningAdapter.setOnStoreSigningListener(this);
        signing_rv.setAdapter(storeSigningAdapter);
        // 优惠券
        findViewById(R.id.signing_coupon_layout).setOnClickListener(this);
        signing_coupon_text = findViewById(R.id.signing_coupon_text);
        // 微信支付
        signing_wechat_img = findViewById(R.id.signing_wechat_img);
        // 支付宝支付
        signing_ali_img = findViewById(R.id.signing_ali_img);
        signing_wechat_img.setOnClickListener(this);
        signing_ali_img.setOnClickListener(this);
        // 支付
        signing_pay_btn = findViewById(R.id.signing_pay_btn);
        signing_pay_btn.setOnClickListener(this);

        // Both amounts are still 0 here, so the button shows plain "关注TA" and the coupon row shows
        // its prompt.
        setPriceText();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signing_return: { // 返回
                // Leaving asks for confirmation first; only the cancel choice finishes the
                // activity.
                new TwoButtonDialogBuilder(context)
                        .title("您正失去优质客户")
                        .message("大侠，仅1块钱！就可以让一个客户连续3个月每天为您提供货源，您要丢弃这样好机会？")
                        .sureText("锁定客户")
                        .setSureOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .cancelText("狠心丢弃")
                        .setCancelOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .build().show();
                break;
            }
            case R.id.signing_call: { // 打电话
                // ACTION_DIAL opens the dialer with the number filled in, not a placed call, so no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-00000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            }
            case R.id.signing_coupon_layout: { // 优惠券
                getEffective();
                break;
            }
            case R.id.signing_wechat_img: { // 微信支付
                payType = "WeChatPay";
                setPayType();
                break;
            }
            case R.id.signing_ali_img: { // 支付宝支付
                payType = "AliPay";
                setPayType();
                break;
            }
            case R.id.signing_pay_btn: { // 支付
                // Validation of package and payment method happens inside signing, not here.
                signing();
                break;
            }

        }
    }

    /**
     * 获取套餐价格
     */
    private void getSigningPrice() {
        // Package prices load first; getSigningCount runs only from this success path, so if this
        // call fails or returns no data the content view is never made visible.
        RequestCenter.getSigningPrice(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                if (PyUtils.isEmpty(object.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                    return;
                }
                prices = object.getJSONArray("data");
                // Every package starts unselected; the adapter reads this flag to draw the
                // selection.
                for (int i = 0; i < prices.size(); i++) {
                    prices.getJSONObject(i).put("isSelect", false);
                }
                storeSigningAdapter.setDatas(prices);
                getSigningCount();
            }

            @Override
            public void onFailure(OkHttpException failuredObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuredObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, type);
    }

    /**
     * 用户关注货站数量
     */
    private void getSigningCount() {
        RequestCenter.getSigningCount(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // A missing or empty "data" counts as 0 instead of calling getInteger on it.
                int count = PyUtils.isEmpty(object.getString("data")) ? 0 : object.getInteger("data");
                signing_store_count.setText("您共关注货站、锁定客户" + count + "家");
                signing_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(OkHttpException failuredObj) {
                Loader.stopLoading();
                // On failure the count line still appears, showing zero, and the content is
                // revealed anyway so the screen stays usable.
                signing_store_count.setText("您共签约货站、锁定客户0家");
                signing_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, CarPreferences.getUserID());
    }

    @Override
    public void clickItem(int position) {
        // Clears every flag before setting the tapped one, keeping a single selection. With three
        // packages and position 1, only element 1 ends up true, and its serviceFee and ruleId
        // become the current package. position must be a valid index into prices.
        for (int i = 0; i < prices.size(); i++) {
            prices.getJSONObject(i).put("isSelect", false);
        }
        prices.getJSONObject(position).put("isSelect", true);
        packagePrice = prices.getJSONObject(position).getDouble("serviceFee");
        packageId = prices.getJSONObject(position).getString("ruleId");
        setPriceText();
        storeSigningAdapter.setDatas(prices);
    }

    /**
     * 获取用户所有可用优惠券
     */
    private void getEffective() {
        // The coupon query is tied to the chosen package through ruleId, so packageId should be
        // set before this runs.
        RequestParams params = new RequestParams();
        params.put("couponType", "2");
        params.put("ruleId", packageId); // 套餐ID
        params.put("useType", "1");
        RequestCenter.getEffective(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // An empty "data" gives an empty coupon list; the picker still opens and receives
                // packagePrice along with the coupons.
                if (PyUtils.isEmpty(object.getString("data"))) {
                    coupons = new JSONArray();
                } else {
                    coupons = object.getJSONArray("data");
                }
                new CouponPickerView(context, coupons, packagePrice, new CouponPickerView.OnCouponPickerListener() {
                    @Override
                    public void clickCoupon(String cid, double cprice) {
                        couponId = cid;
                        couponPrice = cprice;
                        setPriceText();
                    }
                }).show();
            }

            @Override
            public void onFailure(OkHttpException failuredObj) {
                Loader.stopLoading();
                // This exact server message is treated as "no coupons": no toast, an empty list,
                // and no picker shown. Any other failure message is toasted.
                if (failuredObj.getEmsg().toString().equals("该司机暂无可用优惠券数据！")) {
                    coupons = new JSONArray();
                    signing_content.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.showToast(context, failuredObj.getEmsg().toString());
                }
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, params);
    }

    /**
     * 设置价格
     */
    private void setPriceText() {
        // The total is clamped to 0. For example, serviceFee 1500 and a coupon of 500 give 1000,
        // shown as df.format(10.0); a coupon of 2000 gives 0 and the button shows only "关注TA".
        double p = packagePrice - couponPrice;
        if (p < 0) {
            p = 0;
        }
        if (p > 0) {
            signing_pay_btn.setText("￥" + df.format(0.01 * p) + " 关注TA");
        } else {
            signing_pay_btn.setText("关注TA");
        }
        // A coupon amount of 0 is treated as no coupon and brings back the prompt text.
        if (couponPrice > 0) {
            signing_coupon_text.setText("-" + df.format(0.01 * couponPrice) + ">");
        } else {
            signing_coupon_text.setText("请选择优惠券 >");
        }
    }

    /**
     * 设置支付方式
     */
    private void setPayType() {
        if (PyUtils.isEmpty(payType)) {
            signing_wechat_img.setImageResource(R.drawable.icon_no_select);
            signing_ali_img.setImageResource(R.drawable.icon_no_select);
        } else {
            // Exactly one icon is marked selected to match payType.
            switch (payType) {
                case "WeChatPay":
                    signing_wechat_img.setImageResource(R.drawable.icon_select);
                    signing_ali_img.setImageResource(R.drawable.icon_no_select);
                    break;
                case "AliPay":
                    signing_wechat_img.setImageResource(R.drawable.icon_no_select);
                    signing_ali_img.setImageResource(R.drawable.icon_select);
                    break;
            }
        }
    }

    /**
     * 签约/支付
     */
    private void signing() {
        // Package is checked before payment method, so with neither chosen only the package prompt
        // appears.
        if (PyUtils.isEmpty(packageId)) {
            ToastUtil.showToast(context, "请选择套餐");
            return;
        }
        if (PyUtils.isEmpty(payType)) {
            ToastUtil.showToast(context, "请选择支付方式");
            return;
        }
        Loader.showLoading(context, getApplication());
        RequestParams params = new RequestParams();
        // couponId goes out even when empty, meaning no coupon.
        params.put("couponId", couponId);
        params.put("fanRuleId", packageId);
        params.put("payWay", payType);
        params.put("remark", "支付服务费");
        params.put("shopId", storeId);
        RequestCenter.signingStore(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                if (PyUtils.isEmpty(object.getString("data"))) {
                    ToastUtil.showToast(context, "pay data null");
                    return;
                }
                // The literal "coupon_pay_succ" means the server settled the order without an
                // external payment, so the success dialog opens directly; any other string is
                // treated as order data for the SDK chosen by payType.
                if (object.getString("data").equals("coupon_pay_succ")) {
                    paySuccess();
                } else {
                    // payType is non-empty here because signing checked it, and onClick only ever
                    // assigns these two values.
                    switch (payType) {
                        case "WeChatPay":
                            doWXPay(object.getString("data"));
                            break;
                        case "AliPay":
                            doAlipay(object.getString("data"));
                            break;
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException failuredObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuredObj.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, params);
    }

    /**
     * 支付宝支付
     */
    private void doAlipay(String orderInfo) {
        // Results from the Alipay SDK are routed to the shared success and cancel handlers; doPay
        // starts the payment once the callback is wired.
        new Alipay(this, orderInfo, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                paySuccessLoading();
            }

            @Override
            public void onDealing() {
                ToastUtil.showToast(context, "支付处理中");
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 get specific messages; any other code gets a generic error.
                switch (error_code) {
                    case 1:
                        ToastUtil.showToast(context, "支付失败:支付结果解析错误");
                        break;
                    case 2:
                        ToastUtil.showToast(context, "支付错误:支付码支付失败");
                        break;
                    case 3:
                        ToastUtil.showToast(context, "支付失败:网络连接错误");
                        break;
                    default:
                        ToastUtil.showToast(context, "支付错误");
                        break;
                }
            }

            @Override
            public void onCancel() {
                payCancel();
            }
        }).doPay();
    }

    /**
     * 微信支付
     */
    private void doWXPay(String orderInfo) {
        // WXPay is initialised on every call, before getInstance is used for the payment.
        WXPay.init(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        WXPay.getInstance().doPay(orderInfo, new WXPay.WXPayResultCallBack() {

            @Override
            public void onSuccess() {
                paySuccessLoading();
            }

            @Override
            public void onError(int error_code) {
                // Only codes 1 to 3 show a message; other codes are ignored silently.
                switch (error_code) {
                    case 1:
                        ToastUtil.showToast(context, "未安装微信或微信版本过低");
                        break;
                    case 2:
                        ToastUtil.showToast(context, "参数错误");
                        break;
                    case 3:
                        ToastUtil.showToast(context, "支付失败");
                        break;
                }
            }

            @Override
            public void onCancel() {
                payCancel();
            }
        });
    }

    /**
     * 支付成功后等待片刻再展示成功弹窗
     */
    private void paySuccessLoading() {
        // Shows the loader for a fixed 2000 ms before the success dialog, both set up through a
        // new Handler on the calling thread.
        Loader.showLoading(context, getApplication());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Loader.stopLoading();
                paySuccess();
            }
        }, 2000);
    }

    /**
     * 支付取消
     */
    private void payCancel() {
        // The dialog is built from a fresh layout on each cancel, and its buttons refer to the
        // cancelDialog field assigned below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_cancel, null);
        view.findViewById(R.id.dialog_pay_cancel_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
                cancelDialog.cancel();
                // Retrying calls signing again with the same package, coupon and payment method,
                // which sends a new order request.
                signing();
            }
        });
        view.findViewById(R.id.dialog_pay_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
                cancelDialog.cancel();
            }
        });
        // Back presses and outside taps are both blocked, so the dialog closes only through its
        // two buttons.
        cancelDialog = new Dialog(context);
        cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setCancelable(false);
        cancelDialog.setCanceledOnTouchOutside(false);
        cancelDialog.show();
        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = cancelDialog.getWindow().getAttributes();
        // The multiplier of 1 makes the dialog as wide as the default display.
        lp.width = (int) (display.getWidth() * 1);
        cancelDialog.getWindow().setAttributes(lp);
        // The content view is set after show and after the width change, on the dialog's window.
        cancelDialog.getWindow().setContentView(view);
    }

    /**
     * 支付成功
     */
    private void paySuccess() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_success, null);
        view.findViewById(R.id.dialog_pay_success_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
                successDialog.cancel();
                Intent intent = new Intent();
                // Result code 10002 is how the caller learns that signing succeeded; the empty
                // Intent carries no extras.
                setResult(10002, intent);
                finish();
            }
        });
        successDialog = new Dialog(context);
        successDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        successDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The success dialog can't be dismissed by back or outside taps, so leaving goes through
        // its button, which sets the result and finishes.
        successDialog.setCancelable(false);
        successDialog.setCanceledOnTouchOutside(false);
        successDialog.show();
        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = successDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 1);
        successDialog.getWindow().setAttributes(lp);
        successDialog.getWindow().setContentView(view);
    }

}
