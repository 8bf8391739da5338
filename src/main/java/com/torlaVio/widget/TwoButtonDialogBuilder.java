/*
 * Builds a non-cancelable dialog with a title, a message and two buttons, using a chain of
 * setters. The setters store the title, message, button texts and optional click handlers in
 * fields. build() copies these values into the views of one layout and wires each given handler so
 * the dialog closes after the handler runs. It also narrows the window to a fraction of the screen
 * width. Every setter returns the builder, so calls can be chained in any order before build().
 */
package com.torlaVio.widget;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.torlaVio.R;

public class TwoButtonDialogBuilder {
    private Context context;
    private int themeResId;
    private View layout;
    /**
     * These are null until set. build() hands them to setText, which shows a null value as empty
     * text.
     */
    private CharSequence title,message,sureText,cancelText;
    /**
     * Both are optional. When one is null, build() attaches no handler to the matching button.
     */
    private View.OnClickListener sureClickListener,cancelClickListener;

    public TwoButtonDialogBuilder(Context context) {
        this(context, R.style.Dialog);
    }

    public TwoButtonDialogBuilder(Context context, int themeResId) {
        // The default two-button layout is inflated with no parent, so its root has no layout
        // params until build() supplies them through addContentView.
        this(context, themeResId, ((LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_tow_button_layout,null));
    }

    /**
     * The given layout must contain the title, message and both button ids that build() looks up.
     */
    public TwoButtonDialogBuilder(Context context, int themeResId, View layout) {
        this.context = context;
        this.themeResId = themeResId;
        this.layout = layout;
    }

    public TwoButtonDialogBuilder title(CharSequence title) {
        this.title = title;
        return this;
    }

    public TwoButtonDialogBuilder message(CharSequence message) {
        this.message = message;
        return this;
    }

    public TwoButtonDialogBuilder sureText(CharSequence sureText) {
        this.sureText = sureText;
        return this;
    }

    public TwoButtonDialogBuilder cancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public TwoButtonDialogBuilder setSureOnClickListener(View.OnClickListener sureClickListener) {
        this.sureClickListener = sureClickListener;
        return this;
    }

    public TwoButtonDialogBuilder setCancelOnClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
        return this;
    }

    public Dialog build(){
        final Dialog dialog = new Dialog(context ,themeResId);
        // Back presses and outside touches do not close the dialog, so it closes through the
        // button handlers attached below or through a caller's own dismiss().
        dialog.setCancelable(false);
        // The content fills the window's width and wraps its height; the window itself is narrowed
        // at the end of build().
        dialog.addContentView(layout, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        TextView titleTv = layout.findViewById(R.id.custom_two_button_dialog_title);
        final TextView messageTv = layout.findViewById(R.id.custom_two_button_dialog_message);
        // The right button carries the confirm text and the left button the cancel text.
        TextView sureTextTv = layout.findViewById(R.id.custom_two_right_button);
        TextView cancelTextTv = layout.findViewById(R.id.custom_two_left_button);
        //设置标题的内容
        titleTv.setText(title);
        //设置内容
        messageTv.setText(message);
        //按钮内容
        sureTextTv.setText(sureText);
        cancelTextTv.setText(cancelText);

        //设置监听事件如果只有一行，就设置成center
        messageTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // This runs before every draw of the message. A message that fits on one line is
                // centered, while a longer one keeps the layout's gravity; returning true lets the
                // draw go ahead.
                if (messageTv.getLineCount()==1){
                    messageTv.setGravity(Gravity.CENTER);
                }
                return true;
            }
        });
        //确定
        if(sureClickListener != null){
            // The caller's handler runs first and the dialog is dismissed afterwards. With a null
            // listener no handler is attached here, so this button does not close the dialog.
            layout.findViewById(R.id.custom_two_right_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sureClickListener.onClick(view);
                    dialog.dismiss();
                }
            });
        }
        //取消
        if(cancelClickListener != null){
            layout.findViewById(R.id.custom_two_left_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelClickListener.onClick(view);
                    dialog.dismiss();
                }
            });
        }
        //对话框宽度为屏幕宽度的0.776倍
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // For example, a display 1080 pixels wide gives 1080 × 0.776 = 838.08, which the int cast
        // truncates to 838 pixels.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.776);
        dialog.getWindow().setAttributes(params);
        // The dialog is returned without being shown, so the caller still has to call show().
        return dialog;
    }
}
