// Stand-in for TUIKit's ChatLayout, written for this project: a vertical LinearLayout built in code
// with a title bar (a TextView with the chat name), the MessageLayout and the InputLayout. It shows
// the logged-in user's messages with the ChatInfo's peer, kept by the in-memory IM service
// (com.tencent.imsdk.StandInService), and refreshes when the service changes. Setting the ChatInfo
// marks the conversation read; messages arriving while the layout is attached and shown are
// marked read too.
// initDefault wires the input's send button to getChatManager().sendMessage.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.StandInService;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends LinearLayout {
    private final TextView mTitleBar;
    private final MessageLayout mMessageLayout;
    private final InputLayout mInputLayout;
    private final ChatManagerKit mChatManager = new ChatManagerKit();
    // Held here because StandInService keeps its listeners weakly.
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            loadMessages();
        }
    };

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitleBar = new TextView(context);
        mTitleBar.setGravity(Gravity.CENTER);
        mTitleBar.setTextSize(17);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mTitleBar.setPadding(pad, pad, pad, pad);
        addView(mTitleBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mMessageLayout = new MessageLayout(context);
        addView(mMessageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mInputLayout = new InputLayout(context);
        addView(mInputLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        StandInService.addListener(mRefresh);
    }

    public void initDefault() {
        mInputLayout.setMessageHandler(new InputLayout.MessageHandler() {
            @Override
            public void sendMessage(MessageInfo msg) {
                mChatManager.sendMessage(msg, false, new IUIKitCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        Toast.makeText(getContext(), "发送失败：" + errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void setChatInfo(ChatInfo chatInfo) {
        mChatManager.setCurrentChatInfo(chatInfo);
        mTitleBar.setText(chatInfo == null ? "" : chatInfo.getChatName());
        loadMessages();
        String user = StandInService.loginUser();
        if (chatInfo != null && user != null) {
            StandInService.markRead(user, chatInfo.getId());
        }
    }

    public View getTitleBar() {
        return mTitleBar;
    }

    public MessageLayout getMessageLayout() {
        return mMessageLayout;
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }

    public ChatManagerKit getChatManager() {
        return mChatManager;
    }

    private void loadMessages() {
        List<MessageInfo> list = new ArrayList<>();
        ChatInfo chatInfo = mChatManager.getCurrentChatInfo();
        String user = StandInService.loginUser();
        if (chatInfo != null && chatInfo.getId() != null && user != null) {
            for (TIMMessage m : StandInService.messages(user, chatInfo.getId())) {
                MessageInfo info = new MessageInfo();
                info.setTIMMessage(m);
                list.add(info);
            }
            if (isAttachedToWindow() && isShown()) {
                StandInService.markRead(user, chatInfo.getId());
            }
        }
        mMessageLayout.setData(list);
    }
}
