// Stand-in for the vendor cloud-phone SDK's GameQualityInfo (opaque to the callers; switchQuality takes a mode instead).
package com.yd.yunapp.gameboxlib.impl.model;

public class GameQualityInfo {
}
