/*
 * Shows the driver's paid deposit record and lets them ask for a refund to a bank card. onCreate
 * calls getPayDeposit, and setView fills the amounts and sets up the refund button and bank card
 * row from the record's status. Tapping the bank card row fetches the saved cards and either opens
 * a picker, which sets selectBankId, or offers to bind a card. The refund button asks for
 * confirmation and then calls backDeposit with selectBankId, so a card must be picked first.
 * Closing the page by any route goes through back, which returns result code 10002.
 */
package com.torlaVio.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.view.activity.account.AddBankCardActivity;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.SingleButtonDialogBuilder;
import com.torlaVio.widget.TwoButtonDialogBuilder;
import com.torlaVio.widget.picker.BankPickerView;

/**
 * 保证金
 */
public class DepositInfoActivity extends BaseActivity implements View.OnClickListener {

    private NavigationBarView margin_bar;
    private LinearLayout margin_content_layout;
    private TextView margin_pay_time;//支付时间
    private TextView margin_price;//支付金额
    private TextView margin_pay_coupon;//优惠金额
    private TextView margin_pay_price;//实际支付金额
    private TextView margin_bank_card;//退款信息
    private TextView margin_btn;//保证金按钮
    /**
     * Holds the record from getPayDeposit; setView reads createTime, amount, payAmount and status
     * from it.
     */
    private JSONObject marginData;
    private RelativeLayout margin_bank_card_layout;
    /**
     * Not cleared between fetches, so an empty response keeps the list from an earlier fetch.
     */
    private JSONArray bankCards;
    /**
     * Null until a card is chosen in the picker; the refund confirmation refuses to proceed
     * without it.
     */
    private String selectBankId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_info);

        initView();
        getPayDeposit();
    }

    private void initView(){
        margin_bar = findViewById(R.id.margin_bar);
        margin_bar.setTitle("安全保障金");
        margin_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Goes through back, so the caller gets result 10002 even when no refund was made.
                back();
            }

            @Override
            public void onRightClick() { }
        });

        margin_content_layout = findViewById(R.id.margin_content_layout);
        margin_pay_time = findViewById(R.id.margin_pay_time);
        margin_price = findViewById(R.id.margin_price);
        margin_pay_coupon = findViewById(R.id.margin_pay_coupon);
        margin_pay_price = findViewById(R.id.margin_pay_price);
        margin_bank_card_layout = findViewById(R.id.margin_bank_card_layout);
        margin_bank_card_layout.setOnClickListener(this);
        margin_bank_card = findViewById(R.id.margin_bank_card);
        margin_btn = findViewById(R.id.margin_btn);
        margin_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.margin_bank_card_layout://退款信息
                // The loader is shown before the card list request and stopped in each of its
                // callbacks.
                Loader.showLoading(context,getApplication());
                bankCarList();
                break;
            case R.id.margin_btn://保证金退款按钮
                backToastDialog();
                break;
        }
    }

    /**
     * 退款提示
     */
    private void backToastDialog(){
        new TwoButtonDialogBuilder(context)
            .title("退还保障金")
            .message("退还押金将无法承接城配、闪送订单且\n取消安全保障金标识，影响您的接单效\n率，确认要退还押金嘛？?")
            .sureText("退款")
            .setSureOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check happens only when the user confirms, so the dialog can be opened
                    // before a card is chosen.
                    if (PyUtils.isEmpty(selectBankId)){
                        ToastUtil.showToast(context,"请选择银行卡");
                        return;
                    } else {
                        Loader.showLoading(context,getApplication());
                        backDeposit();
                    }
                }
            })
            .cancelText("取消")
            .setCancelOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            })
            .build()
            .show();
    }

    /**
     * 支付保证金信息
     */
    private void getPayDeposit(){
        RequestCenter.getPayDeposit(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject responseJson = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // Empty data leaves marginData unset and the content layout hidden.
                if (PyUtils.isEmpty(responseJson.getString("data"))){
                    ToastUtil.showToast(context,"data = null");
                    return;
                }
                marginData = responseJson.getJSONObject("data");
                setView();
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

    private void setView(){
        // Keeps only the part of createTime before the first space, so a "date time" value shows
        // just the date.
        margin_pay_time.setText(marginData.getString("createTime").split(" ")[0]);

        double amount = marginData.getDouble("amount");
        margin_price.setText("￥" + df.format(amount * 0.01));

        double payAmount = marginData.getDouble("payAmount");
        margin_pay_price.setText("￥" + df.format(payAmount * 0.01));

        // The coupon figure is worked out as amount minus payAmount; for example, 50000 and 30000
        // give 20000, which shows as 200.
        margin_pay_coupon.setText("￥" + df.format((amount - payAmount) * 0.01));
        // getIntValue returns 0 for a missing status, so that case falls into the default branch.
        int status = marginData.getIntValue("status");
        // Statuses 2 and 4 allow a refund and show the card row; 3 and 5 disable the button and
        // hide the row.
        switch (status){
            case 2:
                margin_btn.setText("退款保障金");
                margin_btn.setEnabled(true);
                margin_btn.setClickable(true);
                margin_bank_card_layout.setVisibility(View.VISIBLE);
                break;
            case 3:
                margin_btn.setText("保证金已退款");
                margin_btn.setEnabled(false);
                margin_btn.setClickable(false);
                margin_bank_card_layout.setVisibility(View.GONE);
                break;
            case 4:
                margin_btn.setText("退款保障金");
                margin_btn.setEnabled(true);
                margin_btn.setClickable(true);
                margin_bank_card_layout.setVisibility(View.VISIBLE);
                break;
            case 5:
                margin_btn.setText("保障金退款中");
                margin_btn.setEnabled(false);
                margin_btn.setClickable(false);
                margin_bank_card_layout.setVisibility(View.GONE);
                break;
            // Any other status leaves the button and row as the layout defines them.
            default:
                break;
        }
        margin_content_layout.setVisibility(View.VISIBLE);
    }

    /**
     * 此处点击事件 1：绑定银行卡, 2： 选择银行卡
     */
    private void bankCarList(){
        RequestCenter.bankList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject responseJson = JSONObject.parseObject(responseObj.toString());
                // The list is replaced only when data is non-empty; otherwise bankCards keeps its
                // earlier value and may still be null.
                if (!PyUtils.isEmpty(responseJson.getString("data"))){
                    bankCards = responseJson.getJSONArray("data");
                }
                // With no cards the user is offered binding instead of the picker.
                if (bankCards == null || bankCards.size() <= 0){
                    showAddBankCardDialog();
                } else {
                    showBankPickerView();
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
        });
    }

    /**
     * 选择银行卡
     */
    private void showBankPickerView(){
        new BankPickerView(context, bankCards, new BankPickerView.OnBankPickerListener() {
            @Override
            public void clickBank(String name, String cardNo, String id) {
                selectBankId = id;
                // Only the last four characters of the card number are shown, next to the bank
                // name.
                margin_bank_card.setText(name + "(" + cardNo.substring(cardNo.length() - 4) + ")");
            }
        }).show();
    }

    private void showAddBankCardDialog(){
        new TwoButtonDialogBuilder(context)
                .title("提示")
                .message("您还没有绑定银行卡，请先绑定银行卡")
                .sureText("绑定")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After binding a card the list is not reloaded automatically; the row
                        // must be tapped again to fetch it.
                        startActivity(new Intent(context, AddBankCardActivity.class));
                    }
                })
                .cancelText("取消")
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { }
                })
                .build()
                .show();
    }

    /**
     * 保证金退还
     */
    private void backDeposit(){
        // The chosen card id is the only data passed with the refund request.
        RequestCenter.backDeposit(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                showBackSuccessDialog();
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
        },selectBankId);
    }

    /**
     * 退款成功
     */
    private void showBackSuccessDialog(){
        new SingleButtonDialogBuilder(context)
                .title("退还成功")
                .message("系统将在7个工作日（具体时间依据各银行到款时间）内将退款金额返还到您的退款账户中，如遇节假日顺延")
                .sureText("我知道了")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing the success dialog also closes the page with result 10002.
                        back();
                    }
                })
                .build()
                .show();
    }

    private void back(){
        Intent intent = new Intent();
        // The same result code is returned whether or not a refund was made.
        setResult(10002,intent);
        finish();
    }
}
