/*
 * Lets the user request a withdrawal from an available balance passed in by the launching screen.
 * Tapping the card row fetches the bound bank cards. It then either opens a picker, which stores
 * the chosen card id in selectBankId, or offers to bind a card. Tapping submit runs a chain in
 * order: check validates the amount and card, checkSetPayPwd asks the server whether a payment
 * password exists, a password dialog collects it, and applyExtract sends the request. On success a
 * dialog returns result code 10002 to the caller and closes the screen.
 */
package com.torlaVio.view.activity.earn;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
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
import com.torlaVio.uitl.MoneyTextWatcherUtils;
import com.torlaVio.view.activity.account.AddBankCardActivity;
import com.torlaVio.view.activity.account.SetPayPwdActivity;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.PayPasswordDialog;
import com.torlaVio.widget.SingleButtonDialogBuilder;
import com.torlaVio.widget.TwoButtonDialogBuilder;
import com.torlaVio.widget.picker.BankPickerView;

public class ApplyExtractActivity extends BaseActivity implements View.OnClickListener {

    private NavigationBarView apply_extract_bar;
    private TextView apply_extract_bank_card;
    private EditText apply_extract_money;
    private TextView apply_extract_carriage_balance;
    /**
     * Available balance as received in the "money" extra, held in hundredths of the displayed
     * unit; check compares the converted amount against it.
     */
    private double money;
    /**
     * Cards from the last fetch that returned data; the picker is built from this list.
     */
    private JSONArray bankCards;
    /**
     * Id of the card chosen in the picker; it stays null until one is picked, and check rejects a
     * null or empty value.
     */
    private String selectBankId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_extract);

        initView();
    }

    private void initView() {
        // Defaults to 0 when the extra is absent, so any positive amount then fails the balance
        // check.
        money = getIntent().getDoubleExtra("money",0);

        apply_extract_bar = findViewById(R.id.apply_extract_bar);
        apply_extract_bar.setTitle("申请提现");
        apply_extract_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        findViewById(R.id.apply_extract_bank_card_layout).setOnClickListener(this);
        apply_extract_bank_card = findViewById(R.id.apply_extract_bank_card);
        apply_extract_money = findViewById(R.id.apply_extract_money);
        apply_extract_money.addTextChangedListener(new MoneyTextWatcherUtils(apply_extract_money));
        apply_extract_carriage_balance = findViewById(R.id.apply_extract_carriage_balance);
        // The balance is held in hundredths, so 12345 is scaled to 123.45 before df formats it.
        apply_extract_carriage_balance.setText("可用余额 " + df.format(money * 0.01) + "元");
        findViewById(R.id.apply_extract_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.apply_extract_bank_card_layout:
                // Each callback of bankCarList stops the loading indicator shown here.
                Loader.showLoading(context, getApplication());
                bankCarList();
                break;
            case R.id.apply_extract_btn:
                check();
                break;
        }
    }

    private void bankCarList() {
        RequestCenter.bankList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject obj = JSONObject.parseObject(responseObj.toString());
                // An empty "data" leaves bankCards unchanged, so a list from an earlier fetch on
                // this screen still decides the branch below.
                if (!PyUtils.isEmpty(obj.getString("data"))) {
                    bankCards = obj.getJSONArray("data");
                }
                // A null or zero-length list leads to the bind-card prompt instead of the picker.
                if (bankCards != null && bankCards.size() > 0) {
                    showBankPickerView();
                }else {
                    showAddBankCardDialog();
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    private void showBankPickerView() {
        new BankPickerView(context, bankCards, new BankPickerView.OnBankPickerListener() {
            @Override
            public void clickBank(String bank, String bankCarNum, String bankId) {
                selectBankId = bankId;
                // Shows the bank name with the last four characters of the card number, e.g.
                // "(1234)" for a number ending in 1234; only the id is sent with the request.
                apply_extract_bank_card.setText(bank + "(" + bankCarNum.substring(bankCarNum.length() - 4) + ")");
            }
        }).show();
    }

    private void showAddBankCardDialog() {
        new TwoButtonDialogBuilder(context)
                .title("提示")
                .message("您还没有绑定银行卡，请先绑定银行卡")
                .sureText("绑定")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Binding opens without a result callback, so the user taps the card row
                        // again afterwards to refetch the list.
                        startActivity(new Intent(context, AddBankCardActivity.class));
                    }
                })
                .cancelText("取消")
                .setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .build().show();
    }

    /**
     * Checks run in this order and stop at the first failure with a toast: amount present, amount
     * above zero, card chosen, amount within balance. The loading indicator is shown only when all
     * of them pass.
     */
    private void check(){
        String moneyStr = apply_extract_money.getText().toString();

        if (PyUtils.isEmpty(moneyStr)){
            ToastUtil.showToast(context, "请输入提现金额");
            return;
        }

        double m = Double.parseDouble(moneyStr);

        if (m <= 0){
            ToastUtil.showToast(context, "提现金额需大于0");
            return;
        }

        if (PyUtils.isEmpty(selectBankId)){
            ToastUtil.showToast(context, "请选择银行卡");
            return;
        }
        // amount in cents; balance "money" is also in cents
        int price = (int) Math.round(100 * m);
        if (price > money){
            ToastUtil.showToast(context, "余额不足");
            return;
        }
        Loader.showLoading(context, getApplication());
        checkSetPayPwd(price);
    }

    /**
     * Stops the loading started by check in every branch. When the server reports a password, the
     * password dialog opens with price. Otherwise the user is sent to set one and no withdrawal
     * request is made.
     */
    private void checkSetPayPwd(final int price){
        RequestCenter.checkSetPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject obj = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // The "data" field is read as a flag saying whether a payment password is already
                // set.
                boolean isSetPwd = obj.getBoolean("data");
                if (isSetPwd){
                    new PayPasswordDialog(context, price, new PayPasswordDialog.OnPayPwdListener() {
                        @Override
                        public void onPwd(String pwd, int price) {
                            Loader.showLoading(context, getApplication());
                            // The password is sent as its hash from PyUtils.getMD5, not as typed.
                            // The amount is sent as a decimal string such as "1234".
                            applyExtract(PyUtils.getMD5(pwd),price+"");
                        }
                    }).show();
                }else {
                    ToastUtil.showToast(context, "交易密码未设置,请先设置交易密码!");
                    startActivity(new Intent(context, SetPayPwdActivity.class));
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        });
    }

    /**
     * Sends the chosen card id, the amount and the hashed password. On success it shows the
     * confirmation dialog; on failure it shows the server message, and on an invalid token it
     * shows the token dialog.
     */
    private void applyExtract(String pwd, String price){
        RequestCenter.applyExtract(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                showApplySuccessDialog();
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, selectBankId, price, pwd);
    }

    private void showApplySuccessDialog(){
        new SingleButtonDialogBuilder(context)
                .title("申请成功")
                .message("你的提现申请已提交。")
                .sureText("确定")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Result code 10002 is what EarningCenterActivity checks, together with
                        // its request code 10001, before reloading account info; the intent
                        // carries no extras.
                        setResult(10002, intent);
                        finish();
                    }
                })
                .build().show();
    }
}
