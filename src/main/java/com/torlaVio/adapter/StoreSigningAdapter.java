/*
 * Shows a list of plan options as rows inflated from item_signing_list. Each row gets a
 * position-based label, a border chosen by the record's isSelect flag, a duration built from
 * payTimeLength and payTimeUnit, the service fee and a remark. Tapping a row reports its position
 * to the OnStoreSigningListener, if one is set. setDatas replaces the array and redraws every row
 * so that changed isSelect flags show. Unlike the other adapters here, the constructor stores the
 * array as given.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torlaVio.R;

import java.text.DecimalFormat;

/**
 * 适配器
 */

public class StoreSigningAdapter extends RecyclerView.Adapter<StoreSigningAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;
    /**
     * Formats the fee with exactly two decimals and no currency sign.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    public StoreSigningAdapter(JSONArray datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_signing_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final JSONObject jsonObject = datas.getJSONObject(position);
        // Row 0 is labelled "体验关注" and row 1 "升级成铁粉", as is the last row; the rows between
        // hide their label.
        if (position == 0) {
            holder.item_signing_label.setText("体验关注");
            holder.item_signing_label.setVisibility(View.VISIBLE);
        } else if (datas.size() > 1 && position == 1) {
            holder.item_signing_label.setText("升级成铁粉");
            holder.item_signing_label.setVisibility(View.VISIBLE);
        } else if (position == datas.size() - 1) {
            holder.item_signing_label.setText("升级成铁粉");
            holder.item_signing_label.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space, so rows without a label line up with labelled
            // ones.
            holder.item_signing_label.setVisibility(View.INVISIBLE);
        }
        // getBoolean returns a Boolean that is unboxed here, so every record needs isSelect.
        if (jsonObject.getBoolean("isSelect")) {
            holder.item_signing_layout.setBackgroundResource(R.drawable.bgffffff_line6f48c0);
        } else {
            holder.item_signing_layout.setBackgroundResource(R.drawable.bgffffff_linededede);
        }
        // Only "days", "month" and "year" set the text. Any other unit leaves item_signing_time
        // unchanged.
        switch (jsonObject.getString("payTimeUnit")) {
            case "days":
                holder.item_signing_time.setText(jsonObject.getString("payTimeLength") + "天");
                break;
            case "month":
                holder.item_signing_time.setText(jsonObject.getString("payTimeLength") + "个月");
                break;
            case "year":
                holder.item_signing_time.setText(jsonObject.getString("payTimeLength") + "年");
                break;
        }
        // serviceFee is in hundredths and must be present to unbox. For example, 9900 becomes
        // "99.00".
        double price = jsonObject.getDouble("serviceFee");
        holder.item_signing_price.setText(df.format(price * 0.01));
        holder.item_signing_text.setText(jsonObject.getString("marketRemark"));
        holder.item_signing_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes the listener optional. Without one, taps do nothing.
                if (onStoreSigningListener != null) {
                    onStoreSigningListener.clickItem(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout item_signing_layout;
        private TextView item_signing_label;
        private TextView item_signing_time;
        private TextView item_signing_price;
        private TextView item_signing_text;

        public ViewHolder(View view) {
            super(view);
            item_signing_layout = view.findViewById(R.id.item_signing_layout);
            item_signing_label = view.findViewById(R.id.item_signing_label);
            item_signing_time = view.findViewById(R.id.item_signing_time);
            item_signing_price = view.findViewById(R.id.item_signing_price);
            item_signing_text = view.findViewById(R.id.item_signing_text);
        }
    }

    /**
     * Callback through which the owner learns which row was tapped.
     */
    public interface OnStoreSigningListener {
        void clickItem(int position);
    }

    private OnStoreSigningListener onStoreSigningListener;

    public void setOnStoreSigningListener(OnStoreSigningListener onStoreSigningListener) {
        this.onStoreSigningListener = onStoreSigningListener;
    }
}
