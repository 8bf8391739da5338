/*
 * Lists bank cards from a JSONArray of objects in a RecyclerView. Each row shows bankTypeName and
 * a masked card number. A tap on the row layout passes the row position to the listener registered
 * through setOnBankCardAdapterListener.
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
import com.cydavel.core.widget.CircleImageView;
import com.torlaVio.R;

public class BankCardAdapter extends RecyclerView.Adapter<BankCardAdapter.ViewHolder> {

    private JSONArray datas;
    private Context context;

    /**
     * A null array is replaced by an empty one, so getItemCount returns 0 instead of failing.
     */
    public BankCardAdapter(JSONArray datas, Context context) {
        if(datas == null){
            this.datas = new JSONArray();
        }else{
            this.datas = datas;
        }
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row. Unlike the constructor, it does no null
     * check.
     */
    public void setDatas(JSONArray datas){

        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public BankCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BankCardAdapter.ViewHolder holder, final int position) {
        final JSONObject jsonObject = datas.getJSONObject(position);
        holder.item_bank_card_name.setText(jsonObject.getString("bankTypeName"));
        String cardNumber = jsonObject.getString("bankCardNumber");
        // Keeps only the last four characters, so "6222021234567890" shows as "****  ****  ****
        // 7890". A value shorter than four characters makes substring throw.
        String bankNumber = "****  ****  ****  "+cardNumber.substring(cardNumber.length()-4);
        holder.item_bank_card_number.setText(bankNumber);
        // The listener field is read at click time, so a listener set after binding still gets
        // clicks. The position is the one captured when the row was bound.
        holder.item_bank_card_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onBankCardAdapterListener!=null)
               onBankCardAdapterListener.clickItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Finds each row's views once when the row is inflated, so rebinding does not search the
     * layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout item_bank_card_layout;
        CircleImageView item_bank_card_img;
        TextView item_bank_card_name,item_bank_card_number;
        public ViewHolder(View view) {
            super(view);
            item_bank_card_layout = (RelativeLayout) view.findViewById(R.id.item_bank_card_layout);
            item_bank_card_img = (CircleImageView) view.findViewById(R.id.item_bank_card_img);
            item_bank_card_name = (TextView) view.findViewById(R.id.item_bank_card_name);
            item_bank_card_number = (TextView) view.findViewById(R.id.item_bank_card_number);
        }
    }

    private OnBankCardAdapterListener onBankCardAdapterListener;

    public void setOnBankCardAdapterListener(OnBankCardAdapterListener onBankCardAdapterListener) {
        this.onBankCardAdapterListener = onBankCardAdapterListener;
    }

    public interface OnBankCardAdapterListener{

        public void clickItem(int position);

    }

}
