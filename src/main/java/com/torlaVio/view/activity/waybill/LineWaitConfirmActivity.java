/*
 * Shows the arrival-confirmation state of one order and lets the driver replace its receipt
 * images. onCreate binds the views and fetches the order. setView collects receipt images from the
 * response and sets the title and tip texts from applyStatus. The modify button opens
 * ModifyReceiptActivity with request code 10001 and the collected images. When that activity
 * returns result 10002, a loader is shown and the order is fetched again, so setView runs again on
 * fresh data. Every callback stops the loader, so a refresh spinner always closes whatever the
 * outcome.
 */
package com.torlaVio.view.activity.waybill;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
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
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.CustomOrderInfo2;

/**
 * 等待确认到货
 */
public class LineWaitConfirmActivity extends BaseActivity {
    private NavigationBarView line_wait_confirm_bar;
    private NestedScrollView line_wait_confirm_content;
    private TextView line_wait_confirm_state,line_wait_confirm_modify, line_wait_confirm_tip_text,line_wait_confirm_pay_tip;
    private CustomOrderInfo2 line_wait_confirm_order_info;
    /**
     * The response's "data" object, which setView reads for status, pay type and the order info
     * widget.
     */
    private JSONObject orderInfo;
    /**
     * Stays null when the order has no image of type 2, and is sent to the modify screen in that
     * state.
     */
    private JSONArray receiptImages;
    private String orderCode;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_wait_confirm);
        initView();
        // Called after initView because setView writes to the views that initView binds.
        getOrderInfo();
    }
    private void initView() {
        orderCode = getIntent().getStringExtra("orderCode");
        line_wait_confirm_bar = findViewById(R.id.line_wait_confirm_bar);
        line_wait_confirm_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }
            @Override
            public void onRightClick() {
            }
        });
        line_wait_confirm_content = findViewById(R.id.line_wait_confirm_content);
        line_wait_confirm_state = findViewById(R.id.line_wait_confirm_state);
        line_wait_confirm_modify = findViewById(R.id.line_wait_confirm_modify);
        line_wait_confirm_tip_text = findViewById(R.id.line_wait_confirm_tip_text);
        line_wait_confirm_pay_tip = findViewById(R.id.line_wait_confirm_pay_tip);


        line_wait_confirm_order_info = findViewById(R.id.line_wait_confirm_order_info);

        line_wait_confirm_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null image list is sent as the text of an empty JSON array, so the receiving
                // screen always gets array text rather than a missing extra.
                Intent intent = new Intent(context, ModifyReceiptActivity.class)
                        .putExtra("orderCode",orderCode)
                        .putExtra("receiptImages",receiptImages == null ? new JSONArray().toString() : receiptImages.toString());
                // The request code 10001 is matched in onActivityResult to trigger the refresh.
                startActivityForResult(intent,10001);
            }
        });
    }
    private void getOrderInfo(){
        RequestCenter.getOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                // The "data" value is checked in its string form; if it is empty, only a toast
                // appears and the content stays as it was.
                if(!PyUtils.isEmpty(result.getString("data"))){
                    orderInfo = result.getJSONObject("data");
                    setView();
                }else{
                    ToastUtil.showToast(context,"data null");
                }
            }
            @Override
            public void onFailure(OkHttpException fail) {
                Loader.stopLoading();
                ToastUtil.showToast(context,fail.getEmsg().toString());
            }
            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        },orderCode);
    }

    private void setView(){
        // rebuilt on every refresh so receipt images are not added twice
        receiptImages = null;
        JSONObject orderDetail = orderInfo.getJSONObject("orderDetail4DriverDto");
        // The serialized detail text is searched for "fileDtos" before that key is read. Only then
        // is its value checked for emptiness and parsed as an array.
        if(orderDetail.toString().indexOf("fileDtos") != -1){
            if(!PyUtils.isEmpty(orderDetail.getString("fileDtos"))){
                JSONArray images = orderDetail.getJSONArray("fileDtos");
                for (int i = 0; i <images.size() ; i++) {
                    JSONObject image = images.getJSONObject(i);
                    // Only images with imgType 2 count as receipts. For example, fileDtos with
                    // types 1, 2 and 2 gives two receipt entries, while types 1 and 3 leave
                    // receiptImages null.
                    if(image.getIntValue("imgType") == 2){
                        if(receiptImages == null){
                            receiptImages = new JSONArray();
                        }
                        receiptImages.add(image);

                    }
                }
            }
        }

        // Only 6 (awaiting arrival confirmation) and 7 (completed) change the texts. Any other
        // value leaves the title and tips unchanged, but the order info is still set and the
        // content shown.
        int applyStatus = orderInfo.getIntValue("applyStatus");
        // An orderPayType of 1 selects the online-payment tip, and every other value, including a
        // missing key read as 0, selects the offline tip.
        int orderPayType = orderInfo.getJSONObject("orderDetail4DriverDto").getIntValue("orderPayType");
        if(applyStatus == 6){
            line_wait_confirm_bar.setTitle("等待确认到货");
            line_wait_confirm_state.setText("等待确认到货");
            // The modify button is visible only while the order awaits confirmation and is hidden
            // once it is completed.
            line_wait_confirm_modify.setVisibility(View.VISIBLE);
            line_wait_confirm_tip_text.setText("等待货主确认到货，如果您缴纳了保证金，货主到货后将自动退还");
            if(orderPayType == 1){
                line_wait_confirm_pay_tip.setText("货主选择线上支付，请及时联系货主付款 ");
            }else{
                line_wait_confirm_pay_tip.setText("货主选择线下支付，请及时联系货主付款 ");
            }

        }else if(applyStatus == 7){
            line_wait_confirm_bar.setTitle("订单已完成");
            line_wait_confirm_state.setText("订单已完成");
            line_wait_confirm_modify.setVisibility(View.GONE);
            line_wait_confirm_tip_text.setText("订单已确认到货，感谢您使用示例平台");
            if(orderPayType == 1){
                line_wait_confirm_pay_tip.setText("货主选择线上支付，请及时联系货主付款 ");
            }else{
                line_wait_confirm_pay_tip.setText("货主选择线下支付，请及时联系货主付款 ");
            }
        }

        line_wait_confirm_order_info.setOrderInfo(orderInfo);
        line_wait_confirm_content.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match; any other result, such as the user backing out, leaves the screen
        // untouched and shows no loader.
        if(requestCode == 10001 && resultCode == 10002){
            Loader.showLoading(context,getApplication());
            getOrderInfo();
        }
    }


}
