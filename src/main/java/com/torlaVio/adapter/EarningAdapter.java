/*
 * Lists order earnings from a JSONArray in a RecyclerView. Each row shows the shop's picture, name
 * and badges, its order and fan counts, the order type, and a send→receive route. It also shows
 * the pay time without its last three characters and the price converted from hundredths. The "in
 * store" button opens StoreInfoActivity with the row's shopId. Optional numeric fields are checked
 * as strings first and fall back to defaults when empty.
 */
package com.torlaVio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.torlaVio.widget.RoundImageView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

public class EarningAdapter extends RecyclerView.Adapter<EarningAdapter.ViewHolder> {

    /**
     * Always prints two decimals, for example 123.4 → "123.40".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private JSONArray datas;
    private Activity context;

    /**
     * A null array becomes an empty one so getItemCount returns 0. setDatas has no such guard.
     */
    public EarningAdapter(JSONArray datas, Activity context) {
        if(datas == null){
            this.datas = new JSONArray();
        }else{
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * Replaces the data and redraws all rows.
     */
    public void setDatas(JSONArray datas){

        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public EarningAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_earning_center, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EarningAdapter.ViewHolder holder, final int position) {
        final JSONObject jsonObject = datas.getJSONObject(position);
        // With no shopUrl the grey placeholder replaces the previous row's picture.
        if(!PyUtils.isEmpty(jsonObject.getString("shopUrl"))){
            Picasso.with(context).load(jsonObject.getString("shopUrl")).into(holder.item_find_goods_store_img);
        }else{
            // Cancelling first stops an earlier load for a recycled view from finishing after the
            // placeholder is set and overwriting it.
            Picasso.with(context).cancelRequest(holder.item_find_goods_store_img);
            holder.item_find_goods_store_img.setImageResource(R.color.colorDEDEDE);
        }
        holder.item_find_goods_store_name.setText(jsonObject.getString("shopName"));
        // A missing or empty actualStatus counts as 1. The security badge appears only for 3.
        int actualStatus = 1;
        if(!PyUtils.isEmpty(jsonObject.getString("actualStatus"))){
            actualStatus = jsonObject.getIntValue("actualStatus");
        }
        if(actualStatus==3){
            holder.item_find_goods_store_security_img.setVisibility(View.VISIBLE);
        }else{
            holder.item_find_goods_store_security_img.setVisibility(View.GONE);
        }
        // fastjson's getIntValue gives 0 for a missing field, so a row without shopType shows the
        // proprietary badge. Only shopType 1 hides it.
        int shopType = jsonObject.getIntValue("shopType");
        if (shopType==1){
            holder.item_find_goods_store_proprietary_img.setVisibility(View.GONE);
        }else{
            holder.item_find_goods_store_proprietary_img.setVisibility(View.VISIBLE);
        }
        // A missing orderCount displays as 0. shopFansNumber below follows the same rule.
        int orderCount = 0;
        if(!PyUtils.isEmpty(jsonObject.getString("orderCount"))){
            orderCount = jsonObject.getIntValue("orderCount");
        }

        holder.item_find_goods_store_trading.setText("已下单 "+orderCount);
        int shopFansNumber =0;
        if(!PyUtils.isEmpty(jsonObject.getString("shopFansNumber"))){
            shopFansNumber = jsonObject.getIntValue("shopFansNumber");
        }
        holder.item_find_goods_store_fans.setText("打赏关注 "+shopFansNumber);
        holder.item_find_goods_order_type_label.setText(jsonObject.getString("orderType"));
        String sendCity = jsonObject.getString("sendCity");
        String sendArea = jsonObject.getString("sendArea");
        String receiveCity = jsonObject.getString("receiveCity");
        String receiveArea = jsonObject.getString("receiveArea");
        // The four parts are joined with no separators except the arrow between the sending and
        // receiving sides.
        String address  = sendCity+sendArea+" → "+receiveCity+receiveArea;
        holder.item_earning_address.setText(address);
        String payTime = jsonObject.getString("payTime");
        // Drops the last three characters, so a time ending in ":ss" seconds shows only to the
        // minute. payTime must be at least three characters long or substring throws.
        holder.item_earning_pay_time.setText(payTime.substring(0,payTime.length()-3)+"付款");
       
        // orderPrice is in hundredths and is read with getDouble, so 12345 displays as "￥123.45".
        double orderPrice = jsonObject.getDouble("orderPrice");
        holder.item_earning_price.setText("￥"+df.format(orderPrice*0.01));
        // The listener captures this row's jsonObject, so each button opens the store of the row
        // it was bound to.
        holder.item_find_goods_in_store_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,StoreInfoActivity.class).putExtra("storeId",jsonObject.getString("shopId")));
            }
        });

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Finds each row's views once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private RoundImageView item_find_goods_store_img;
        private TextView item_find_goods_store_name;
        private ImageView item_find_goods_store_security_img;
        private ImageView item_find_goods_store_proprietary_img;
        private TextView item_find_goods_store_trading;
        private TextView item_find_goods_store_fans;
        private TextView item_find_goods_in_store_btn;
        private TextView item_find_goods_order_type_label;
        private TextView  item_earning_address;
        private TextView  item_earning_pay_time;
        private TextView  item_earning_price;
        

        public ViewHolder(View view) {
            super(view);
            item_find_goods_store_img = (RoundImageView) view.findViewById(R.id.item_find_goods_store_img);
            item_find_goods_store_name = (TextView) view.findViewById(R.id.item_find_goods_store_name);
            item_find_goods_store_security_img = (ImageView) view.findViewById(R.id.item_find_goods_store_security_img);
            item_find_goods_store_proprietary_img = (ImageView) view.findViewById(R.id.item_find_goods_store_proprietary_img);
            item_find_goods_store_trading = (TextView) view.findViewById(R.id.item_find_goods_store_trading);
            item_find_goods_store_fans = (TextView) view.findViewById(R.id.item_find_goods_store_fans);
            item_find_goods_in_store_btn = (TextView) view.findViewById(R.id.item_find_goods_in_store_btn);
            item_find_goods_order_type_label = (TextView) view.findViewById(R.id.item_find_goods_order_type_label);
            item_earning_address = (TextView) view.findViewById(R.id.item_earning_address);
            item_earning_pay_time = (TextView) view.findViewById(R.id.item_earning_pay_time);
            item_earning_price = (TextView) view.findViewById(R.id.item_earning_price);

        }
    }




}
