/*
 * Shows the deposit the driver must pay, lets them apply a coupon and choose WeChat or Alipay,
 * then pays. onCreate calls getDeposit, which loads the deposit rules and then calls getEffective
 * to load coupons; the content layout only becomes visible once that coupon step finishes.
 * Choosing a coupon updates couponId and couponPrice, and setPriceText recomputes the total.
 * payDeposit sends the rule id, coupon id and pay type to the server. It then either finishes at
 * once for a coupon-only payment or passes the returned string to the matching payment SDK. Every
 * successful path ends in paySuccess, which returns result code 10002 to the caller.
 */
package com.torlaVio.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.CouponPickerView;

/**
 * 支付保证金页面
 */
public class DepositActivity extends BaseActivity implements View.OnClickListener{

    private NavigationBarView deposit_bar;
    private LinearLayout deposit_content_layout;
    private TextView deposit_price;//保证金金额
    private TextView deposit_coupon_text;//优惠劵显示
    private TextView deposit_pay_price;//实际支付
    private ImageView deposit_wechat_img;//微信支付
    private ImageView deposit_ali_img;//支付宝支付
    /**
     * Filled by getEffective and handed to CouponPickerView; it is an empty array rather than null
     * when the server reports no coupons.
     */
    private JSONArray coupons;
    /**
     * Deposit rules from the server; only element 0 is ever read, for both the amount and the
     * ruleId sent in later requests.
     */
    private JSONArray deposits;
    /**
     * Held in hundredths of the display unit and multiplied by 0.01 before formatting, so 50000
     * shows as 500.
     */
    private double depositsPrice = 0d;//保证金价格
    /**
     * Stays an empty string until a coupon is picked, and payDeposit sends it unchanged.
     */
    private String couponId = "";
    private double couponPrice = 0d;//优惠券金额
    /**
     * Null until a payment icon is tapped; the same string is sent as payWay and used as the
     * switch key when the SDK is chosen.
     */
    private String payType;//支付方式

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);

        initView();
        // Starts the request chain; the coupon query depends on the rule id this call stores, so
        // it is launched from its success callback rather than here.
        getDeposit();
    }

    private void initView(){
        deposit_bar = findViewById(R.id.deposit_bar);
        deposit_bar.setTitle("安全保障金");
        deposit_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() { }
        });
        deposit_content_layout = findViewById(R.id.deposit_content_layout);
        deposit_price = findViewById(R.id.deposit_price);
        findViewById(R.id.deposit_coupon_layout).setOnClickListener(this);
        deposit_coupon_text = findViewById(R.id.deposit_coupon_text);
        deposit_pay_price = findViewById(R.id.deposit_pay_price);
        deposit_wechat_img = findViewById(R.id.deposit_wechat_img);
        deposit_ali_img = findViewById(R.id.deposit_ali_img);

        deposit_wechat_img.setOnClickListener(this);
        deposit_ali_img.setOnClickListener(this);
        findViewById(R.id.deposit_pay_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.deposit_wechat_img://微信(支付方式)
                payType = "WeChatPay";
                setPayType();
                break;
            case R.id.deposit_ali_img://支付宝(支付方式)
                payType = "AliPay";
                setPayType();
                break;
            case R.id.deposit_coupon_layout:
                // The picker needs the first rule's amount, so it cannot open before getDeposit
                // has succeeded.
                if (deposits == null || deposits.size() == 0){
                    ToastUtil.showToast(context,"数据异常");
                    return;
                }
                // The picker gets the coupon list and the deposit amount; its callback stores the
                // chosen id and price and refreshes the totals.
                new CouponPickerView(context,coupons,deposits.getJSONObject(0).getInteger("amount"),
                    new CouponPickerView.OnCouponPickerListener() {
                        @Override
                        public void clickCoupon(String id, double price) {
                            couponId = id;
                            couponPrice = price;
                            setPriceText();
                        }
                    }).show();
                break;
            case R.id.deposit_pay_btn://支付
                payDeposit();
                break;
        }
    }

    /**
     * 获取安全保障金参数
     */
    private void getDeposit(){
        RequestCenter.getDeposit(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject responseJson = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // Empty data ends the chain here, so getEffective never runs and the content
                // layout stays hidden.
                if (PyUtils.isEmpty(responseJson.getString("data"))){
                    ToastUtil.showToast(context,"data null");
                    return;
                }
                deposits = responseJson.getJSONArray("data");
                depositsPrice = deposits.getJSONObject(0).getInteger("amount");
                deposit_price.setText(df.format(depositsPrice * 0.01));
                // Runs before any coupon is chosen, so the total first shows the full deposit.
                setPriceText();
                // Runs only after deposits is set, because the coupon request reads the rule id
                // from its first element.
                getEffective();
            }

            @Override
            public void onFailure(OkHttpException event) {
                Loader.stopLoading();
                ToastUtil.showToast(context,event.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    /**
     * 获取当前的优惠券
     */
    private void getEffective(){
        RequestParams params = new RequestParams();
        params.put("couponType","3");
        params.put("ruleId",deposits.getJSONObject(0).getString("id"));
        params.put("useType","2");
        RequestCenter.getEffective(new DisposeDataListener(){
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject responseJson = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // A missing list counts as no coupons rather than an error, so the page still
                // opens and the picker gets an empty array.
                if (PyUtils.isEmpty(responseJson.getString("data"))){
                    coupons = new JSONArray();
                } else {
                    coupons = responseJson.getJSONArray("data");
                }
                deposit_content_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(OkHttpException event) {
                Loader.stopLoading();
                // Only this exact server message is read as "no coupons" and still reveals the
                // page; any other failure shows a toast and leaves the content hidden.
                if (event.getEmsg().toString().equals("该司机暂无可用优惠券数据！")){
                   coupons = new JSONArray();
                   deposit_content_layout.setVisibility(View.VISIBLE);
                } else {
                    ToastUtil.showToast(context,event.getEmsg().toString());
                }
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        },params);
    }

    /**
     * 显示保证金以及优惠券信息
     */
    private void setPriceText(){
        // The coupon may exceed the deposit; for example, 50000 minus 60000 gives -10000, which is
        // clamped to 0 so the total never goes negative.
        double x = depositsPrice - couponPrice;
        if (x < 0){
            x = 0;
        }
        deposit_pay_price.setText("合计 " + df.format(x * 0.01) + "元");
        // With a coupon the row shows the discount with a minus sign; without one it falls back to
        // the plain coupon label.
        if (couponPrice > 0){
            deposit_coupon_text.setText("-" + df.format(couponPrice * 0.01) + ">");
        } else {
            deposit_coupon_text.setText("优惠券 >");
        }
    }

    /**
     * 选择支付方式
     */
    private void setPayType(){
        // A null payType resets both icons; a value other than the two known ones leaves them
        // unchanged.
        if (PyUtils.isEmpty(payType)){
            deposit_wechat_img.setImageResource(R.drawable.icon_no_select);
            deposit_ali_img.setImageResource(R.drawable.icon_no_select);
        } else {
            switch (payType){
                case "WeChatPay":
                    deposit_wechat_img.setImageResource(R.drawable.icon_select);
                    deposit_ali_img.setImageResource(R.drawable.icon_no_select);
                    break;
                case "AliPay":
                    deposit_wechat_img.setImageResource(R.drawable.icon_no_select);
                    deposit_ali_img.setImageResource(R.drawable.icon_select);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 支付保证金
     */
    private void payDeposit(){
        // Paying requires a chosen method; couponId may still be empty.
        if (PyUtils.isEmpty(payType)){
            ToastUtil.showToast(context,"请选择支付方式");
            return;
        }
        // The loader shown here is stopped in each of the three callbacks below.
        Loader.showLoading(context,getApplication());
        RequestParams params = new RequestParams();
        params.put("couponId",couponId);
        params.put("payWay",payType);
        params.put("ruleId",deposits.getJSONObject(0).getString("id"));
        params.put("remark","支付安全保障金");
        RequestCenter.payDeposit(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject responseJson = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                if (PyUtils.isEmpty(responseJson.getString("data"))){
                    ToastUtil.showToast(context,"pay data null");
                    return;
                }
                // This marker means the payment is complete without an SDK step, so it goes
                // straight to paySuccess; any other value is treated as the signed order string
                // for the chosen SDK.
                if (responseJson.getString("data").equals("coupon_pay_succ")){
                    paySuccess();
                } else {
                    // A payType other than the two known values does nothing, leaving the page
                    // open with no message.
                    switch (payType){
                        case "WeChatPay":
                            doWXPay(responseJson.getString("data"));
                            break;
                        case "AliPay":
                            doAlipay(responseJson.getString("data"));
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException event) {
                Loader.stopLoading();
                ToastUtil.showToast(context,event.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        },params);
    }

    /**
     * 支付宝支付
     */
    private void doAlipay(String signInfo){
        // Only onSuccess continues the flow; the other results just show a toast and leave the
        // page open so the user can tap pay again.
        Alipay.AlipayResultCallBack callback = new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onDealing() {
                ToastUtil.showToast(context,"支付处理中");
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 get specific messages, and any other code gets the generic error
                // text.
                switch (error_code) {
                    case 1:
                        ToastUtil.showToast(context,"支付失败:支付结果解析错误");
                        break;
                    case 2:
                        ToastUtil.showToast(context,"支付错误:支付码支付失败");
                        break;
                    case 3:
                        ToastUtil.showToast(context,"支付失败:网络连接错误");
                        break;
                    default:
                        ToastUtil.showToast(context,"支付错误");
                        break;
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context,"支付取消");
            }
        };
        // The activity itself is passed, presumably so the SDK can launch its payment UI from it.
        Alipay alipay = new Alipay(this,signInfo,callback);
        alipay.doPay();
    }

    /**
     * 微信支付
     */
    private void doWXPay(String signInfo){
        // init is called before getInstance on every payment, so the singleton is set up before
        // doPay is used.
        WXPay.init(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        WXPay.getInstance().doPay(signInfo, new WXPay.WXPayResultCallBack() {

            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onError(int error_code) {
                // Codes other than 1 to 3 show no message.
                switch (error_code) {
                    case 1:
                        ToastUtil.showToast(context,"未安装微信或微信版本过低");
                        break;
                    case 2:
                        ToastUtil.showToast(context,"参数错误");
                        break;
                    case 3:
                        ToastUtil.showToast(context,"支付失败");
                        break;
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context,"支付取消");
            }
        });
    }

    /**
     * Shared by the coupon-only, Alipay and WeChat success paths.
     */
    private void paySuccess(){
        Loader.showLoading(context,getApplication());
        ToastUtil.showToast(context,"支付成功,支付结果查询中");
        // After 3000 ms the loader is stopped and result 10002 is returned; no request is made
        // during this delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Loader.stopLoading();
                Intent intent = new Intent();
                setResult(10002,intent);
                finish();
            }
        },3000);
    }
}
