// Stand-in for the Baidu face SDK's ImageInfo: one captured face image as Base64 JPEG (the scanner stand-in captures none).
package com.baidu.idl.face.platform.model;

public class ImageInfo {
    private String base64;

    public String getBase64() {
        return base64;
    }
}
