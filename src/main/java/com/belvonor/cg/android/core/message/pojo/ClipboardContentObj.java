package com.belvonor.cg.android.core.message.pojo;

import com.google.gson.annotations.SerializedName;

public class ClipboardContentObj {
    /**
     * JSON key is "Clipboard", regardless of the field name.
     */
    @SerializedName("Clipboard")
    String clipboard;

    public ClipboardContentObj(String clipboard) {
        this.clipboard = clipboard;
    }
}
