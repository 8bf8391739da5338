/*
 * Shows a bottom-anchored, full-width dialog listing nine fixed quick messages; tapping one passes
 * its text to an OnQuickMessageListener and closes the dialog. The constructor stores the context
 * and listener, onCreate sets up the window and the list, and the inner adapter reads the shared
 * quickMessages array for both the row count and the row text, so that array alone decides what is
 * offered. Back press and outside touch cannot cancel the dialog, so only the close view or a
 * message tap dismisses it.
 */
package com.torlaVio.widget;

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
import android.widget.TextView;

import com.torlaVio.R;

public class QuickMessageView extends Dialog implements View.OnClickListener {

    private RecyclerView custom_quick_message_rv;
    private QuickMessageAdapter adapter;
    /**
     * Rows appear in array order, and the adapter treats the last entry specially by hiding its
     * divider.
     */
    private final String[] quickMessages = {"恭喜开业，老板财源广进！", "我已签约，老板多下单！", "老板，今天给我搞一车！",
            "老板明天给我留一车！", "老板，给发个装货位置！", "老板，给发个卸货地址！", "报告老板，货已卸，运费帮忙结一下！",
            "报告老板，运费帮忙结一下，没钱加油了！", "运费已到账，老板真爽快！"};

    private Context mContext;
    private OnQuickMessageListener onQuickMessageListener;

    public void setOnQuickMessageListener(OnQuickMessageListener onQuickMessageListener) {
        this.onQuickMessageListener = onQuickMessageListener;

    }

    public QuickMessageView(@NonNull Context context, OnQuickMessageListener onQuickMessageListener) {
        // R.style.Dialog supplies the dialog theme; the context is kept because the layout manager
        // is built from it and the adapter inflates rows with it.
        super(context, R.style.Dialog);
        this.mContext = context;
        this.setOnQuickMessageListener(onQuickMessageListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_quick_message_view);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.PickerAnim);
        // With cancelling disabled, the close view's handler in onClick and a message tap are the
        // only ways to close the dialog.
        setCancelable(false);

        findViewById(R.id.custom_quick_message_close).setOnClickListener(this);
        custom_quick_message_rv = findViewById(R.id.custom_quick_message_rv);
        custom_quick_message_rv.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new QuickMessageAdapter();
        custom_quick_message_rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only the close view is registered with this listener, so a click from any other id has
        // no effect.
        if (view.getId() == R.id.custom_quick_message_close) {
            dismiss();
            cancel();
        }
    }


    class QuickMessageAdapter extends RecyclerView.Adapter<QuickMessageAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_quick_message, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // position indexes quickMessages directly, which stays in range because getItemCount
            // returns the array length, so position runs from 0 to 8.
            holder.item_quick_message_tv.setText(quickMessages[position]);
            holder.item_quick_message_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the tapped text and then closes the dialog. The listener is called
                    // directly, so one must be set before any row is tapped.
                    onQuickMessageListener.quickMessage(quickMessages[position]);
                    dismiss();
                    cancel();
                }
            });

            // Rows are recycled, so visibility is set on both branches. The divider is hidden only
            // for the last row (index 8 of 9) and restored for every other row; otherwise a holder
            // reused from the last row would keep its divider gone.
            if (position==quickMessages.length-1){
                holder.item_quick_message_line.setVisibility(View.GONE);
            }else{
                holder.item_quick_message_line.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return quickMessages.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView item_quick_message_tv;
            View item_quick_message_line;

            ViewHolder(View itemView) {
                super(itemView);
                // Both child views are looked up once per holder, so binding does not search the
                // row layout again.
                item_quick_message_tv = itemView.findViewById(R.id.item_quick_message_tv);
                item_quick_message_line = itemView.findViewById(R.id.item_quick_message_line);
            }
        }

    }


    /**
     * Callback that receives the text of the chosen message.
     */
    public interface OnQuickMessageListener {
        void quickMessage(String remarks);
    }

}
