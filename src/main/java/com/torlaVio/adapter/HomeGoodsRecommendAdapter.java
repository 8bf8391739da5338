/*
 * Shows each goods-order JSON object as a row with its send address, receive address and car type.
 * Tapping a row passes its orderCode and orderType, with the host Activity, to
 * CarDialogs.jumpDetails. The adapter keeps the array it was given, so getItemCount and
 * onBindViewHolder always read the same list. Only the last row hides its divider line.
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
import com.torlaVio.R;
import com.torlaVio.widget.CarDialogs;

public class HomeGoodsRecommendAdapter extends RecyclerView.Adapter<HomeGoodsRecommendAdapter.ViewHolder> {
    /**
     * Kept as given, with no null check, so getItemCount and binding need a non-null array.
     */
    private JSONArray datas;
    private Activity context;

    public HomeGoodsRecommendAdapter(JSONArray datas, Activity context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_goods_recommend, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener can capture it; the listener is set again on each bind, so a
        // recycled row opens the order it now shows.
        final JSONObject item = datas.getJSONObject(position);

        holder.item_home_goods_recommend_send.setText(item.getString("sendAddress"));
        holder.item_home_goods_recommend_receive.setText(item.getString("receiveAddress"));
        holder.item_home_goods_recommend_car.setText(item.getString("carTypeName"));

        holder.item_home_goods_recommend_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarDialogs.jumpDetails(item.getString("orderCode"), item.getString("orderType"), context);
            }
        });
        // With three items, only position 2 hides the divider. The else branch is needed because a
        // recycled holder may still have GONE from an earlier last row.
        if (position == datas.size() - 1) {
            holder.item_home_goods_recommend_line.setVisibility(View.GONE);
        } else {
            holder.item_home_goods_recommend_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not repeat findViewById.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout item_home_goods_recommend_layout;
        TextView item_home_goods_recommend_send;
        TextView item_home_goods_recommend_receive;
        TextView item_home_goods_recommend_car;
        View item_home_goods_recommend_line;

        public ViewHolder(View itemView) {
            super(itemView);

            item_home_goods_recommend_layout = (LinearLayout) itemView.findViewById(R.id.item_home_goods_recommend_layout);
            item_home_goods_recommend_send = (TextView) itemView.findViewById(R.id.item_home_goods_recommend_send);
            item_home_goods_recommend_receive = (TextView) itemView.findViewById(R.id.item_home_goods_recommend_receive);
            item_home_goods_recommend_car = (TextView) itemView.findViewById(R.id.item_home_goods_recommend_car);
            item_home_goods_recommend_line = itemView.findViewById(R.id.item_home_goods_recommend_line);
        }
    }
}
