package com.belvonor.cloudphone.baidu.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions and hands the answer, which the activity passes on from its
 * onRequestPermissionsResult, to the callback of that request.
 */
public class PermissionHelper {
    private static final SparseArray<CallbackWrapper<PermissionHandler.PermissionCallback>> sCallbacks = new SparseArray<>();
    private static int sNextRequestCode = 0x600;

    /** Answers at once when every permission is held already. */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionHandler.PermissionCallback callback) {
        int[] results = new int[permissions.length];
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            granted &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionResult(permissions, results);
            return;
        }
        int requestCode = sNextRequestCode++;
        sCallbacks.put(requestCode, new CallbackWrapper<>(callback));
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CallbackWrapper<PermissionHandler.PermissionCallback> wrapper = sCallbacks.get(requestCode);
        sCallbacks.remove(requestCode);
        PermissionHandler.PermissionCallback callback = wrapper == null ? null : wrapper.fetchReceiver();
        if (callback != null) {
            callback.onPermissionResult(permissions, grantResults);
        }
    }
}
