// Stand-in for TUIKit's MessageLayout, written for this project: a RecyclerView of message rows
// built in code. A row is [avatar letter][bubble] for the other party and [bubble][avatar letter]
// for the logged-in user; the bubble holds a TextView for text, or what the custom-message draw
// listener adds for a custom element ("[自定义消息]" when no listener is set). Long-press on the
// bubble and a tap on the avatar go to the OnItemClickListener.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageLayout extends RecyclerView {

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private final List<MessageInfo> mData = new ArrayList<>();
    private final MessageListAdapter mAdapter = new MessageListAdapter();
    private Drawable mLeftBubble;
    private Drawable mRightBubble;
    private IOnCustomMessageDrawListener mOnCustomMessageDrawListener;
    private OnItemClickListener mOnItemClickListener;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(mAdapter);
    }

    /** Shows these messages, oldest first, and scrolls to the newest. */
    public void setData(List<MessageInfo> data) {
        mData.clear();
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
        if (!mData.isEmpty()) {
            scrollToPosition(mData.size() - 1);
        }
    }

    public MessageInfo getItem(int position) {
        return mData.get(position);
    }

    public void setLeftBubble(Drawable bubble) {
        mLeftBubble = bubble;
        mAdapter.notifyDataSetChanged();
    }

    public void setRightBubble(Drawable bubble) {
        mRightBubble = bubble;
        mAdapter.notifyDataSetChanged();
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        mOnCustomMessageDrawListener = listener;
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private class MessageHolder extends ViewHolder implements ICustomMessageViewGroup {
        final LinearLayout row;
        /**
         * The avatar is a grey square holding the first letter of the sender's nickname, or of the
         * sender id when the nickname is empty; TUIKit's own message rows show an avatar image
         * instead.
         */
        final TextView icon;
        final FrameLayout bubble;

        MessageHolder(LinearLayout row) {
            super(row);
            this.row = row;
            icon = new TextView(row.getContext());
            icon.setGravity(Gravity.CENTER);
            icon.setBackgroundColor(0xFFCCCCCC);
            bubble = new FrameLayout(row.getContext());
            bubble.setPadding(dp(10), dp(8), dp(10), dp(8));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (mOnItemClickListener != null && position != NO_POSITION) {
                        mOnItemClickListener.onUserIconClick(v, position, mData.get(position));
                    }
                }
            });
            bubble.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (mOnItemClickListener != null && position != NO_POSITION) {
                        mOnItemClickListener.onMessageLongClick(v, position, mData.get(position));
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void addMessageContentView(View view) {
            bubble.addView(view);
        }

        void bind(MessageInfo info) {
            boolean self = info.isSelf();
            row.removeAllViews();
            bubble.removeAllViews();
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
            LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bubbleParams.leftMargin = dp(8);
            bubbleParams.rightMargin = dp(8);
            if (self) {
                row.setGravity(Gravity.END);
                row.addView(bubble, bubbleParams);
                row.addView(icon, iconParams);
            } else {
                row.setGravity(Gravity.START);
                row.addView(icon, iconParams);
                row.addView(bubble, bubbleParams);
            }
            Drawable background = self ? mRightBubble : mLeftBubble;
            if (background != null && background.getConstantState() != null) {
                background = background.getConstantState().newDrawable().mutate();
            }
            bubble.setBackground(background);
            String sender = info.getFromUser();
            TIMUserProfile profile = TIMFriendshipManager.getInstance().queryUserProfile(sender);
            String name = profile != null && profile.getNickName().length() > 0 ? profile.getNickName() : sender;
            icon.setText(name.length() > 0 ? name.substring(0, 1) : "");

            if (info.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM && mOnCustomMessageDrawListener != null) {
                mOnCustomMessageDrawListener.onDraw(this, info);
            } else {
                TextView text = new TextView(row.getContext());
                text.setText(info.getExtra());
                bubble.addView(text);
            }
        }
    }

    private class MessageListAdapter extends Adapter<MessageHolder> {
        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.setPadding(dp(8), dp(6), dp(8), dp(6));
            return new MessageHolder(row);
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            holder.bind(mData.get(position));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
