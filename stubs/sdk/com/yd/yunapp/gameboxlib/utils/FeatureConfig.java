// Stand-in for the vendor cloud-phone SDK's FeatureConfig: the SDK's debug-log switch.
package com.yd.yunapp.gameboxlib.utils;

public class FeatureConfig {
    public static boolean DEBUG_LOG = false;
}
