// Stand-in for the vendor cloud-phone SDK's GameInfoInner (opaque to the callers).
package com.yd.yunapp.gameboxlib.impl.model;

public class GameInfoInner {
}
