// Stand-in for the Tencent IM SDK's TIMConversation, written for this project: a snapshot of one
// conversation of the logged-in user, taken from StandInService.
package com.tencent.imsdk;

public class TIMConversation {
    private final String peer;
    private final TIMConversationType type;
    private final long unread;
    private final TIMMessage lastMsg;

    TIMConversation(String peer, TIMConversationType type, long unread, TIMMessage lastMsg) {
        this.peer = peer;
        this.type = type;
        this.unread = unread;
        this.lastMsg = lastMsg;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public long getUnreadMessageNum() {
        return unread;
    }

    public TIMMessage getLastMsg() {
        return lastMsg;
    }
}
