/*
 * Binds a list of freight offers, one JSON object per row, into a card that shows the shop
 * (avatar, name, badges, order and follower counts), the settlement and order-type labels, the
 * route, the loading time, vehicle-type labels and the price. onBindViewHolder reads each field
 * with a fallback for missing values and picks texts and visibilities from code values. Each
 * branch sets its views both ways, so a recycled holder keeps nothing of an earlier row in the
 * views it sets. Tapping the card hands orderCode and orderType to CarDialogs.jumpDetails, and the
 * store button opens StoreInfoActivity for the shop.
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

public class FindGoodsAdapter extends RecyclerView.Adapter<FindGoodsAdapter.ViewHolder> {

    private JSONArray datas;
    private Activity context;

    /**
     * Formats prices with two decimals, e.g. 1500.0 becomes "1500.00".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    public FindGoodsAdapter(JSONArray datas, Activity context) {
        // A null array is replaced by an empty one so getItemCount returns 0 instead of failing.
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * The array given here is used as is; getItemCount calls size() on it, so it must not be null.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Declared final so the click listeners below can read this row's item.
        final JSONObject item = datas.getJSONObject(position);

        // Order-type labels go in first and vehicle-type names are appended after them, so both
        // share one LabelsView.
        List<String> dataList = new ArrayList<>();
        List<Integer> colorList = new ArrayList<>();

        if (!PyUtils.isEmpty(item.getString("shopUrl"))) {
            Picasso.with(context).load(item.getString("shopUrl")).into(holder.item_find_goods_store_img);
        } else {
            // Clears the image explicitly (and drops its pending load) so a recycled holder does
            // not show another shop's picture.
            Picasso.with(context).cancelRequest(holder.item_find_goods_store_img);
            holder.item_find_goods_store_img.setImageResource(R.color.colorDEDEDE);
        }

        holder.item_find_goods_store_name.setText(item.getString("shopName"));

        // An absent or empty actualStatus counts as 1; only the value 3 shows the security badge.
        int actualStatus = 1;
        if (PyUtils.isEmpty(item.getString("actualStatus"))) {
            actualStatus = 1;
        } else {
            actualStatus = item.getIntValue("actualStatus");
        }
        if (actualStatus == 3) {
            holder.item_find_goods_store_security_img.setVisibility(View.VISIBLE);
        } else {
            holder.item_find_goods_store_security_img.setVisibility(View.GONE);
        }

        // fastjson's getIntValue gives 0 for a missing key, so only shopType 1 hides the
        // proprietary icon and a missing type shows it.
        int shopType = item.getIntValue("shopType");
        if (shopType == 1) {
            holder.item_find_goods_store_proprietary_img.setVisibility(View.GONE);
        } else {
            holder.item_find_goods_store_proprietary_img.setVisibility(View.VISIBLE);
        }

        // The activity logo is hidden rather than cleared when no URL is present, so a recycled
        // holder never shows an earlier row's logo.
        if (!PyUtils.isEmpty(item.getString("shopActivityLogoUrl"))) {
            Picasso.with(context).load(item.getString("shopActivityLogoUrl")).into(holder.item_find_goods_store_hot_activity);
            holder.item_find_goods_store_hot_activity.setVisibility(View.VISIBLE);
        } else {
            holder.item_find_goods_store_hot_activity.setVisibility(View.GONE);
        }

        // An empty or absent count reads as 0; the follower count below uses the same rule.
        int order = 0;
        if (PyUtils.isEmpty(item.getString("orderCount"))) {
            order = 0;
        } else {
            order = item.getIntValue("orderCount");
        }
        holder.item_find_goods_store_trading.setText("已下单 " + order);

        int fansCount = 0;
        if (PyUtils.isEmpty(item.getString("shopFansNumber"))) {
            fansCount = 0;
        } else {
            fansCount = item.getIntValue("shopFansNumber");
        }
        holder.item_find_goods_store_fans.setText("打赏关注 " + fansCount);

        // Only orderPayType 1 gets the platform-settlement text; any other value, and a missing
        // one (read as 0), gets the shipper-settlement text.
        int orderPayType = item.getIntValue("orderPayType");
        if (orderPayType == 1) {
            holder.item_find_goods_pay_type_label.setText("平台结算");
        } else {
            holder.item_find_goods_pay_type_label.setText("货主结算");
        }

        // Each orderType picks its own address format; an unknown type shows no route and no
        // order type labels.
        if (item.getString("orderType").equals("L")) {
            holder.item_find_goods_order_type_label.setText("干线");
            dataList.add("加急");
            dataList.add("可议价");
            colorList.add(0);
            colorList.add(1);

            // Joins province, city and area, then removes the first three characters followed by
            // "市辖区" wherever that run appears. With sendProvince "XY市", sendCity "市辖区" and
            // sendArea "Z区", "XY市市辖区Z区" becomes "Z区"; without the run the joined text is shown
            // whole. The receive address goes through the same step.
            String sendAddress = item.getString("sendProvince") + item.getString("sendCity") + item.getString("sendArea");
            String sendAddressStr = sendAddress.replace(sendAddress.substring(0, 3) + "市辖区", "");
            String unSendAddress = item.getString("receiveProvince") + item.getString("receiveCity") + item.getString("receiveArea");
            String unSendAddressStr = unSendAddress.replace(unSendAddress.substring(0, 3) + "市辖区", "");

            holder.item_find_goods_send.setText(sendAddressStr);
            holder.item_find_goods_unsend.setText(unSendAddressStr);
        } else if (item.getString("orderType").equals("C")) {
            holder.item_find_goods_order_type_label.setText("城配");
            dataList.add("加急");
            colorList.add(0);

            // This type shows the area followed by the street address, without province or city.
            String sendAddress = item.getString("sendArea") + item.getString("saddress");
            String unSendAddress = item.getString("receiveArea") + item.getString("raddress");

            holder.item_find_goods_send.setText(sendAddress);
            holder.item_find_goods_unsend.setText(unSendAddress);
        } else if (item.getString("orderType").equals("E")) {
            holder.item_find_goods_order_type_label.setText("闪送");
            dataList.add("加急");
            colorList.add(0);

            // This type shows only the street addresses.
            String sendAddress = item.getString("saddress");
            String unSendAddress = item.getString("raddress");

            holder.item_find_goods_send.setText(sendAddress);
            holder.item_find_goods_unsend.setText(unSendAddress);
        } else {
            holder.item_find_goods_order_type_label.setText("未知");
            holder.item_find_goods_send.setText("");
            holder.item_find_goods_unsend.setText("");
        }

        // Without a sendTime the load time is left empty.
        if (!PyUtils.isEmpty(item.getString("sendTime"))) {
            // sendTime is expected as a date, one space, then a time part of at least three
            // characters.
            String sendTime = item.getString("sendTime");

            String day = PyUtils.getDateToString(PyUtils.dateToStamp(sendTime), sendTime);
            // Dropping the last three characters of the time cuts the seconds: "08:30:00" becomes
            // "08:30".
            String time = sendTime.split(" ")[1];
            // A day text longer than two characters gets a space before the time; a text of two
            // characters or fewer is joined to it directly.
            if (day.length() > 2) {
                holder.item_find_goods_time.setText(day + " " + time.substring(0, time.length() - 3) + "前装货");
            } else {
                holder.item_find_goods_time.setText(day + time.substring(0, time.length() - 3) + "前装货");
            }
        } else {
            holder.item_find_goods_time.setText("");
        }

        // carTypeName is a comma-separated list; e.g. "A,B" on an order of type L gives four
        // labels: the two type labels, then A and B.
        String[] carryTypeNames = item.getString("carTypeName").split(",");
        for (int j = 0; j < carryTypeNames.length; j++) {
            dataList.add(carryTypeNames[j]);
        }
        holder.item_find_goods_car_type_label.setLabels(dataList);

        // An absent or empty price stays 0. Zero and negative prices both show the negotiable
        // text, and a positive price in hundredths shows with two decimals: 150000 becomes
        // "￥1500.00".
        double price = 0;
        if (!PyUtils.isEmpty(item.getString("price"))) {
            price = item.getDouble("price");
        }
        if (price <= 0) {
            holder.item_find_goods_price.setText("议价");
        } else {
            holder.item_find_goods_price.setText("￥" + df.format(price * 0.01));
        }

        // A new listener is set on every bind and captures this row's item, so a recycled holder
        // opens the row it now shows.
        holder.item_find_goods_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDialogs.jumpDetails(item.getString("orderCode"), item.getString("orderType"), context);
            }
        });

        holder.item_find_goods_in_store_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop's shopId is passed under the "storeId" extra.
                context.startActivity(new Intent(context, StoreInfoActivity.class).putExtra("storeId", item.getString("shopId")));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up each child view once when the row is created, so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout item_find_goods_layout;
        private CircleImageView item_find_goods_store_img;//店铺头像

        private TextView item_find_goods_store_name;//店铺名称

        private ImageView item_find_goods_store_security_img;//安心支付
        private ImageView item_find_goods_store_proprietary_img;//自营

        private ImageView item_find_goods_store_hot_activity;//热门活动

        private TextView item_find_goods_store_trading;//已下单
        private TextView item_find_goods_store_fans;//打赏关注

        private RelativeLayout item_find_goods_in_store_btn;//进店看看按钮

        private TextView item_find_goods_margin_label;//保证金
        private TextView item_find_goods_pay_type_label;//平台结算
        private TextView item_find_goods_order_type_label;//货源类型

        private TextView item_find_goods_time;//货物装车时间
        private TextView item_find_goods_send;//出发地
        private TextView item_find_goods_unsend;//目的地
        private TextView item_find_goods_price;//价格

        private LabelsView item_find_goods_car_type_label;

        public ViewHolder(View view) {
            super(view);

            item_find_goods_layout = (LinearLayout) view.findViewById(R.id.item_find_goods_layout);
            item_find_goods_store_img = (CircleImageView) view.findViewById(R.id.item_find_goods_store_img);

            item_find_goods_store_name = (TextView) view.findViewById(R.id.item_find_goods_store_name);

            item_find_goods_store_security_img = (ImageView) view.findViewById(R.id.item_find_goods_store_security_img);
            item_find_goods_store_proprietary_img = (ImageView) view.findViewById(R.id.item_find_goods_store_proprietary_img);

            item_find_goods_store_hot_activity = (ImageView) view.findViewById(R.id.item_find_goods_store_hot_activity);

            item_find_goods_store_trading = (TextView) view.findViewById(R.id.item_find_goods_store_trading);
            item_find_goods_store_fans = (TextView) view.findViewById(R.id.item_find_goods_store_fans);

            item_find_goods_in_store_btn = (RelativeLayout) view.findViewById(R.id.item_find_goods_in_store_btn);

            item_find_goods_margin_label = (TextView) view.findViewById(R.id.item_find_goods_margin_label);
            item_find_goods_pay_type_label = (TextView) view.findViewById(R.id.item_find_goods_pay_type_label);
            item_find_goods_order_type_label = (TextView) view.findViewById(R.id.item_find_goods_order_type_label);

            item_find_goods_time = (TextView) view.findViewById(R.id.item_find_goods_time);
            item_find_goods_send = (TextView) view.findViewById(R.id.item_find_goods_send);
            item_find_goods_unsend = (TextView) view.findViewById(R.id.item_find_goods_unsend);
            item_find_goods_price = (TextView) view.findViewById(R.id.item_find_goods_price);

            item_find_goods_car_type_label = (LabelsView) view.findViewById(R.id.item_find_goods_car_type_label);
        }
    }
}
