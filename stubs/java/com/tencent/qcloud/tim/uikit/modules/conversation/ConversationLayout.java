// Stand-in for TUIKit's ConversationLayout, written for this project: a vertical LinearLayout built
// in code with a title bar (a TextView "会话") and a ConversationListLayout showing the logged-in
// user's conversations from the in-memory IM service (com.tencent.imsdk.StandInService): pinned
// first, then the latest message first. It refreshes when the service changes.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.StandInService;
import com.tencent.imsdk.TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationLayout extends LinearLayout {
    private final TextView mTitleBar;
    private final ConversationListLayout mConversationList;
    // Held here because StandInService keeps its listeners weakly.
    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            loadConversations();
        }
    };

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitleBar = new TextView(context);
        mTitleBar.setText("会话");
        mTitleBar.setGravity(Gravity.CENTER);
        mTitleBar.setTextSize(17);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mTitleBar.setPadding(pad, pad, pad, pad);
        addView(mTitleBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mConversationList = new ConversationListLayout(context);
        addView(mConversationList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        StandInService.addListener(mRefresh);
    }

    public void initDefault() {
        loadConversations();
    }

    public View getTitleBar() {
        return mTitleBar;
    }

    public ConversationListLayout getConversationList() {
        return mConversationList;
    }

    public void deleteConversation(int position, ConversationInfo conversation) {
        String user = StandInService.loginUser();
        if (user != null && conversation != null) {
            StandInService.deleteConversation(user, conversation.getId());
        }
        loadConversations();
    }

    private void loadConversations() {
        List<ConversationInfo> list = new ArrayList<>();
        String user = StandInService.loginUser();
        if (user != null) {
            for (TIMConversation c : StandInService.conversations(user)) {
                list.add(new ConversationInfo(user, c));
            }
        }
        mConversationList.getAdapter().setData(list);
    }
}
