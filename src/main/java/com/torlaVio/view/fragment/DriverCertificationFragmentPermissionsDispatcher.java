/*
 * Runs the camera and storage permission flow for a DriverCertificationFragment. If all three
 * permissions are already held, it calls needPermission. Otherwise it either passes the fragment a
 * rationale callback through whyPermission or asks the system directly. The fragment must forward
 * the system's answer to onRequestPermissionsResult with request code 0. A full grant then calls
 * needPermission, and a refusal calls againPermission or deniedPermission. The rationale callback
 * holds the fragment only weakly, so proceed or cancel does nothing once the fragment has been
 * collected.
 */
package com.torlaVio.view.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class DriverCertificationFragmentPermissionsDispatcher {

  private static final int REQUEST_NEEDPERMISSION = 0;

  private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};


  private DriverCertificationFragmentPermissionsDispatcher() {
  }

  static void needPermissionWithPermissionCheck(DriverCertificationFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDPERMISSION)) {
      target.needPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
        target.whyPermission(new DriverCertificationFragmentNeedPermissionPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(DriverCertificationFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDPERMISSION:
        // Every entry in grantResults must be granted; a single refused permission takes the
        // refusal branch.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needPermission();
        } else {
          // False here after a refusal means Android will no longer show a rationale, as after a
          // "don't ask again" choice, so that case goes to againPermission.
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

  private static final class DriverCertificationFragmentNeedPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<DriverCertificationFragment> weakTarget;

    private DriverCertificationFragmentNeedPermissionPermissionRequest(DriverCertificationFragment target) {
      this.weakTarget = new WeakReference<DriverCertificationFragment>(target);
    }

    @Override
    public void proceed() {
      DriverCertificationFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
    }

    @Override
    public void cancel() {
      DriverCertificationFragment target = weakTarget.get();
      if (target == null) return;
      target.deniedPermission();
    }
  }
}
