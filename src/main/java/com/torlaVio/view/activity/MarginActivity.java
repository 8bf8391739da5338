/*
 * Lets the user pay a security deposit for the order given by the orderCode extra. On start it
 * requests the deposit amount and displays it. The user picks WeChat Pay or Alipay; payType
 * records the choice and setPayType mirrors it in the two selection icons. The pay button sends
 * orderCode and payType to the server, and the returned payment data goes to the matching payment
 * SDK. Both SDK success paths reach paySuccess, which waits three seconds and then finishes with
 * result code 10002. Request failures show a toast, and token expiry opens the token-invalid
 * dialog.
 */
package com.torlaVio.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * 支付缴纳保证金
 */

public class MarginActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Read once in initView and used by both the deposit query and the payment request.
     */
    private String orderCode;

    private NavigationBarView margin_bar;
    /**
     * The data object from the deposit query; only its depositPay value is read.
     */
    private JSONObject marginData;//缴纳请求数据
    private TextView margin_price;//缴纳价格
    private ImageView margin_wechat_img;//微信支付
    private ImageView margin_ali_img;//支付宝支付
    /**
     * Null until the user taps an option. The values "WeChatPay" and "AliPay" are sent as payWay
     * and, after the server replies, choose which SDK receives the payment data.
     */
    private String payType; //支付类型

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_margin);
        // initView must run first so orderCode and margin_price are set before getMargin's request
        // and callback use them.
        initView();//控件相关
        getMargin();//保证金请求
    }

    private void initView() {
        orderCode = getIntent().getStringExtra("orderCode");
        //初始化导航栏
        margin_bar = (NavigationBarView) findViewById(R.id.margin_bar);
        margin_bar.setTitle("缴纳保证金");
        margin_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        //金额
        margin_price = (TextView) findViewById(R.id.margin_price);
        //支付方式
        margin_wechat_img = (ImageView) findViewById(R.id.margin_wechat_img);
        margin_ali_img = (ImageView) findViewById(R.id.margin_ali_img);
        //点击监听
        margin_wechat_img.setOnClickListener(this);
        margin_ali_img.setOnClickListener(this);
        findViewById(R.id.margin_pay_btn).setOnClickListener(this);
        //默认支付方式
        setPayType();
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view fall through without action.
        switch (view.getId()) {
            case R.id.margin_wechat_img://微信
                payType = "WeChatPay";
                setPayType();
                break;
            case R.id.margin_ali_img://支付宝
                payType = "AliPay";
                setPayType();
                break;
            case R.id.margin_pay_btn://立即支付
                payMargin();
                break;
        }
    }

    /**
     * 获取保证金
     */
    private void getMargin() {
        RequestCenter.getMargin(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is parsed from its string form. data is checked as a string first,
                // so a missing or empty value returns before getJSONObject runs.
                JSONObject parseObject = JSONObject.parseObject(responseObj.toString());
                String data = parseObject.getString("data");
                if (PyUtils.isEmpty(data)) {
                    ToastUtil.showToast(context, "data null");
                    return;
                }
                //保证金请求数据
                marginData = parseObject.getJSONObject("data");
                //保证金金额
                double depositPay = marginData.getDouble("depositPay");
                // depositPay is scaled by 0.01 before formatting with df; for example, 5000
                // becomes 50.0.
                margin_price.setText(df.format(depositPay * 0.01));
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                // Shows the exception's getEmsg text as the toast message.
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                //授权失效提示框
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, orderCode);
    }

    /***
     * 设置支付方式
     */
    private void setPayType() {
        // An empty payType clears both icons; a known value selects exactly one icon. Any other
        // non-empty value leaves the icons unchanged.
        if (PyUtils.isEmpty(payType)) {
            margin_wechat_img.setImageResource(R.drawable.icon_no_select);
            margin_ali_img.setImageResource(R.drawable.icon_no_select);
        } else {
            switch (payType) {
                case "WeChatPay":
                    margin_wechat_img.setImageResource(R.drawable.icon_select);
                    margin_ali_img.setImageResource(R.drawable.icon_no_select);
                    break;
                case "AliPay":
                    margin_wechat_img.setImageResource(R.drawable.icon_no_select);
                    margin_ali_img.setImageResource(R.drawable.icon_select);
                    break;
            }
        }
    }

    /****
     * 支付保证金
     */
    private void payMargin() {
        // Blocks a request without payWay and keeps the switch in the callback from seeing null.
        if (PyUtils.isEmpty(payType)) {
            ToastUtil.showToast(context, "请选择支付方式");
            return;
        }
        // Every callback of this request stops the loader.
        Loader.showLoading(context, getApplication());
        RequestParams payMarginRequestParams = new RequestParams();
        payMarginRequestParams.put("orderCode", orderCode);
        payMarginRequestParams.put("payWay", payType);
        payMarginRequestParams.put("remark", "支付订单保证金");
        RequestCenter.payMargin(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject parseObject = JSONObject.parseObject(responseObj.toString());
                // Stopped before the data check, so an empty response does not leave the loader
                // spinning.
                Loader.stopLoading();
                String payData = parseObject.getString("data");
                if (PyUtils.isEmpty(payData)) {
                    ToastUtil.showToast(context, "pay data null");
                    return;
                }
                // payType is read when the response arrives, so a selection changed while the
                // request was in flight decides which SDK gets the data.
                switch (payType) {
                    case "WeChatPay":
                        doWXPay(parseObject.getString("data"));
                        break;
                    case "AliPay":
                        doAlipay(parseObject.getString("data"));
                        break;
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                //授权失效提示框
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, payMarginRequestParams);
    }

    /***
     * 支付宝支付
     * @param payData 后台返回支付参数
     */
    private void doAlipay(String payData) {
        // Receives this activity and the server's payment string; only onSuccess continues to
        // paySuccess, and every other outcome only shows a toast.
        new Alipay(this, payData, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onDealing() {
                ToastUtil.showToast(context, "支付处理中");
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 get specific messages; any other code gets the generic payment
                // error.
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
                ToastUtil.showToast(context, "支付取消");
            }
        }).doPay();
    }

    /***
     * 微信支付
     * @param payData 后台返回支付参数
     */
    private void doWXPay(String payData) {
        // Initialized with the application context each time, before getInstance is used.
        WXPay.init(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        WXPay.getInstance().doPay(payData, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onError(int error_code) {
                // Codes outside 1 to 3 show no message.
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
                ToastUtil.showToast(context, "支付取消");
            }
        });
    }

    /***
     * 支付成功
     */
    private void paySuccess() {
        // A new loader covers the three-second wait; the delayed runnable stops it.
        Loader.showLoading(context, getApplication());
        ToastUtil.showToast(context, "支付成功,支付结果查询中");
        //延迟三秒支付结果出
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Loader.stopLoading();
                Intent intent = new Intent();
                // The intent carries no extras; the caller learns of success only through code
                // 10002.
                setResult(10002, intent);
                finish();
            }
        }, 3 * 1000);
    }
}
