// Stand-in for TUIKit's ChatManagerKit, written for this project: sends messages of the current
// chat through the in-memory IM service (StandInService). The stand-in never fails half-way, so
// the retry flag changes nothing. Error codes: 6014 not logged in, 6004 no chat set, 6017 empty message.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.StandInService;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class ChatManagerKit {
    private ChatInfo mCurrentChatInfo;

    public void setCurrentChatInfo(ChatInfo chatInfo) {
        mCurrentChatInfo = chatInfo;
    }

    public ChatInfo getCurrentChatInfo() {
        return mCurrentChatInfo;
    }

    public void sendMessage(final MessageInfo message, boolean retry, final IUIKitCallBack callBack) {
        final int code;
        final String desc;
        if (StandInService.loginUser() == null) {
            code = 6014;
            desc = "未登录";
        } else if (mCurrentChatInfo == null || mCurrentChatInfo.getId() == null || mCurrentChatInfo.getId().length() == 0) {
            code = 6004;
            desc = "会话不存在";
        } else if (message == null || message.getTIMMessage() == null || message.getTIMMessage().getElementCount() == 0) {
            code = 6017;
            desc = "消息为空";
        } else {
            code = 0;
            desc = null;
            StandInService.send(mCurrentChatInfo.getId(), mCurrentChatInfo.getType(), message.getTIMMessage());
        }
        if (callBack == null) {
            return;
        }
        StandInService.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callBack.onSuccess(message);
                } else {
                    callBack.onError("ChatManagerKit", code, desc);
                }
            }
        });
    }
}
