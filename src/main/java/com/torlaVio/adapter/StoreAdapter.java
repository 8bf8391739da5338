/*
 * Shows store records as RecyclerView rows inflated from item_store. Each row shows a logo, the
 * name, badges, order and fan counters and a route summary. The route summary comes only from the
 * first entry of lineRouteList. That entry is split at "->" into origin and destination, and each
 * side passes through address, which shortens a comma-separated region string into display text.
 * The comma-separated carTypeName fills a LabelsView. Tapping the store area opens
 * StoreInfoActivity with the record's shopId as "storeId". setDatas replaces the whole array and
 * redraws every row.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家适配器
 */

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {

    /**
     * Log tag used by address when it logs its input.
     */
    private static final String TAG = "StoreAdapter";
    private JSONArray datas;
    private Context context;

    /**
     * A null array becomes an empty one, so getItemCount returns 0 before any data arrives.
     */
    public StoreAdapter(JSONArray datas, Context context) {
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject item = datas.getJSONObject(position);
        if (!PyUtils.isEmpty(item.getString("shopLogoUrl"))) {
            Picasso.with(context).load( item.getString("shopLogoUrl")).into(holder.item_store_img);
        } else {
            // Cancelling first stops a load still pending for this recycled view from replacing
            // the placeholder colour after it is set.
            Picasso.with(context).cancelRequest(holder.item_store_img);
            holder.item_store_img.setImageResource(R.color.colorDEDEDE);
        }
        holder.item_store_name.setText(item.getString("storeName"));

        // An empty actualStatus counts as 1, so the security badge appears only when the field is
        // exactly 3.
        int actualStatus = PyUtils.isEmpty(item.getString("actualStatus")) ? 1 : item.getIntValue("actualStatus");
        if (actualStatus == 3) {
            holder.item_store_security_img.setVisibility(View.VISIBLE);
        } else {
            holder.item_store_security_img.setVisibility(View.GONE);
        }
        // An absent storeType reads as 0 through getIntValue, so the proprietary badge is shown
        // for every value except 1.
        if (item.getIntValue("storeType") == 1) {
            holder.item_store_proprietary_img.setVisibility(View.GONE);
        } else {
            holder.item_store_proprietary_img.setVisibility(View.VISIBLE);
        }

        if (!PyUtils.isEmpty(item.getString("shopActivityLogoUrl"))) {
            Picasso.with(context).load(item.getString("shopActivityLogoUrl")).into(holder.item_store_hot_activity);
            holder.item_store_hot_activity.setVisibility(View.VISIBLE);
        } else {
            holder.item_store_hot_activity.setVisibility(View.GONE);
        }
        // Empty counters read as 0. For example, an orderSum of "5" gives "已下单 5".
        int count = PyUtils.isEmpty(item.getString("orderSum")) ? 0 : item.getIntValue("orderSum");
        holder.item_store_trading.setText("已下单 " + count);
        count = PyUtils.isEmpty(item.getString("fanSum")) ? 0 : item.getIntValue("fanSum");
        holder.item_store_fans.setText("打赏关注" + count);

        // The "no route" view appears in two cases: when the field is missing or empty text, and
        // when it parses to an array with no entries. Both cases hide the route details and the
        // car labels.
        if (PyUtils.isEmpty(item.getString("lineRouteList"))) {
            holder.item_store_null_route.setVisibility(View.VISIBLE);
            holder.item_store_route_data_view.setVisibility(View.GONE);
            holder.item_store_route_car_label.setVisibility(View.GONE);
        } else {
            JSONArray jsonArray = item.getJSONArray("lineRouteList");
            if (jsonArray.size() <= 0) {
                holder.item_store_null_route.setVisibility(View.VISIBLE);
                holder.item_store_route_data_view.setVisibility(View.GONE);
                holder.item_store_route_car_label.setVisibility(View.GONE);
            } else {
                // All three views are set on every bind, because a recycled row may have hidden
                // them for an earlier store.
                holder.item_store_null_route.setVisibility(View.GONE);
                holder.item_store_route_data_view.setVisibility(View.VISIBLE);
                holder.item_store_route_car_label.setVisibility(View.VISIBLE);
                holder.item_store_project_name.setText(item.getString("projectName"));
                holder.item_store_project_type.setText(item.getString("projectType"));
                // The entry is expected to contain "->". For example, "A,B,C->D,E" gives the
                // origin "A,B,C" and the destination "D,E". Each side is then passed to address.
                String str = jsonArray.getString(0);
                String [] split=str.split("->");
                holder.item_store_route_send.setText(address(split[0]));
                holder.item_store_route_unsend.setText(address(split[1]));

                String projectCarType = item.getString("carTypeName");
                // When carTypeName is empty the label view is hidden, as for a store without routes.
                if (!PyUtils.isEmpty(projectCarType)) {
                    List<String> list = new ArrayList<>();
                    // Each comma-separated part becomes one label, so "X,Y" gives the labels [X,
                    // Y].
                    for (int j = 0; j < projectCarType.split(",").length; j++) {
                        list.add(projectCarType.split(",")[j]);
                    }
                    holder.item_store_route_car_label.setLabels(list);
                } else {
                    holder.item_store_route_car_label.setVisibility(View.GONE);
                }
            }
        }

        // The handler closes over the final item, so it always opens the store bound in this call.
        holder.item_store_in_store_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, StoreInfoActivity.class).putExtra("storeId", item.getString("shopId")));
            }
        });

    }

    /**
     * Shortens a comma-separated region string. One part "P" gives "P不限", and two parts "P,C" give
     * "PC不限". With three or more parts, only the first three are used. If the first part is "全国",
     * it is returned alone. If the second part is "不限", the result is the first two parts joined.
     * Otherwise the three parts are joined, and every occurrence of the joined string's first
     * three characters followed by "市辖区" is removed. For example, "abc,abc市辖区,d" gives "abcd".
     */
    private String address(String str){
        // Logs the input and the number of parts at error level on every call.
        Log.e(TAG,"str = " + str);
        String[] split=str.split(",");
        Log.e(TAG,"split = " + split.length);
        // String.split drops trailing empty strings, so this branch is reached only for strings
        // made entirely of commas.
        if (split.length==0){
            return "全国";
        }else if (split.length == 1){
            return split[0] +  "不限";
        }else if (split.length == 2){
            return split[0]+ split[1] +"不限";
        }else {
            String result;
            if (split[0].equals("全国")){
                result = split[0];
            }else if (split[1].equals("不限")){
                result = split[0]+ split[1];
            }else{
                String joined = split[0]+split[1]+split[2];
                result = joined.replace(joined.substring(0,3)+"市辖区","");
            }
            return result;
        }
    }

    /**
     * Counts rows from the current array, which setDatas may have replaced.
     */
    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the row's child views, including the route block, which is shown or hidden per
     * record.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView item_store_img;
        TextView item_store_name;
        RelativeLayout item_store_in_store_btn;
        ImageView item_store_security_img, item_store_proprietary_img, item_store_hot_activity;
        TextView item_store_trading, item_store_fans;
        TextView item_store_null_route;
        LinearLayout item_store_route_data_view;
        TextView item_store_project_name, item_store_project_type, item_store_route_send, item_store_route_unsend;
        LabelsView item_store_route_car_label;

        public ViewHolder(View view) {
            super(view);
            item_store_img = view.findViewById(R.id.item_store_img);
            item_store_name = view.findViewById(R.id.item_store_name);
            item_store_in_store_btn = view.findViewById(R.id.item_store_in_store_btn);
            item_store_security_img = view.findViewById(R.id.item_store_security_img);
            item_store_proprietary_img = view.findViewById(R.id.item_store_proprietary_img);
            item_store_hot_activity = view.findViewById(R.id.item_store_hot_activity);
            item_store_trading = view.findViewById(R.id.item_store_trading);
            item_store_fans = view.findViewById(R.id.item_store_fans);
            item_store_null_route = view.findViewById(R.id.item_store_null_route);
            item_store_route_data_view = view.findViewById(R.id.item_store_route_data_view);
            item_store_project_name = view.findViewById(R.id.item_store_project_name);
            item_store_project_type = view.findViewById(R.id.item_store_project_type);
            item_store_route_send = view.findViewById(R.id.item_store_route_send);
            item_store_route_unsend = view.findViewById(R.id.item_store_route_unsend);
            item_store_route_car_label = view.findViewById(R.id.item_store_route_car_label);
        }


    }
}
