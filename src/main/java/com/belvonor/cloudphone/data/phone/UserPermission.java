package com.belvonor.cloudphone.data.phone;

/**
 * What the user may do in a phone session, from user_action_permissions/client and from the
 * heartbeat's "permission" object.
 */
public class UserPermission {
    private boolean screenshot;
    private boolean file_upload;
    private boolean media_upload;
    private boolean upload_app;

    public boolean isScreenshot() {
        return screenshot;
    }

    public boolean isFileUpload() {
        return file_upload;
    }

    public boolean isMediaUpload() {
        return media_upload;
    }

    public boolean isUploadApp() {
        return upload_app;
    }
}
