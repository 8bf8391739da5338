/*
 * Handles DownloadManager completion broadcasts. It looks up the finished download's status by id,
 * then either passes the id to UpdateUtil.installApk or shows a failure toast.
 */
package com.torlaVio.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.cydavel.core.util.system.ToastUtil;

/**
 * 安装包下载完成：下载成功则交给 UpdateUtil 安装，失败则提示。
 * Registered by UpdateManager; a download id already handled is skipped, so a second delivery
 * (e.g. a manifest declaration as well) doesn't start the installer twice.
 */
public class DownloadManagerReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared by every receiver instance in the process and starts at -1 again
     * after a restart.
     */
    private static long handledId = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // -1 means the broadcast carried no id.
        if (id == -1 || id == handledId) {
            return;
        }
        // Recorded before the query, so a failed download is also not handled a second time.
        handledId = id;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Stays -1 when the cursor is null or empty, which leads to the failure toast.
        int status = -1;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            cursor.close();
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            new UpdateUtil(context).installApk(id);
        } else {
            ToastUtil.showToast(context, "下载失败,请稍再试");
        }
    }
}
