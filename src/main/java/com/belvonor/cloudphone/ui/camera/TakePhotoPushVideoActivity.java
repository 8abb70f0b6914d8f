package com.belvonor.cloudphone.ui.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.ui.TakeVideoActivity;
import com.belvonor.cloudphone.utils.FileUtil;
import com.blankj.utilcode.util.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * The cloud phone's SDK camera: "type" 1 takes a picture with the device's camera app and uploads
 * it (returning "url" and "edit"; "save" 1 also keeps it in the gallery); any other type records a
 * video pushed to "rtmp_url" with TakeVideoActivity (returning "video_id"). Leaving returns 0; a
 * failed upload returns "error_type" 3.
 */
public class TakePhotoPushVideoActivity extends AppCompatActivity {
    private static final String TAG = "TakePhotoPushVideo";
    private int type;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 1);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("photo");
            if (path != null) {
                photo = new File(path);
            }
            return;
        }
        if (type == 1) {
            photo = new File(getFilesDir(), "images/sdk_photo_" + System.currentTimeMillis() + ".jpg");
            photo.getParentFile().mkdirs();
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(this, TakeVideoActivity.class);
            intent.putExtra("rtmp_url", getIntent().getStringExtra("rtmp_url"));
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photo != null) {
            outState.putString("photo", photo.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(0);
            finish();
        } else if (requestCode == 2) {
            setResult(RESULT_OK, new Intent().putExtra("type", type)
                    .putExtra("video_id", data == null ? "" : data.getStringExtra("rtmp_uuid")));
            finish();
        } else {
            if (getIntent().getIntExtra("save", 0) == 1) {
                try {
                    MediaStore.Images.Media.insertImage(getContentResolver(), photo.getPath(), photo.getName(), null);
                } catch (IOException e) {
                    LogUtils.eTag(TAG, "save: " + e.getMessage());
                }
            }
            FileUtil.uploadFile(this, photo.getPath(), new FileUtil.OnUploadListener() {
                @Override
                public void onUploadSuccess(String downloadLink, UploadResponse response) {
                    setResult(RESULT_OK, new Intent().putExtra("type", 1).putExtra("url", downloadLink)
                            .putExtra("edit", getIntent().getIntExtra("edit", 0)));
                    finish();
                }

                @Override
                public void onUploadFail() {
                    failed();
                }

                @Override
                public void onCutError(IOException e) {
                    failed();
                }

                @Override
                public void onUploadProgress(double progress) {
                }
            });
        }
    }

    private void failed() {
        setResult(RESULT_OK, new Intent().putExtra("error_type", 3));
        finish();
    }
}
