// Stand-in for TUIKit's IOnCustomMessageDrawListener, written for this project: called by
// MessageLayout for each custom-element message it shows.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public interface IOnCustomMessageDrawListener {
    void onDraw(ICustomMessageViewGroup parent, MessageInfo info);
}
