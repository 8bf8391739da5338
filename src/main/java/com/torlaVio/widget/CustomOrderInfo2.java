/*
 * Inflates an order-detail card and fills it from a JSON order: a shop header, a summary of the
 * route and goods, two image strips and a tracking list. Construction only finds the child views,
 * wires two click handlers and applies the collapsed state. Nothing is populated until
 * setOrderInfo stores the order and runs setView, which reads most values from the nested
 * orderDetail4DriverDto object and the rest from the top-level order. The shop button reads the
 * stored order when tapped, so setOrderInfo must come first. A toggle flips isOpen and setSwitch
 * shows or hides the collapsible section.
 */
package com.torlaVio.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.adapter.ImageAdapter;
import com.torlaVio.adapter.TrackAdapter;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

/**
 * @description: 自定义订单详情2
 */

public class CustomOrderInfo2 extends LinearLayout {

    private Context mContext;

    /**
     * Set from inflate with this view as the parent, so it is this widget itself and every lookup
     * searches the inflated children.
     */
    private View rootView;

    //店铺认证标识栏
    private LinearLayout custom_order_info2_proprietary_title_layout;
    private TextView     custom_order_info2_proprietary_title_tv;
    private RoundImageView custom_order_info2_store_img;
    private TextView       custom_order_info2_store_name;
    private ImageView custom_order_info2_store_security_img;
    private ImageView  custom_order_info2_store_proprietary_img;
    private ImageView  custom_order_info2_store_hot_activity;
    private TextView   custom_order_info2_store_trading;
    private TextView   custom_order_info2_store_fans;
    private TextView   custom_order_info2_in_store_btn;

    //收缩内容栏
    private TextView  custom_order_info2_type;
    private TextView  custom_order_info2_code;
    private TextView  custom_order_info2_car;
    private TextView  custom_order_info2_send;
    private TextView  custom_order_info2_receive;
    private TextView  custom_order_info2_time;

    private RelativeLayout custom_order_info2_goods_layout;
    private TextView  custom_order_info2_goods;

    private RelativeLayout custom_order_info2_weight_layout;
    private TextView  custom_order_info2_weight;

    private RelativeLayout custom_order_info2_receipt_layout;
    private TextView   custom_order_info2_receipt;

    private RelativeLayout  custom_order_info2_goods_service_layout;
    private TextView  custom_order_info2_goods_service;

    private TextView  custom_order_info2_remark;

    private RelativeLayout   custom_order_info2_pay_type_layout;
    private TextView custom_order_info2_pay_type;
    private TextView   custom_order_info2_price;
    private RecyclerView  custom_order_info2_rv;
    private LinearLayout  custom_order_info2_receipt_image_layout;
    private RecyclerView  custom_order_info2_receipt_rv;

    //物流状态
    private RecyclerView custom_order_info2_track_rv;
    /**
     * Replaced with a new adapter on every setView call; the track list's layout manager is set
     * only once, in init.
     */
    private TrackAdapter trackAdapter;

    //隐藏内容栏
    private LinearLayout   custom_order_info2_shrinkage_layout;
    private LinearLayout custom_order_info2_switch_layout;
    private TextView        custom_order_info2_switch_text;
    private ImageView custom_order_info2_switch_image;

    /**
     * Null until setOrderInfo is called. It is read both by setView and by the shop button at tap
     * time.
     */
    private JSONObject  orderData;
    /**
     * Both image arrays are rebuilt empty on every setView call before fileDtos is split between
     * them, so a repeated setOrderInfo carries no images over.
     */
    private JSONArray   receiptImages;
    private JSONArray   remarkImages;

    private ImageAdapter receiptAdapter;
    private ImageAdapter remarkAdapter;

    /**
     * Pattern gives at least one integer digit and exactly two decimals, so 0.05 prints as "0.05"
     * and 123.4 as "123.40"; used only for the price.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * False means the collapsible section is hidden; init calls setSwitch once so this starting
     * state is applied before any data arrives.
     */
    private boolean isOpen = false;

    public CustomOrderInfo2(Context context) {
        super(context);
        init(context);
    }

    public CustomOrderInfo2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomOrderInfo2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Entry point for data: stores the order and redraws every field from it. It may be called
     * again with another order, which rebuilds the image and track adapters.
     */
    public void setOrderInfo(JSONObject  orderData) {
        this.orderData = orderData;
        setView();
    }

