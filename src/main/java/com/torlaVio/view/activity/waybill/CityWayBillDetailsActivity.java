/*
 * Shows one city-delivery order, found by the "orderCode" intent extra, and moves it through its
 * steps from a single bottom button. onCreate binds the views and the map, then getOrderInfo loads
 * the order into orderInfo. Every later action (apply, start, complete, share, chat, navigate)
 * reads that shared JSON. apply and start call getOrderInfo again, so the button text follows the
 * server's applyStatus. When the order has both send and receive longitudes, one drive-route
 * search runs and its first path is drawn on the map, and the map view receives the activity's
 * lifecycle callbacks.
 */
package com.torlaVio.view.activity.waybill;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.cydavel.core.http.exception.OkHttpException;
import com.cydavel.core.http.listener.DisposeDataListener;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.cydavel.core.widget.NavigationBarView;
import com.cydavel.core.widget.loader.Loader;
import com.torlaVio.R;
import com.torlaVio.base.BaseActivity;
import com.torlaVio.listener.OnCustomOrderInfoListener;
import com.torlaVio.net.HttpConstants;
import com.torlaVio.net.RequestCenter;
import com.torlaVio.uitl.overlay.DrivingRouteOverlay;
import com.torlaVio.uitl.storage.CarPreferences;
import com.torlaVio.view.activity.DepositActivity;
import com.torlaVio.view.activity.MarginActivity;
import com.torlaVio.view.activity.MessageActivity;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.torlaVio.widget.CarDialogs;
import com.torlaVio.widget.CustomCityOrderInfo;
import com.torlaVio.widget.ShareDialog;
import com.torlaVio.widget.SingleButtonDialogBuilder;
import com.torlaVio.widget.TwoButtonDialogBuilder;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

/**
 * Serves as the listener for the order widget's buttons (store, share, chat, quote, cancel,
 * navigate) and for route search results. Those handlers read orderInfo, so they depend on a
 * successful getOrderInfo having run first.
 */
public class CityWayBillDetailsActivity extends BaseActivity implements OnCustomOrderInfoListener, RouteSearch.OnRouteSearchListener {
    private NavigationBarView city_details_bar;
    private RelativeLayout city_waybill_content_layout;
    private CustomCityOrderInfo city_details_order_info;
    private LinearLayout city_waybill_bottom_layout;
    private RelativeLayout city_waybill_pay_layou;
    private TextView city_waybill_bottom_btn;


    /**
     * Read from the launching intent in initView and passed to the detail, apply and cancel
     * requests and to the share links; it is null if the extra is missing.
     */
    private String orderCode;
    /**
     * Holds the "data" object of the latest detail response and is replaced on every refetch. Its
     * "orderDetail4DriverDto" child is assumed present by setButtonText, routing, sharing, chat,
     * the store link and navigation.
     */
    private JSONObject orderInfo;

    /**
     * Result of the latest deposit check; it is reset to false on empty data, on failure and on an
     * expired token.
     */
    private boolean deposit = false;
    /**
     * Becomes true once a route has been drawn, so the refetches after apply or start don't search
     * for and draw the route again.
     */
    private boolean isPlan = false;

    //地图
    private MapView mMapView;
    private AMap aMap;
    private LatLonPoint fromLatLon;
    private LatLonPoint toLatLon;
    private RouteSearch routeSearch;
    private RouteSearch.DriveRouteQuery query;
    /**
     * Keeps the latest successful drive search result; its start and target positions are handed
     * to the overlay.
     */
    private DriveRouteResult mDriveRouteResult;
    /**
     * Holds the most recent navigation chooser so startNavi can cancel it.
     */
    private Dialog naviDialog;

