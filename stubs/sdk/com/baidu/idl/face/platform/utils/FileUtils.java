// Stand-in for the Baidu face SDK's FileUtils: the shared storage root.
package com.baidu.idl.face.platform.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    /** Null while shared storage is not mounted. */
    public static File getSDRootFile() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }
}
