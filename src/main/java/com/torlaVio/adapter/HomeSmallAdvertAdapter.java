/*
 * Shows small advert tiles from a JSON array, each with a Picasso-loaded icon and a title from
 * "text". A tap opens WebActivity with that text as the title and the tile's url, and does nothing
 * when the url is empty. The array is kept by reference for both counting and binding.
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
import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;
import com.torlaVio.view.activity.WebActivity;
import com.torlaVio.widget.RoundImageView;
import com.squareup.picasso.Picasso;

public class HomeSmallAdvertAdapter extends RecyclerView.Adapter<HomeSmallAdvertAdapter.ViewHolder> {
    /**
     * Not null-checked; getItemCount calls size on it directly.
     */
    private JSONArray datas;
    private Context context;

    public HomeSmallAdvertAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_small_advert, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject item = datas.getJSONObject(position);
        // The icon is only loaded when present; otherwise the grey placeholder replaces the
        // previous tile's image.
        if (!PyUtils.isEmpty(item.getString("icon"))) {
            Picasso.with(context).load(item.getString("icon")).into(holder.item_home_small_advert_image);
        } else {
            // Stops a load still pending from the holder's earlier tile so it cannot land after
            // the placeholder is set.
            Picasso.with(context).cancelRequest(holder.item_home_small_advert_image);
            holder.item_home_small_advert_image.setImageResource(R.color.colorDEDEDE);
        }
        holder.item_home_small_advert_title.setText(item.getString("text"));
        holder.item_home_small_advert_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tiles with an empty url are not clickable in effect; the tap returns at once.
                if (PyUtils.isEmpty(item.getString("url"))) {
                    return;
                }
                context.startActivity(new Intent(context, WebActivity.class).putExtra("title", item.getString("text")).putExtra("url", item.getString("url")));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the tile's views once per inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout item_home_small_advert_layout;
        RoundImageView item_home_small_advert_image;
        TextView item_home_small_advert_title;

        public ViewHolder(View itemView) {
            super(itemView);
            item_home_small_advert_layout = (LinearLayout) itemView.findViewById(R.id.item_home_small_advert_layout);
            item_home_small_advert_image = (RoundImageView) itemView.findViewById(R.id.item_home_small_advert_image);
            item_home_small_advert_title = (TextView) itemView.findViewById(R.id.item_home_small_advert_title);
        }
    }
}
