/*
 * Resolves the URI of a finished DownloadManager download and starts the system installer on it,
 * choosing the lookup by API level. installApk calls getDownloadPath, which below API 23 asks
 * DownloadManager, on API 23 reads the row's local file path, and from API 24 builds a
 * FileProvider content URI for pyCar.apk in the app's external downloads folder.
 */
package com.torlaVio.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class UpdateUtil {

    private Context context;

    public UpdateUtil(Context context) {
        this.context = context;
    }

    public void installApk(long id) {
        Uri uri = getDownloadPath(id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer; the read
            // grant lets the installer open the FileProvider content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public Uri getDownloadPath(long id) {
        Uri downloadFileUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadFileUri = downloader.getUriForDownloadedFile(id);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            File file = queryDownloadedApk(id);
            downloadFileUri = Uri.fromFile(file);
        } else {
            // Ignores id and relies on UpdateManager saving under the fixed name pyCar.apk; the
            // authority must match a FileProvider declared by the app.
            downloadFileUri = FileProvider.getUriForFile(context, "com.torlaVio.PhotoPicker",
                    new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "pyCar.apk"));
        }
        return downloadFileUri;
    }

    /**
     * Returns null when there is no row for the id or its COLUMN_LOCAL_URI is empty; the cursor is
     * closed in finally either way.
     */
    private File queryDownloadedApk(long downloadId) {
        File targetApkFile = null;
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cur = null;
        try {
            cur = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query.setFilterById(downloadId));
            if (cur != null && cur.moveToFirst()) {
                String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (!TextUtils.isEmpty(uriString)) {
                    targetApkFile = new File(Uri.parse(uriString).getPath());
                }
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return targetApkFile;
    }
}
