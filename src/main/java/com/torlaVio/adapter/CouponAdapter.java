/*
 * Shows coupons from a JSONArray in a RecyclerView. Each row gets an amount and a usage threshold,
 * both converted from hundredths. It also gets a category label from couponType and an expiry date
 * taken from effectiveEndTime. couponStatus chooses the background and the stamp image, with the
 * background also varying by couponType. Rows are rebuilt only through setDatas or construction.
 * The array passed to the constructor must not be null, because getItemCount calls size on it
 * directly.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torlaVio.R;

import java.text.DecimalFormat;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    
    /**
     * The pattern always prints two decimals and at least one integer digit, for example 5 →
     * "5.00" and 0.5 → "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private JSONArray datas;
    private Context context;

    public CouponAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    public void setDatas(JSONArray datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public CouponAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CouponAdapter.ViewHolder holder, final int position) {
        final JSONObject jsonObject = datas.getJSONObject(position);
        // Stored amounts are in hundredths, so couponAmount 1500 displays as "15.00".
        double couponAmount = jsonObject.getDouble("couponAmount")*0.01;
        holder.item_coupom_price.setText(df.format(couponAmount));
        double usingThreshold = jsonObject.getDouble("usingThreshold")*0.01;

        // A positive threshold is shown as "满X可用", for example usingThreshold 10000 → "满100.00可用".
        // Zero or negative sets the no-threshold text but hides the view.
        if(usingThreshold>0){
            holder.item_coupom_rules.setText("满"+df.format(usingThreshold)+"可用");
            holder.item_coupom_rules.setVisibility(View.VISIBLE);
        }else{
            holder.item_coupom_rules.setText("无门槛券");
            holder.item_coupom_rules.setVisibility(View.GONE);
        }

        holder.item_coupom_type.setText(jsonObject.getString("couponName"));
        // getInteger returns an Integer that is unboxed here, so couponType must be present in
        // every object. Only types 1, 2 and 3 set the category text; other values leave whatever
        // the recycled view already held.
        int couponType = jsonObject.getInteger("couponType");
        switch (couponType){
            case 1:
                holder.item_coupom_type2.setText("适用类别:通用");
                break;
            case 2:
                holder.item_coupom_type2.setText("适用类别:签约费抵用券");
                break;
            case 3:
                holder.item_coupom_type2.setText("适用类别:安全保障抵用券");
                break;
        }
        String effectiveEndTime = jsonObject.getString("effectiveEndTime");
        // Keeps the text before the first space, so a "date time" value shows only its date part.
        holder.item_coupom_time.setText("有限期至:"+effectiveEndTime.split(" ")[0]);
        int couponStatus = jsonObject.getInteger("couponStatus");
        // Status 1 picks a coloured background by type. Statuses 2 and 3 share the grey coupon_bg4
        // and differ only in the stamp image. All three hide the use button and item_coupom_view.
        switch (couponStatus){
            case 1:
                // Type 3 and any unknown type both fall to coupon_bg3.
                if(couponType==1){
                    holder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg1);
                }else if(couponType==2){
                    holder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg2);
                }else{
                    holder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg3);
                }
                holder.item_coupom_use_btn.setVisibility(View.GONE);
                holder.item_coupom_stete_image.setVisibility(View.GONE);
                holder.item_coupom_view.setVisibility(View.GONE);
                break;
            case 2:
                holder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg4);
                holder.item_coupom_use_btn.setVisibility(View.GONE);
                holder.item_coupom_stete_image.setVisibility(View.VISIBLE);
                holder.item_coupom_stete_image.setImageResource(R.drawable.coupon_use);
                holder.item_coupom_view.setVisibility(View.GONE);
                break;
            case 3:
                holder.item_coupom_bg_layout.setBackgroundResource(R.drawable.coupon_bg4);
                holder.item_coupom_use_btn.setVisibility(View.GONE);
                holder.item_coupom_stete_image.setVisibility(View.VISIBLE);
                holder.item_coupom_stete_image.setImageResource(R.drawable.coupon_overdue);
                holder.item_coupom_view.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Finds each row's views once at inflation. item_coupom_view is kept as a plain View because
     * only its visibility is changed.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout  item_coupom_bg_layout;
        private TextView item_coupom_price,item_coupom_rules,item_coupom_use_btn,item_coupom_type,item_coupom_time,item_coupom_type2;
        private ImageView  item_coupom_stete_image;
        private View item_coupom_view;
        public ViewHolder(View view) {
            super(view);

            item_coupom_bg_layout = (RelativeLayout) view.findViewById(R.id.item_coupom_bg_layout);
            item_coupom_price = (TextView) view.findViewById(R.id.item_coupom_price);
            item_coupom_rules = (TextView) view.findViewById(R.id.item_coupom_rules);
            item_coupom_use_btn = (TextView) view.findViewById(R.id.item_coupom_use_btn);
            item_coupom_stete_image = (ImageView) view.findViewById(R.id.item_coupom_stete_image);
            item_coupom_view = view.findViewById(R.id.item_coupom_view);
            item_coupom_type = (TextView) view.findViewById(R.id.item_coupom_type);
            item_coupom_time = (TextView) view.findViewById(R.id.item_coupom_time);
            item_coupom_type2 = (TextView) view.findViewById(R.id.item_coupom_type2);

        }
    }

}
