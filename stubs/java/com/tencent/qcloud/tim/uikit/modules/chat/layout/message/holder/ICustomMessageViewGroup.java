// Stand-in for TUIKit's ICustomMessageViewGroup, written for this project: the bubble of a custom
// message, into which the app's draw hook adds its content view.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    void addMessageContentView(View view);
}
