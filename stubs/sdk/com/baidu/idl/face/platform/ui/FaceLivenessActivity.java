// Stand-in for the Baidu face UI's FaceLivenessActivity: the face scanner is a device. As the SDK without a licence (the
// licence check of FaceSDKManager always refuses here), it completes no liveness run.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

/**
 * Shows a plain scanner screen holding the views "time_out" (TextView) and "liveness_close" (ImageView) under the
 * app's resource ids of those names. With the licence refused, onLivenessCompletion is never called: the screen stays
 * until the app closes it.
 */
public class FaceLivenessActivity extends Activity {
    protected static final String TAG = "FaceLivenessActivity";
    protected View mRootView;
    protected View mViewBg;
    protected boolean mIsCompletion;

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

    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
    }
}
