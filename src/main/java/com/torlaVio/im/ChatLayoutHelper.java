/*
 * Hooks custom-message drawing into a chat screen. customizeChatLayout installs a
 * CustomMessageDraw listener on the layout's message list. For each message the listener is asked
 * to draw, it decodes the custom element's bytes as JSON. It then hands the result, or null when
 * parsing fails, to CustomHelloTIMUIController.onDraw, which adds the visible content.
 */
package com.torlaVio.im;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class ChatLayoutHelper {
    private static final String TAG = ChatLayoutHelper.class.getSimpleName();

    private Context mContext;

    public ChatLayoutHelper(Context context) {
        mContext = context;
    }

    public void customizeChatLayout(ChatLayout layout) {
        // 自定义消息
        layout.getMessageLayout().setOnCustomMessageDrawListener(new CustomMessageDraw());

        // InputLayout 相关设置
        layout.getInputLayout();
    }

    public static class CustomMessageDraw implements IOnCustomMessageDrawListener {

        @Override
        public void onDraw(ICustomMessageViewGroup parent, MessageInfo messageInfo) {
            // Messages whose element is not a TIMCustomElem get nothing added to their content
            // area here.
            if (!(messageInfo.getElement() instanceof TIMCustomElem)) {
                // 非自定义消息，无需处理
                return;
            }
            TIMCustomElem elem = (TIMCustomElem) messageInfo.getElement();
            // 获取自定义消息 data
            JSONObject json = null;
            try {
                // The bytes are decoded with the platform default charset. On a parse failure json
                // stays null, so the controller shows its null-data error view instead of nothing.
                json = JSONObject.parseObject(new String(elem.getData()));
            } catch (Exception e) {
                Log.e(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
            }
            // 添加自定义消息展示
            CustomHelloTIMUIController.onDraw(parent, json);
        }
    }
}
