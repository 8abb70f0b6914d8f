// Stand-in for the Baidu face SDK's FaceStatusNewEnum: the outcomes of a liveness run.
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK, DetectRemindCodeTimeout
}
