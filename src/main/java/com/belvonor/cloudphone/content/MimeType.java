package com.belvonor.cloudphone.content;

public class MimeType {
    /**
     * The picture types that are compressed before upload.
     */
    public static final String[] MIME_MAP_IMAGE = {"image/jpeg", "image/png", "image/bmp", "image/webp"};
}
