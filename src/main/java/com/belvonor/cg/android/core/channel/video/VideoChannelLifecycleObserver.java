package com.belvonor.cg.android.core.channel.video;

import androidx.lifecycle.LifecycleObserver;

/**
 * The video-only channel. The session screen declares a field of this type but streams through
 * CombinationChannelLifecycleObserver, so nothing more is needed.
 */
public class VideoChannelLifecycleObserver implements LifecycleObserver {
}
