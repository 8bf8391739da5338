/*
 * Runs a runtime check of camera and both storage permissions before the activity opens its photo
 * picker. needPermissionWithPermissionCheck opens the picker at once when all three are granted.
 * Otherwise it shows the rationale when the system advises one, or requests the permissions
 * directly. onRequestPermissionsResult then leads to the picker, the settings dialog or the denial
 * toast.
 */
package com.torlaVio.view.activity.waybill;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UploadReceiptActivityPermissionsDispatcher {
  /**
   * The same code is used to request the permissions and to match their result, so both places
   * must keep it identical.
   */
  private static final int REQUEST_NEEDPERMISSION = 4;

  private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private UploadReceiptActivityPermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(UploadReceiptActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        // The rationale dialog decides whether the request proceeds to the system prompt or is
        // cancelled.
        target.whyPermission(new UploadReceiptActivityNeedPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(UploadReceiptActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
      // All three permissions must be granted; a single denial counts as refusal.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.needPermission();
      } else {
        // After a denial, no rationale being due means the system will not prompt again, so the
        // settings dialog is shown instead of the denial toast.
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

  private static final class UploadReceiptActivityNeedPermissionPermissionRequest implements PermissionRequest {
    /**
     * The reference is weak so a pending dialog does not keep the activity alive; once the
     * activity is gone, both proceed and cancel do nothing.
     */
    private final WeakReference<UploadReceiptActivity> weakTarget;

    private UploadReceiptActivityNeedPermissionPermissionRequest(UploadReceiptActivity target) {
      this.weakTarget = new WeakReference<UploadReceiptActivity>(target);
    }

    @Override
    public void proceed() {
      UploadReceiptActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
      UploadReceiptActivity target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
