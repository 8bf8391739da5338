/*
 * Shows recommended stores as rows with a logo loaded by Picasso and the store name. A tap starts
 * StoreInfoActivity with the row's shopId. A null array given to the constructor is replaced by an
 * empty one, so the list then shows no rows.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.widget.CircleImageView;
import com.torlaVio.R;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.squareup.picasso.Picasso;

public class HomeStoreRecommendAdapter extends RecyclerView.Adapter<HomeStoreRecommendAdapter.ViewHolder> {
    private JSONArray datas;
    private Context context;

    public HomeStoreRecommendAdapter(JSONArray datas, Context context) {
        // With null, datas becomes an empty array and getItemCount returns 0 instead of throwing.
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_store_recommend, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject item = datas.getJSONObject(position);
        // The logo is loaded on every bind with no empty check, unlike the icon handling in the
        // other home adapters.
        Picasso.with(context).load(item.getString("shopLogoUrl")).into(holder.item_home_store_recommend_img);
        holder.item_home_store_recommend_name.setText(item.getString("storeName"));
        holder.item_home_store_recommend_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value comes from "shopId" but is sent under the "storeId" extra key.
                context.startActivity(new Intent(context, StoreInfoActivity.class).putExtra("storeId", item.getString("shopId")));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the row's views once per inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout item_home_store_recommend_layout;
        CircleImageView item_home_store_recommend_img;
        TextView item_home_store_recommend_name;

        public ViewHolder(View itemView) {
            super(itemView);
            item_home_store_recommend_layout = (LinearLayout) itemView.findViewById(R.id.item_home_store_recommend_layout);
            item_home_store_recommend_img = (CircleImageView) itemView.findViewById(R.id.item_home_store_recommend_img);
            item_home_store_recommend_name = (TextView) itemView.findViewById(R.id.item_home_store_recommend_name);
        }
    }
}
