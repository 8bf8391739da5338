/*
 * Builds a dialog from a fixed layout with a title, a message and one confirm button. The
 * constructors chain down to the three-argument one; when not given, the theme defaults to
 * R.style.Dialog and the layout to the inflated single-button layout. The setters store the texts
 * and the click listener, and build copies them into the layout's views and sizes the window. The
 * builder holds one layout view, which build places into the new dialog.
 */
package com.torlaVio.widget;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.torlaVio.R;

public class SingleButtonDialogBuilder {
    private int themeResId;
    private Context context;

    private CharSequence title;
    private CharSequence message;
    private CharSequence sureText;

    private View.OnClickListener sureClickListener;

    private View layout;

    public SingleButtonDialogBuilder(Context context) {
        this(context, R.style.Dialog);
    }

    public SingleButtonDialogBuilder(Context context, int themeResId) {
        // The layout is inflated with a null parent, so its sizing comes from the params given in
        // build's addContentView.
        this(context, themeResId, ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.custom_single_button_layout, null));
    }

    public SingleButtonDialogBuilder(Context context, int themeResId,
                                     View layout) {
        this.context = context;
        this.themeResId = themeResId;
        this.layout = layout;
    }

    public SingleButtonDialogBuilder title(CharSequence title) {
        this.title = title;
        return this;
    }

    public SingleButtonDialogBuilder message(CharSequence message) {
        this.message = message;
        return this;
    }

    public SingleButtonDialogBuilder sureText(CharSequence sureText) {
        this.sureText = sureText;
        return this;
    }

    public SingleButtonDialogBuilder setSureOnClickListener(View.OnClickListener onClickListener) {
        this.sureClickListener = onClickListener;
        return this;
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(context, themeResId);
        // Back press and outside touch cannot close the dialog; only the confirm handler dismisses
        // it.
        dialog.setCancelable(false);

        dialog.addContentView(layout, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView custom_single_button_dialog_title = layout.findViewById(R.id.custom_single_button_dialog_title);
        final TextView custom_single_button_dialog_message = layout.findViewById(R.id.custom_single_button_dialog_message);
        TextView custom_single_button_dialog_btn = layout.findViewById(R.id.custom_single_button_dialog_btn);

        // A title, message or button text that was never set is null here, which TextView shows as
        // empty.
        custom_single_button_dialog_title.setText(title);
        custom_single_button_dialog_message.setText(message);
        custom_single_button_dialog_btn.setText(sureText);

        // Runs before each draw, once the text has been laid out. A message that fits on one line
        // is centered, while longer text keeps the layout's gravity. Returning true lets the draw
        // go ahead.
        custom_single_button_dialog_message.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (custom_single_button_dialog_message.getLineCount()==1){
                    custom_single_button_dialog_message.setGravity(Gravity.CENTER);
                }
                return true;
            }
        });

        // Without a listener, no handler is attached and tapping the button does nothing. With
        // one, the caller's listener runs first and the dialog is dismissed afterwards.
        if (sureClickListener != null) {
            layout.findViewById(R.id.custom_single_button_dialog_btn)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            sureClickListener.onClick(v);
                            dialog.dismiss();
                        }
                    });
        }

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The window width is 77.6% of the screen width, truncated to int, e.g. 1080 px gives 838
        // px. The height is left as the window attributes already had it.
        layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.776);
        dialog.getWindow().setAttributes(layoutParams);
        return dialog;
    }
}
