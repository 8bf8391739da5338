// Stand-in for TUIKit's ConversationInfo, written for this project: one row of the conversation
// list, taken from the in-memory IM service. The title is the peer's nickname when set, else its id.
// setTop pins the conversation in the service, so the list keeps it first from its next refresh on.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import com.tencent.imsdk.StandInService;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class ConversationInfo {
    private final String owner;
    private final String id;
    private final String title;
    private final boolean group;
    private final int unRead;
    private final MessageInfo lastMessage;
    private boolean top;

    /** A row for owner's conversation (owner is the logged-in user the list belongs to). */
    public ConversationInfo(String owner, TIMConversation conversation) {
        this.owner = owner;
        id = conversation.getPeer();
        group = conversation.getType() == TIMConversationType.Group;
        unRead = (int) conversation.getUnreadMessageNum();
        top = StandInService.isTop(owner, id);
        if (conversation.getLastMsg() != null) {
            lastMessage = new MessageInfo();
            lastMessage.setTIMMessage(conversation.getLastMsg());
        } else {
            lastMessage = null;
        }
        TIMUserProfile profile = group ? null : TIMFriendshipManager.getInstance().queryUserProfile(id);
        title = profile != null && profile.getNickName().length() > 0 ? profile.getNickName() : id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGroup() {
        return group;
    }

    public int getUnRead() {
        return unRead;
    }

    public MessageInfo getLastMessage() {
        return lastMessage;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
        StandInService.setTop(owner, id, top);
    }
}