    /**
     * Shared by all three constructors: inflates the layout, caches the child views, attaches both
     * click handlers and applies the collapsed state. It fills in no order data.
     */
    private void init(Context context) {
        mContext = context;
        rootView = inflate(mContext, R.layout.custom_order_info2, this);

        custom_order_info2_proprietary_title_layout = rootView.findViewById(R.id.custom_order_info2_proprietary_title_layout);
        custom_order_info2_proprietary_title_tv = rootView.findViewById(R.id.custom_order_info_proprietary_title_tv);
        custom_order_info2_store_img = rootView.findViewById(R.id.custom_order_info2_store_img);
        custom_order_info2_store_name = rootView.findViewById(R.id.custom_order_info2_store_name);
        custom_order_info2_store_security_img = rootView.findViewById(R.id.custom_order_info2_store_security_img);
        custom_order_info2_store_proprietary_img = rootView.findViewById(R.id.custom_order_info2_store_proprietary_img);
        custom_order_info2_store_hot_activity = rootView.findViewById(R.id.custom_order_info2_store_hot_activity);
        custom_order_info2_store_trading = rootView.findViewById(R.id.custom_order_info2_store_trading);
        custom_order_info2_store_fans = rootView.findViewById(R.id.custom_order_info2_store_fans);
        custom_order_info2_in_store_btn = rootView.findViewById(R.id.custom_order_info2_in_store_btn);
        custom_order_info2_in_store_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time from the stored order, so a tap before setOrderInfo finds no
                // order. The chosen id reaches StoreInfoActivity under the extra key storeId.
                String shopId = orderData.getJSONObject("orderDetail4DriverDto").getString("shopId");
                //没有shopId时使用ownerShopId
                if (PyUtils.isEmpty(shopId)){
                    shopId = orderData.getJSONObject("orderDetail4DriverDto").getString("ownerShopId");
                }
                mContext.startActivity(new Intent(mContext, StoreInfoActivity.class)
                        .putExtra("storeId",shopId));
            }
        });

        custom_order_info2_type = rootView.findViewById(R.id.custom_order_info2_type);
        custom_order_info2_code = rootView.findViewById(R.id.custom_order_info2_code);
        custom_order_info2_car = rootView.findViewById(R.id.custom_order_info2_car);
        custom_order_info2_send = rootView.findViewById(R.id.custom_order_info2_send);
        custom_order_info2_receive = rootView.findViewById(R.id.custom_order_info2_receive);
        custom_order_info2_time = rootView.findViewById(R.id.custom_order_info2_time);
        custom_order_info2_goods_layout = rootView.findViewById(R.id.custom_order_info2_goods_layout);
        custom_order_info2_goods = rootView.findViewById(R.id.custom_order_info2_goods);
        custom_order_info2_weight_layout = rootView.findViewById(R.id.custom_order_info2_weight_layout);
        custom_order_info2_weight = rootView.findViewById(R.id.custom_order_info2_weight);
        custom_order_info2_receipt_layout = rootView.findViewById(R.id.custom_order_info2_receipt_layout);
        custom_order_info2_receipt = rootView.findViewById(R.id.custom_order_info2_receipt);
        custom_order_info2_goods_service_layout = rootView.findViewById(R.id.custom_order_info2_goods_service_layout);
        custom_order_info2_goods_service = rootView.findViewById(R.id.custom_order_info2_goods_service);
        custom_order_info2_remark = rootView.findViewById(R.id.custom_order_info2_remark);
        custom_order_info2_pay_type_layout = rootView.findViewById(R.id.custom_order_info2_pay_type_layout);
        custom_order_info2_pay_type = rootView.findViewById(R.id.custom_order_info2_pay_type);
        custom_order_info2_price = rootView.findViewById(R.id.custom_order_info2_price);
        custom_order_info2_rv = rootView.findViewById(R.id.custom_order_info2_rv);
        custom_order_info2_receipt_image_layout = rootView.findViewById(R.id.custom_order_info2_receipt_image_layout);
        custom_order_info2_receipt_rv = rootView.findViewById(R.id.custom_order_info2_receipt_rv);

        custom_order_info2_track_rv = rootView.findViewById(R.id.custom_order_info2_track_rv);
        // The track list gets its scroll-locked layout manager here, while setView only swaps its
        // adapter.
        nestedProblem(custom_order_info2_track_rv);

        custom_order_info2_shrinkage_layout = rootView.findViewById(R.id.custom_order_info2_shrinkage_layout);
        custom_order_info2_switch_layout = rootView.findViewById(R.id.custom_order_info2_switch_layout);
        custom_order_info2_switch_text = rootView.findViewById(R.id.custom_order_info2_switch_text);
        custom_order_info2_switch_image = rootView.findViewById(R.id.custom_order_info2_switch_image);
        custom_order_info2_switch_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap inverts the flag and redraws, alternating between the collapsed and
                // expanded states.
                if (isOpen){
                    isOpen = false;
                }else{
                    isOpen = true;
                }
                setSwitch();
            }
        });
        setSwitch();
    }

    /**
     * Populates the views from orderData in a fixed order: shop badges and counts, then the
     * order-type branch for route and goods, then fields shared by every type, the remark strip,
     * the price, the receipt strip and the tracking list. Where no branch applies, a view keeps
     * whatever the layout or an earlier call left in it.
     */
    private void setView() {

        JSONObject  order4Driver = orderData.getJSONObject("orderDetail4DriverDto");

        // A missing shopType reads as 0. Like any value outside 1 to 4, it falls to default and
        // leaves both badge views unchanged.
        int ShopType = order4Driver.getIntValue("shopType");
        switch (ShopType){
            case 1:
                //非自营店铺
                custom_order_info2_proprietary_title_layout.setVisibility(View.GONE);
                custom_order_info2_store_proprietary_img.setVisibility(View.GONE);
                break;
            case 2:
                //干线自营店铺
                custom_order_info2_proprietary_title_layout.setVisibility(View.VISIBLE);
                custom_order_info2_store_proprietary_img.setVisibility(View.VISIBLE);
                custom_order_info2_proprietary_title_tv.setText("此单由星途干线自营店代发");
                break;
            case 3:
                //城配自营店铺
                custom_order_info2_proprietary_title_layout.setVisibility(View.VISIBLE);
                custom_order_info2_store_proprietary_img.setVisibility(View.VISIBLE);
                custom_order_info2_proprietary_title_tv.setText("此单由星途城配自营店代发");
                break;
            case 4:
                //闪送自营店铺
                custom_order_info2_proprietary_title_layout.setVisibility(View.VISIBLE);
                custom_order_info2_store_proprietary_img.setVisibility(View.VISIBLE);
                custom_order_info2_proprietary_title_tv.setText("此单由星途闪送自营店代发");
                break;
            default:
                break;
        }

        String shopUrl = order4Driver.getString("shopUrl");
        // No image request is made for an empty URL, so the view keeps what it showed before.
        if (!PyUtils.isEmpty(shopUrl)){
            Picasso.with(mContext).load(shopUrl).into(custom_order_info2_store_img);
        }
        custom_order_info2_store_name.setText(order4Driver.getString("shopName"));

        int actualStatus;
        // An empty or missing actualStatus is treated as 1, which hides the security badge. Values
        // 2 and 3 show it, 4 and 5 hide it, and any other value leaves it unchanged.
        if (PyUtils.isEmpty(order4Driver.getString("actualStatus"))){
            actualStatus = 1;
        }else{
            actualStatus = order4Driver.getIntValue("actualStatus");
        }
        switch (actualStatus){
            case 1:
                custom_order_info2_store_security_img.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                custom_order_info2_store_security_img.setVisibility(View.VISIBLE);
                break;
            case 4:
            case 5:
                custom_order_info2_store_security_img.setVisibility(View.GONE);
                break;

            default:
                break;
        }

        if (!PyUtils.isEmpty(order4Driver.getString("shopActivityLogoUrl"))){
            Picasso.with(mContext).load(order4Driver.getString("shopActivityLogoUrl")).into(custom_order_info2_store_hot_activity);
            custom_order_info2_store_hot_activity.setVisibility(View.VISIBLE);
        }else{
            custom_order_info2_store_hot_activity.setVisibility(View.GONE);
        }

        // An empty or missing count prints as 0, giving "已下单 0". The fans count below follows the
        // same rule.
        int orderCount = 0;
        if (PyUtils.isEmpty(order4Driver.getString("orderCount"))){
            orderCount = 0;
        }else{
            orderCount = order4Driver.getIntValue("orderCount");
        }
        custom_order_info2_store_trading.setText("已下单 "+orderCount);

        int shopFansNumber = 0;
        if (PyUtils.isEmpty(order4Driver.getString("shopFansNumber"))){
            shopFansNumber = 0;
        }else{
            shopFansNumber = order4Driver.getIntValue("shopFansNumber");
        }
        custom_order_info2_store_fans.setText("打赏关注 "+shopFansNumber);

        //订单业务类型 1干线物流,2城配物流,3小件快送
        switch (orderData.getString("orderType")){
            case "1":
                custom_order_info2_type.setText("干线物流");
                // Trunk addresses join province, city and area with no separator between them.
                String sendAddress = order4Driver.getString("sendProvince")+order4Driver.getString("sendCity")+order4Driver.getString("sendArea");
                String receiveAddress = order4Driver.getString("receiveProvince")+order4Driver.getString("receiveCity")+order4Driver.getString("receiveArea");
                custom_order_info2_send.setText(sendAddress);
                custom_order_info2_receive.setText(receiveAddress);

                custom_order_info2_goods_layout.setVisibility(View.VISIBLE);
                custom_order_info2_weight_layout.setVisibility(View.VISIBLE);
                custom_order_info2_goods_service_layout.setVisibility(View.GONE);

                //物品名称
                String goodsNames = order4Driver.getString("goodsNames");
                if (PyUtils.isEmpty(goodsNames)){
                    custom_order_info2_goods.setText("未填写");
                }else{
                    custom_order_info2_goods.setText(order4Driver.getString("goodsNames"));
                }
                //货物重量 体积  如:3.0吨/3.0方
                double goodsWeight = order4Driver.getDouble("goodsWeight");
                double goodsVolume = order4Driver.getDouble("goodsVolume");
                String str = "";
                // Each part appears only when it is positive. Weight 3.0 with volume 3.0 gives
                // "3.0吨/3.0方", weight 0 with volume 2.5 gives "2.5方", and both zero leave the row
                // empty.
                if (goodsWeight > 0){
                    str = goodsWeight+"吨";
                }
                if (goodsVolume > 0){
                    if (PyUtils.isEmpty(str)){
                        str = str+goodsVolume+"方";
                    }else{
                        str = str+"/"+goodsVolume+"方";
                    }
                }
                custom_order_info2_weight.setText(str);

                custom_order_info2_receipt_layout.setVisibility(View.VISIBLE);
                // In trunk orders receiptType 0 means electronic. In city orders (below) 1 means
                // electronic. A missing field reads as 0.
                if (order4Driver.getIntValue("receiptType") == 0){
                    custom_order_info2_receipt.setText("电子回单");
                }else{
                    custom_order_info2_receipt.setText("纸质回单");
                }

                custom_order_info2_pay_type_layout.setVisibility(View.VISIBLE);
                // Only 1 shows online payment; 0, a missing field or any other value shows offline
                // payment.
                if (order4Driver.getIntValue("orderPayType") == 1){
                    custom_order_info2_pay_type.setText("在线支付");
                }else{
                    custom_order_info2_pay_type.setText("线下支付");
                }
                break;
            case "2":
                custom_order_info2_type.setText("城配物流");

                // City addresses join the area with the street address, and neither province nor
                // city is shown.
                String sendAddress2 = order4Driver.getString("sendArea")+order4Driver.getString("sendAddress");
                String receiveAddress2 = order4Driver.getString("receiveArea")+order4Driver.getString("receiveAddress");
                custom_order_info2_send.setText(sendAddress2);
                custom_order_info2_receive.setText(receiveAddress2);

                custom_order_info2_goods_layout.setVisibility(View.GONE);
                custom_order_info2_weight_layout.setVisibility(View.GONE);
                String remark = "";
                // The two flags build one string. Carry alone gives "需要搬运", both flags give "需要搬运
                // 需要小推车", and cart alone keeps the leading space. An empty result hides the
                // service row.
                if (order4Driver.getInteger("carry") != 0){
                    remark = remark+"需要搬运";
                }
                if (order4Driver.getInteger("cart") != 0){
                    remark = remark+" 需要小推车";
                }
                if (PyUtils.isEmpty(remark)){
                    custom_order_info2_goods_service_layout.setVisibility(View.GONE);
                }else{
                    custom_order_info2_goods_service_layout.setVisibility(View.VISIBLE);
                    custom_order_info2_goods_service.setText(remark);
                }

                custom_order_info2_receipt_layout.setVisibility(View.VISIBLE);
                if (order4Driver.getIntValue("receiptType") == 1){
                    custom_order_info2_receipt.setText("电子回单");
                }else{
                    custom_order_info2_receipt.setText("纸质回单");
                }

                // The payment row stays hidden for city orders.
                custom_order_info2_pay_type_layout.setVisibility(View.GONE);
                break;
            case "3":
                custom_order_info2_type.setText("小件快送");

                // Quick-delivery addresses use only the street address fields. Only the carry flag
                // feeds the service row, and the receipt and payment rows stay hidden.
                String sendAddress3 = order4Driver.getString("sendAddress");
                String receiveAddress3 = order4Driver.getString("receiveAddress");
                custom_order_info2_send.setText(sendAddress3);
                custom_order_info2_receive.setText(receiveAddress3);

                custom_order_info2_goods_layout.setVisibility(View.GONE);
                custom_order_info2_weight_layout.setVisibility(View.GONE);
                custom_order_info2_receipt_layout.setVisibility(View.GONE);
                custom_order_info2_pay_type_layout.setVisibility(View.GONE);

                String remark2 = "";
                if (order4Driver.getInteger("carry") != 0){
                    remark2 = remark2+"需要搬运";
                }
                if (PyUtils.isEmpty(remark2)){
                    custom_order_info2_goods_service_layout.setVisibility(View.GONE);
                }else{
                    custom_order_info2_goods_service_layout.setVisibility(View.VISIBLE);
                    custom_order_info2_goods_service.setText(remark2);
                }
                break;
            default:
                break;
        }
        // These fields are set for every order type, after the type branch.
        custom_order_info2_code.setText(order4Driver.getString("orderCode"));
        custom_order_info2_car.setText(order4Driver.getString("carTypeName"));
        // Shows sendTime without its last three characters, so a value such as "12:30:45" becomes
        // "12:30".
        custom_order_info2_time.setText(order4Driver.getString("sendTime").substring(0,order4Driver.getString("sendTime").length()-3));

        String remarks = order4Driver.getString("remarks");
        if (PyUtils.isEmpty(remarks) ){
            custom_order_info2_remark.setText("未填写");
        }else{
            custom_order_info2_remark.setText(remarks);
        }
        remarkImages = new JSONArray();
        receiptImages = new JSONArray();
        // fileDtos is read only when its name appears in the serialized object and its text value
        // is not empty.
        if (order4Driver.toJSONString().indexOf("fileDtos") != -1 && !PyUtils.isEmpty(order4Driver.getString("fileDtos"))){
            JSONArray fileDtos = order4Driver.getJSONArray("fileDtos");
            for (int i = 0; i < fileDtos.size(); i++) {
                JSONObject fileDto = fileDtos.getJSONObject(i);
                //图片类型：1备注图，其余为回单图
                if (fileDto.getIntValue("imgType") == 1){
                    remarkImages.add(fileDto);
                }else{
                    receiptImages.add(fileDto);
                }
            }
        }
        // A horizontal strip with a fresh adapter is built only when there are remark images;
        // otherwise the list is hidden.
        if (remarkImages.size() > 0){
            custom_order_info2_rv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
            remarkAdapter = new ImageAdapter(remarkImages,mContext);
            custom_order_info2_rv.setAdapter(remarkAdapter);
            custom_order_info2_rv.setVisibility(View.VISIBLE);
        }else{
            custom_order_info2_rv.setVisibility(View.GONE);
        }

        double orderPrice = order4Driver.getDouble("orderPrice");
        // orderPrice is scaled by 0.01 before formatting, so 12345 shows as "￥ 123.45" and 5 shows
        // as "￥ 0.05".
        custom_order_info2_price.setText("￥ "+df.format(orderPrice*0.01));

        // Receipt images use a second horizontal strip. When there are none, the whole receipt
        // image block is hidden, not just the list.
        if (receiptImages.size() > 0){
            custom_order_info2_receipt_rv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
            receiptAdapter = new ImageAdapter(receiptImages,mContext);
            custom_order_info2_receipt_rv.setAdapter(receiptAdapter);
            custom_order_info2_receipt_rv.setVisibility(View.VISIBLE);
        }else{
            custom_order_info2_receipt_image_layout.setVisibility(View.GONE);
        }
        //物流状态
        trackAdapter = new TrackAdapter(orderData.getJSONArray("transportStatusRecordModels"),mContext);
        custom_order_info2_track_rv.setAdapter(trackAdapter);

    }

    /**
     * Applies isOpen to the label, the arrow icon and the collapsible section's visibility
     * together, so the three always match.
     */
    private void setSwitch(){
        if (isOpen){
            custom_order_info2_switch_text.setText("收起");
            custom_order_info2_switch_image.setImageResource(R.drawable.icon_close);
            custom_order_info2_shrinkage_layout.setVisibility(View.VISIBLE);
        }else{
            custom_order_info2_switch_text.setText("展开更多");
            custom_order_info2_switch_image.setImageResource(R.drawable.icon_open);
            custom_order_info2_shrinkage_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Called only for the track list in init. Besides the vertical lock, it turns off nested
     * scrolling, declares the list's size fixed and stops the list from taking focus.
     */
    public void nestedProblem(RecyclerView recyclerView){
        //禁止列表自身纵向滚动，由外层滚动
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);

    }

}
