package com.belvonor.cloudphone.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvonor.cloudphone.R;

/**
 * The buttons over the camera preview that the remote phone opened: scan, take picture, switch
 * camera and flash light. Clicks go to the one listener, told apart by view id.
 */
public class CameraCustomMenu extends LinearLayout {

    private final ImageView flashLight;

    public CameraCustomMenu(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.camera_custom_menu, this, true);
        flashLight = findViewById(R.id.flash_light);
    }

    public void setCustomMenuClick(View.OnClickListener listener) {
        findViewById(R.id.scan_camera).setOnClickListener(listener);
        findViewById(R.id.take_pic).setOnClickListener(listener);
        findViewById(R.id.replace_camera).setOnClickListener(listener);
        flashLight.setOnClickListener(listener);
    }

    public void setFlashLightImageView(boolean isOpen) {
        flashLight.setImageResource(isOpen ? R.mipmap.take_video_open_light : R.mipmap.take_video_close_light);
    }
}
