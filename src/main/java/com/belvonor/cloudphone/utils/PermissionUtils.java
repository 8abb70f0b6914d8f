/*
 * Checks and requests Android runtime permissions and defines named groups of them. request picks
 * a path by SDK level. On Marshmallow and later, requestAtRuntime either reports a grant at once
 * or adds a headless PermissionRequestFragment. That fragment calls requestPermissions in
 * onCreate, removes itself when the result arrives and passes the Consumer a single GRANTED or
 * DENIED. Before Marshmallow only the current grant state is reported. checkPermission is the
 * shared check, and it treats MANAGE_EXTERNAL_STORAGE apart because that permission is not granted
 * through the runtime dialog.
 */
package com.belvonor.cloudphone.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static final String[] PERMISSIONS_PHONE_NUMBER = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS};
    public static final String[] PERMISSIONS_PHONE_SMS = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS, // 拨号权限
            Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,}; // 短信权限
    public static final String[] PERMISSIONS_PHONE_CONTACTS = new String[]{Manifest.permission.READ_CONTACTS};
    public static final String[] PERMISSIONS_RTMP_VIDEO = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static final String[] PERMISSIONS_CAMERA = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] PERMISSIONS_LOCATION = new String[]{// 定位需要的权限
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};

    // 存储权限组
    public static final String[] PERMISSIONS_ALL_FILE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns true without checking below Marshmallow, or when the context or the array is null;
     * an empty array also returns true because the loop finds nothing denied.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Always return true for SDK < M, let the system deal with the permissions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null || permissions == null) {
            return true;
        }

        for (String permission : permissions) {
            if (checkPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    // 视频所有文件存储权限
    public static final String[] PERMISSIONS_VIDEO_ALL_FILE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
    };

    // 录音权限
    public static final String[] PERMISSIONS_AUDIO_RECORD = {
            Manifest.permission.RECORD_AUDIO};

    public static final String CAMERA_TIPS = "相机";
    public static final String CONTACTS_TIPS = "联系人";

    //定义接口
    public interface Consumer<T> {
        /**
         * The request methods call this with PackageManager.PERMISSION_GRANTED or
         * PERMISSION_DENIED.
         */
        void accept(T t);
    }


    /**
     * activity 中调用
     */
    public static void request(FragmentActivity activity, String permission, Consumer<Integer> callback) {
        // From API 23 on, permissions are granted at runtime and may need a dialog; below it,
        // install-time grants are final and are only checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestAtRuntime(activity, permission, callback);
        } else {
            // This call binds to the non-varargs has(Context, String), which uses
            // Context.checkPermission with this process's pid and uid and so does not apply
            // checkPermission's MANAGE_EXTERNAL_STORAGE rule.
            if (has(activity, permission)) {
                callback.accept(PackageManager.PERMISSION_GRANTED);
            } else {
                callback.accept(PackageManager.PERMISSION_DENIED);
            }
        }
    }

    public static void request(FragmentActivity activity, String[] permission, Consumer<Integer> callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestAtRuntime(activity, permission, callback);
        } else {
            // A String[] argument binds to the varargs has, which goes through checkPermission for
            // each entry.
            if (has(activity, permission)) {
                callback.accept(PackageManager.PERMISSION_GRANTED);
            } else {
                callback.accept(PackageManager.PERMISSION_DENIED);
            }
        }
    }

    public static void requestAtRuntime(FragmentActivity activity, String permission, Consumer<Integer> callback) {
        FragmentManager manager = activity.getSupportFragmentManager();
        //判断当前权限是否已经授权过
        if (!has(activity, permission)) {
            String[] permissions = new String[]{permission};
            PermissionRequestFragment fragment = new PermissionRequestFragment(permissions, callback);
            // The fragment is added with no container or tag, so it has no view.
            // commitAllowingStateLoss lets the commit go ahead even after the activity's state has
            // been saved, at the cost that the fragment can be lost if the activity is then
            // recreated.
            manager.beginTransaction()
                    .add(fragment, null)
                    .commitAllowingStateLoss();
        } else {
            callback.accept(PackageManager.PERMISSION_GRANTED);
        }
    }

    public static void requestAtRuntime(FragmentActivity activity, String[] permissions, Consumer<Integer> callback) {
        FragmentManager manager = activity.getSupportFragmentManager();
        //判断当前权限是否已经授权过
        if (!has(activity, permissions)) {
            PermissionRequestFragment fragment = new PermissionRequestFragment(permissions, callback);
            manager.beginTransaction()
                    .add(fragment, null)
                    .commitAllowingStateLoss();
        } else {
            callback.accept(PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * 检查权限是否有被授权
     */
    private static boolean has(Context context, String... permissions) {
        // Every ungranted permission is collected, but only whether the list is empty affects the
        // result; an empty argument list gives true.
        List<String> ungranted = new ArrayList<>();
        for (String permission : permissions) {
            if (checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                ungranted.add(permission);
            }
        }
        if (ungranted.size() == 0) {
            return true;
        }
        return false;
    }

    private static boolean has(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    private static int checkPermission(Context context, String permission) {
        // On Android 11 (R) and later this permission is judged by
        // Environment.isExternalStorageManager(); below R it always counts as granted.
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // PermissionChecker also reflects app-op state and can return PERMISSION_DENIED_APP_OP,
        // which every caller here treats as not granted.
        return PermissionChecker.checkSelfPermission(context, permission);
    }

    /**
     * Returns true at the first permission with no rationale to show.
     * shouldShowRequestPermissionRationale is false both after "don't ask again" and when a
     * permission was never requested or is already granted. For example, {CAMERA, RECORD_AUDIO}
     * with no rationale for CAMERA gives true.
     */
    public static boolean isRejected(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system page of this app's details, where the user can grant what was refused.
     */
    public static void launchAppDetailsSettings(Activity activity) {
        // The "package" URI names this app, so the system settings page opens on its own details.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    // 创建一个透明的Fragment用来申请权限
    public static class PermissionRequestFragment extends Fragment {

        //由于权限的申请是一个异步的过程，所以咱们需要用到接口回调。
        private final Consumer<Integer> mCallback;
        private final String[] mPermissions;

        /**
         * The framework calls this no-arg constructor when it recreates the fragment. Both fields
         * are then null, so onCreate makes no request and the result handler returns without
         * calling back.
         */
        public PermissionRequestFragment() {
            this.mPermissions = null;
            this.mCallback = null;
        }

        public PermissionRequestFragment(String[] permissions, Consumer<Integer> callback) {
            this.mPermissions = permissions;
            this.mCallback = callback;
        }

        /**
         * Fragment的生命周期方法
         */
        @Override
        public void onCreate(Bundle savedInstances) {
            super.onCreate(savedInstances);
            // Request code 0 is never checked when the result comes back.
            if (mPermissions != null)
                //请求权限
                requestPermissions(mPermissions, 0);
        }

        /**
         * 回调的方法
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions
                , int[] grantResults) {
            // The fragment removes itself before anything else, whether or not a callback exists,
            // so it does not stay attached to the activity.
            getFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commit();
            // Android returns empty result arrays when the request is cancelled, and no callback
            // is made in that case.
            if (mCallback == null || grantResults.length == 0)
                return;
            boolean granted = true;
            for (int i = 0; i < grantResults.length; i++) {
                // A denied entry still counts as granted if checkPermission now reports it
                // granted. For example, results [GRANTED, DENIED] for CAMERA and
                // MANAGE_EXTERNAL_STORAGE on Android 10 recheck the second entry as granted below
                // R, so the overall result is GRANTED.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && checkPermission(getContext(), permissions[i]) != PackageManager.PERMISSION_GRANTED)
                    granted = false;
            }
            // A single remaining denial makes the whole request DENIED.
            mCallback.accept(granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        }
    }
}
