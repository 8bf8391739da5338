/*
 * Fills rows of activity cards from a JSON array, each with an icon loaded by Picasso, a title
 * from "text" and a description from "remark". A tap opens WebActivity with the card's text as
 * title and its url, unless the url is empty. The array is kept by reference and read on every
 * bind and count.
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

public class HomeNewActivityAdapter extends RecyclerView.Adapter<HomeNewActivityAdapter.ViewHolder> {
    /**
     * Not null-checked, so the caller must pass an array.
     */
    private JSONArray datas;
    private Context context;

    public HomeNewActivityAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_new_activity, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject item = datas.getJSONObject(position);
        // Loads the icon on every bind, replacing whatever image the recycled holder showed
        // before; a card without an icon shows the grey placeholder.
        if (!PyUtils.isEmpty(item.getString("icon"))) {
            Picasso.with(context).load(item.getString("icon")).into(holder.item_home_new_activity_image);
        } else {
            // Cancels any load still pending from this holder's earlier bind; without it, a
            // finished download could overwrite the placeholder with another card's icon.
            Picasso.with(context).cancelRequest(holder.item_home_new_activity_image);
            holder.item_home_new_activity_image.setImageResource(R.color.colorDEDEDE);
        }
        holder.item_home_new_activity_title.setText(item.getString("text"));
        holder.item_home_new_activity_desc.setText(item.getString("remark"));
        holder.item_home_new_activity_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card with no url does nothing when tapped.
                if (PyUtils.isEmpty(item.getString("url"))) {
                    return;
                }
                // WebActivity gets the same "text" value shown as this card's title, under the
                // "title" key, plus the "url" key.
                context.startActivity(new Intent(context, WebActivity.class).putExtra("title", item.getString("text")).putExtra("url", item.getString("url")));
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Caches the card's views once per inflated layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout item_home_new_activity_layout;
        RoundImageView item_home_new_activity_image;
        TextView item_home_new_activity_title;
        TextView item_home_new_activity_desc;

        public ViewHolder(View itemView) {
            super(itemView);
            item_home_new_activity_layout = (LinearLayout) itemView.findViewById(R.id.item_home_new_activity_layout);
            item_home_new_activity_image = (RoundImageView) itemView.findViewById(R.id.item_home_new_activity_image);
            item_home_new_activity_title = (TextView) itemView.findViewById(R.id.item_home_new_activity_title);
            item_home_new_activity_desc = (TextView) itemView.findViewById(R.id.item_home_new_activity_desc);
        }
    }
}
