/*
 * Builds a bottom menu through BottomMenuBuilder. Each addItem call appends a title and its
 * listener at the same index of two parallel lists. onCreateDialog turns those lists into one
 * full-width row per item, in the order they were added. A row click dismisses the dialog and then
 * runs that row's listener if it is non-null. The window is transparent, pinned to the bottom and
 * full width.
 */
package com.torlaVio.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单：一行一项，点击后执行该项的监听并关闭
 */
public class BottomMenuDialog extends DialogFragment {

    /**
     * Index i of titles and of listeners describes one row. Only addItem writes to them, and it
     * adds to both, so their sizes stay equal.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<View.OnClickListener> listeners = new ArrayList<>();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            // The listener is captured per row as a final local, so each click handler runs its
            // own row's listener.
            final View.OnClickListener listener = listeners.get(i);
            TextView item = new TextView(getActivity());
            item.setText(titles.get(i));
            item.setTextSize(16);
            item.setTextColor(Color.parseColor("#333333"));
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // A null listener is allowed and gives a row that only closes the menu.
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // The window background is transparent, so only the white layout shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public void show(FragmentManager manager) {
        // Shows the dialog under a fixed fragment tag.
        show(manager, "BottomMenuDialog");
    }

    public static class BottomMenuBuilder {
        /**
         * Each builder owns one dialog, and build returns that same instance. Items added after
         * build still appear if they are added before the dialog is created.
         */
        private final BottomMenuDialog dialog = new BottomMenuDialog();

        public BottomMenuBuilder addItem(String title, View.OnClickListener listener) {
            dialog.titles.add(title);
            dialog.listeners.add(listener);
            return this;
        }

        public BottomMenuDialog build() {
            return dialog;
        }
    }
}
