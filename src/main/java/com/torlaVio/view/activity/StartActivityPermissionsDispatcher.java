/*
 * Routes StartActivity's permission check. needPermissionWithPermissionCheck runs needPermission
 * at once, passes a PermissionRequest to the rationale dialog, or asks the system with request
 * code 3. onRequestPermissionsResult then maps the answer to needPermission, againPermission or
 * deniedPermission.
 */
package com.torlaVio.view.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class StartActivityPermissionsDispatcher {
  /**
   * Only this code is handled in onRequestPermissionsResult; any other code does nothing.
   */
  private static final int REQUEST_NEEDPERMISSION = 3;

  /**
   * The same five permissions listed in StartActivity's annotations; all of them must be granted.
   */
  private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

  private StartActivityPermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(@NonNull StartActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        target.whyPermission(new StartActivityNeedPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull StartActivity target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
        // Proceed only when every grant result is granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needPermission();
        } else {
          // After a denial, no rationale to show means the user chose not to be asked again, so
          // they are sent toward settings; otherwise the denial finishes the activity.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
            target.againPermission();
          } else {
            target.deniedPermission();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class StartActivityNeedPermissionPermissionRequest implements PermissionRequest {
    /**
     * A weak reference so a pending request does not keep the activity alive; once it is gone,
     * proceed and cancel do nothing.
     */
    private final WeakReference<StartActivity> weakTarget;

    private StartActivityNeedPermissionPermissionRequest(@NonNull StartActivity target) {
      this.weakTarget = new WeakReference<StartActivity>(target);
    }

    @Override
    public void proceed() {
      StartActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
      StartActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
