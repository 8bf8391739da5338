/*
 * Shows ongoing orders as rows with a load-by time, send and receive city and area, a price in
 * two-decimal form and a status label. Each row derives its order type from the first character of
 * orderCode and passes both to CarDialogs.jumpDetails when tapped. The time line is built from
 * sendTime: a day label from PyUtils and the time part split off after the date. The shared
 * DecimalFormat and the array are used by every bind.
 */
package com.torlaVio.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.widget.CarDialogs;

import java.text.DecimalFormat;

public class HomeOnGoingAdapter extends RecyclerView.Adapter<HomeOnGoingAdapter.ViewHolder> {
    /**
     * Always two decimals and at least one integer digit, so 5.0 prints as "5.00".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private JSONArray datas;
    private Activity context;

    public HomeOnGoingAdapter(JSONArray datas, Activity context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_ongoing, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject item = datas.getJSONObject(position);

        String orderCode = item.getString("orderCode");
        // Uses the first character of orderCode as the order type, so orderCode "X123" gives "X";
        // a null or empty orderCode throws here.
        final String orderType = orderCode.substring(0, 1);
        // Turns a sendTime joined by "T" into date and time split by a space, which the split
        // below relies on.
        String orderDate = item.getString("sendTime").replace("T", " ");
        String day = PyUtils.getDateToString(PyUtils.dateToStamp(item.getString("sendTime")), item.getString("sendTime"));
        // Index 1 needs a space after the replace; a sendTime with neither a "T" nor a space
        // throws an out-of-bounds error.
        holder.item_home_ongoing_time.setText(day + " " + orderDate.split(" ")[1] + "前装货");

        holder.item_home_ongoing_send_city.setText(item.getString("sendCity"));
        holder.item_home_ongoing_send_area.setText(item.getString("sendArea"));
        holder.item_home_ongoing_receive_city.setText(item.getString("receiveCity"));
        holder.item_home_ongoing_receive_area.setText(item.getString("receiveArea"));
        // The price is scaled by 0.01 before formatting, so an orderPrice of 12345 shows as
        // "123.45".
        double orderPrice = item.getDouble("orderPrice");
        holder.item_home_ongoing_price.setText(df.format(orderPrice * 0.01));

        // getInteger returns a boxed value, so a missing status throws when the switch unboxes it.
        // Statuses 1 and 6 show the same text, and a value outside 1 to 7 sets no text.
        switch (item.getInteger("status")) {
            case 1:
                holder.item_home_ongoing_state.setText("等待货主确认");
                break;
            case 2:
                holder.item_home_ongoing_state.setText("等待货主确认报价");
                break;
            case 3:
                holder.item_home_ongoing_state.setText("待缴保证金");
                break;
            case 4:
                holder.item_home_ongoing_state.setText("等待出发");
                break;
            case 5:
                holder.item_home_ongoing_state.setText("运输中");
                break;
            case 6:
                holder.item_home_ongoing_state.setText("等待货主确认");
                break;
            case 7:
                holder.item_home_ongoing_state.setText("运单已完成");
                break;
        }

        holder.item_home_ongoing_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转订单详情
                CarDialogs.jumpDetails(item.getString("orderCode"), orderType, context);
            }
        });

        // Only the last row hides its divider. The else branch restores it on a recycled holder
        // that was last before.
        if (position == datas.size() - 1) {
            holder.item_home_ongoing_line.setVisibility(View.GONE);
        } else {
            holder.item_home_ongoing_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Holds the row's views, found once when the layout is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout item_home_ongoing_layout;
        private TextView item_home_ongoing_time;
        private TextView item_home_ongoing_state;
        private TextView item_home_ongoing_send_city;
        private TextView item_home_ongoing_send_area;
        private TextView item_home_ongoing_receive_city;
        private TextView item_home_ongoing_receive_area;
        private TextView item_home_ongoing_price;
        private View item_home_ongoing_line;

        public ViewHolder(View itemView) {
            super(itemView);

            item_home_ongoing_layout = (LinearLayout) itemView.findViewById(R.id.item_home_ongoing_layout);
            item_home_ongoing_time = (TextView) itemView.findViewById(R.id.item_home_ongoing_time);
            item_home_ongoing_state = (TextView) itemView.findViewById(R.id.item_home_ongoing_state);
            item_home_ongoing_send_city = (TextView) itemView.findViewById(R.id.item_home_ongoing_send_city);
            item_home_ongoing_send_area = (TextView) itemView.findViewById(R.id.item_home_ongoing_send_area);
            item_home_ongoing_receive_city = (TextView) itemView.findViewById(R.id.item_home_ongoing_receive_city);
            item_home_ongoing_receive_area = (TextView) itemView.findViewById(R.id.item_home_ongoing_receive_area);
            item_home_ongoing_price = (TextView) itemView.findViewById(R.id.item_home_ongoing_price);
            item_home_ongoing_line = itemView.findViewById(R.id.item_home_ongoing_line);
        }
    }
}
