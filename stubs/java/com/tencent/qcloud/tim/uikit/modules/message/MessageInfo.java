// Stand-in for TUIKit's MessageInfo, written for this project: a chat-list view of one TIMMessage.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

public class MessageInfo {
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_CUSTOM = 128;

    private TIMMessage timMessage;

    public void setTIMMessage(TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public TIMMessage getTIMMessage() {
        return timMessage;
    }

    /** The message's first element, or null. */
    public TIMElem getElement() {
        if (timMessage == null || timMessage.getElementCount() == 0) {
            return null;
        }
        return timMessage.getElement(0);
    }

    /** MSG_TYPE_CUSTOM for a custom element, MSG_TYPE_TEXT otherwise. */
    public int getMsgType() {
        return getElement() instanceof TIMCustomElem ? MSG_TYPE_CUSTOM : MSG_TYPE_TEXT;
    }

    public boolean isSelf() {
        return timMessage == null || timMessage.isSelf();
    }

    public String getFromUser() {
        return timMessage == null ? "" : timMessage.getSender();
    }

    /** The text shown for this message in lists: the text, or "[自定义消息]". */
    public String getExtra() {
        TIMElem elem = getElement();
        if (elem instanceof TIMTextElem) {
            return ((TIMTextElem) elem).getText();
        }
        return elem == null ? "" : "[自定义消息]";
    }
}
