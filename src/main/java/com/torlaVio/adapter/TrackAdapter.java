/*
 * Shows shipment tracking entries as rows inflated from item_track. Each row shows the entry's
 * state name and its createTime without the last three characters.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torlaVio.R;

/**
 * 运单跟踪适配器
 */

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;

    /**
     * The array is stored as given, and getItemCount reads its size directly.
     */
    public TrackAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout's own root layout_* attributes are not
        // applied. The RecyclerView's LayoutManager supplies default layout params instead.
        View view = View.inflate(parent.getContext(), R.layout.item_track, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final JSONObject jsonObject = datas.getJSONObject(position);
        holder.item_track_txet.setText(jsonObject.getString("transportStateName"));
        String time = jsonObject.getString("createTime");
        // Drops the last three characters, so a time ending in ":30" is shown without it.
        // createTime must be non-null and at least three characters long.
        holder.item_track_time.setText(time.substring(0, time.length() - 3));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_track_txet, item_track_time;

        public ViewHolder(View view) {
            super(view);
            item_track_txet = view.findViewById(R.id.item_track_txet);
            item_track_time = view.findViewById(R.id.item_track_time);
        }
    }
}
