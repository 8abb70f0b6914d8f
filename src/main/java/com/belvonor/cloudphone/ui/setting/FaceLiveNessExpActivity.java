/*
 * Runs a face liveness capture on top of FaceLivenessActivity and returns the best-scored source
 * image to the caller as a Base64 string. A 15-second CountDownTimer shows the remaining seconds
 * on screen. When it runs out, or when the SDK reports its own DetectRemindCodeTimeout status, a
 * TimeOutDialog opens and pauses capture; "try again" resumes capture and starts a fresh timer. On
 * a completed OK result, getBestImage ranks the source images, stores the winner in IntentUtils,
 * sets RESULT_OK and finishes. The timer and dialog fields are shared by all of these paths, so
 * both finish and onDestroy dismiss the dialog and cancel the timer.
 */
package com.belvonor.cloudphone.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonor.cloudphone.R;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceLiveNessExpActivity extends FaceLivenessActivity {
    /**
     * Intent extra key under which the chosen image's Base64 string is returned to the caller.
     */
    public static final String KEY_BASE_BITMAP = "base64Type";
    protected ImageView mCloseView;
    /**
     * Created on the first timeout and reused for later ones; set back to null in finish and
     * onDestroy.
     */
    private TimeOutDialog timeOutDialog;
    private TextView textView;
    //计时器
    private CountDownTimer mCountDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This label is looked up before timestart() because every onTick writes into it.
        textView = findViewById(R.id.time_out);
        timestart();
        mCloseView = mRootView.findViewById(R.id.liveness_close);
        // Closing this way finishes without calling setResult, so the caller receives
        // RESULT_CANCELED.
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceLiveNessExpActivity.this.finish();
            }
        });

        ExampleApplication.addDestroyActivity(this, "FaceLiveNessExpActivity");
    }

    //Countdown。 15 000 总时长 1 000 间隔时间

    private void timestart() {
        // The null check keeps a single timer running. onFinish and every cancel path reset the
        // field to null, so a later call can start a new timer.
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(15 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction: with 9,500 ms left, 9500 / 1001 = 9, so
                    // the label shows 9s.
                    textView.setText("超时提示： " + millisUntilFinished / 1001 + "s");
                }

                @Override
                public void onFinish() {
                    // mViewBg comes from the superclass; it is shown behind the dialog, and
                    // tryAgain hides it again.
                    if (mViewBg != null) {
                        mViewBg.setVisibility(View.VISIBLE);
                    }
                    showTimeOutDialg();
                    mCountDownTimer = null;
                }
            };
            //启动计时器
            mCountDownTimer.start();
        }
    }
    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message,
                                     HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        super.onLivenessCompletion(status, message, base64ImageCropMap, base64ImageSrcMap, currentLivenessCount);
        // mIsCompletion is a superclass flag, so image selection and finishing with a result
        // happen only for a completed OK. Statuses other than OK and the timeout code get no extra
        // handling here beyond the superclass call.
        if (status == FaceStatusNewEnum.OK && mIsCompletion) {
            getBestImage(base64ImageCropMap, base64ImageSrcMap);
            Log.i(TAG, "采集成功");
        }else if(status == FaceStatusNewEnum.DetectRemindCodeTimeout){
            // The SDK timeout can arrive while the local countdown is still running. Cancelling it
            // first keeps its onFinish from opening the dialog a second time.
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
            if (mViewBg != null) {
                mViewBg.setVisibility(View.VISIBLE);
            }
            showTimeOutDialg();
        }
    }

    private void showTimeOutDialg() {
        if (timeOutDialog == null) {
            timeOutDialog = new TimeOutDialog(this);
        }
        // The animation, transparent background and outside-touch setting are applied on every
        // show, because the same dialog instance is reused.
        Window dialogWindow = timeOutDialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.take_photo_anim); // 添加动画
        dialogWindow.setBackgroundDrawableResource(R.color.zxing_transparent);
        timeOutDialog.setCanceledOnTouchOutside(false);
        timeOutDialog.show();
        // onPause is called directly to halt liveness detection while the dialog is up; tryAgain
        // balances it with onResume.
        onPause();

        // The listener is replaced on each show. cancel finishes with no result. tryAgain
        // dismisses the dialog, hides the background, resumes detection and restarts the
        // countdown.
        timeOutDialog.setTimeOutListener(new TimeOutDialog.TimeOutListener() {
            @Override
            public void cancel() {
                FaceLiveNessExpActivity.this.finish();
            }
            @Override
            public void tryAgain() {
                if(timeOutDialog != null){
                    timeOutDialog.dismiss();
                }
                if (mViewBg != null) {
                    mViewBg.setVisibility(View.GONE);
                }
                onResume();
                timestart();
            }
        });
    }

    private void getBestImage(HashMap<String, ImageInfo> base64ImageCropMap,
                              HashMap<String, ImageInfo> base64ImageSrcMap) {
        String bestImageSrcString = null;

        if (base64ImageCropMap != null && base64ImageCropMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> svaImageCropBestList =
                    new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageCropMap.entrySet());
            Collections.sort(svaImageCropBestList, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    String quality1 = o1.getKey().split("_")[2];
                    return Float.valueOf(o2.getKey().split("_")[2]).compareTo(Float.valueOf(quality1));
                }
            });
        }

        if (base64ImageSrcMap != null && base64ImageSrcMap.size() > 0) {
            List<Map.Entry<String, ImageInfo>> svaImageSrcBestList =
                    new ArrayList<Map.Entry<String, ImageInfo>>(base64ImageSrcMap.entrySet());
            // 按 key 中的质量分从高到低排序
            Collections.sort(svaImageSrcBestList, new Comparator<Map.Entry<String, ImageInfo>>() {
                @Override
                public int compare(Map.Entry<String, ImageInfo> o1, Map.Entry<String, ImageInfo> o2) {
                    // Keys are split on "_" and the third field is parsed as a float. Comparing o2
                    // to o1 sorts higher values first, so an entry whose third field is 0.92 comes
                    // before one with 0.85. A key with fewer than three fields throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric field throws
                    // NumberFormatException.
                    String quality1 = o1.getKey().split("_")[2];
                    return Float.valueOf(o2.getKey().split("_")[2]).compareTo(Float.valueOf(quality1));
                }
            });
            // After the descending sort, index 0 holds the highest-scored source image.
            bestImageSrcString = svaImageSrcBestList.get(0).getValue().getBase64();
        }

        // When the source map is null or empty, bestImageSrcString is still null here, and that
        // null is stored and returned with RESULT_OK.
        IntentUtils.getInstance().setBitmap(bestImageSrcString);

        Intent intent = new Intent();
        intent.putExtra(FaceLiveNessExpActivity.KEY_BASE_BITMAP, bestImageSrcString);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void finish() {
        // Cancelling here stops a pending onFinish from opening the dialog after the activity has
        // started finishing.
        if (timeOutDialog != null && timeOutDialog.isShowing()) {
            timeOutDialog.dismiss();
        }
        timeOutDialog = null;
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Repeats the cleanup from finish() for destruction that does not go through finish(),
        // such as the system reclaiming the activity.
        if (timeOutDialog != null && timeOutDialog.isShowing()) {
            timeOutDialog.dismiss();
        }
        timeOutDialog = null;
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.onDestroy();
    }
}
