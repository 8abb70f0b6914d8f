package com.belvonor.cloudphone.ui.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;

/**
 * Lets the user choose a local file to send to the phones named by the extras phone_type (1 own
 * phones, 2 Baidu phones) and phone_ids; hands it back as result code 103 with the file's Uri in
 * the data. The caller uploads it and sends it to its phones.
 */
public class FileUploadActivity extends Activity {

    private static final String TAG = "FileUploadActivity";
    public static final int RESULT_FILE_CHOSEN = 103;
    private static final int REQUEST_CHOOSE_FILE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.iTag(TAG, "phone_type " + getIntent().getIntExtra("phone_type", 1) + ", phone_ids " + getIntent().getStringExtra("phone_ids"));
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, REQUEST_CHOOSE_FILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            setResult(RESULT_FILE_CHOSEN, new Intent().setData(data.getData()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
