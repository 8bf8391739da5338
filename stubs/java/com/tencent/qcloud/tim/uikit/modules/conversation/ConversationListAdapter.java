// Stand-in for TUIKit's ConversationListAdapter, written for this project: rows built in code with
// the title, the last message's text and the unread count (hidden at 0). A tap goes to the item
// click listener; a long-press to the long-click listener, or deletes the conversation when none is set.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.StandInService;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.Holder> {
    private final List<ConversationInfo> mData = new ArrayList<>();
    private ConversationListLayout.OnItemClickListener mOnItemClickListener;
    private ConversationListLayout.OnItemLongClickListener mOnItemLongClickListener;

    void setData(List<ConversationInfo> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    void setOnItemClickListener(ConversationListLayout.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    void setOnItemLongClickListener(ConversationListLayout.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public ConversationInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ConversationInfo info = mData.get(position);
        holder.title.setText(info.getTitle());
        holder.message.setText(info.getLastMessage() == null ? "" : info.getLastMessage().getExtra());
        // This stub shows the plain count however large it is, unlike TUIKit, which shows "99+"
        // once the unread count passes 99.
        holder.unread.setText(String.valueOf(info.getUnRead()));
        holder.unread.setVisibility(info.getUnRead() > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundColor(info.isTop() ? 0xFFF2F2F2 : Color.WHITE);
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView message;
        final TextView unread;

        Holder(LinearLayout row) {
            super(row);
            int pad = (int) (12 * row.getResources().getDisplayMetrics().density);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout texts = new LinearLayout(row.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(row.getContext());
            title.setTextSize(16);
            title.setTextColor(Color.BLACK);
            texts.addView(title);
            message = new TextView(row.getContext());
            message.setSingleLine(true);
            texts.addView(message);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            unread = new TextView(row.getContext());
            unread.setTextColor(Color.WHITE);
            unread.setBackgroundColor(0xFFFA4C4A);
            unread.setPadding(pad / 2, 0, pad / 2, 0);
            row.addView(unread);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(v, position, mData.get(position));
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.OnItemLongClick(v, position, mData.get(position));
                    } else {
                        String user = StandInService.loginUser();
                        if (user != null) {
                            StandInService.deleteConversation(user, mData.get(position).getId());
                        }
                    }
                    return true;
                }
            });
        }
    }
}
