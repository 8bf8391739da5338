/*
 * Shows a list of transport projects, one row per JSON object, each with a name, a label strip, a
 * description, remarks and a nested list of routes. On every bind the outer adapter builds a fresh
 * MainProjectRouteAdapter from the row's "line" array. It then passes the inner RecyclerView to
 * nestedProblem, which gives it a non-scrolling linear layout so it lays out inside the outer row.
 * The route adapter splits each "from->to" string into a numbered row and rewrites each
 * comma-separated place with address. setDatas replaces the data as a whole, which redraws every
 * row.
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
import com.donkingliang.labels.LabelsView;
import com.cydavel.core.util.PyUtils;
import com.torlaVio.R;

import java.util.ArrayList;
import java.util.List;

public class MainProjectAdapter extends RecyclerView.Adapter<MainProjectAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;

    /**
     * A null array becomes an empty one, so getItemCount returns 0 instead of throwing before any
     * data arrives.
     */
    public MainProjectAdapter(JSONArray datas,Context context) {
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * Unlike the constructor this keeps a null as given, so callers must pass a non-null array
     * because getItemCount and onBindViewHolder read it directly; notifyDataSetChanged rebinds
     * every row, which also recomputes which row hides its divider.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //获取布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_project, parent, false);
        //创建ViewHolder
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Each row reads its own object by position; every field below is read with getString, so
        // numeric values come through as their text.
        final JSONObject jsonObject = datas.getJSONObject(position);

        holder.item_main_project_name.setText(jsonObject.getString("projectName"));

        // A new inner adapter is built on every bind, so a recycled row never shows routes from
        // its previous project; a missing "line" array reaches the inner constructor as null and
        // gives an empty route list.
        MainProjectRouteAdapter mainProjectRouteAdapter = new MainProjectRouteAdapter(jsonObject.getJSONArray("line"));
        // The layout manager is set before the adapter, so the inner list is measured with
        // vertical scrolling already off.
        nestedProblem(holder.item_main_project_rv);
        holder.item_main_project_rv.setAdapter(mainProjectRouteAdapter);

        // The list is built fresh for each bind, in a fixed order: traffic, freight summary, pay
        // label, then each goods name, then each car type.
        List<String> list = new ArrayList<String>();

        if (!PyUtils.isEmpty(jsonObject.getString("monthlyTraffic"))) {
            list.add(jsonObject.getString("monthlyTraffic"));
        }

        if (!PyUtils.isEmpty(jsonObject.getString("freightSummary"))) {
            list.add(jsonObject.getString("freightSummary"));
        }

        if (!PyUtils.isEmpty(jsonObject.getString("payLabel"))) {
            list.add(jsonObject.getString("payLabel"));
        }

        String goodsNames = jsonObject.getString("goodsNames");
        // A comma-separated value becomes one label per part, e.g. "A,B" adds "A" and "B"; an
        // empty part between two commas is added as an empty label, while trailing empty parts are
        // dropped by split.
        if (!PyUtils.isEmpty(goodsNames)) {
            String[] split = goodsNames.split(",");
            for (int i = 0; i < split.length; i++) {
                list.add(split[i]);
            }
        }

        String carTypeName = jsonObject.getString("carTypeName");
        if (!PyUtils.isEmpty(carTypeName)) {
            String[] split = carTypeName.split(",");
            for (int i = 0; i < split.length; i++) {
                list.add(split[i]);
            }
        }

        holder.item_main_project_label.setLabels(list);

        // An empty or missing description still shows the prefix followed by a fixed placeholder,
        // so the line is never blank; remarks below follow the same rule.
        if (PyUtils.isEmpty(jsonObject.getString("projectDescription"))) {
            holder.item_main_project_desc.setText("项目描述：暂无项目描述");
        } else {
            holder.item_main_project_desc.setText("项目描述：" + jsonObject.getString("projectDescription"));
        }

        if (PyUtils.isEmpty(jsonObject.getString("remarks"))) {
            holder.item_main_project_remark.setText("备注：暂无备注");
        } else {
            holder.item_main_project_remark.setText("备注：" + jsonObject.getString("remarks"));
        }

        //设置横线
        if (position == (datas.size() - 1)) {
            // Only the last row hides its divider; e.g. with 3 projects, position 2 hides it while
            // positions 0 and 1 show it.
            holder.item_main_project_line.setVisibility(View.GONE);
        } else {
            holder.item_main_project_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Finds the row's views once per inflated layout, so each bind only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView item_main_project_name;
        RecyclerView item_main_project_rv;
        LabelsView item_main_project_label;
        TextView item_main_project_desc;
        TextView item_main_project_remark;
        View item_main_project_line;

        public ViewHolder(View itemView) {
            super(itemView);
            item_main_project_name = itemView.findViewById(R.id.item_main_project_name);
            item_main_project_rv = itemView.findViewById(R.id.item_main_project_rv);
            item_main_project_label = itemView.findViewById(R.id.item_main_project_label);
            item_main_project_desc = itemView.findViewById(R.id.item_main_project_desc);
            item_main_project_remark = itemView.findViewById(R.id.item_main_project_remark);
            item_main_project_line = itemView.findViewById(R.id.item_main_project_line);
        }
    }

    /**
     * 防止RecyclerViewItem的高度被错误测量
     */
    private void nestedProblem(final RecyclerView recyclerView) {
        // canScrollVertically returns false so the inner list never scrolls on its own and
        // vertical drags reach the outer list; a new manager is made on every bind because each
        // bind sets one on the recycled view.
        LinearLayoutManager layout = new LinearLayoutManager(context){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layout);    //配置布局管理器参数
 
        recyclerView.setNestedScrollingEnabled(false);  //关闭内部滑动
        recyclerView.setHasFixedSize(true);  // 如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        recyclerView.setFocusable(false);    // 使RecyclerView丢失焦点
    }

    /**
     * Static, so it holds no reference to the outer adapter and works only from the "line" array
     * it is given.
     */
    public static class MainProjectRouteAdapter extends RecyclerView.Adapter<MainProjectRouteAdapter.ViewHolder> {

        /**
         * Ten fixed route titles indexed by position; getItemCount caps the rows at 10 so
         * routeNum[position] stays in bounds.
         */
        String[] routeNum = {"线路一","线路二","线路三","线路四","线路五","线路六","线路七","线路八","线路九","线路十"};

        private JSONArray datas;

        public MainProjectRouteAdapter(JSONArray datas) {
            if (datas == null) {
                this.datas = new JSONArray();
            } else {
                this.datas = datas;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //获取布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_project_route, parent, false);
            //创建ViewHolder
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Each entry must contain "->": the text before it is the origin and the text after it
            // the destination, e.g. "A,B,C->D,E" gives origin "A,B,C" and destination "D,E".
            String routeString = datas.getString(position);

            String send = routeString.split("->")[0];
            String unSend = routeString.split("->")[1];

            holder.item_main_project_route_number.setText(routeNum[position]);
            holder.item_main_project_route_send.setText(address(send));
            holder.item_main_project_route_unsend.setText(address(unSend));
        }

        @Override
        public int getItemCount() {
            // More than ten routes are cut to the first ten, matching the ten titles in routeNum.
            if (datas.size() > 10) {
                return 10;
            }else {
                return datas.size();
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView item_main_project_route_number;
            TextView item_main_project_route_send;
            TextView item_main_project_route_unsend;

            public ViewHolder(View itemView) {
                super(itemView);
                item_main_project_route_number = itemView.findViewById(R.id.item_main_project_route_number);
                item_main_project_route_send = itemView.findViewById(R.id.item_main_project_route_send);
                item_main_project_route_unsend = itemView.findViewById(R.id.item_main_project_route_unsend);
            }
        }

        /**
         * 字段转换
         */
        private String address(String str) {
            // The number of comma-separated parts picks the output: one part gets "不限" appended,
            // two parts are joined and get "不限", and three or more go through the checks below.
            String[] parts = str.split(",");

            // Length 0 happens only when the string holds nothing but commas, since split drops
            // trailing empty strings; an empty string gives one empty part and so returns "不限"
            // alone.
            if (parts.length == 0) {
                return "全国";
            } else if (parts.length == 1) {
                return parts[0] + "不限";
            } else if (parts.length == 2) {
                return parts[0] + parts[1] + "不限";
            } else {
                // With three or more parts, e.g. "北京,市辖区,朝阳区", neither check matches, the first
                // three parts join to "北京市辖区朝阳区" and removing "北京市辖区" leaves "朝阳区"; "广东,不限,X"
                // instead returns "广东不限", and any parts beyond the third are never shown.
                if (parts[0].equals("全国")) {
                    return parts[0];
                } else if (parts[1].equals("不限")) {
                    return parts[0] + parts[1];
                } else {
                    return (parts[0] + parts[1] + parts[2]).replace(parts[0] + "市辖区","");
                }
            }
        }
    }
}
