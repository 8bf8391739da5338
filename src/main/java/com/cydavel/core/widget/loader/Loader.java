/*
 * Shows a modal, untitled spinner dialog sized as a square fraction of the screen width, and
 * records every dialog it shows in one static list. stopLoading walks that list and cancels
 * whatever is still showing. Each showLoading call adds a new dialog, so two calls without a stop
 * in between stack two spinners, and a single stopLoading then removes both.
 */
package com.cydavel.core.widget.loader;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * The modal loading spinner. stopLoading closes every spinner shown and does nothing when none
 * is.
 */
public class Loader {

    private static final String DEFAULT_INDICATOR = "BallSpinFadeLoaderIndicator";
    /** the spinner is an eighth of the screen width */
    private static final int SIZE_SCALE = 8;

    private static final ArrayList<Dialog> LOADERS = new ArrayList<>();

    public static void showLoading(Context context, Application application) {
        // Skips a finishing activity, so no dialog is attached to a window that is going away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final AVLoadingIndicatorView avLoadingIndicatorView = LoaderCreator.create(DEFAULT_INDICATOR, context);
        dialog.setContentView(avLoadingIndicatorView);
        // A tap outside the spinner does not close it; the dialog stays cancelable, so the back
        // key still can.
        dialog.setCanceledOnTouchOutside(false);

        // The application's display metrics set the size; for example, a 1080 px wide screen gives
        // a 135 px square window.
        int size = application.getResources().getDisplayMetrics().widthPixels / SIZE_SCALE;
        final Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the indicator visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = size;
            lp.height = size;
            window.setAttributes(lp);
        }
        LOADERS.add(dialog);
        dialog.show();
    }

    public static void stopLoading() {
        for (Dialog dialog : LOADERS) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.cancel();
                } catch (IllegalArgumentException ignored) {
                    // its window is already gone with its activity
                }
            }
        }
        // Clearing after the loop also drops dialogs that were no longer showing, so the list
        // never keeps old entries.
        LOADERS.clear();
    }
}
