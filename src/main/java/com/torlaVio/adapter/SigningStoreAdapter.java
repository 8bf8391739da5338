/*
 * Shows a list of signed stores as RecyclerView rows inflated from item_signing_store. Each row
 * shows a logo, the store name, badges, order and fan counters, a driver volume and the days left
 * until expiry. The adapter holds the JSONArray and the Context, and setDatas swaps the array and
 * redraws every row. On each bind, two click handlers are attached. The store area opens
 * StoreInfoActivity with the record's shopId as the "storeId" extra. The signing button reports
 * the row position to the OnSigningListener, which is called without a null check, so
 * setOnSigningListener has to run before any row's button is tapped.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.util.PyUtils;
import com.cydavel.core.widget.CircleImageView;
import com.torlaVio.R;
import com.torlaVio.view.activity.StoreInfoActivity;
import com.squareup.picasso.Picasso;

/**
 * 签约适配器
 */

public class SigningStoreAdapter extends RecyclerView.Adapter<SigningStoreAdapter.ViewHolder> {

    /**
     * Row i is the i-th object of this array. The constructor turns a null argument into an empty
     * array, so getItemCount returns 0 instead of reading a null field.
     */
    private JSONArray datas;
    private Context context;

    public SigningStoreAdapter(JSONArray datas, Context context) {
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * Unlike the constructor, this stores the array exactly as given. notifyDataSetChanged then
     * rebinds every visible row.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, but attachToRoot is false because the
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_signing_store, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final JSONObject item = datas.getJSONObject(position);
        // An empty or missing logo URL shows the DEDEDE colour resource, so a recycled row does
        // not keep the previous store's logo.
        if (!PyUtils.isEmpty(item.getString("shopLogoUrl"))) {
            Picasso.with(context).load(item.getString("shopLogoUrl")).into(holder.item_store_img);
        } else {
            holder.item_store_img.setImageResource(R.color.colorDEDEDE);
        }
        holder.item_store_name.setText(item.getString("storeName"));

        // A missing or empty actualStatus counts as 1. Only the value 3 shows the security badge;
        // for example, 2 hides it.
        int actualStatus = PyUtils.isEmpty(item.getString("actualStatus")) ? 1 : item.getIntValue("actualStatus");
        if (actualStatus == 3) {
            holder.item_store_security_img.setVisibility(View.VISIBLE);
        } else {
            holder.item_store_security_img.setVisibility(View.GONE);
        }
        // getIntValue yields 0 for an absent storeType. So the proprietary badge is hidden only
        // for 1 and shown for every other value, including an absent one.
        if (item.getIntValue("storeType") == 1) {
            holder.item_store_proprietary_img.setVisibility(View.GONE);
        } else {
            holder.item_store_proprietary_img.setVisibility(View.VISIBLE);
        }
        if (!PyUtils.isEmpty(item.getString("shopActivityLogoUrl"))) {
            Picasso.with(context).load(item.getString("shopActivityLogoUrl")).into(holder.item_store_hot_activity);
            holder.item_store_hot_activity.setVisibility(View.VISIBLE);
        } else {
            holder.item_store_hot_activity.setVisibility(View.GONE);
        }
        // count is reused for three fields, and each empty field reads as 0. For example, an
        // orderSum of "12" gives "已下单 12", and an absent fanSum gives "打赏关注 0".
        int count = PyUtils.isEmpty(item.getString("orderSum")) ? 0 : item.getIntValue("orderSum");
        holder.item_store_trading.setText("已下单 " + count);
        count = PyUtils.isEmpty(item.getString("fanSum")) ? 0 : item.getIntValue("fanSum");
        holder.item_store_fans.setText("打赏关注 " + count);
        holder.item_signing_store_order_count.setText(item.getString("driverVolume") + "单");
        // An empty countdownDays shows "0天到期". Otherwise getInteger is unboxed into count, so a
        // value of 7 shows "7天到期".
        count = PyUtils.isEmpty(item.getString("countdownDays")) ? 0 : item.getInteger("countdownDays");
        holder.item_signing_store_state.setText(count + "天到期");

        // The handler is replaced on every bind and closes over the final item. A tap therefore
        // opens the store that is currently bound, not one from an earlier use of this recycled
        // view.
        holder.item_store_in_store_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, StoreInfoActivity.class).putExtra("storeId", item.getString("shopId")));
            }
        });

        holder.item_signing_store_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time and is the index into datas that the
                // listener receives.
                onSigningListener.clickSigning(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets values on cached
     * references.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView item_store_img;
        TextView item_store_name;
        RelativeLayout item_store_in_store_btn;
        ImageView item_store_security_img, item_store_proprietary_img, item_store_hot_activity;
        TextView item_store_trading, item_store_fans;
        TextView item_signing_store_order_count, item_signing_store_state, item_signing_store_btn;


        public ViewHolder(View view) {
            super(view);
            item_store_img = view.findViewById(R.id.item_store_img);
            item_store_name = view.findViewById(R.id.item_store_name);
            item_store_in_store_btn = view.findViewById(R.id.item_store_in_store_btn);
            item_store_security_img = view.findViewById(R.id.item_store_security_img);
            item_store_proprietary_img = view.findViewById(R.id.item_store_proprietary_img);
            item_store_hot_activity = view.findViewById(R.id.item_store_hot_activity);
            item_store_trading = view.findViewById(R.id.item_store_trading);
            item_store_fans = view.findViewById(R.id.item_store_fans);
            item_signing_store_order_count = view.findViewById(R.id.item_signing_store_order_count);
            item_signing_store_state = view.findViewById(R.id.item_signing_store_state);
            item_signing_store_btn = view.findViewById(R.id.item_signing_store_btn);
        }


    }

    /**
     * Callback through which the owner of the adapter learns which row's signing button was
     * tapped.
     */
    public interface OnSigningListener {
        void clickSigning(int position);
    }

    private OnSigningListener onSigningListener;

    public void setOnSigningListener(OnSigningListener onSigningListener) {
        this.onSigningListener = onSigningListener;
    }
}
