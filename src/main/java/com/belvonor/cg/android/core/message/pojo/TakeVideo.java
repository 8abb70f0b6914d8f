package com.belvonor.cg.android.core.message.pojo;

/**
 * The remote phone asks for a video; the request carries nothing the app reads.
 */
public class TakeVideo {
}
