/*
 * Checks and requests camera and storage permissions for UserInfoActivity, then passes the outcome
 * to its annotated methods. A grant leads to needPermission, a needed explanation to
 * whyPermission, a permanent refusal to againPermission and an ordinary refusal to
 * deniedPermission. The activity must forward onRequestPermissionsResult here, and request code 5
 * links that answer to the request made in this class.
 */
package com.torlaVio.view.activity.user;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UserInfoActivityPermissionsDispatcher {
    private static final int REQUEST_NEEDPERMISSION = 5;

    private static final String[] PERMISSION_NEEDPERMISSION = new String[] {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private UserInfoActivityPermissionsDispatcher() {
    }

    /**
     * Opens the picker at once if everything is already granted. Otherwise it shows the
     * explanation when the system suggests one, and only then falls back to the system prompt.
     */
    static void needPermissionWithPermissionCheck(UserInfoActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSION)) {
            target.needPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSION)) {
            target.whyPermission(new UserInfoActivityNeedPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }
    }

    static void onRequestPermissionsResult(UserInfoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needPermission();
                } else {
                    // After a refusal, no rationale means the user chose "don't ask again", so
                    // only the settings route is left.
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

    private static final class UserInfoActivityNeedPermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending explanation dialog does not keep a closed activity alive.
         * proceed and cancel do nothing once the activity has been collected.
         */
        private final WeakReference<UserInfoActivity> weakTarget;

        private UserInfoActivityNeedPermissionPermissionRequest(UserInfoActivity target) {
            this.weakTarget = new WeakReference<UserInfoActivity>(target);
        }

        @Override
        public void proceed() {
            UserInfoActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSION, REQUEST_NEEDPERMISSION);
        }

        @Override
        public void cancel() {
            UserInfoActivity target = weakTarget.get();
            if (target == null) return;
            target.deniedPermission();
        }
    }
}
