// Stand-in for the Baidu OCR UI's CameraActivity: the camera is a device; this plain one writes a placeholder photo.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a placeholder JPEG to the extra "outputFilePath" and returns RESULT_OK with the extras "contentType" and
 * "outputFilePath" given; RESULT_CANCELED when the file cannot be written.
 */
public class CameraActivity extends Activity {
    private static final String TAG = "CameraActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("outputFilePath");
        Bitmap bitmap = Bitmap.createBitmap(428, 270, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            Intent data = new Intent();
            data.putExtra("contentType", getIntent().getStringExtra("contentType"));
            data.putExtra("outputFilePath", path);
            setResult(RESULT_OK, data);
        } catch (IOException | NullPointerException e) {
            Log.e(TAG, "cannot write " + path, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
