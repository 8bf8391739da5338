/*
 * Lists projects, each row showing the project name and a nested list of its routes rendered by a
 * RouteAdapter built from routeDtos. The nested list is set to neither scroll nor take focus, so
 * the outer list scrolls as one. A divider under each row is hidden on the last row.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torlaVio.R;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ViewHolder> {
    private JSONArray datas;
    private Context context;

    /**
     * Overwritten on every bind, so it refers only to the route adapter of the row bound most
     * recently.
     */
    private RouteAdapter routeAdapter;

    public ProjectAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        JSONObject jsonObject = datas.getJSONObject(position);
        holder.item_project_name.setText(jsonObject.getString("projectName"));

        // Runs on every bind, so a recycled holder gets a fresh layout manager each time.
        nestedProblem(holder.item_project_rv);
        // A new route adapter is made per bind; a missing routeDtos array becomes an empty list
        // inside RouteAdapter.
        routeAdapter = new RouteAdapter(jsonObject.getJSONArray("routeDtos"), context);
        holder.item_project_rv.setAdapter(routeAdapter);

        if (position == datas.size() - 1) {
            // INVISIBLE keeps the divider's space, so the last row has the same height as the
            // others.
            holder.item_project_line.setVisibility(View.INVISIBLE);
        } else {
            holder.item_project_line.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_project_name;
        RecyclerView item_project_rv;
        View item_project_line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_project_name = itemView.findViewById(R.id.item_project_name);
            item_project_rv = itemView.findViewById(R.id.item_project_rv);
            item_project_line = itemView.findViewById(R.id.item_project_line);

        }
    }

    /**
     * Vertical scrolling is turned off in the layout manager and nested scrolling is disabled, so
     * drags reach the outer list instead of the inner one.
     */
    private void nestedProblem(RecyclerView item_rv) {
        LinearLayoutManager manager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        item_rv.setLayoutManager(manager);
        item_rv.setNestedScrollingEnabled(false);
        item_rv.setHasFixedSize(true);
        item_rv.setFocusable(false);
    }
}
