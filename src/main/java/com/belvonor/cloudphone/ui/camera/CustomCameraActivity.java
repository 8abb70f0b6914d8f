package com.belvonor.cloudphone.ui.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.blankj.utilcode.util.LogUtils;

import java.io.ByteArrayOutputStream;

/**
 * Takes one picture for the cloud phone's camera ("jump_custom_camera": scan_code or take_photo)
 * with the device's camera app and returns it as JPEG bytes ("photo_data") with RESULT_OK. Leaving
 * the camera returns 1000, so the session screen reopens its camera preview.
 */
public class CustomCameraActivity extends AppCompatActivity {
    private static final String TAG = "CustomCameraActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.iTag(TAG, "jump_custom_camera: " + getIntent().getStringExtra("jump_custom_camera"));
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (resultCode != RESULT_OK) {
            setResult(CloudPhoneContents.TakePhotoCode.JUMP_CUSTOM_FINISH_RESULT_CODE);
        } else if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra("photo_data", out.toByteArray()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
