/*
 * Lists stores with their logo, badges, order and fan counts and a signed order volume, one JSON
 * object per row. Each bind sets the row's views and attaches two click listeners that capture the
 * row's object. One opens StoreInfoActivity with the shop id; the other opens SigningActivity with
 * the store's id, logo, name, counts and type. Empty counts show as 0 and are passed as 0.
 */
package com.torlaVio.adapter;

import android.content.Context;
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
import com.torlaVio.view.activity.SigningActivity;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.torlaVio.widget.RoundImageView;
import com.squareup.picasso.Picasso;

public class OverDueStoreAdapter extends RecyclerView.Adapter<OverDueStoreAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;

    /**
     * A null array becomes an empty one, so the list shows no rows instead of throwing.
     */
    public OverDueStoreAdapter(JSONArray datas,Context context) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_overdue_store, parent, false);
        //创建ViewHolder
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final JSONObject item = datas.getJSONObject(position);

        // The logo loads only when a URL is present; an empty URL leaves the image view as it was.
        if (!PyUtils.isEmpty(item.getString("shopLogoUrl"))) {
            Picasso.with(context).load(item.getString("shopLogoUrl")).into(holder.item_store_img);
        }

        holder.item_store_name.setText(item.getString("storeName"));

        int actualStatus;
        // A missing actualStatus counts as 1, so only a stored 3 shows the security badge.
        if (PyUtils.isEmpty(item.getString("actualStatus"))) {
            actualStatus = 1;
        } else {
            actualStatus = item.getIntValue("actualStatus");
        }

        if (actualStatus == 3) {
            holder.item_store_security_img.setVisibility(View.VISIBLE);
        }else {
            holder.item_store_security_img.setVisibility(View.GONE);
        }

        // getIntValue gives 0 for a missing storeType, so only 1 hides the proprietary badge and
        // any other value shows it.
        int storeType = item.getIntValue("storeType");



        if (storeType == 1) {
            holder.item_store_proprietary_img.setVisibility(View.GONE);
        }else {
            holder.item_store_proprietary_img.setVisibility(View.VISIBLE);
        }

        // The hot-activity badge is visible only when its logo URL exists.
        if (!PyUtils.isEmpty(item.getString("shopActivityLogoUrl"))) {
            Picasso.with(context).load(item.getString("shopActivityLogoUrl")).into(holder.item_store_hot_activity);
            holder.item_store_hot_activity.setVisibility(View.VISIBLE);
        } else {
            holder.item_store_hot_activity.setVisibility(View.GONE);
        }

        int orderSum;

        // An empty orderSum shows as 0, e.g. "已下单 0"; fanSum below follows the same rule.
        if (PyUtils.isEmpty(item.getString("orderSum"))) {
            orderSum = 0;
        } else {
            orderSum = item.getIntValue("orderSum");
        }

        holder.item_store_trading.setText("已下单 " + orderSum);

        int attention;

        if (PyUtils.isEmpty(item.getString("fanSum"))) {
            attention = 0;
        } else {
            attention = item.getIntValue("fanSum");
        }

        holder.item_store_fans.setText("打赏关注 " + attention);

        // tradingVolume is shown as its text followed by "单", e.g. 15 shows as "15单".
        holder.item_signing_store_order_count.setText(item.getString("tradingVolume") + "单");

        holder.item_store_in_store_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,StoreInfoActivity.class).putExtra("storeId",item.getString("shopId")));
            }
        });

        // The counts are read again at click time with the same empty-means-0 rule as the row
        // text, so the signing screen receives the numbers the row shows.
        holder.item_signing_store_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int storeFans;

                if (!PyUtils.isEmpty(item.getString("fanSum"))) {
                    storeFans = item.getInteger("fanSum");
                } else {
                    storeFans = 0;
                }

                int storeOrder;

                if (!PyUtils.isEmpty(item.getString("orderSum"))) {
                    storeOrder = item.getInteger("orderSum");
                } else {
                    storeOrder = 0;
                }

                // storeType goes under "type" as a string, while the row reads it as an int;
                // "logo" carries the raw URL, which may be empty.
                context.startActivity(new Intent(context,SigningActivity.class)
                        .putExtra("storeId",item.getString("shopId"))
                        .putExtra("logo",item.getString("shopLogoUrl"))
                        .putExtra("storeName",item.getString("storeName"))
                        .putExtra("storeFans",storeFans)
                        .putExtra("storeOrder",storeOrder)
                        .putExtra("type",item.getString("storeType")));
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

        RoundImageView item_store_img;                        //店铺图片
        TextView item_store_name;                            //店铺名称
        TextView item_store_in_store_btn;                    //进店按钮
        ImageView item_store_security_img;                    //安全标志
        ImageView item_store_proprietary_img;                //自营标志
        ImageView item_store_hot_activity;                      //热门标志
        TextView item_store_trading;                          //店铺交易量
        TextView item_store_fans;                            //店铺关注数
        TextView item_signing_store_order_count;             //签约订单
        TextView item_signing_store_btn;                    //签约按钮

        public ViewHolder(View itemView) {
            super(itemView);
            item_store_img = itemView.findViewById(R.id.item_store_img);
            item_store_name = itemView.findViewById(R.id.item_store_name);
            item_store_in_store_btn = itemView.findViewById(R.id.item_store_in_store_btn);
            item_store_security_img = itemView.findViewById(R.id.item_store_security_img);
            item_store_proprietary_img = itemView.findViewById(R.id.item_store_proprietary_img);
            item_store_hot_activity = itemView.findViewById(R.id.item_store_hot_activity);
            item_store_trading = itemView.findViewById(R.id.item_store_trading);
            item_store_fans = itemView.findViewById(R.id.item_store_fans);
            item_signing_store_order_count = itemView.findViewById(R.id.item_signing_store_order_count);
            item_signing_store_btn = itemView.findViewById(R.id.item_signing_store_btn);
        }
    }
}
