/*
 * Reads a value declared as application meta-data in the manifest and returns it as a string. An
 * empty string is returned when the package lookup fails or the entry is absent.
 */
package io.openinstall.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppKeyReader {
	private static Object getMetaData(Context context, String key) {
		Object value = null;
		try {
			PackageManager manager = context.getPackageManager();
			Bundle metaData = manager.getApplicationInfo(
					context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// The bundle is null when the manifest declares no meta-data at all.
			if (metaData != null) {
				value = metaData.get(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return value;
	}

	/**
	 * 获取AppKey值
	 * 
	 * @param context
	 *            上下文环境
	 * @return AppKey值
	 */
	public static String getAppKey(Context context) {
		Object metaObj = getMetaData(context, "com.openinstall.APP_KEY");
		if (metaObj != null) {
			try {
				// Converts non-string entries to text, e.g. an integer 12345 becomes "12345".
				return String.valueOf(metaObj);
			} catch (Exception ignored) {
			}
		}
		return "";
	}
}
