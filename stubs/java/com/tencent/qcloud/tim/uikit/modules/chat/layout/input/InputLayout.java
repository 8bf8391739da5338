// Stand-in for TUIKit's InputLayout, written for this project: a text field, a "更多" button that
// opens the panel of added actions (one button each), and a "发送" button that hands a text message
// to the MessageHandler (ChatLayout.initDefault sets it). Views are built in code:
// getInputText() is the EditText, getSendButton() / getMoreButton() the buttons.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class InputLayout extends LinearLayout {

    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    private final EditText mInput;
    private final Button mMore;
    private final Button mSend;
    private final LinearLayout mActions;
    private MessageHandler mMessageHandler;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        mInput = new EditText(context);
        mInput.setHint("请输入消息");
        bar.addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mMore = new Button(context);
        mMore.setText("更多");
        bar.addView(mMore);
        mSend = new Button(context);
        mSend.setText("发送");
        bar.addView(mSend);
        addView(bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mActions = new LinearLayout(context);
        mActions.setVisibility(GONE);
        addView(mActions, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        mMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActions.setVisibility(mActions.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        mSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInput.getText().toString().trim();
                if (text.length() == 0 || mMessageHandler == null) {
                    return;
                }
                TIMTextElem elem = new TIMTextElem();
                elem.setText(text);
                TIMMessage message = new TIMMessage();
                message.addElement(elem);
                MessageInfo info = new MessageInfo();
                info.setTIMMessage(message);
                mInput.setText("");
                mMessageHandler.sendMessage(info);
            }
        });
    }

    public void setMessageHandler(MessageHandler handler) {
        mMessageHandler = handler;
    }

    public EditText getInputText() {
        return mInput;
    }

    public Button getSendButton() {
        return mSend;
    }

    public Button getMoreButton() {
        return mMore;
    }

    /** The stand-in has no built-in photo, video or file actions, so there is nothing to hide or show. */
    public void disableSendFileAction(boolean disable) {
    }

    /** Adds a button for the action to the "more" panel. */
    public void addAction(final InputMoreActionUnit action) {
        Button button = new Button(getContext());
        if (action.getTitleId() != 0) {
            button.setText(action.getTitleId());
        }
        if (action.getIconResId() != 0) {
            button.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.getOnClickListener() != null) {
                    action.getOnClickListener().onClick(v);
                }
            }
        });
        mActions.addView(button);
    }
}
