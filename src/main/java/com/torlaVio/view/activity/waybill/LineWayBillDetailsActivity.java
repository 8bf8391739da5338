/*
 * Shows one waybill to a driver and lets them act on it. onCreate reads the order code from the
 * intent and loads the order. Each successful load redraws the price, payment and margin labels,
 * picks the bottom button text from applyStatus, then runs the signing check, and that check
 * reveals the content. Every action either calls the server and reloads through getOrderInfo,
 * opens another screen, or closes this one. The handlers share two pieces of state: orderInfo, set
 * by a successful load, and isSigning, set by the signing check.
 */
package com.torlaVio.view.activity.waybill;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.http.request.RequestParams;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.listener.OnCustomOrderInfoListener;
import com.torlaVio.net.HttpConstants;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.MarginActivity;
import com.torlaVio.view.activity.MessageActivity;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.torlaVio.widget.BargainDialogView;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.CustomOrderInfo;
import com.torlaVio.widget.ShareDialog;
import com.torlaVio.widget.SingleButtonDialogBuilder;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

/**
 * Implements OnCustomOrderInfoListener so the CustomOrderInfo widget can send its store, share,
 * message, bargain, cancel and navigation taps to the click methods here. initView registers this
 * activity with the widget.
 */
public class LineWayBillDetailsActivity extends BaseActivity implements OnCustomOrderInfoListener{

    private NavigationBarView line_waybill_details_bar;
    private String orderCode;
    /**
     * Holds the "data" object from the last successful order-details response and is replaced on
     * every reload. All handlers read it, mostly through its nested orderDetail4DriverDto, which
     * carries the price, contacts, shop and route.
     */
    private JSONObject orderInfo;
    private ImageView line_waybill_details_call;
    private RelativeLayout line_waybill_details_content;
    private CustomOrderInfo line_waybill_details_order_info;
    private RelativeLayout line_waybill_details_bottom_layout;
    private TextView line_waybill_details_bottom_btn;
    private TextView line_waybill_details_price, line_waybill_details_pay_type, line_waybill_details_margin;

