package com.belvonor.cg.android.core.message.pojo;

/**
 * Reply to a start-app request; the app reads nothing of it.
 */
public class StartAppStatus {
}
