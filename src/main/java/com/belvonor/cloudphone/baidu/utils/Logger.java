package com.belvonor.cloudphone.baidu.utils;

import com.blankj.utilcode.util.LogUtils;

/**
 * Debug log of the Baidu phone screens.
 */
public class Logger {
    public static void d(String tag, String msg) {
        LogUtils.dTag(tag, msg);
    }
}
