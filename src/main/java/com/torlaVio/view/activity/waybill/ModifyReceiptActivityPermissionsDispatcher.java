/*
 * Routes the picker launch through runtime checks for the camera and both storage permissions.
 * needPermissionWithPermissionCheck opens the picker at once when all three are held. Otherwise it
 * shows the rationale through whyPermission when the system advises it, or requests the
 * permissions with request code 2. onRequestPermissionsResult then opens the picker on grant, and
 * on refusal calls either againPermission or deniedPermission.
 */
package com.torlaVio.view.activity.waybill;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ModifyReceiptActivityPermissionsDispatcher {
    /**
     * Identifies this request in onRequestPermissionsResult; results with any other code are
     * ignored.
     */
    private static final int REQUEST_NEEDPERMISSION = 2;

    private static final String[] PERMISSION_NEEDPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private ModifyReceiptActivityPermissionsDispatcher() {
    }

    static void needPermissionWithPermissionCheck(ModifyReceiptActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
            target.whyPermission(new ModifyReceiptActivityNeedPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }
    }

    static void onRequestPermissionsResult(ModifyReceiptActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else   {
                    // After a refusal, the absence of a rationale means the user chose not to be
                    // asked again, so the settings dialog is shown. Otherwise it counts as a plain
                    // denial.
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

    /**
     * Handed to the rationale dialog: proceed asks for the permissions again, and cancel counts as
     * a denial. It holds the activity weakly, so a dialog that outlives it does not keep it alive,
     * and both methods do nothing once the activity is gone.
     */
    private static final class ModifyReceiptActivityNeedPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<ModifyReceiptActivity> weakTarget;

        private ModifyReceiptActivityNeedPermissionPermissionRequest(ModifyReceiptActivity target) {
            this.weakTarget = new WeakReference<ModifyReceiptActivity>(target);
        }

        @Override
        public void proceed() {
            ModifyReceiptActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        @Override
        public void cancel() {
            ModifyReceiptActivity target = weakTarget.get();
            if (target == null) return;
            target.deniedPermission();
        }
    }
}
