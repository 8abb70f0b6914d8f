// Stand-in for the Baidu face UI's FaceLivenessActivity: the face scanner is a device; this plain one "captures" a placeholder face.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Shows a plain scanner screen holding the views "time_out" (TextView) and "liveness_close" (ImageView) under the
 * app's resource ids of those names. One second after each resume, while not completed, the liveness run completes
 * with OK and one placeholder JPEG (key "face_0_1.0") in both maps.
 */
public class FaceLivenessActivity extends Activity {
    protected static final String TAG = "FaceLivenessActivity";
    protected View mRootView;
    protected View mViewBg;
    protected boolean mIsCompletion;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mCapture = new Runnable() {
        @Override
        public void run() {
            mIsCompletion = true;
            HashMap<String, ImageInfo> images = new HashMap<>();
            images.put("face_0_1.0", new ImageInfo(placeholderJpeg()));
            onLivenessCompletion(FaceStatusNewEnum.OK, "OK", images, new HashMap<>(images),
                    FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList().size());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        TextView timeOut = new TextView(this);
        timeOut.setId(getResources().getIdentifier("time_out", "id", getPackageName()));
        timeOut.setTextColor(Color.WHITE);
        root.addView(timeOut, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        ImageView close = new ImageView(this);
        close.setId(getResources().getIdentifier("liveness_close", "id", getPackageName()));
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
        mViewBg = new View(this);
        mViewBg.setBackgroundColor(0x99000000);
        mViewBg.setVisibility(View.GONE);
        root.addView(mViewBg, new FrameLayout.LayoutParams(-1, -1));
        mRootView = root;
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsCompletion) {
            mHandler.postDelayed(mCapture, 1000);
        }
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mCapture);
        super.onPause();
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
    }

    private static String placeholderJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
