/*
 * Shows a project's routes, one row each, with a numbered title, send and receive addresses built
 * from province, city and region fields, an optional remark, car-type labels, and a divider hidden
 * on the last row. A null array becomes an empty one, so getItemCount gives zero rows.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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

public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.ViewHolder> {
    private JSONArray datas;
    private Context context;

    public RouteAdapter(JSONArray datas, Context context) {
        if(datas==null){
            this.datas = new JSONArray();
        }else{
            this.datas = datas;
        }

        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_route, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject jsonObject = datas.getJSONObject(position);
        // Routes are numbered from 1, so position 0 shows 线路1.
        holder.item_route_number.setText("线路"+(position+1));
        // A province of 全国 is shown alone, and a city of 不限 is appended to the province; otherwise
        // province, city and region are joined. For example, province P with city 不限 gives P不限.
        // The province must be present, since equals is called on it.
        String sendAddress = jsonObject.getString("sendProvince");
        if(!sendAddress.equals("全国")){
            String sendCity = jsonObject.getString("sendCity");
            if(sendCity.equals("不限")){
                sendAddress+=sendCity;
            }else{
                sendAddress = jsonObject.getString("sendProvince") + jsonObject.getString("sendCity") + jsonObject.getString("sendRegion");
            }
        }
        // The receive address follows the same rule, using the receive fields.
        String receiveAddress = jsonObject.getString("receiveProvince");
        if(!receiveAddress.equals("全国")){
            String receiveCity = jsonObject.getString("receiveCity");
            if(receiveCity.equals("不限")){
                receiveAddress+=receiveCity;
            }else{
                receiveAddress = jsonObject.getString("receiveProvince") + jsonObject.getString("receiveCity") + jsonObject.getString("receiveRegion");
            }
        }
        holder.item_route_send.setText(sendAddress);
        holder.item_route_unsend.setText(receiveAddress);
        String description = jsonObject.getString("description");

        // An empty description hides the remark and clears its text, so a recycled row keeps no
        // earlier remark.
        if (PyUtils.isEmpty(description)) {
            holder.item_route_remark.setVisibility(View.GONE);
            holder.item_route_remark.setText("");
        } else {
            holder.item_route_remark.setVisibility(View.VISIBLE);
            holder.item_route_remark.setText("备注：" + description);
        }
        List<String> list = new ArrayList<>();
        // Each comma-separated name becomes one label, so "A,B" gives two labels. String.split
        // drops trailing empty pieces, so "A,B," also gives two. carTypeName must be present.
        String[] carTypes = jsonObject.getString("carTypeName").split(",");
        for (int i = 0; i < carTypes.length; i++) {
            list.add(carTypes[i]);
        }
        holder.item_route_car_type_label.setLabels(list);
        if(position == datas.size()-1){
            // INVISIBLE rather than GONE keeps the divider's space on the last row.
            holder.item_route_line.setVisibility(View.INVISIBLE);
        }else{
            holder.item_route_line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_route_number;
        TextView item_route_send;
        TextView item_route_unsend;
        TextView item_route_remark;
        LabelsView item_route_car_type_label;
        View item_route_line;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_route_number = itemView.findViewById(R.id.item_route_number);
            item_route_send = itemView.findViewById(R.id.item_route_send);
            item_route_unsend = itemView.findViewById(R.id.item_route_unsend);
            item_route_remark = itemView.findViewById(R.id.item_route_remark);
            item_route_car_type_label = itemView.findViewById(R.id.item_route_car_type_label);
            item_route_line = itemView.findViewById(R.id.item_route_line);
        }
    }
}
