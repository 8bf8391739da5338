/*
 * Shows one freight order as a collapsible card and turns taps on the card into listener
 * callbacks. Callers pass the whole record to setOrderInfo, which keeps the record and its
 * "orderDetail4DriverDto" part and runs showView. showView fills every field, picks the visible
 * buttons from applyStatus and re-applies the open or collapsed state. When both ends of the trip
 * have coordinates, showView also starts an asynchronous driving-distance search, and
 * onDistanceSearched writes the mileage later. A pending-request counter and distanceWanted decide
 * whether an answer still matches the order on screen. Views are looked up once in the
 * constructors, so setOrderInfo can be called again on the same instance.
 */
package com.torlaVio.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.donkingliang.labels.LabelsView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.adapter.ImageAdapter;
import com.torlaVio.listener.OnCustomOrderInfoListener;
import com.torlaVio.view.activity.waybill.FreightDetailActivity;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for every wired view and as the listener of its own
 * DistanceSearch, so all taps and search results come back to this instance.
 */
public class CustomCityOrderInfo extends LinearLayout implements View.OnClickListener, DistanceSearch.OnDistanceSearchListener {
    private static final String TAG = "CustomCityOrderInfo";
    /**
     * Used for inflation, Picasso loads, creating the DistanceSearch and starting the detail
     * activity.
     */
    private Context mContext;
    private View rootView;
    /**
     * May stay null: every callback in onClick checks for null first, so taps on those buttons do
     * nothing until a listener is set.
     */
    private OnCustomOrderInfoListener onCustomOrderInfoListener;
    /**
     * Whole record passed to setOrderInfo; showView reads orderType and applyStatus from here, not
     * from orderInfo.
     */
    private JSONObject allInfo;
    /**
     * The "orderDetail4DriverDto" object of allInfo. Every shop, address, time, price and
     * coordinate field comes from it, and onClick reads orderCode from it, so it is null until
     * setOrderInfo runs.
     */
    private JSONObject orderInfo;
    private LinearLayout custom_city_order_info_open_layout;//展开的图层
    private LinearLayout custom_city_order_info_close_layout;//收起的图层
    private LinearLayout custom_city_order_info_close_layout1;//点击收起1
    private LinearLayout custom_city_order_info_close_layout2;//点击收起2
    private RelativeLayout custom_city_order_info_proprietary_title_layout;//自营标题
    private TextView custom_city_order_info_proprietary_title_tv;//自营标题
    private RoundedImageView custom_city_order_info_store_img;//店铺图片
    private TextView custom_city_order_info_store_name;//店铺名称
    private ImageView custom_city_order_info_store_security_img;//安全确认图片
    private ImageView custom_city_order_info_store_proprietary_img;//自营标识图片
    private ImageView custom_city_order_info_store_hot_activity;//店铺热门活动图片
    private TextView custom_city_order_info_store_trading;//已下单
    private TextView custom_city_order_info_store_fans;//打赏关注
    private TextView custom_city_order_info_in_store_btn;//进店查看
    private ImageView custom_city_order_info_order_type_label;//订单类型角标
    private TextView custom_city_order_info_order_time_tv;//时间
    private TextView custom_city_order_info_car_type_tv;//车信息
    private TextView custom_city_order_info_mileage;//里程
    private TextView custom_city_order_info_send_tv;//发货信息
    private TextView custom_city_order_info_receive_tv;//收货信息
    private LabelsView custom_city_order_info_label;//label node
    private RecyclerView custom_city_order_info_rv;//图片
    private TextView custom_city_order_info_open_price;//运费
    private TextView custom_city_order_info_close_price;//运费
    private LinearLayout custom_city_order_info_state_layout;//单状态图层
    private TextView custom_city_order_info_state_tv;//单状态
    private TextView custom_city_order_info_state_time;//单时间
    private TextView custom_city_order_info_state_tip;//单提示内容
    private TextView custom_city_order_info_open_share_btn;//按钮分享朋友
    private TextView custom_city_order_info_open_send_message_btn;//按钮发送消息
    private TextView custom_city_order_info_open_cancel_btn;//按钮取消申请
    private TextView custom_city_order_info_open_navigation_btn;//按钮导航
    private TextView custom_city_order_info_close_share_btn;//按钮分享朋友
    private TextView custom_city_order_info_close_send_message_btn;//按钮发送消息
    private TextView custom_city_order_info_close_cancel_btn;//按钮取消申请
    private TextView custom_city_order_info_close_navigation_btn;//按钮导航
    /**
     * Always gives two decimals and at least one integer digit: 0.5 becomes "0.50" and 1500
     * becomes "1500.00". Both the price and the mileage use it.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private DistanceSearch distanceSearch;//距离计算
    /**
     * Created once and reused; each search overwrites its origins and destination before sending.
     */
    private DistanceSearch.DistanceQuery distanceQuery;
    /**
     * Rebuilt on every showView from the imgType 1 entries of fileDtos, then handed to a new
     * ImageAdapter.
     */
    private JSONArray remarkImages;
    private ImageAdapter imageAdapter;
    /**
     * Starts true, so a new card shows expanded. The value survives later setOrderInfo calls,
     * because showView only re-applies it through setSwitch.
     */
    private boolean isOpen=true;
    /**
     * Kilometres after onDistanceSearched. It is reset to 0 before each sum, so totals never carry
     * over between searches.
     */
    private float mileage = 0;
    /**
     * Rises in mileageMeasurement and falls in onDistanceSearched. Only the callback that brings
     * it back to 0 is applied.
     */
    private int distancePending = 0;//已发出、未返回的测距请求数
    /**
     * Cleared when the order lacks coordinates. An answer still outstanding for an earlier order
     * then cannot show a mileage on this one.
     */
    private boolean distanceWanted;//当前订单是否测距
    /**
     * All three constructors go through init, so the child views and their click wiring exist
     * before any setOrderInfo call.
     */
    public CustomCityOrderInfo(Context context) {
        super(context);
        init(context);
    }
    public CustomCityOrderInfo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public CustomCityOrderInfo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public void setOnCustomOrderInfoListener(OnCustomOrderInfoListener onCustomOrderInfoListener) {
        this.onCustomOrderInfoListener = onCustomOrderInfoListener;
    }
    /**
     * Precondition: allInfo is non-null and holds an "orderDetail4DriverDto" object, because
     * showView reads orderInfo right away. Calling it again replaces both references and redraws
     * the card.
     */
    public void setOrderInfo(JSONObject allInfo) {
        this.allInfo = allInfo;
        this.orderInfo = allInfo.getJSONObject("orderDetail4DriverDto");
        showView();
    }
    /**
     * Runs once from init. Besides caching views, it registers this instance as the listener of
     * both collapse rows, the expand button, the in-store button, all eight action buttons and
     * both detail areas.
     */
    private void initId() {
        custom_city_order_info_open_layout = rootView.findViewById(R.id.custom_city_order_info_open_layout);
        custom_city_order_info_close_layout = rootView.findViewById(R.id.custom_city_order_info_close_layout);
        custom_city_order_info_close_layout1 = rootView.findViewById(R.id.custom_city_order_info_close_layout1);
        custom_city_order_info_close_layout2 = rootView.findViewById(R.id.custom_city_order_info_close_layout2);
        // Both collapse rows get a listener, although showView shows only one of them, depending
        // on shopType.
        custom_city_order_info_close_layout1.setOnClickListener(this);
        custom_city_order_info_close_layout2.setOnClickListener(this);
        rootView.findViewById(R.id.custom_city_order_info_open_btn).setOnClickListener(this);

        custom_city_order_info_proprietary_title_layout = rootView.findViewById(R.id.custom_city_order_info_proprietary_title_layout);
        custom_city_order_info_proprietary_title_tv = rootView.findViewById(R.id.custom_city_order_info_proprietary_title_tv);
        custom_city_order_info_store_img = rootView.findViewById(R.id.custom_city_order_info_store_img);
        custom_city_order_info_store_name = rootView.findViewById(R.id.custom_city_order_info_store_name);
        custom_city_order_info_store_security_img = rootView.findViewById(R.id.custom_city_order_info_store_security_img);
        custom_city_order_info_store_proprietary_img = rootView.findViewById(R.id.custom_city_order_info_store_proprietary_img);
        custom_city_order_info_store_hot_activity = rootView.findViewById(R.id.custom_city_order_info_store_hot_activity);
        custom_city_order_info_store_trading = rootView.findViewById(R.id.custom_city_order_info_store_trading);
        custom_city_order_info_store_fans = rootView.findViewById(R.id.custom_city_order_info_store_fans);
        custom_city_order_info_in_store_btn = rootView.findViewById(R.id.custom_city_order_info_in_store_btn);
        custom_city_order_info_in_store_btn.setOnClickListener(this);
        custom_city_order_info_order_type_label = rootView.findViewById(R.id.custom_city_order_info_order_type_label);
        custom_city_order_info_order_time_tv = rootView.findViewById(R.id.custom_city_order_info_order_time_tv);
        custom_city_order_info_car_type_tv = rootView.findViewById(R.id.custom_city_order_info_car_type_tv);
        custom_city_order_info_mileage = rootView.findViewById(R.id.custom_city_order_info_mileage);
        custom_city_order_info_send_tv = rootView.findViewById(R.id.custom_city_order_info_send_tv);
        custom_city_order_info_receive_tv = rootView.findViewById(R.id.custom_city_order_info_receive_tv);
        custom_city_order_info_label = rootView.findViewById(R.id.custom_city_order_info_label);
        custom_city_order_info_rv = rootView.findViewById(R.id.custom_city_order_info_rv);
        custom_city_order_info_open_price = rootView.findViewById(R.id.custom_city_order_info_open_price);
        custom_city_order_info_close_price = rootView.findViewById(R.id.custom_city_order_info_close_price);
        custom_city_order_info_state_layout = rootView.findViewById(R.id.custom_city_order_info_state_layout);
        custom_city_order_info_state_tv = rootView.findViewById(R.id.custom_city_order_info_state_tv);
        custom_city_order_info_state_time = rootView.findViewById(R.id.custom_city_order_info_state_time);
        custom_city_order_info_state_tip = rootView.findViewById(R.id.custom_city_order_info_state_tip);
        custom_city_order_info_open_share_btn = rootView.findViewById(R.id.custom_city_order_info_open_share_btn);
        SpannableString s = new SpannableString("分享朋友（赚信息费）");
        // Span 5 to 9 colours characters 5 through 8, the four characters inside the full-width
        // brackets. The brackets at positions 4 and 9 keep the default colour. Only the expanded
        // share button gets this styled text.
        s.setSpan(new ForegroundColorSpan(Color.RED), 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        custom_city_order_info_open_share_btn.setText(s);
        custom_city_order_info_open_send_message_btn = rootView.findViewById(R.id.custom_city_order_info_open_send_message_btn);
        custom_city_order_info_open_cancel_btn = rootView.findViewById(R.id.custom_city_order_info_open_cancel_btn);
        custom_city_order_info_open_navigation_btn = rootView.findViewById(R.id.custom_city_order_info_open_navigation_btn);
        custom_city_order_info_close_share_btn = rootView.findViewById(R.id.custom_city_order_info_close_share_btn);
        custom_city_order_info_close_send_message_btn = rootView.findViewById(R.id.custom_city_order_info_close_send_message_btn);
        custom_city_order_info_close_cancel_btn = rootView.findViewById(R.id.custom_city_order_info_close_cancel_btn);
        custom_city_order_info_close_navigation_btn = rootView.findViewById(R.id.custom_city_order_info_close_navigation_btn);
        custom_city_order_info_open_share_btn.setOnClickListener(this);
        custom_city_order_info_open_send_message_btn.setOnClickListener(this);
        custom_city_order_info_open_cancel_btn.setOnClickListener(this);
        custom_city_order_info_open_navigation_btn.setOnClickListener(this);
        custom_city_order_info_close_share_btn.setOnClickListener(this);
        custom_city_order_info_close_send_message_btn.setOnClickListener(this);
        custom_city_order_info_close_cancel_btn.setOnClickListener(this);
        custom_city_order_info_close_navigation_btn.setOnClickListener(this);
        // Two separate views open the detail screen, so both ids share one case in onClick.
        rootView.findViewById(R.id.custom_city_order_info_detail).setOnClickListener(this);
        rootView.findViewById(R.id.custom_city_order_info_detail2).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        // The open and closed layouts each have their own copy of the action buttons. Both ids of
        // a pair fall into the same case, so the listener gets one callback whichever layout is
        // showing.
        switch (view.getId()) {
            case R.id.custom_city_order_info_close_cancel_btn:
            case R.id.custom_city_order_info_open_cancel_btn:
                if (onCustomOrderInfoListener != null) {
                    onCustomOrderInfoListener.clickCancelBtn();
                }
                break;
            case R.id.custom_city_order_info_close_navigation_btn:
            case R.id.custom_city_order_info_open_navigation_btn:
                if (onCustomOrderInfoListener != null) {
                    onCustomOrderInfoListener.clickNavigationBtn();
                }
                break;
            case R.id.custom_city_order_info_close_send_message_btn:
            case R.id.custom_city_order_info_open_send_message_btn:
                if (onCustomOrderInfoListener != null) {
                    onCustomOrderInfoListener.clickSendMessageBtn();
                }
                break;
            case R.id.custom_city_order_info_close_share_btn:
            case R.id.custom_city_order_info_open_share_btn:
                if (onCustomOrderInfoListener != null) {
                    onCustomOrderInfoListener.clickShareBtn();
                }
                break;
            case R.id.custom_city_order_info_close_layout1:
            case R.id.custom_city_order_info_close_layout2:
                // Ignored when the card is already collapsed, so repeated taps do not redo the
                // layout swap.
                if(!isOpen){
                    return;
                }
                isOpen=false;
                setSwitch();
                break;
            case R.id.custom_city_order_info_open_btn:
                // Ignored when the card is already expanded; otherwise it flips isOpen and swaps
                // the layouts.
                if(isOpen){
                    return;
                }
                isOpen=true;
                setSwitch();
                break;
            case R.id.custom_city_order_info_detail:
            case R.id.custom_city_order_info_detail2:
                // Reads orderCode from orderInfo, so this relies on setOrderInfo having run before
                // the detail area is tapped. The code travels to the detail screen as the
                // "orderCode" extra.
                mContext.startActivity(new Intent(mContext, FreightDetailActivity.class)
                        .putExtra("orderCode", orderInfo.getString("orderCode")));
                break;
            case R.id.custom_city_order_info_in_store_btn:
                if (onCustomOrderInfoListener != null) {
                    onCustomOrderInfoListener.clickInStore();
                }
                break;
        }
    }
    /**
     * After each call exactly one of the two layouts is visible, chosen only by isOpen.
     */
    private void setSwitch(){
        if(isOpen){
            custom_city_order_info_open_layout.setVisibility(VISIBLE);
            custom_city_order_info_close_layout.setVisibility(GONE);
        }else{
            custom_city_order_info_open_layout.setVisibility(GONE);
            custom_city_order_info_close_layout.setVisibility(VISIBLE);
        }
    }
    private void init(Context context) {
        mContext = context;
        // View.inflate with this as the root attaches the layout's views to this LinearLayout and
        // returns the root, so rootView is this view itself.
        rootView = inflate(mContext, R.layout.custom_city_order_info, this);
        initId();
    }
    /**
     * Each block below sets its views from the current order. Several switches have no default
     * branch, so a value outside their cases leaves whatever an earlier order put there. The
     * method ends with setSwitch, so the kept expanded or collapsed state is applied again.
     */
    private void showView() {
        //主容器样式
        switch (orderInfo.getIntValue("shopType")) {
            case 1:
                custom_city_order_info_proprietary_title_layout.setVisibility(GONE);
                custom_city_order_info_store_proprietary_img.setVisibility(GONE);
                custom_city_order_info_close_layout1.setVisibility(GONE);
                custom_city_order_info_close_layout2.setVisibility(VISIBLE);
                break;
            case 2:
                custom_city_order_info_proprietary_title_layout.setVisibility(VISIBLE);
                custom_city_order_info_store_proprietary_img.setVisibility(VISIBLE);
                custom_city_order_info_proprietary_title_tv.setText("此单由速达干线自营店代发");
                custom_city_order_info_close_layout1.setVisibility(VISIBLE);
                custom_city_order_info_close_layout2.setVisibility(GONE);
                break;
            case 3:
                custom_city_order_info_proprietary_title_layout.setVisibility(VISIBLE);
                custom_city_order_info_store_proprietary_img.setVisibility(VISIBLE);
                custom_city_order_info_proprietary_title_tv.setText("此单由速达城配自营店代发");
                custom_city_order_info_close_layout1.setVisibility(VISIBLE);
                custom_city_order_info_close_layout2.setVisibility(GONE);
                break;
            case 4:
                custom_city_order_info_proprietary_title_layout.setVisibility(VISIBLE);
                custom_city_order_info_store_proprietary_img.setVisibility(VISIBLE);
                custom_city_order_info_proprietary_title_tv.setText("此单由速达闪送自营店代发");
                custom_city_order_info_close_layout1.setVisibility(VISIBLE);
                custom_city_order_info_close_layout2.setVisibility(GONE);
                break;
        }
        //店铺图片
        String shopUrl = orderInfo.getString("shopUrl");
        // Without a URL the image view keeps what it held before, which may be a previous order's
        // shop picture.
        if (!PyUtils.isEmpty(shopUrl)) {
            Picasso.with(mContext).load(shopUrl).into(custom_city_order_info_store_img);
        }
        //店铺名称
        custom_city_order_info_store_name.setText(orderInfo.getString("shopName"));
        //安全确认图片
        int actualStatus = PyUtils.isEmpty(orderInfo.getString("actualStatus")) ? 1 : orderInfo.getIntValue("actualStatus");
        switch (actualStatus) {
            case 1:
                custom_city_order_info_store_security_img.setVisibility(GONE);
                break;
            case 2:
            case 3:
                custom_city_order_info_store_security_img.setVisibility(VISIBLE);
                break;
            case 4:
            case 5:
                custom_city_order_info_store_security_img.setVisibility(GONE);
                break;
        }
        //店铺热门活动图片
        if (!PyUtils.isEmpty(orderInfo.getString("shopActivityLogoUrl"))) {
            Picasso.with(mContext).load(orderInfo.getString("shopActivityLogoUrl")).into(custom_city_order_info_store_hot_activity);
            custom_city_order_info_store_hot_activity.setVisibility(VISIBLE);
        } else {
            custom_city_order_info_store_hot_activity.setVisibility(GONE);
        }
        //已下单
        int orderCount = PyUtils.isEmpty(orderInfo.getString("orderCount")) ? 0 : orderInfo.getIntValue("orderCount");
        custom_city_order_info_store_trading.setText("已下单 " + orderCount);
        //打赏关注
        int shopFansNumber = PyUtils.isEmpty(orderInfo.getString("shopFansNumber")) ? 0 : orderInfo.getIntValue("shopFansNumber");
        custom_city_order_info_store_fans.setText("打赏关注 " + shopFansNumber);
        //订单类型角标
        switch (allInfo.getIntValue("orderType")) {
            case 1:
                custom_city_order_info_order_type_label.setImageResource(R.drawable.label_line);
                custom_city_order_info_send_tv.setText(orderInfo.getString("sendProvince") + orderInfo.getString("sendCity") + orderInfo.getString("sendArea"));
                custom_city_order_info_receive_tv.setText(orderInfo.getString("receiveProvince") + orderInfo.getString("receiveCity") + orderInfo.getString("receiveArea"));
                break;
            case 2:
                custom_city_order_info_order_type_label.setImageResource(R.drawable.label_city);
                custom_city_order_info_send_tv.setText(orderInfo.getString("sendArea") + orderInfo.getString("sendAddress"));
                custom_city_order_info_receive_tv.setText(orderInfo.getString("receiveArea") + orderInfo.getString("receiveAddress"));
                break;
            case 3:
                custom_city_order_info_order_type_label.setImageResource(R.drawable.label_express);
                custom_city_order_info_send_tv.setText(orderInfo.getString("sendAddress"));
                custom_city_order_info_receive_tv.setText(orderInfo.getString("receiveAddress"));
                break;
        }
        //计算里程
        if (PyUtils.isEmpty(orderInfo.getString("sendLat")) || PyUtils.isEmpty(orderInfo.getString("sendLon")) || PyUtils.isEmpty(orderInfo.getString("receiveLat")) || PyUtils.isEmpty(orderInfo.getString("receiveLon"))) {
            distanceWanted = false;
            custom_city_order_info_mileage.setVisibility(GONE);
        } else {
            mileageMeasurement();
        }
        //预计时间
        String sendTime = orderInfo.getString("sendTime");
        // Passes the sendTime text to PyUtils twice, once converted with dateToStamp. The day text
        // it returns is reused below for applyStatus 4.
        String day = PyUtils.getDateToString(PyUtils.dateToStamp(orderInfo.getString("sendTime")), orderInfo.getString("sendTime"));
        // Expects sendTime as a date and a time separated by a space, with seconds. For "08:30:00"
        // the substring drops the last three characters and shows "08:30".
        String time = sendTime.split(" ")[1];
        // A day text longer than two characters gets a space before the time; a shorter one is
        // joined directly.
        if (day.length() > 2) {
            custom_city_order_info_order_time_tv.setText(day + " " + time.substring(0, (time.length() - 3)) + "前装货");
        } else {
            custom_city_order_info_order_time_tv.setText(day + time.substring(0, (time.length() - 3)) + "前装货");
        }
        //车信息
        custom_city_order_info_car_type_tv.setText(orderInfo.getString("carTypeName"));
        //需要小推车
        //需要搬运
        //备注
        List<String> list = new ArrayList<>();
        if (!PyUtils.isEmpty(orderInfo.getString("cart")) && (orderInfo.getIntValue("cart") == 1)) {
            list.add("需要小推车");
        }
        if (!PyUtils.isEmpty(orderInfo.getString("carry")) && (orderInfo.getIntValue("carry") == 1)) {
            list.add("需要搬运");
        }
        if (!PyUtils.isEmpty(orderInfo.getString("remarks"))) {
            list.add(orderInfo.getString("remarks"));
        }
        custom_city_order_info_label.setLabels(list);
        //备注图片
        remarkImages = new JSONArray();
        // The first test looks for the key text anywhere in the serialized order. The second
        // confirms that the field itself is non-empty before it is read as an array.
        if (orderInfo.toJSONString().indexOf("fileDtos") != -1 && !PyUtils.isEmpty(orderInfo.getString("fileDtos"))) {
            JSONArray fileDtos = orderInfo.getJSONArray("fileDtos");
            for (int i = 0; i < fileDtos.size(); i++) {
                JSONObject jsonObject = fileDtos.getJSONObject(i);
                // Only entries with imgType 1 count as remark images; all others are skipped.
                if (jsonObject.getIntValue("imgType") == 1) {
                    remarkImages.add(jsonObject);
                }
            }
        }
        // Every redraw that has images sets a new horizontal layout manager and adapter, so no
        // state carries over from the previous order's list.
        if (remarkImages.size() > 0) {
            custom_city_order_info_rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            imageAdapter = new ImageAdapter(remarkImages, mContext);
            custom_city_order_info_rv.setAdapter(imageAdapter);
            custom_city_order_info_rv.setVisibility(VISIBLE);
        } else {
            custom_city_order_info_rv.setVisibility(GONE);
        }
        //运费
        double price = 0.00;
        if (!PyUtils.isEmpty(orderInfo.getString("orderPrice"))) {
            price = (orderInfo.getDouble("orderPrice") * 0.01);
        }
        // A zero or negative price shows the bargaining text "议价" in both layouts instead of an
        // amount.
        if (price <= 0) {
            custom_city_order_info_open_price.setText("议价");
            custom_city_order_info_close_price.setText("议价");
        } else {
            custom_city_order_info_open_price.setText("￥" + df.format(price));
            custom_city_order_info_close_price.setText("￥" + df.format(price));
        }
        //收起&展开状态
        if (PyUtils.isEmpty(allInfo.getString("applyStatus"))) {
            custom_city_order_info_state_layout.setVisibility(GONE);
            custom_city_order_info_open_cancel_btn.setVisibility(INVISIBLE);
            custom_city_order_info_open_navigation_btn.setVisibility(GONE);
            custom_city_order_info_close_cancel_btn.setVisibility(INVISIBLE);
            custom_city_order_info_close_navigation_btn.setVisibility(GONE);
        } else {
            // Statuses 1 to 4 show the status area and the cancel buttons. Status 5 swaps cancel
            // for navigation. Every other value hides the area and both kinds of button.
            int status = allInfo.getIntValue("applyStatus");
            if (status == 1) {
                custom_city_order_info_state_layout.setVisibility(VISIBLE);
                custom_city_order_info_state_tv.setText("正在等待货主确认");
                custom_city_order_info_state_time.setText("");
                custom_city_order_info_state_tip.setText("货主已经收到您的申请，等待货主确认中，您也可以给货主发消息沟通运单细节。");
                custom_city_order_info_open_cancel_btn.setVisibility(VISIBLE);
                custom_city_order_info_open_navigation_btn.setVisibility(GONE);
                custom_city_order_info_close_cancel_btn.setVisibility(VISIBLE);
                custom_city_order_info_close_navigation_btn.setVisibility(GONE);
            } else if (status == 2) {
                custom_city_order_info_state_layout.setVisibility(VISIBLE);
                custom_city_order_info_state_tv.setText("正在等待货主确认");
                custom_city_order_info_state_time.setText("");
                custom_city_order_info_state_tip.setText("货主已经收到您的报价申请，等待货主确认中，您也可以给货主发消息沟通运单细节。");
                custom_city_order_info_open_cancel_btn.setVisibility(VISIBLE);
                custom_city_order_info_open_navigation_btn.setVisibility(GONE);
                custom_city_order_info_close_cancel_btn.setVisibility(VISIBLE);
                custom_city_order_info_close_navigation_btn.setVisibility(GONE);
            } else if (status == 3) {
                custom_city_order_info_state_layout.setVisibility(VISIBLE);
                custom_city_order_info_state_tv.setText("申请成功，等待缴纳保证金");
                custom_city_order_info_state_time.setText("");
                custom_city_order_info_state_tip.setText("货主要求此单缴纳保证金，请您及时缴纳，缴纳后货主确认到货后保证金将自动退还。");
                custom_city_order_info_open_cancel_btn.setVisibility(VISIBLE);
                custom_city_order_info_open_navigation_btn.setVisibility(GONE);
                custom_city_order_info_close_cancel_btn.setVisibility(VISIBLE);
                custom_city_order_info_close_navigation_btn.setVisibility(GONE);
            } else if (status == 4) {
                custom_city_order_info_state_layout.setVisibility(VISIBLE);
                custom_city_order_info_state_tv.setText("等待出发");
                // Joins day with sendTime after removing any occurrence of the day text from it,
                // then adds the loading suffix.
                custom_city_order_info_state_time.setText(day + sendTime.replace(day, "") + "前装货");
                custom_city_order_info_state_tip.setText("出发前建议您先联系下单子，确保单子的准确性。");
                custom_city_order_info_open_cancel_btn.setVisibility(VISIBLE);
                custom_city_order_info_open_navigation_btn.setVisibility(GONE);
                custom_city_order_info_close_cancel_btn.setVisibility(VISIBLE);
                custom_city_order_info_close_navigation_btn.setVisibility(GONE);
            } else if (status == 5) {
                custom_city_order_info_state_layout.setVisibility(VISIBLE);
                custom_city_order_info_state_tv.setText("运输中");
                custom_city_order_info_state_time.setText("");
                custom_city_order_info_state_tip.setText("此单正在运输中…");
                custom_city_order_info_open_cancel_btn.setVisibility(GONE);
                custom_city_order_info_open_navigation_btn.setVisibility(VISIBLE);
                custom_city_order_info_close_cancel_btn.setVisibility(GONE);
                custom_city_order_info_close_navigation_btn.setVisibility(VISIBLE);
            } else {
                custom_city_order_info_state_layout.setVisibility(GONE);
                custom_city_order_info_open_cancel_btn.setVisibility(GONE);
                custom_city_order_info_open_navigation_btn.setVisibility(GONE);
                custom_city_order_info_close_cancel_btn.setVisibility(GONE);
                custom_city_order_info_close_navigation_btn.setVisibility(GONE);
            }
        }
        // Applied last, after all buttons are set, so the visible layout always matches isOpen for
        // the new order.
        setSwitch();
    }

    //计算里程
    private void mileageMeasurement() {
        if (distanceSearch == null) {
            distanceSearch = new DistanceSearch(mContext);
            distanceSearch.setDistanceSearchListener(this);
        }
        if (distanceQuery == null) {
            distanceQuery = new DistanceSearch.DistanceQuery();
            distanceQuery.setType(DistanceSearch.TYPE_DRIVING_DISTANCE); // 测量距离方式为驾车距离
        }
        // The list holds one element, so the distance is measured from the send point only.
        List<LatLonPoint> latLonPoints = new ArrayList<>();//起点
        LatLonPoint sendPoint = new LatLonPoint(orderInfo.getDouble("sendLat"), orderInfo.getDouble("sendLon"));//起点
        LatLonPoint receivePoint = new LatLonPoint(orderInfo.getDouble("receiveLat"), orderInfo.getDouble("receiveLon"));//终点
        latLonPoints.add(sendPoint);
        distanceQuery.setOrigins(latLonPoints);
        distanceQuery.setDestination(receivePoint);
        // Set before the request, so the answer is accepted once the counter returns to 0.
        distanceWanted = true;
        // Incremented before the asynchronous call, so the matching callback's decrement balances
        // it.
        distancePending++;
        distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
    }

    @Override
    public void onDistanceSearched(DistanceResult distanceResult, int resultCode) {
        // Only the answer to the latest search belongs to the order shown now; an order without
        // coordinates wants none.
        if (--distancePending > 0 || !distanceWanted) {
            return;
        }
        // Only resultCode 1000 is handled as success; any other code hides the mileage text.
        if (resultCode == 1000) {
            mileage = 0;
            // Sums the distance of every item returned. Starting from 0 keeps earlier searches out
            // of the total.
            for (DistanceItem distanceItem : distanceResult.getDistanceResults()) {
                mileage += distanceItem.getDistance();
            }
            // Converts metres to kilometres: a total of 12340 gives 12.34 and the text
            // "预计12.34km".
            mileage = mileage / 1000;
            custom_city_order_info_mileage.setText("预计" + df.format(mileage) + "km");
            custom_city_order_info_mileage.setVisibility(VISIBLE);
        } else {
            custom_city_order_info_mileage.setVisibility(GONE);
        }
    }
}
