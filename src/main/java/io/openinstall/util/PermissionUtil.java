package io.openinstall.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.logging.Logger;

public class PermissionUtil {
	private static Logger logger = Logger.getLogger("PermissionUtil");

	public static void requestPermission(Activity activity,String[] permissions,int requestCode){
		// On older releases nothing is requested and no permission result callback follows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			activity.requestPermissions(permissions, requestCode);
		}
	}

	public static boolean hasReadPhoneStatePermission(Context context) {
		return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Determine whether you have been granted a particular permission.
	 *
	 * @param permission The name of the permission being checked.
	 * @return True if granted, or if no runtime check applies.
	 */
	public static boolean hasPermission(Context context, String permission) {
		if (permission == null) return true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Checks against this process's own pid and uid, so the result reflects permissions
			// granted to this app.
			return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
		}
		// Below Android M permissions are granted at install time, so no runtime check applies.
		return true;
	}
}
