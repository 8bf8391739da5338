/*
 * Shows one card per project with its business name, a nested list of its "line" routes, a freight
 * and payment summary, and a car service summary. Each bind sets up the card's inner RecyclerView
 * with a non-scrolling layout manager and a new MainProjectAdapter.MainProjectRouteAdapter.
 * setDatas replaces the whole array and redraws every card.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torlaVio.R;

public class LclAdapter extends RecyclerView.Adapter<LclAdapter.ViewHolder> {
    private JSONArray datas;
    private Context context;

    public LclAdapter(JSONArray datas, Context context) {
        // A null array becomes empty, so the list starts with zero cards.
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * Unlike the constructor, stores the array as given and redraws every row through
     * notifyDataSetChanged.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lcl_project, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject item = datas.getJSONObject(position);
        holder.item_lcl_project_name.setText(item.getString("businessName"));
        // A new route adapter is made for each bind from this item's "line" array, so a recycled
        // card shows only its new item's routes.
        MainProjectAdapter.MainProjectRouteAdapter lines = new MainProjectAdapter.MainProjectRouteAdapter(item.getJSONArray("line"));
        // Sets the layout manager before the adapter, so the inner list is laid out with scrolling
        // turned off.
        nestedProblem(holder.item_lcl_project_rv);
        holder.item_lcl_project_rv.setAdapter(lines);
        // The labels are added in front of the server text; a missing summary shows as the label
        // followed by "null".
        holder.item_lcl_project_desc.setText("运费价格及付款方式：" + item.getString("freightPaySummary"));
        holder.item_lcl_project_remark.setText("用车及服务要求：" + item.getString("carServiceSummary"));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_lcl_project_name;
        RecyclerView item_lcl_project_rv;
        TextView item_lcl_project_desc;
        TextView item_lcl_project_remark;

        public ViewHolder(View itemView) {
            super(itemView);
            item_lcl_project_name = (TextView) itemView.findViewById(R.id.item_lcl_project_name);
            item_lcl_project_rv = (RecyclerView) itemView.findViewById(R.id.item_lcl_project_rv);
            item_lcl_project_desc = (TextView) itemView.findViewById(R.id.item_lcl_project_desc);
            item_lcl_project_remark = (TextView) itemView.findViewById(R.id.item_lcl_project_remark);
        }
    }

    // Turns off scrolling of the nested list so it does not fight with the outer list
    private void nestedProblem(RecyclerView recyclerView) {
        // Returning false means the inner list never scrolls vertically, so vertical drags go to
        // the outer list.
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Lets the outer list handle the nested-scroll gestures that would otherwise pass through
        // this inner list.
        recyclerView.setNestedScrollingEnabled(false);
        // Tells RecyclerView that adapter changes do not change this view's size.
        recyclerView.setHasFixedSize(true);
        // Keeps the inner list from taking focus, which can make the outer list jump to it.
        recyclerView.setFocusable(false);
    }
}
