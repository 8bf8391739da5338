/*
 * Shows a dialog anchored to the bottom of the screen that lists bank cards from a JSON array and
 * reports which card was tapped. The constructor stores the array and the listener. onCreate
 * inflates the layout, pins the window to the bottom at full width with the picker animation
 * style, and attaches the inner adapter to a RecyclerView. At bind time the adapter reads each
 * row's name, card number and id straight from the shared array. A tap on a row passes those three
 * strings to the listener and closes the dialog.
 */
package com.torlaVio.widget.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cydavel.core.widget.CircleImageView;
import com.torlaVio.R;

public class BankPickerView extends Dialog {
    private RecyclerView custom_bank_picker_rv;

    private Context mContext;

    private BankPickerAdapter bankCardAdapter;

    /**
     * The adapter reads this array on every bind and item count, so it must be non-null before the
     * list is laid out.
     */
    private JSONArray bankCards;

    /**
     * This is called on each row tap without a null check, so it must be set by then.
     */
    private OnBankPickerListener onBankPickerListener;

    public void setOnBankPickerListener(OnBankPickerListener onBankPickerListener) {
        this.onBankPickerListener = onBankPickerListener;
    }

    public interface OnBankPickerListener{
        void clickBank(String bankName,String bankNum,String bankId);
    }

    /**
     * The listener can still be replaced later through setOnBankPickerListener, as long as that
     * happens before a row is tapped.
     */
    public BankPickerView(@NonNull Context context,JSONArray bankCards,OnBankPickerListener onBankPickerListener) {
        super(context, R.style.Dialog);
        mContext = context;
        this.bankCards = bankCards;
        setOnBankPickerListener(onBankPickerListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_bank_card_picker_view);
        //底部动画
        Window w = getWindow();
        // Bottom gravity together with MATCH_PARENT width places the dialog as a full-width panel
        // along the bottom edge. The changed attributes take effect only after being written back
        // with setAttributes.
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = w.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(attributes);
        w.setWindowAnimations(R.style.PickerAnim);

        custom_bank_picker_rv = findViewById(R.id.custom_bank_picker_rv);
        // LinearLayoutManager defaults to a vertical list.
        custom_bank_picker_rv.setLayoutManager(new LinearLayoutManager(mContext));
        bankCardAdapter = new BankPickerAdapter();
        custom_bank_picker_rv.setAdapter(bankCardAdapter);
    }

    /**
     * This is an inner, non-static class so it can reach bankCards, the listener and dismiss() of
     * the enclosing dialog.
     */
    public  class BankPickerAdapter extends RecyclerView.Adapter<BankPickerAdapter.ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_select, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Each row maps to the array element at the same position, and the keys bankTypeName,
            // bankCardNumber and id are read as strings.
            JSONObject data = bankCards.getJSONObject(position);
            String bankName = data.getString("bankTypeName");
            String bankNum = data.getString("bankCardNumber");
            String bankId = data.getString("id");

            // bankNum must be at least four characters long, and only its last four are shown. For
            // example, the name "Bank" with number "6222001234" gives "Bank(1234)".
            holder.item_bank_select_text.setText(bankName+"("+ bankNum.substring(bankNum.length()-4)+")");
            holder.item_bank_select_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The three values captured at bind time go to the listener, and then the
                    // dialog closes.
                    onBankPickerListener.clickBank(bankName,bankNum,bankId);
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // There is one row per array element, so an empty array shows an empty list.
            return bankCards.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            private RelativeLayout item_bank_select_layout;
            private CircleImageView item_bank_select_img;
            private TextView item_bank_select_text;

            /**
             * Each holder looks up its row's views once, so binding does not repeat findViewById.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                item_bank_select_layout = itemView.findViewById(R.id.item_bank_select_layout);
                item_bank_select_img = itemView.findViewById(R.id.item_bank_select_img);
                item_bank_select_text = itemView.findViewById(R.id.item_bank_select_text);
            }
        }
    }


}
