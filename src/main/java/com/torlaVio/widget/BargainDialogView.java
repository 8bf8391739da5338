/*
 * Builds a quote dialog entirely in code: a title, a message, a numeric input and two buttons,
 * sized to 85% of the screen width. The constructor stores the texts and the listener, and
 * onCreate lays them out and wires the buttons. Cancel dismisses the dialog and then calls
 * clickCancel. Confirm requires non-blank input after trimming; otherwise it toasts the hint and
 * stays open. On success it dismisses and passes the trimmed text to clickSure.
 */
package com.torlaVio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavel.core.util.PyUtils;
import com.cydavel.core.util.system.ToastUtil;
import com.torlaVio.R;

/**
 * 议价弹窗：填写报价后确认，或取消去联系货主
 */
public class BargainDialogView extends Dialog {

    private final String title;
    private final String message;
    private final String hint;
    /**
     * Both buttons call this without a null check, so a non-null listener is required.
     */
    private final OnBargainDialogListener listener;

    public BargainDialogView(Context context, String title, String message, String hint, OnBargainDialogListener listener) {
        super(context, R.style.Dialog);
        this.title = title;
        this.message = message;
        this.hint = hint;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16dp in pixels, used as the outer padding, as the gap above the buttons, and halved
        // above and below the message. For example, density 3.0 gives 48px, and 24px around the
        // message.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);

        TextView messageView = new TextView(getContext());
        messageView.setText(message);
        messageView.setTextColor(Color.parseColor("#666666"));
        messageView.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(messageView);

        final EditText input = new EditText(getContext());
        input.setHint(hint);
        // Allows digits with a decimal point. The result still reaches the listener as a string.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setPadding(0, padding, 0, 0);
        TextView cancel = button("联系货主", "#666666");
        TextView sure = button("确定", "#7D3DFF");
        // Width 0 with weight 1 splits the row equally between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.clickCancel();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty after trim, and the hint doubles as the
                // error toast.
                String content = input.getText().toString().trim();
                if (PyUtils.isEmpty(content)) {
                    ToastUtil.showToast(getContext(), hint);
                    return;
                }
                dismiss();
                // The value arrives trimmed, so " 1200 " reaches clickSure as "1200".
                listener.clickSure(content);
            }
        });
        setContentView(layout);
        Window window = getWindow();
        // The window size is set after setContentView. The width is 85% of the screen pixels, for
        // example 918px on a 1080px-wide screen, and the height wraps the content.
        window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView button(String text, String color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(Color.parseColor(color));
        button.setGravity(Gravity.CENTER);
        // 20 here is raw pixels, not dp, unlike the other paddings in this dialog.
        button.setPadding(0, 20, 0, 20);
        return button;
    }

    public interface OnBargainDialogListener {
        void clickCancel();

        void clickSure(String content);
    }
}
