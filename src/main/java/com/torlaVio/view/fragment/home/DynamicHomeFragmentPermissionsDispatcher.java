package com.torlaVio.view.fragment.home;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Routes the scan action through the permission checks: run it when granted, show a rationale, or
 * ask the system.
 */
final class DynamicHomeFragmentPermissionsDispatcher {
    private static final String[] PERMISSION_NEEDSPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Request code 1 is also written as a literal below; all of them must stay the same value so
     * results match the request.
     */
    private static final int REQUEST_NEEDSPERMISSION = 1;

    private DynamicHomeFragmentPermissionsDispatcher() {
    }

    static void needsPermissionWithPermissionCheck(DynamicHomeFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDSPERMISSION)) {
            target.needsPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
            target.whyPermission(new DynamicHomeFragmentPermissionsDispatcher.DynamicHomeFragmentNeedsPermissionPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_NEEDSPERMISSION, 1);
        }

    }

    static void onRequestPermissionsResult(DynamicHomeFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
                    target.againPermission();
                } else {
                    target.deniedPermission();
                }
            // Case 1 falls through into an empty default, which does nothing.
            default:
        }
    }

    private static final class DynamicHomeFragmentNeedsPermissionPermissionRequest implements PermissionRequest {
        /**
         * The request holds the fragment weakly so a dialog that outlives it does not keep it
         * alive; proceed and cancel do nothing once it is gone.
         */
        private final WeakReference<DynamicHomeFragment> weakTarget;

        private DynamicHomeFragmentNeedsPermissionPermissionRequest(DynamicHomeFragment target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            DynamicHomeFragment target = (DynamicHomeFragment) this.weakTarget.get();
            if (target != null) {
                target.requestPermissions(DynamicHomeFragmentPermissionsDispatcher.PERMISSION_NEEDSPERMISSION, 1);
            }
        }

        public void cancel() {
            DynamicHomeFragment target = (DynamicHomeFragment) this.weakTarget.get();
            if (target != null) {
                target.deniedPermission();
            }
        }
    }
}
