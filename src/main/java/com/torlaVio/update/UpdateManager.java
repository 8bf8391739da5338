/*
 * Downloads an APK from a given URL through the system DownloadManager and shows its progress in a
 * bottom dialog whose button turns into an install action when the download completes.
 * showDownloadProgres builds the dialog and then calls downloadAPK, which enqueues the request,
 * registers a completion receiver and starts polling. Polling runs as a Runnable that reposts
 * itself every 100 ms on mHandler, reads the download row and sends message 1001 to the same
 * handler to move the progress bar. On a missing or failed row polling stops and the dialog is
 * cancelled; the caller must call unReceiver to unregister the receiver.
 */
package com.torlaVio.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydavel.core.util.system.ToastUtil;
import com.torlaVio.R;
import com.torlaVio.widget.BGAProgressBar;

import java.io.File;

public class UpdateManager {
    private Activity activity;
    private String apkUrl;
    private Dialog progresDialog;
    private BGAProgressBar dialog_update_progressbar;
    private TextView dialog_update_btn;
    private DownloadManagerReceiver downloadManagerReceiver;
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue; 0 means nothing has been enqueued, which startQuery uses as its
     * guard.
     */
    private long downloadId;

    public UpdateManager(Activity context, String apk) {
        activity = context;
        apkUrl = apk;
    }

    public void downloadAPK() {
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        File file = new File(activity.getExternalFilesDir
                (Environment.DIRECTORY_DOWNLOADS), "pyCar.apk");
        // Clearing an old copy keeps the fixed file name pyCar.apk, which
        // UpdateUtil.getDownloadPath rebuilds on API 24 and above instead of asking
        // DownloadManager.
        if (file.exists()) {
            file.delete();
        }
        DownloadManager.Request request = new
                DownloadManager.Request(Uri.parse(apkUrl));
        request.setTitle(activity.getResources().getString(R.string.app_name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity,
                Environment.DIRECTORY_DOWNLOADS, "pyCar.apk");
        request.setMimeType("application/vnd.android.package-archive");
        // enqueue returns at once and the transfer runs in the system service, so progress is only
        // learned by querying downloadId.
        downloadId = downloadManager.enqueue(request);

        registerDownloadReceiver();
        startQuery();
    }

    public void showDownloadProgres() {
        progresDialog = new Dialog(activity);
        LayoutInflater inflaterDl = LayoutInflater.from(activity);
        View dialogView = inflaterDl.inflate(R.layout.dialog_update_progress, null);
        dialog_update_progressbar = dialogView.findViewById(R.id.dialog_update_progressbar);
        dialog_update_btn = dialogView.findViewById(R.id.dialog_update_btn);
        dialog_update_btn.setText("下载中");
        dialog_update_btn.setTextColor(Color.parseColor("#8b8b8b"));
        dialog_update_btn.setEnabled(false);
        // Enabled only by the 1001 handler once downloaded bytes reach the total, so install is
        // not attempted while the button shows the downloading label.
        dialog_update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateUtil(activity).installApk(downloadId);
            }
        });
        progresDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(0));
        // Must come before setContentView on the window below, or the no-title request is
        // rejected.
        progresDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progresDialog.setCancelable(false);
        progresDialog.setCanceledOnTouchOutside(false);
        progresDialog.getWindow().setGravity(Gravity.BOTTOM);
        progresDialog.show();
        // Widens the bottom-anchored dialog to the full display width after it is shown.
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp =
                progresDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        progresDialog.getWindow().setAttributes(lp);
        progresDialog.getWindow().setContentView(dialogView);
        downloadAPK();
    }

    private void registerDownloadReceiver() {
        downloadManagerReceiver = new DownloadManagerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        activity.registerReceiver(downloadManagerReceiver, filter);
        }

        /**
         * Unregisters the receiver registered in downloadAPK; does nothing if no download was
         * started.
         */
        public void unReceiver() {
            if(downloadManagerReceiver!=null) {
                activity.unregisterReceiver(downloadManagerReceiver);
            }
        }

        private void startQuery() {
            if (downloadId != 0) {
                mHandler.post(mQueryProgressRunnable);
            }
        }

        private final QueryRunnable mQueryProgressRunnable = new QueryRunnable();

        private class QueryRunnable implements Runnable {
            @Override
            public void run() {
                // The next query is posted first, so stopQuery in queryState can still cancel it.
                mHandler.postDelayed(mQueryProgressRunnable, 100);
                queryState();
            }
        }

        /**
         * Runs on mHandler's thread. A null cursor, an empty cursor (no row for downloadId) or
         * STATUS_FAILED stops polling, shows a download-failed toast and cancels the dialog.
         */
        private void queryState() {
            Cursor cursor = downloadManager.query(new
                    DownloadManager.Query().setFilterById(downloadId));
            if (cursor == null) {
                stopQuery();
                ToastUtil.showToast(activity, "下载失败,请稍再试");
                progresDialog.cancel();
            } else {
                if (!cursor.moveToFirst()
                        || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    stopQuery();
                    ToastUtil.showToast(activity, "下载失败,请稍再试");
                    progresDialog.cancel();
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    return;
                }
                int downloadedBytes = cursor.getInt
                        (cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                Message message = Message.obtain();
                // COLUMN_TOTAL_SIZE_BYTES stays at -1 until the size is known, so no progress is
                // posted then; e.g. 5242880 of 10485760 bytes posts arg1=5242880, arg2=10485760
                // and the bar shows half.
                if (totalBytes > 0) {
                    message.what = 1001;
                    message.arg1 = downloadedBytes;
                    message.arg2 = totalBytes;
                    mHandler.sendMessage(message);
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        private void stopQuery() {
            mHandler.removeCallbacks(mQueryProgressRunnable);
        }

        /**
         * Created with the no-argument constructor, so it is bound to the looper of the thread
         * that constructs UpdateManager; both the polling runnable and the 1001 messages run
         * there.
         */
        @SuppressLint("HandlerLeak")
        private final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1001:
                        if (dialog_update_progressbar != null) {
                            dialog_update_progressbar.setProgress(msg.arg1);
                            dialog_update_progressbar.setMax(msg.arg2);
                        }
                        // Equal counts mark completion: polling stops and the button switches to
                        // the install label and becomes clickable.
                        if (msg.arg1 == msg.arg2) {
                            stopQuery();
                            dialog_update_btn.setText("安装");
                            dialog_update_btn.setTextColor(activity.getResources().getColor(R.color.color333333));
                            dialog_update_btn.setEnabled(true);
                        }
                        break;
                }
            }
        };

}
