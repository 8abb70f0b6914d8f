package com.belvonor.cloudphone.baidu.permission;

import android.app.Activity;
import android.content.Context;

/**
 * Handles the permission requesting/dialog.
 * Can be implemented for using a UI-library or a custom dialog.
 */

public interface PermissionHandler {
    /**
     * Handle the permission-callback if the dialog was shown.
     */
    interface PermissionCallback {
        /**
         * Called when the permission request completed (either by short-circuit or by dialog).
         *
         * @param permissions  A list of permissions for which we requested access.
         * @param grantResults The result of granting or denying permissions.
         */
        void onPermissionResult(String[] permissions, int[] grantResults);
    }

    /**
     * Runtime request for a set of permissions.
     *
     * @param activity    The activity to use.
     * @param permissions The permissions to request.
     * @param callback    The callback that will receive the results.
     */
    void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback);

    /**
     * Describe why we need the permissions that the user denied.
     *
     * @param activity    The activity that is visible to the user.
     * @param permissions The permissions that the user denied.
     * @param rationale   The rationale why we need the permission.
     */
    void showPermissionDialog(Activity activity, String[] permissions, String rationale);

    /**
     * Check if we have the given permission.
     *
     * @param context      The context to use.
     * @param permissionId The permission to check.
     * @return true if we have the permission, or false otherwise.
     */
    boolean hasPermission(Context context, String permissionId);
}
