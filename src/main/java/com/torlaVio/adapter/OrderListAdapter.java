/*
 * Renders a list of orders, each row drawn from one JSON object: the store with its badges and
 * counts, the order type and settlement labels, the loading time, car-type tags, origin and
 * destination, price and status. onBindViewHolder sets every visibility it touches on each bind,
 * both shown and hidden, so the badges on a recycled row follow its current order. Two click
 * listeners are attached per bind, each capturing that row's object. Tapping the row hands the
 * order code and type to CarDialogs.jumpDetails, and tapping the store button opens
 * StoreInfoActivity with the shop id. The Activity passed in serves both as the Picasso context
 * and to start activities.
 */
package com.torlaVio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.labels.LabelsView;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.widget.CircleImageView;
import com.torlaVio.R;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.torlaVio.widget.CarDialogs;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {

    private JSONArray datas;
    private Activity context;
    /**
     * Formats with exactly two decimals, at least one integer digit and no grouping, e.g. 0.5
     * becomes "0.50" and 1234.5 becomes "1234.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * A null array becomes an empty one, so the list shows no rows instead of throwing.
     */
    public OrderListAdapter(JSONArray datas,Activity context) {
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * Keeps a null as given, so callers must pass a non-null array; every row is rebound after the
     * swap.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //获取布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_list, parent, false);
        //创建ViewHolder
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Declared final so the click listeners below can capture it; each bind creates new
        // listeners, so a recycled row always acts on the order it now shows.
        final JSONObject item = datas.getJSONObject(position);

        // Tags for the label strip: order-type tags are added first and car types after them.
        List<String> list = new ArrayList<String>();

        // With an empty shopUrl the pending load is cancelled and the grey placeholder shown, so a
        // recycled row never keeps the old store image.
        if (!PyUtils.isEmpty(item.getString("shopUrl"))) {
            Picasso.with(context).load(item.getString("shopUrl")).into(holder.item_order_list_store_img);
        } else {
            Picasso.with(context).cancelRequest(holder.item_order_list_store_img);
            holder.item_order_list_store_img.setImageResource(R.color.colorDEDEDE);
        }

        holder.item_order_list_store_name.setText(item.getString("shopName"));

        int actualStatus;

        // A missing actualStatus counts as 1, so only a stored 3 shows the security badge.
        if (PyUtils.isEmpty(item.getString("actualStatus"))) {
            actualStatus = 1;
        } else {
            actualStatus = item.getIntValue("actualStatus");
        }

        if (actualStatus == 3) {
            holder.item_order_list_store_security_img.setVisibility(View.VISIBLE);
        } else {
            holder.item_order_list_store_security_img.setVisibility(View.GONE);
        }

        // getIntValue yields 0 for a missing key, so only shopType 1 hides the proprietary badge;
        // any other value, including a missing one, shows it.
        if (item.getIntValue("shopType") == 1) {
            holder.item_order_list_store_proprietary_img.setVisibility(View.GONE);
        } else {
            holder.item_order_list_store_proprietary_img.setVisibility(View.VISIBLE);
        }

        // The hot-activity badge is visible only when a logo URL exists; otherwise it is hidden
        // without loading anything.
        if (!PyUtils.isEmpty(item.getString("shopActivityLogoUrl"))) {
            Picasso.with(context).load(item.getString("shopActivityLogoUrl")).into(holder.tem_order_list_store_hot_activity);
            holder.tem_order_list_store_hot_activity.setVisibility(View.VISIBLE);
        }else {
            holder.tem_order_list_store_hot_activity.setVisibility(View.GONE);
        }

        int orderCount;

        // Empty counts show as 0, e.g. orderCount 12 with no shopFansNumber gives "已下单 12 | 打赏关注
        // 0".
        if (PyUtils.isEmpty(item.getString("orderCount"))) {
            orderCount = 0;
        } else {
            orderCount = item.getIntValue("orderCount");
        }

        int attention;

        if (PyUtils.isEmpty(item.getString("shopFansNumber"))) {
            attention = 0;
        } else {
            attention = item.getIntValue("shopFansNumber");
        }

        holder.item_order_list_store_trading.setText("已下单 " + orderCount + " | 打赏关注 " + attention);

        int margin;

        // A missing driverWhetherMargin counts as 0, which keeps the margin label hidden.
        if (PyUtils.isEmpty(item.getString("driverWhetherMargin"))) {
            margin = 0;
        } else {
            margin = item.getIntValue("driverWhetherMargin");
        }

        // orderType must not be null, otherwise equals throws. The margin label only shows for
        // line orders (type "1") with margin 1.
        if (margin == 1 && item.getString("orderType").equals("1")) {
            holder.item_order_list_margin_label.setVisibility(View.VISIBLE);
        } else {
            holder.item_order_list_margin_label.setVisibility(View.GONE);
        }

        // Only orderPayType 1 shows platform settlement; every other value, including a missing
        // one, shows owner settlement.
        if (item.getIntValue("orderPayType") == 1) {
            holder.item_order_list_pay_type_label.setText("平台结算");
        } else {
            holder.item_order_list_pay_type_label.setText("货主结算");
        }

        // The order type picks both the type label and the tags: "1" adds two tags, "2" and "3"
        // add one each, and any other value adds none and shows "未知".
        if (item.getString("orderType").equals("1")) {
            list.add("加急");
            list.add("可议价");
            holder.item_order_list_order_type_label.setText("干线");
        } else if (item.getString("orderType").equals("2")) {
            list.add("加急");
            holder.item_order_list_order_type_label.setText("城配");
        } else if (item.getString("orderType").equals("3")) {
            list.add("加急");
            holder.item_order_list_order_type_label.setText("闪送");
        } else {
            holder.item_order_list_order_type_label.setText("未知");
        }

        // sendTime must contain a space with the time after it; the day part comes from PyUtils
        // working on the parsed timestamp, and the original time is appended after a space.
        String sendTime = item.getString("sendTime");
        sendTime = PyUtils.getDateToString(PyUtils.dateToStamp(sendTime),sendTime) + " " + sendTime.split(" ")[1];
        // Cutting the last three characters drops the seconds, e.g. a time of "08:30:00" ends as
        // "08:30" followed by the loading suffix.
        holder.item_order_list_time.setText(sendTime.substring(0,sendTime.length() - 3) + "前装货");

        // carTypeName must not be null; each comma-separated part becomes one tag after the
        // order-type tags.
        String[] carTypes = item.getString("carTypeName").split(",");
        for (int i = 0;i < carTypes.length;i++) {
            list.add(carTypes[i]);
        }

        holder.item_order_list_car_type.setLabels(list);

        // Concatenating a null field yields the text "null", which the replace calls below strip,
        // e.g. province "广东", city "深圳" and a missing area give "广东深圳null" and then "广东深圳".
        String send = item.getString("sendProvince") + item.getString("sendCity") + item.getString("sendArea");
        String unsend = item.getString("receiveProvince") + item.getString("receiveCity") + item.getString("receiveArea");

        holder.item_order_list_send.setText(send.replace("null",""));
        holder.item_order_list_unsend.setText(unsend.replace("null",""));

        // applyOffer is divided by 100 before formatting, e.g. 12345 shows as "¥123.45".
        double price = item.getDouble("applyOffer");

        holder.item_order_list_price.setText("¥" + df.format(price * 0.01));

        // Statuses 1 to 4 all show as applied, 5 and 6 as in transit, 7 as completed and -1 as
        // cancelled; any other value sets no text, so the view keeps what it showed last.
        switch (item.getInteger("status")) {
            case -1:
                holder.item_order_list_state.setText("已取消");
                break;
            case 1:
                holder.item_order_list_state.setText("已申请");
                break;
            case 2:
                holder.item_order_list_state.setText("已申请");
                break;
            case 3:
                holder.item_order_list_state.setText("已申请");
                break;
            case 4:
                holder.item_order_list_state.setText("已申请");
                break;
            case 5:
                holder.item_order_list_state.setText("运输中");
                break;
            case 6:
                holder.item_order_list_state.setText("运输中");
                break;
            case 7:
                holder.item_order_list_state.setText("已完成");
                break;
        }

        // The details jump receives this row's order code and type plus the Activity as context.
        holder.item_order_list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDialogs.jumpDetails(item.getString("orderCode"),item.getString("orderType"),context);
            }
        });

        // The store id is read from "shopId" and passed under the "storeId" extra.
        holder.item_order_list_in_store_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,StoreInfoActivity.class).putExtra("storeId",item.getString("shopId")));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Views are found once per inflated row; the field comments give each view's role.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout item_order_list_layout;                    //订单LinearLayout
        private CircleImageView item_order_list_store_img;              //店铺图片
        private TextView item_order_list_store_name;                    //店铺名称
        private ImageView item_order_list_store_security_img;           //店铺安全标识
        private ImageView item_order_list_store_proprietary_img;        //店铺自营标识
        private ImageView tem_order_list_store_hot_activity;             //热门店铺
        private TextView item_order_list_store_trading;                 //店铺交易量
        private RelativeLayout item_order_list_in_store_btn;            //进店按钮
        private TextView item_order_list_margin_label;                  //是否缴纳保证金
        private TextView item_order_list_pay_type_label;                //支付方式
        private TextView item_order_list_order_type_label;              //订单类型
        private TextView item_order_list_time;                          //运输时间
        private LabelsView item_order_list_car_type;                    //车型及信息
        private TextView item_order_list_send;                          //发货位置
        private TextView item_order_list_unsend;                        //收货位置
        private TextView item_order_list_price;                         //订单价格
        private TextView item_order_list_state;                         //订单状态

        public ViewHolder(View itemView) {
            super(itemView);
            item_order_list_layout = itemView.findViewById(R.id.item_order_list_layout);
            item_order_list_store_img = itemView.findViewById(R.id.item_order_list_store_img);
            item_order_list_store_name = itemView.findViewById(R.id.item_order_list_store_name);
            item_order_list_store_security_img = itemView.findViewById(R.id.item_order_list_store_security_img);
            item_order_list_store_proprietary_img = itemView.findViewById(R.id.item_order_list_store_proprietary_img);
            tem_order_list_store_hot_activity = itemView.findViewById(R.id.tem_order_list_store_hot_activity);
            item_order_list_store_trading = itemView.findViewById(R.id.item_order_list_store_trading);
            item_order_list_in_store_btn = itemView.findViewById(R.id.item_order_list_in_store_btn);
            item_order_list_margin_label = itemView.findViewById(R.id.item_order_list_margin_label);
            item_order_list_pay_type_label = itemView.findViewById(R.id.item_order_list_pay_type_label);
            item_order_list_order_type_label = itemView.findViewById(R.id.item_order_list_order_type_label);
            item_order_list_time = itemView.findViewById(R.id.item_order_list_time);
            item_order_list_car_type = itemView.findViewById(R.id.item_order_list_car_type);
            item_order_list_send = itemView.findViewById(R.id.item_order_list_send);
            item_order_list_unsend = itemView.findViewById(R.id.item_order_list_unsend);
            item_order_list_price = itemView.findViewById(R.id.item_order_list_price);
            item_order_list_state = itemView.findViewById(R.id.item_order_list_state);
        }
    }
}