    /**
     * initView must run before getOrderInfo because it reads orderCode. initMapView must also
     * create routeSearch before a loaded order reaches routePlan.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_waybill_details);

        initView();
        initMapView(savedInstanceState);

        getOrderInfo();

    }

    /**
     * Reads the order code and binds the views. It registers this activity as the order widget's
     * listener and sends bottom-button taps to clickButton, which picks its action from the
     * current applyStatus.
     */
    private void initView() {
        orderCode = getIntent().getStringExtra("orderCode");
        city_details_bar = findViewById(R.id.city_details_bar);
        city_details_bar.setTitle("订单详情");
        city_details_bar.setClickCallback(new NavigationBarView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Back only closes the screen; the right-hand action does nothing.
                finish();
            }
            @Override
            public void onRightClick() {

            }
        });

        city_waybill_content_layout = findViewById(R.id.city_waybill_content_layout);
        city_details_order_info = findViewById(R.id.city_details_order_info);
        city_details_order_info.setOnCustomOrderInfoListener(this);

        city_waybill_bottom_layout = findViewById(R.id.city_waybill_bottom_layout);
        city_waybill_pay_layou = findViewById(R.id.city_waybill_pay_layou);

        city_waybill_bottom_btn = findViewById(R.id.city_waybill_bottom_btn);
        city_waybill_bottom_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton();
            }
        });

    }

    /**
     * Passes savedInstanceState to MapView.onCreate before calling getMap, because the map has to
     * be created first. It then turns off the zoom buttons and rotation, zooms to level 15,
     * applies the custom style and builds a route search that reports to this activity.
     */
    private void initMapView(Bundle savedInstanceState) {
        mMapView = findViewById(R.id.city_waybill_map);
        mMapView.onCreate(savedInstanceState);

        // The null check keeps a map instance that already exists instead of fetching it again.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        aMap.getUiSettings().setZoomControlsEnabled(false);//缩放按钮
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止旋转
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        //修改高德地图样式
        CustomMapStyleOptions mapStyleOptions = new CustomMapStyleOptions();
        mapStyleOptions.setStyleData(buffer1);
        mapStyleOptions.setStyleExtraData(buffer2);
        aMap.setCustomMapStyle(mapStyleOptions);

        //算路
        routeSearch = new RouteSearch(this);
        // Search results arrive in onDriveRouteSearched and the other route callbacks below.
        routeSearch.setRouteSearchListener(this);

    }


    //获取详情
    private void getOrderInfo() {
        // Every callback stops the loader, so apply and start can leave it showing through the
        // refetch and let this request close it. When "data" is empty, only a toast appears and
        // the screen stays as it was.
        RequestCenter.getOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                if(PyUtils.isEmpty(object.getString("data"))) {
                    ToastUtil.showToast(context, "data null");
                }else {
                    orderInfo = object.getJSONObject("data");
                    // A status of 6 or higher stops here without filling the widget, and the
                    // dialog's button closes the screen. An empty applyStatus reads as 0 through
                    // getIntValue, so an order not yet applied for passes on.
                    if(orderInfo.getIntValue("applyStatus")>=6){//订单状态已改变
                        new SingleButtonDialogBuilder(context).title("提示")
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

                    // Steps run in order: fill the widget, set the button, plan the route if none
                    // is drawn yet, then reveal the content.
                    city_details_order_info.setOrderInfo(orderInfo);

                    setButtonText();

                    // isPlan stays false when a search fails or finds no path, so the next refetch
                    // tries again.
                    if(!isPlan) {//订单未开始算路
                        routePlan();
                    }
                    // The content appears only after a parse succeeds and the status is below 6.
                    city_waybill_content_layout.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onFailure(OkHttpException failuireEvent) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuireEvent.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, orderCode);

    }

    /**
     * Maps applyStatus to the bottom bar. An empty status shows the apply text, 1 and 2 hide the
     * bar, 3 asks for the deposit, 4 offers departure, and 5 offers completion. Any other value
     * shows the apply text again. For example, "4" shows the start text, and clickButton then
     * calls start.
     */
    private void setButtonText() {
        if(PyUtils.isEmpty(orderInfo.getString("applyStatus"))) {//未申请接单
            city_waybill_bottom_layout.setVisibility(View.VISIBLE);
            city_waybill_bottom_btn.setText("申请接单");
        }else {
            int status = orderInfo.getIntValue("applyStatus");
            if(status == 1 || status == 2) {//待指派，待确认
                city_waybill_bottom_layout.setVisibility(View.GONE);
            }else if(status == 3) {//申请成功，就差缴纳保证金
                city_waybill_bottom_layout.setVisibility(View.VISIBLE);
                city_waybill_bottom_btn.setText("缴纳保证金");
            }else if(status == 4) {//已缴纳保证金，开始出发
                city_waybill_bottom_layout.setVisibility(View.VISIBLE);
                city_waybill_bottom_btn.setText("开始出发");
            }else if(status == 5) {//开始出发，待上传回单
                city_waybill_bottom_layout.setVisibility(View.VISIBLE);
                // orderType 3 finishes with one eComplete call instead of a receipt upload, so it
                // gets the shorter text.
                if(orderInfo.getIntValue("orderType") == 3) {//逐日志上传回单按钮文字不同
                    city_waybill_bottom_btn.setText("运输完成");
                }else {
                    city_waybill_bottom_btn.setText("运输完成，上传回单");
                }
            }else {//其他情况重新申请接单
                city_waybill_bottom_layout.setVisibility(View.VISIBLE);
                city_waybill_bottom_btn.setText("申请接单");
            }
        }

        // paymentStatus counts as 0 when it is empty. Only the value 1 shows the pay layout, so a
        // missing or different value hides it.
        int paymentStatus = PyUtils.isEmpty(orderInfo.getJSONObject("orderDetail4DriverDto").getString("paymentStatus"))?0:
                orderInfo.getJSONObject("orderDetail4DriverDto").getInteger("paymentStatus");
        if(paymentStatus == 1) {
            city_waybill_pay_layou.setVisibility(View.VISIBLE);
        }else {
            city_waybill_pay_layou.setVisibility(View.GONE);
        }

    }


    /**
     * Requires a driver audit value of 2 before anything else. Its branches mirror setButtonText
     * so each action matches the text shown. An empty or unlisted status starts the deposit check,
     * 3 opens MarginActivity with request 10011, and 4 calls start. Status 5 either completes
     * directly (orderType 3) or opens UploadReceiptActivity with request 10001. Statuses 1 and 2
     * do nothing, which matches the bar being hidden for them.
     */
    private void clickButton() {//判断状态分别查询安全保障金、签约的接口
        if(CarPreferences.getDriverAudit() != 2) {//认证不通过
            CarDialogs.showCertificationStateDialog(context);
            return;
        }

        int orderType = orderInfo.getIntValue("orderType");

        if(PyUtils.isEmpty(orderInfo.getString("applyStatus"))) {//未申请接单
            // This loader is stopped by a checkDeposit failure, the deposit dialog, an apply
            // failure, or the final getOrderInfo.
            Loader.showLoading(context, getApplication());
            checkDeposit();
        }else {
            int status = orderInfo.getIntValue("applyStatus");
            if(status == 1 || status == 2) {//待指派，待确认

            }else if(status == 3) {//申请成功，就差缴纳保证金
                startActivityForResult(new Intent(context, MarginActivity.class).putExtra("orderCode", orderCode), 10011);
            }else if(status == 4) {//已缴纳保证金，开始出发
                start();
            }else if(status == 5) {//开始出发，待上传回单
                if(orderType == 3) {//逐日志上传回单，完成运输
                    eComplete();
                }else {//整单运输载上传回单
                    startActivityForResult(new Intent(context, UploadReceiptActivity.class).putExtra("orderCode", orderCode), 10001);
                }

            }else {//其他，重新申请接单
                Loader.showLoading(context, getApplication());
                checkDeposit();
            }
        }

    }

    //逐日志完成运输-----------eComplete
    private void eComplete() {
        // Sends the order's "transporCode" rather than orderCode, and on success closes the screen
        // without refetching.
        Loader.showLoading(context, getApplication());
        RequestCenter.eComplete(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onFailure(OkHttpException failuireEvent) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuireEvent.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, orderInfo.getString("transporCode"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the receipt upload with result 10002 closes the screen. Any other
        // request or result code leaves it open.
        if (requestCode==10001 && resultCode==10002) {//上传回单成功，关闭
            finish();
        }
    }

    /**
     * When "data" is true, the loader stays on because apply follows and its refetch stops it.
     * When "data" is false, showDepoositDialog stops it before prompting. Empty data counts as
     * unpaid but only shows a toast.
     */
    private void checkDeposit() {
        RequestCenter.checkDeposit(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                if(PyUtils.isEmpty(object.getString("data"))) {
                    deposit = false;
                    Loader.stopLoading();
                    ToastUtil.showToast(context, "data null");
                }else {
                    // getBoolean returns a Boolean. Unboxing it into the field depends on the
                    // emptiness check above having passed.
                    deposit = object.getBoolean("data");
                    if(deposit) {//保证金已缴纳
                        apply();//申请接单
                    }else {
                        showDepoositDialog();//显示保证金弹窗
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException failuireEvent) {
                deposit = false;
                Loader.stopLoading();
                ToastUtil.showToast(context, failuireEvent.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                deposit = false;
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        });
    }


    /**
     * Stops the loader before showing, so it doesn't sit over the dialog. "Go pay" opens
     * DepositActivity, and returning from it starts no new check in this code, so the driver has
     * to press the button again.
     */
    private void showDepoositDialog() {//显示保证金弹窗
        Loader.stopLoading();
        new TwoButtonDialogBuilder(context).title("安全保障金").message("您还没有缴纳安全保障金，完成安全保障金缴纳后才能接单")
                .sureText("去缴纳").setSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, DepositActivity.class));
            }
        })
                .cancelText("暂时不用").setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).build().show();
    }


    /**
     * Checks signing with the order's shopId. It stops the loader first and shows it again only
     * before calling apply when the driver is signed. An unsigned result opens the signing dialog.
     * A failure whose message equals the server's exact unsigned-shop text does the same, and any
     * other wording ends as a toast.
     */
    private void checkSigning() {
        RequestCenter.checkSigning(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                if(PyUtils.isEmpty(object.getString("data"))) {
                    ToastUtil.showToast(context, "signing data null");
                }else {
                    if(object.getBoolean("data")){//司机已签约
                        Loader.showLoading(context, getApplication());
                        apply();//申请接单
                    }else {//无签约，显示签约弹窗
                        showSigningDialog();
                    }
                }
            }

            @Override
            public void onFailure(OkHttpException failuireEvent) {
                Loader.stopLoading();
                if(failuireEvent.getEmsg().toString().equals("司机未定约店铺")) {//无签约，显示签约弹窗
                    showSigningDialog();
                }else{
                    ToastUtil.showToast(context, failuireEvent.getEmsg().toString());
                }
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, orderInfo.getJSONObject("orderDetail4DriverDto").getString("shopId"));
    }

    /**
     * The sign button opens the order's store page through clickInStore; cancel just closes the
     * dialog.
     */
    private void showSigningDialog() {
        new TwoButtonDialogBuilder(context).title("签约").message("您还没有签约店铺，完成签约后才能接单")
                .sureText("签约").setSureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInStore();
            }
        })
                .cancelText("暂时不用").setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).build().show();
    }


    /**
     * Applies for the order by orderCode. On success it refetches the details, which stops the
     * loader and moves the button to the new applyStatus. A failure whose message exactly equals
     * the server's "sign a shop first" text opens the signing dialog instead of a toast.
     */
    private void apply() {
        RequestCenter.cityApply(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                getOrderInfo();//重新请求订单详情接口
            }

            @Override
            public void onFailure(OkHttpException failuireEvent) {
                Loader.stopLoading();
                if(failuireEvent.getEmsg().toString().equals("请先签约店铺！")) {
                    showSigningDialog();
                }else {
                    ToastUtil.showToast(context, failuireEvent.getEmsg().toString());
                }
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, orderCode);
    }


    /**
     * Shows its own loader and sends transporCode. On success, getOrderInfo stops the loader and
     * the button moves on to the completion text for status 5.
     */
    private void start() {
        Loader.showLoading(context, getApplication());
        RequestCenter.start(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                getOrderInfo();//重新请求订单详情接口
            }

            @Override
            public void onFailure(OkHttpException failuireEvent) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuireEvent.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, orderInfo.getString("transporCode"));
    }



    /**
     * Called from clickCancelBtn, which shows the loader; every callback stops it, and success
     * closes the screen.
     */
    private void cancelOrder() {
        RequestCenter.cancelOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "取消成功");
                finish();
            }

            @Override
            public void onFailure(OkHttpException failuireEvent) {
                Loader.stopLoading();
                ToastUtil.showToast(context, failuireEvent.getEmsg().toString());
            }

            @Override
            public void onTokenInvald() {
                Loader.stopLoading();
                CarDialogs.showTokenInvaldDialog(context);
            }
        }, orderCode);
    }



    //----------------------------------以下处理city_details_order_info的监听事件--------------------------------------

    @Override
    public void clickInStore() {
        // Uses "ownerShopId" when "shopId" is empty.
        String storeId = orderInfo.getJSONObject("orderDetail4DriverDto").getString("shopId");
        storeId = PyUtils.isEmpty(storeId) ? orderInfo.getJSONObject("orderDetail4DriverDto").getString("ownerShopId") : storeId;
        startActivity(new Intent(context, StoreInfoActivity.class).putExtra("storeId", storeId));
    }

    /**
     * Builds the share text from orderDetail4DriverDto. An empty applyStatus counts as 1, so an
     * order not yet applied for gets the recruiting text and the SHAREORDER link. Status 5 uses
     * the first character of the driver's name and the SUCCESSORDER link. Both links append
     * driverId, orderCode and invitCode, e.g. "?driverId=7&orderCode=A1&invitCode=X". Any other
     * status leaves all three strings empty and still opens the dialog.
     */
    @Override
    public void clickShareBtn() {
        JSONObject param = orderInfo.getJSONObject("orderDetail4DriverDto");
        /*
         1(待指派)，2(待确认)，3(申请成功,但待缴纳保证金)，4(已缴纳保证金，等待发车)
         5(开始出发，待填写回单)
        */
        int applyStatus = PyUtils.isEmpty(orderInfo.getString("applyStatus")) ? 1 : orderInfo.getIntValue("applyStatus");
        String driverid = CarPreferences.getUserID();
        String invitcode = CarPreferences.getInvitCode();
        String shareTitle ="";
        String shareDescribe = "";
        String shareUrl = "";
        switch (applyStatus) {
            case 1:
            case 2:
            case 3:
            case 4:
                shareTitle = param.getString("shopName") +"货站：" +param.getString("sendCity")+param.getString("sendArea") +" - " +param.getString("receiveCity")
                        + param.getString("receiveArea") +"，寻" +param.getString("carTypeName") +"司机";
                shareDescribe = param.getString("shopName") +"货站稳定货源寻签约司机，点击查看！";
                shareUrl = HttpConstants.SHAREORDER +"?driverId=" +driverid +"&orderCode=" +orderCode +"&invitCode=" +invitcode;
                break;
            case 5:
                shareTitle = CarPreferences.getUserName().substring(0,1) +"司机，又成交一单：" +param.getString("sendCity")+param.getString("sendArea") +" - " +param.getString("receiveCity")
                        + param.getString("receiveArea");
                shareDescribe = "找货不如找客户，赶紧来云帆签约货站，抢稳定货源，点击查看！";
                shareUrl = HttpConstants.SUCCESSORDER +"?driverId=" +driverid +"&orderCode=" +orderCode +"&invitCode=" +invitcode;
                break;
            default:
        }
        orderShare(shareTitle, shareDescribe, shareUrl);
    }

    private void orderShare(String shareTitle, String shareDescribe, String shareUrl) {// 分享
        new ShareDialog(context, context).setShareUrl(shareUrl)
                .setShareDesc(shareDescribe)
                .setShareTitle(shareTitle).show();
    }

    @Override
    public void clickSendMessageBtn() {//发送消息
        startConversation();
    }

    //进入会话界面----------------------------------startConversation
    public void startConversation() {
        // Opens a one-to-one chat with the consignor, whose chat id is "c_" plus consignorId, so
        // consignorId 42 gives "c_42". The chat title falls back to a placeholder when shopName is
        // empty. This screen finishes after starting MessageActivity, so going back from the chat
        // does not land here.
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(TIMConversationType.C2C);
        chatInfo.setId("c_"+orderInfo.getJSONObject("orderDetail4DriverDto").getString("consignorId"));
        chatInfo.setChatName(!PyUtils.isEmpty(orderInfo.getJSONObject("orderDetail4DriverDto").getString("shopName")) ?
                orderInfo.getJSONObject("orderDetail4DriverDto").getString("shopName") :"未设置昵称");
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void clickBargainBtn() {//报价
        // Uses the same audit gate as clickButton; the quote action itself only shows a toast.
        if(CarPreferences.getDriverAudit() != 2) {//认证不通过
            CarDialogs.showCertificationStateDialog(context);
            return;
        }
        ToastUtil.showToast(context, "城配 闪送报价");
    }

    @Override
    public void clickCancelBtn() {//取消申请
        // Every cancelOrder callback stops this loader.
        Loader.showLoading(context, getApplication());
        cancelOrder();
    }

    @Override
    public void clickNavigationBtn() {//导航
        showNaviDialog();
    }


    //---------------------以下处理算路--------------------

    private void routePlan() {
        // Only the two longitudes are tested for emptiness. LatLonPoint takes latitude first, so
        // sendLat 31.2 and sendLon 121.5 become LatLonPoint(31.2, 121.5). Without both points the
        // map is hidden, no search runs, and isPlan stays false.
        if(!PyUtils.isEmpty(orderInfo.getJSONObject("orderDetail4DriverDto").getString("sendLon")) && !PyUtils.isEmpty(orderInfo.getJSONObject("orderDetail4DriverDto").getString("receiveLon"))) {
            double fromLon = orderInfo.getJSONObject("orderDetail4DriverDto").getDouble("sendLon");
            double fromLat = orderInfo.getJSONObject("orderDetail4DriverDto").getDouble("sendLat");
            double toLon = orderInfo.getJSONObject("orderDetail4DriverDto").getDouble("receiveLon");
            double toLat = orderInfo.getJSONObject("orderDetail4DriverDto").getDouble("receiveLat");
            mMapView.setVisibility(View.VISIBLE);
            fromLatLon = new LatLonPoint(fromLat, fromLon);
            toLatLon = new LatLonPoint(toLat, toLon);

            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromLatLon, toLatLon);
            query = new RouteSearch.DriveRouteQuery(fromAndTo, 2, null,
                    null, null);// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            // The search runs asynchronously; its result comes back to onDriveRouteSearched
            // through the listener set in initMapView.
            routeSearch.calculateDriveRouteAsyn(query);
        }else {
            mMapView.setVisibility(View.GONE);
        }
    }

    /**
     * The two buttons start navigation to the send or receive address, using the param object the
     * listeners capture. The window width is set to the display width, and the content view is
     * attached after show().
     */
    private void showNaviDialog() {
        JSONObject param = orderInfo.getJSONObject("orderDetail4DriverDto");
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_navi, null);
        mView.findViewById(R.id.dialog_navi_send).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startNavi(param.getString("sendAddress"), param.getDouble("sendLat"), param.getDouble("sendLon"));
                    }
                });
        mView.findViewById(R.id.dialog_navi_un).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startNavi(param.getString("receiveAddress"), param.getDouble("receiveLat"), param.getDouble("receiveLon"));
                    }
                });
        // Each call builds a new Dialog and overwrites naviDialog, so startNavi only cancels the
        // latest one.
        naviDialog = new Dialog(context);
        naviDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        naviDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        naviDialog.setCancelable(true);
        naviDialog.setCanceledOnTouchOutside(true);
        naviDialog.show();

        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = naviDialog.getWindow()
                .getAttributes();
        params.width = display.getWidth();

        naviDialog.getWindow().setAttributes(params);
        naviDialog.getWindow().setContentView(mView);
    }

    /**
     * Closes the chooser, then opens AMap's route page in driving mode with only the chosen point,
     * a Poi with an empty id, as its destination.
     */
    private void startNavi(String naviName, double lat, double lon) {
        naviDialog.cancel();
        Poi poi = new Poi(naviName, new LatLng(lat, lon), "");
        AmapNaviParams params = new AmapNaviParams(null,null, poi, AmapNaviType.DRIVER);
        AmapNaviPage.getInstance().showRouteActivity(context, params, null);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
        // 1000 is the search SDK's success code; any other code leaves the map without a route and
        // isPlan false.
        if (errorCode == 1000) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {
                    mDriveRouteResult = driveRouteResult;
                    // Only the first returned path is drawn, and a null first path ends the
                    // callback without setting isPlan.
                    final DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
                    if(drivePath == null) {
                        return;
                    }
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            context, aMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(),
                            null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(true);
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();

                    // This is set only after a route is drawn, so from then on getOrderInfo's
                    // refetches skip routePlan.
                    isPlan = true;
                }
            }
        }

    }

    /**
     * Only driving routes are requested, so the bus, walk and ride callbacks that the listener
     * interface requires stay empty.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }


    //--------------地图生命周期
    @Override
    protected void onDestroy() {
        // MapView needs each activity lifecycle call forwarded. onCreate is forwarded in
        // initMapView, and saved state goes through onSaveInstanceState below.
        super.onDestroy();
        mMapView.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
