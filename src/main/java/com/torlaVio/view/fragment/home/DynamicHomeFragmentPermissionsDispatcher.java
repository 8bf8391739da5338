/*
 * Routes the scan action through Android runtime permission checks for camera and storage, calling
 * back into DynamicHomeFragment's annotated methods. A request carries code 1, and
 * onRequestPermissionsResult must receive the fragment's results for the flow to finish.
 */
package com.torlaVio.view.fragment.home;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class DynamicHomeFragmentPermissionsDispatcher {
    private static final String[] PERMISSION_NEEDSPERMISSION = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The same code is sent with requestPermissions and matched in onRequestPermissionsResult;
     * results with any other code are ignored.
     */
    private static final int REQUEST_NEEDSPERMISSION = 1;

    private DynamicHomeFragmentPermissionsDispatcher() {
    }

    static void needsPermissionWithPermissionCheck(DynamicHomeFragment target) {
        // If all are granted it proceeds at once; if a rationale should be shown it is offered
        // first; otherwise the system dialog opens.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_NEEDSPERMISSION)) {
            target.needsPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
            target.whyPermission(new DynamicHomeFragmentNeedsPermissionPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
        }

    }

    static void onRequestPermissionsResult(DynamicHomeFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDSPERMISSION:
                // verifyPermissions needs every entry granted; a partial grant counts as a
                // refusal.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
                    target.againPermission();
                } else {
                    target.deniedPermission();
                }
                break;
            default:
        }
    }

    private static final class DynamicHomeFragmentNeedsPermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so an open rationale dialog does not keep the fragment alive; if it is gone,
         * proceed and cancel do nothing.
         */
        private final WeakReference<DynamicHomeFragment> weakTarget;

        private DynamicHomeFragmentNeedsPermissionPermissionRequest(DynamicHomeFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        public void proceed() {
            DynamicHomeFragment target = this.weakTarget.get();
            if (target != null) {
                target.requestPermissions(PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
            }
        }

        public void cancel() {
            DynamicHomeFragment target = this.weakTarget.get();
            if (target != null) {
                target.deniedPermission();
            }
        }
    }
}