    /**
     * Only checkSigning assigns this, and only when that request succeeds. While it is false,
     * clickButton and clickBargainBtn stop at the signing dialog instead of acting.
     */
    private boolean isSigning = false;
    // 签约状态
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_waybill_details);
        // initView must run first so that orderCode is read from the intent before getOrderInfo
        // sends it. Only this first load passes true; every later reload passes false.
        initView();
        getOrderInfo(true);
    }

    private void initView(){
        // Read once here. Every request on this screen uses it, and so do the extras given to
        // MarginActivity and UploadReceiptActivity.
        orderCode = getIntent().getStringExtra("orderCode");

        line_waybill_details_bar = findViewById(R.id.line_waybill_details_bar);
        line_waybill_details_bar.setTitle("订单详情");
        line_waybill_details_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        line_waybill_details_call = findViewById(R.id.line_waybill_details_call);
        line_waybill_details_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dial buttons read the consignor number from the loaded order. An empty
                // number makes the tap do nothing.
                String mobile = orderInfo.getJSONObject("orderDetail4DriverDto").getString("consignorMobile");
                if(PyUtils.isEmpty(mobile)){
                    return;
                }
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        line_waybill_details_content = findViewById(R.id.line_waybill_details_content);
        line_waybill_details_order_info = findViewById(R.id.line_waybill_details_order_info);
        // After this, taps inside the widget arrive at the OnCustomOrderInfoListener methods of
        // this activity.
        line_waybill_details_order_info.setOnCustomOrderInfoListener(this);

        line_waybill_details_bottom_layout = findViewById(R.id.line_waybill_details_bottom_layout);
        line_waybill_details_bottom_btn = findViewById(R.id.line_waybill_details_bottom_btn);
        line_waybill_details_bottom_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton();
            }
        });
        line_waybill_details_price = findViewById(R.id.line_waybill_details_price);
        line_waybill_details_pay_type = findViewById(R.id.line_waybill_details_pay_type);
        line_waybill_details_margin = findViewById(R.id.line_waybill_details_margin);

        findViewById(R.id.line_waybill_details_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSendMessageBtn();
            }
        });

        findViewById(R.id.line_waybill_details_call_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same dial logic as the top call icon. This button stays on screen after
                // checkSigning hides that icon.
                String mobile = orderInfo.getJSONObject("orderDetail4DriverDto").getString("consignorMobile");
                if(PyUtils.isEmpty(mobile)){
                    return;
                }
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    /*订单详情*/
    private void getOrderInfo(final boolean isSetSwitch){
        RequestCenter.getOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // If data is missing or empty, only a toast is shown. orderInfo keeps its previous
                // value, nothing is redrawn and the signing check is not run.
                if (PyUtils.isEmpty(jsonObject.getString("data"))) {
                    ToastUtil.showToast(context,"data null");
                } else {
                    orderInfo = jsonObject.getJSONObject("data");
                    // A status above 5 is outside the 1 to 5 range the button switches handle. A
                    // one-button dialog reports that the order changed, and pressing it finishes
                    // the activity. Nothing else is drawn and checkSigning is skipped.
                    if(orderInfo.getIntValue("applyStatus") > 5){
                        new SingleButtonDialogBuilder(context)
                                .title("提示")
                                .message("订单状态发生改变，返回后请刷新列表")
                                .sureText("确定")
                                .setSureOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                })
                                .build().show();
                        return;
                    }
                    line_waybill_details_order_info.setOrderInfo(orderInfo, isSetSwitch);
                    // orderPrice is scaled by 0.01 and formatted with the inherited df, so 12345
                    // becomes 123.45. A missing price keeps 0. Any result of 0 or less shows the
                    // negotiable label instead of an amount.
                    double price = 0;
                    if(!PyUtils.isEmpty(orderInfo.getJSONObject("orderDetail4DriverDto").getString("orderPrice"))){
                        price = orderInfo.getJSONObject("orderDetail4DriverDto").getDouble("orderPrice") * 0.01;
                    }
                    if(price <= 0){
                        line_waybill_details_price.setText("议价");
                    }else {
                        line_waybill_details_price.setText( "￥" + df.format(price));
                    }
                    // Only 1 (online settlement) and 2 (offline settlement) set the label. Any
                    // other value leaves the text it already had.
                    int payType = orderInfo.getJSONObject("orderDetail4DriverDto").getIntValue("orderPayType");
                    switch (payType) {
                        case 1:
                            line_waybill_details_pay_type.setText("线上结算");
                            break;
                        case 2:
                            line_waybill_details_pay_type.setText("线下结算");
                            break;
                    }

                    // Only 0 (margin not required) and 1 (margin required) set the label. Any
                    // other value leaves it unchanged.
                    int marginType = orderInfo.getJSONObject("orderDetail4DriverDto").getIntValue("driverWhetherMargin");
                    switch (marginType){
                        case 0:
                            line_waybill_details_margin.setText("不需要保证金");
                            break;
                        case 1:
                            line_waybill_details_margin.setText("需要保证金");
                            break;
                    }
                    // The button text is set before checkSigning runs. Its callbacks are what
                    // finally reveal the content layout.
                    setButtonText();
                    checkSigning();
                }
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                ToastUtil.showToast(context,failuer.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        },orderCode);
    }

    /**
     * Asks the server whether the driver has signed with this order's store. All three callbacks
     * hide the top call icon and show the content layout, so the page appears even if the check
     * fails. A success with empty data sets isSigning to false. Failure or token loss leave
     * isSigning as it was.
     */
    private void checkSigning(){
        RequestCenter.checkSigning2(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if(PyUtils.isEmpty(jsonObject.getString("data"))){
                    isSigning = false;
                }else{
                    isSigning = jsonObject.getBoolean("data");
                }
                line_waybill_details_call.setVisibility(View.GONE);
                line_waybill_details_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                line_waybill_details_call.setVisibility(View.GONE);
                line_waybill_details_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTokenInvald() {
                line_waybill_details_call.setVisibility(View.GONE);
                line_waybill_details_content.setVisibility(View.VISIBLE);
            }
        },orderCode);
    }

    /**
     * Empty status, or any value outside 1 to 5, reads as apply to take the order. Statuses 1 and
     * 2 read as applied, 3 as pay margin and 4 as depart. Status 5 reads as transport finished,
     * with an upload-receipt prompt added unless orderType is 3. The layout is made visible in
     * every branch. Keep this switch matched with the one in clickButton so each label does what
     * it says.
     */
    private void setButtonText(){
        if(PyUtils.isEmpty(orderInfo.getString("applyStatus"))){
            line_waybill_details_bottom_layout.setVisibility(View.VISIBLE);
            line_waybill_details_bottom_btn.setText("申请接单");
        }else{
            int applyStatus = orderInfo.getIntValue("applyStatus");
            switch (applyStatus){
                case 1:
                    line_waybill_details_bottom_layout.setVisibility(View.VISIBLE);
                    line_waybill_details_bottom_btn.setText("已申请");
                    break;
                case 2:
                    line_waybill_details_bottom_layout.setVisibility(View.VISIBLE);
                    line_waybill_details_bottom_btn.setText("已申请");
                    break;
                case 3:
                    line_waybill_details_bottom_layout.setVisibility(View.VISIBLE);
                    line_waybill_details_bottom_btn.setText("缴纳保证金");
                    break;
                case 4:
                    line_waybill_details_bottom_layout.setVisibility(View.VISIBLE);
                    line_waybill_details_bottom_btn.setText("开始出发");
                    break;
                case 5:
                    line_waybill_details_bottom_layout.setVisibility(View.VISIBLE);
                    if(orderInfo.getIntValue("orderType") == 3 ){
                        line_waybill_details_bottom_btn.setText("运输完成");
                    }else {
                        line_waybill_details_bottom_btn.setText("运输完成，上传回单");
                    }
                    break;
                default:
                    line_waybill_details_bottom_layout.setVisibility(View.VISIBLE);
                    line_waybill_details_bottom_btn.setText("申请接单");
                    break;

            }
        }
    }

    /**
     * Two checks run in order: the driver audit value must equal 2, or the certification dialog
     * opens; isSigning must be true, or the signing dialog opens. Only then is the order status
     * dispatched.
     */
    private void clickButton(){
        if(CarPreferences.getDriverAudit() != 2){
            CarDialogs.showCertificationStateDialog(context);
            return;
        }
        if(!isSigning){
            showSigningDialog();
            return;
        }
        int orderType = orderInfo.getIntValue("orderType");
        // When there is no status yet, orderType 1 either applies at the listed price or, for a
        // price of 0 or less, asks for an offer. Any other orderType only shows a toast.
        if(PyUtils.isEmpty(orderInfo.getString("applyStatus"))){
            if(orderType == 1){
                double price = orderInfo.getJSONObject("orderDetail4DriverDto").getDoubleValue("orderPrice") * 0.01;
                if(price <= 0){
                    // In this bargain dialog, cancel opens the chat with the consignor, which also
                    // closes this screen. Confirm applies with status 2 and sends the typed text
                    // as the offer.
                    new BargainDialogView(context, "此单需要和货主议价", "请填写和老板商议好的价格", "请输入价格",new BargainDialogView.OnBargainDialogListener(){

                        @Override
                        public void clickCancel() {
                            clickSendMessageBtn();
                        }

                        @Override
                        public void clickSure(String content) {
                            applyOrder(2, content);
                        }
                    }).show();
                }else{
                    applyOrder(1, "");
                }
            }else{
                ToastUtil.showToast(context, "城配 闪送接单");
            }
        }else {
            int applyStatus = orderInfo.getIntValue("applyStatus");
            switch (applyStatus){
                // Statuses 1 and 2 are already applied, so the tap does nothing.
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    // Request code 10011 tells onActivityResult to reload the order when
                    // MarginActivity returns 10002.
                    startActivityForResult(new Intent(context, MarginActivity.class).putExtra("orderCode", orderCode), 10011);
                    break;
                case 4:
                    start();
                    break;
                case 5:
                    if(orderType == 3){
                        ToastUtil.showToast(context, "运输完成");
                    }else {
                        // Request code 10001 means a 10002 result from UploadReceiptActivity
                        // closes this screen.
                        startActivityForResult(new Intent(context,UploadReceiptActivity.class).putExtra("orderCode",orderCode),10001);
                    }
                    break;
                // Status 0 and other unlisted values repeat the no-status branch above, matching
                // the apply label that setButtonText shows for them.
                default:
                    if(orderType == 1){
                        double price =  orderInfo.getJSONObject("orderDetail4DriverDto").getDoubleValue("orderPrice") * 0.01;
                        if(price <= 0){
                            new BargainDialogView(context, "此单需要和货主议价", "请填写和老板商议好的价格", "请输入价格",new BargainDialogView.OnBargainDialogListener(){

                                @Override
                                public void clickCancel() {
                                    clickSendMessageBtn();
                                }

                                @Override
                                public void clickSure(String content) {
                                    applyOrder(2, content);
                                }
                            }).show();
                        }else{
                            applyOrder(1, "");
                        }
                    }else{
                        ToastUtil.showToast(context, "城配 闪送接单");
                    }
                    break;
            }
        }
    }
    @Override
    public void clickInStore() {
        // Prefers shopId and falls back to ownerShopId when shopId is empty. StoreInfoActivity
        // receives whichever value results, even if it is still empty.
        String storeId = orderInfo.getJSONObject("orderDetail4DriverDto").getString("shopId");
        if(PyUtils.isEmpty(storeId)){
            storeId = orderInfo.getJSONObject("orderDetail4DriverDto").getString("ownerShopId");
        }
        startActivity(new Intent(context, StoreInfoActivity.class).putExtra("storeId", storeId));
    }

    @Override
    public void clickShareBtn() {
        JSONObject orderDetail4DriverDto = orderInfo.getJSONObject("orderDetail4DriverDto");
        int applyStatus;
        // An empty status is shared the same way as status 1.
        if(PyUtils.isEmpty(orderInfo.getString("applyStatus"))){
            applyStatus = 1;
        }else {
            applyStatus = orderInfo.getIntValue("applyStatus");
        }

        String userID = CarPreferences.getUserID();
        String invitCode = CarPreferences.getInvitCode();
        String shareTitle = "";
        String describe;
        String url;

        // Statuses 1 to 4 share the order. The title is built from the shop name plus a suffix,
        // the route, and the car type. For example, shop A, route X Y to P Q and car type V give
        // "A货站，XY - PQ V". Status 5 shares a completed deal instead. Any other status gives an
        // empty title, description and link, but the dialog still opens.
        switch (applyStatus) {
            case 1:
            case 2:
            case 3:
            case 4:
                String title = orderDetail4DriverDto.getString("shopName") + "货站，";
                title = title + orderDetail4DriverDto.getString("sendCity") + orderDetail4DriverDto.getString("sendArea") + " - " + orderDetail4DriverDto.getString("receiveCity") + orderDetail4DriverDto.getString("receiveArea");
                shareTitle = title + " " + orderDetail4DriverDto.getString("carTypeName");
                // The link is plain concatenation: the base constant followed by ?driverId=,
                // &orderCode= and &invitCode= with their values. Status 5 uses the same pattern
                // with its own base constant.
                url = HttpConstants.SHAREORDER + "?driverId=" + userID + "&orderCode=" + orderCode + "&invitCode=" + invitCode;
                describe = "找货不如找客户！来派业签约货站、锁定客户、稳定接单，点击查看！";
                break;
            case 5:
                String startString = CarPreferences.getUserName();
                // Keeps only the first character of the stored user name, so the title starts with
                // that character followed by the driver phrase.
                startString = startString.substring(0,1);
                title = startString + "司机，又成交一单：";
                title = title + orderDetail4DriverDto.getString("sendCity") + orderDetail4DriverDto.getString("sendArea") + " - " +orderDetail4DriverDto.getString("receiveCity") + orderDetail4DriverDto.getString("receiveArea");
                shareTitle = title;
                url = HttpConstants.SUCCESSORDER + "?driverId=" + userID + "&orderCode=" + orderCode + "&invitCode=" + invitCode;
                describe = "找货不如找客户！来派业签约货站、锁定客户、稳定接单，点击查看！";
                break;
            default:
                shareTitle = "";
                url = "";
                describe = "";
                break;
        }
        orderShare(shareTitle, describe, url);
    }

    /**
     * Hands the finished title, description and link to ShareDialog. The activity context is
     * passed as both constructor arguments.
     */
    private void orderShare(final String shareTitle,final String shareDescription,final String targetUrl){
        new ShareDialog(context, context)
                .setShareUrl(targetUrl)
                .setShareDesc(shareDescription)
                .setShareTitle(shareTitle)
                .show();
    }
    @Override
    public void clickSendMessageBtn() {
        startConversation();
    }
    public void startConversation(){
        // Builds a one-to-one ChatInfo. The peer id is "c_" plus consignorId, so 42 gives "c_42".
        // The chat name is the shop name, or a no-nickname placeholder when the shop name is
        // empty. finish then removes this screen behind MessageActivity.
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(TIMConversationType.C2C);
        String consignorId = "c_" + orderInfo.getJSONObject("orderDetail4DriverDto").getString("consignorId");
        chatInfo.setId(consignorId);
        String chatName = "未设置昵称";
        if(!PyUtils.isEmpty(orderInfo.getJSONObject("orderDetail4DriverDto").getString("shopName"))){
            chatName = orderInfo.getJSONObject("orderDetail4DriverDto").getString("shopName");
        }
        chatInfo.setChatName(chatName);
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        finish();
    }

    @Override
    public void clickBargainBtn() {
        if(CarPreferences.getDriverAudit() != 2){
            CarDialogs.showCertificationStateDialog(context);
            return;
        }
        if(!isSigning){
            showSigningDialog();
            return;
        }
        double price = orderInfo.getJSONObject("orderDetail4DriverDto").getDoubleValue("orderPrice") * 0.01;
        if(price <= 0){
            new BargainDialogView(context, "此单需要和货主议价", "请填写和老板商议好的价格", "请输入价格",new BargainDialogView.OnBargainDialogListener(){

                @Override
                public void clickCancel() {
                    clickSendMessageBtn();
                }

                @Override
                public void clickSure(String content) {
                    applyOrder(2, content);
                }
            }).show();
        }else{
            new BargainDialogView(context, "报价", "请准确填写市场价格,胡乱填写将会影响个人物流信用评级", "请输入当前市场价格(单位:元)",new BargainDialogView.OnBargainDialogListener(){
                @Override
                public void clickSure(String content) {
                    applyOrder(2, content);
                }

                @Override
                public void clickCancel() {

                }
            }).show();
        }
    }

    @Override
    public void clickCancelBtn() {
        // Every cancelOrder callback hides the loader shown here.
        Loader.showLoading(context, getApplication());
        cancelOrder();
    }

    @Override
    public void clickNavigationBtn() {
        // Navigation currently only shows a toast.
        ToastUtil.showToast(context, "导航");
    }
    private void showSigningDialog(){
        // Shows the signing prompt. Its single button opens the store page through clickInStore.
        new SingleButtonDialogBuilder(context)
                .title("提示")
                .message("请先和货站签约，达成长期稳定合作，货站货源仅提供给已签约司机议价、接单！")
                .sureText("知道了")
                .setSureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickInStore();
                    }
                })
                .build().show();
    }
    /*申请接单*/
    private void applyOrder(final int applyStatus, String offer){
        Loader.showLoading(context, getApplication());
        RequestParams params = new RequestParams();
        params.put("orderCode", orderCode);
        params.put("applyStatus", applyStatus + "");
        if(applyStatus == 2){
            params.put("applyOffer", offer);
        }
        RequestCenter.applyOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                getOrderInfo(false);
            }

            @Override
            public void onFailure(OkHttpException failuer) {
                Loader.stopLoading();
                if(failuer.getEmsg().toString().equals("请先签约店铺！")){
                    showSigningDialog();
                }else{
                    ToastUtil.showToast(context, failuer.getEmsg().toString());
                }
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, params);
    }
    /*出发*/
    private void start(){
        // Sends the order's transporCode, not orderCode. On success the order is reloaded so the
        // button reflects the new status.
        Loader.showLoading(context, getApplication());
        RequestCenter.start(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                getOrderInfo(false);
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
        }, orderInfo.getString("transporCode"));
    }
    /*取消订单*/
    private void cancelOrder(){
        // On success it shows a toast and closes the screen without reloading. Failure and token
        // loss keep the screen open.
        RequestCenter.cancelOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "取消成功");
                finish();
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
        }, orderCode);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks require result 10002 and run independently. For 10001 (receipt upload) the
        // screen closes. For 10011 (margin) the loader is shown and the order is reloaded to pick
        // up its new status.
        if(requestCode == 10001 && resultCode == 10002){
            finish();
        }
        if(requestCode == 10011 && resultCode == 10002){
            Loader.showLoading(context, getApplication());
            getOrderInfo(false);
        }
    }
}
