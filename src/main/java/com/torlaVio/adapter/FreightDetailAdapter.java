/*
 * Feeds a grouped list of freight rates in which each element of the array is one vehicle-type
 * group. A group's header shows vehicleTypeName, its children are the entries of its rangeDtos
 * array, and its footer is an empty layout. The grouping library calls the count methods and the
 * three bind methods, which all read the one array this adapter holds.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.torlaVio.R;

public class FreightDetailAdapter extends GroupedRecyclerViewAdapter {

    private JSONArray freightDatas;

    public FreightDetailAdapter(Context context, JSONArray freightDatas) {
        super(context);
        this.freightDatas = freightDatas;
    }

    /**
     * Copies into the array object held since construction instead of replacing it, so a caller
     * that kept that array sees the new contents too.
     */
    public void setData(JSONArray datas) {
        freightDatas.clear();
        freightDatas.addAll(datas);
        notifyDataChanged();
    }

    @Override
    public int getGroupCount() {
        return freightDatas == null ? 0 : freightDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without rangeDtos has no children but still gets its header and footer, since
        // both are switched on for every group.
        JSONArray jsonArray = freightDatas.getJSONObject(groupPosition).getJSONArray("rangeDtos");
        return jsonArray == null ? 0 : jsonArray.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return true;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_freight_deteil_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return R.layout.item_freight_deteil_footer;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_freight_deteil_child;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.item_freight_deteil_header_text, freightDatas.getJSONObject(groupPosition).getString("vehicleTypeName"));
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        JSONObject jsonObject = freightDatas.getJSONObject(groupPosition).getJSONArray("rangeDtos").getJSONObject(childPosition);

        TextView childLeft = holder.get(R.id.item_freight_deteil_child_left);
        TextView childRight = holder.get(R.id.item_freight_deteil_child_right);

        String kmDescribeStr = jsonObject.getString("kmDescribe");
        String kmPriceNameStr = jsonObject.getString("kmPriceName");
        // The first range gets a plain amount, and later ranges get kilometre and per-kilometre
        // units. At position 1, kmDescribe "5-10" and kmPriceName "3" read "5-10公里" and "3元/公里";
        // at position 0 only "元" is added to the price.
        if (childPosition == 0) {
            kmPriceNameStr = kmPriceNameStr + "元";
        } else {
            kmDescribeStr = kmDescribeStr + "公里";
            kmPriceNameStr = kmPriceNameStr + "元/公里";
        }
        childLeft.setText(kmDescribeStr);
        childRight.setText(kmPriceNameStr);
    }

}
