package com.belvonor.cg.android.core.message;

/**
 * A frame the remote phone sends on its own (an event rather than a reply); same encoding as
 * BaseMsg.
 */
public abstract class BaseEvent extends BaseMsg {
}
