/*
 * Shows a store's orders as rows inflated from item_store_order. Each row shows the creation time,
 * the price, the send and receive addresses and the car type labels. A divider is shown on every
 * row except the last. The apply button is hidden for state values above 10000. When tapped, it
 * passes the order code, the order type and the Activity to CarDialogs.jumpDetails. setDatas
 * replaces the array and redraws every row.
 */
package com.torlaVio.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.labels.LabelsView;
import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.widget.CarDialogs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商家订单适配器
 */

public class StoreOrderAdapter extends RecyclerView.Adapter<StoreOrderAdapter.ViewHolder> {

    private JSONArray datas;
    private Activity context;
    /**
     * Formats to exactly two decimals with at least one integer digit. For example, 123.4 becomes
     * "123.40" and 0.5 becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * A null array becomes an empty one, so the list starts with zero rows.
     */
    public StoreOrderAdapter(JSONArray datas, Activity context) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject item = datas.getJSONObject(position);
        String time = item.getString("createTime");
        // Drops the last three characters of createTime, so a time ending in ":30" is shown
        // without it. createTime must be non-null and at least three characters long.
        holder.item_store_order_time.setText(time.substring(0, time.length() - 3));
        // The price is in hundredths, and an empty price counts as 0. Any value of 0 or less shows
        // "议价". For example, 12345 becomes 123.45, shown as "￥123.45".
        double price = !PyUtils.isEmpty(item.getString("price")) ? item.getDouble("price") : 0;
        if (price <= 0) {
            holder.item_store_order_price.setText("议价");
        } else {
            holder.item_store_order_price.setText("￥" + df.format(price * 0.01));
        }
        holder.item_store_order_send.setText(item.getString("sendAddress"));
        holder.item_store_order_unsend.setText(item.getString("receiveAddress"));
        // INVISIBLE rather than GONE hides the last row's divider but keeps its space. The VISIBLE
        // branch restores the divider on a recycled row.
        if (position == datas.size() - 1) {
            holder.item_store_order_line.setVisibility(View.INVISIBLE);
        } else {
            holder.item_store_order_line.setVisibility(View.VISIBLE);
        }
        List<String> list = new ArrayList<>();
        // carTypeName must be present. "X,Y" yields the two labels X and Y.
        String[] split = item.getString("carTypeName").split(",");
        for (int i = 0; i < split.length; i++) {
            list.add(split[i]);
        }
        holder.item_store_order_type_label.setLabels(list);

        // getInteger is unboxed, so state must be present. For example, 10000 shows the apply
        // button and 10001 hides it.
        int state = item.getInteger("state");
        if (state > 10000) {
            holder.item_store_order_apply.setVisibility(View.GONE);
        } else {
            holder.item_store_order_apply.setVisibility(View.VISIBLE);
        }

        // The handler closes over the final item, so the dialog uses the order bound in this call.
        holder.item_store_order_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDialogs.jumpDetails(item.getString("orderCode"), item.getString("orderType"), context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView item_store_order_time;
        private LabelsView item_store_order_type_label;
        private TextView item_store_order_apply;
        private TextView item_store_order_price;
        private TextView item_store_order_send;
        private TextView item_store_order_unsend;
        private View item_store_order_line;

        public ViewHolder(View view) {
            super(view);
            item_store_order_time = view.findViewById(R.id.item_store_order_time);
            item_store_order_type_label = view.findViewById(R.id.item_store_order_type_label);
            item_store_order_apply = view.findViewById(R.id.item_store_order_apply);
            item_store_order_price = view.findViewById(R.id.item_store_order_price);
            item_store_order_send = view.findViewById(R.id.item_store_order_send);
            item_store_order_unsend = view.findViewById(R.id.item_store_order_unsend);
            item_store_order_line = view.findViewById(R.id.item_store_order_line);
        }


    }
}
