// Stand-in for the Baidu face SDK's LivenessTypeEnum: the liveness actions that can be asked for.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadUp, HeadLeft, HeadRight
}
