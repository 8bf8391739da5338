/*
 * Shows a list of withdrawal records in a RecyclerView, one row per JSON object in the array.
 * onCreateViewHolder inflates a row, ViewHolder finds its four text views once, and
 * onBindViewHolder fills them with the bank name and card tail, the amount, the date and a status
 * text. The adapter keeps a reference to the array it is given, and setDatas swaps that array and
 * redraws every row.
 */
package com.torlaVio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torlaVio.R;

import java.text.DecimalFormat;

public class ExtractDetailAdapter extends RecyclerView.Adapter<ExtractDetailAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;

    /**
     * Always prints two decimals and at least one integer digit, e.g. 5 becomes "5.00" and 0.05
     * stays "0.05".
     */
    public DecimalFormat df = new DecimalFormat("######0.00");

    public ExtractDetailAdapter(JSONArray datas, Context context) {
        // A null array is replaced by an empty one so getItemCount returns 0 instead of failing.
        if (datas == null) {
            this.datas = new JSONArray();
        } else {
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * The array given here is used as is; getItemCount calls size() on it, so it must not be null.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_extract_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        JSONObject jsonObject = datas.getJSONObject(position);

        String bankName = jsonObject.getString("bankName");
        String cardNumber = jsonObject.getString("cardNumber");
        // Keeps only the last four characters, so cardNumber needs at least four; e.g. "12345678"
        // gives "5678".
        String cardNumberNew = cardNumber.substring(cardNumber.length() - 4);

        holder.item_extract_detail_bank.setText(bankName + "（尾号" + cardNumberNew + "）");
        double amount = jsonObject.getDouble("amount");
        // amount is in hundredths of the shown unit: 12345 times 0.01 is 123.45 and shows as
        // "￥123.45".
        holder.item_extract_detail_price.setText("￥" + df.format(amount * 0.01));
        // Keeps the text before the first space, so a date-and-time value shows only its date
        // part.
        holder.item_extract_detail_time.setText(jsonObject.getString("createTime").split(" ")[0]);

        // Status 1 and 0 have their own text; a missing status reads as 0 and shows as in
        // progress, every other value shows as failed.
        int status = jsonObject.getIntValue("status");
        if (status == 1) {
            holder.item_extract_detail_state.setText("提现成功");
        } else if (status == 0) {
            holder.item_extract_detail_state.setText("处理中");
        } else {
            holder.item_extract_detail_state.setText("提现失败");
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView item_extract_detail_bank;
        TextView item_extract_detail_price;
        TextView item_extract_detail_time;
        TextView item_extract_detail_state;

        public ViewHolder(View view) {
            super(view);

            item_extract_detail_bank = (TextView) view.findViewById(R.id.item_extract_detail_bank);
            item_extract_detail_price = (TextView) view.findViewById(R.id.item_extract_detail_price);
            item_extract_detail_time = (TextView) view.findViewById(R.id.item_extract_detail_time);
            item_extract_detail_state = (TextView) view.findViewById(R.id.item_extract_detail_state);
        }
    }
}
