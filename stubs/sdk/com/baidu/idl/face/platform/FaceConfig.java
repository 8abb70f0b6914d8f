// Stand-in for the Baidu face SDK's FaceConfig: the liveness settings; the stand-in scanner has no thresholds and reads only the action list.
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

public class FaceConfig {
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();

    public void setBlurnessValue(float v) { }
    public void setBrightnessValue(float v) { }
    public void setBrightnessMaxValue(float v) { }
    public void setOcclusionLeftEyeValue(float v) { }
    public void setOcclusionRightEyeValue(float v) { }
    public void setOcclusionNoseValue(float v) { }
    public void setOcclusionMouthValue(float v) { }
    public void setOcclusionLeftContourValue(float v) { }
    public void setOcclusionRightContourValue(float v) { }
    public void setOcclusionChinValue(float v) { }
    public void setHeadPitchValue(float v) { }
    public void setHeadYawValue(float v) { }
    public void setHeadRollValue(float v) { }
    public void setMinFaceSize(int v) { }
    public void setNotFaceValue(float v) { }
    public void setEyeClosedValue(float v) { }
    public void setCacheImageNum(int v) { }
    public void setLivenessRandom(boolean v) { }
    public void setSound(boolean v) { }
    public void setScale(float v) { }
    public void setCropHeight(int v) { }
    public void setCropWidth(int v) { }
    public void setEnlargeRatio(float v) { }
    public void setTimeDetectModule(long v) { }
    public void setFaceFarRatio(float v) { }
    public void setFaceClosedRatio(float v) { }

    public void setLivenessTypeList(List<LivenessTypeEnum> list) {
        livenessTypeList = list;
    }

    public List<LivenessTypeEnum> getLivenessTypeList() {
        return livenessTypeList;
    }
}
