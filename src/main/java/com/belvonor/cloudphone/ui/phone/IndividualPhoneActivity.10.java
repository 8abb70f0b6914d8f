package com.belvonor.cloudphone.ui.phone;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.belvonor.cg.android.core.channel.combination.ChannelStatusListener;
import com.belvonor.cg.android.core.message.pojo.SdkUserCameraResultObj;
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.cg.android.core.socket.VibratorListener;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.location.PLocationData;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.belvonor.cloudphone.utils.UploadPermissionUtil;
import com.blankj.utilcode.util.LogUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Individual real phone control Activity.
 */
public class IndividualPhoneActivity extends BaseActivity implements SocketLifecycleListener
        , VibratorListener, TextureView.SurfaceTextureListener, ChannelStatusListener
        , LoadingDialog.OnDialogDismissListener {

    static final String TAG;

    private static PhoneApp phoneAppApplication;
    private Runnable dismissTipRunnable;
    /**
     * Set when the user cancels an upload. Callbacks then skip the remote reply but still close
     * the dialog.
     */
    private boolean isClickCancel;
    private LoadingDialog mLoadingDialog;
    private SocketLifecycleObserver mSocketLifecycleObserver;
    private DefaultDisposablePoolImpl mUploadMobilePhoneFilePool;

    private PhoneParams phoneParams;
    private PhoneViewModel phoneViewModel;
    private RelativeLayout waitConnectView;
    private String mDefinition = "HD";

    private boolean isNeedInitLocalFloatButton = true;
    /**
     * Declared volatile so that the check before a video reconnect sees writes made on other
     * threads.
     */
    private volatile boolean isNeedReConnect = false;
    private boolean isFromFloat = true;
    /**
     * Selects which signal reports a finished upload and whether a closed picker is reported.
     */
    private boolean isUploadPage = true;
    private boolean isKickOffLine = false;
    private Handler mHandler = new MyHandler(this);

    /**
     * Each request code is handled by its own if-block rather than an else-if chain, so every
     * block must check its own code. A return ends the whole method, not only the current block.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult: resultCode： " + resultCode);
        Log.d(TAG, "onActivityResult: requestCode： " + requestCode);
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data != null) {
                // This local shadows the isFromFloat field. The field is left unchanged here.
                boolean isFromFloat = data.getBooleanExtra("is_from_float_button", false);
                String id = data.getStringExtra("rtmp_uuid");
                // If neither the float flag nor an id is present, a null take-video result is
                // sent. If the float flag is set but the id is empty, nothing is sent at all.
                if (isFromFloat || !TextUtils.isEmpty(id)) {
                    if (!TextUtils.isEmpty(id)) {
                        LogUtils.iTag(TAG, "成功推流，返回id: " + id);

                        if (isFromFloat) {
                            ToastUtils.showToast(R.string.phone_shoot_success);//拍摄成功
                            mSocketLifecycleObserver.sendUserPushVideo(id);
                        } else {
                            mSocketLifecycleObserver.sendTakeVideoResult(id);
                        }
                    }
                } else {
                    mSocketLifecycleObserver.sendTakeVideoResult(null);
                }
            }
        }

        if (requestCode == 101 || requestCode == 102) {
            if (resultCode == RESULT_OK && data != null && data.getByteArrayExtra("photo_data") != null) {
                mSocketLifecycleObserver.openJpegConnection(data.getByteArrayExtra("photo_data"));
            } else if (resultCode == RESULT_OK && data != null && data.getByteArrayExtra("photo_data") != null) {
                mSocketLifecycleObserver.openJpegConnection(data.getByteArrayExtra("photo_data"));
            } else if (resultCode == 1000) {
                openRtmpCamera(false);
            } else {
                mSocketLifecycleObserver.sendUseCameraResult(1001);
            }
        }

        if (requestCode == 3) {
            // A kick-off takes precedence over the result and stops the method before the preview
            // or any reply.
            if (isKickOffLine) {
                failedToLogin(9);
                return;
            }
            if (resultCode == RESULT_OK) {
                startPreview(false);
            } else {
                // Only a picture request that did not come from the float button expects a null
                // reply on cancel. In both cancel cases the local float button is re-initialised.
                if (!isFromFloat) {
                    mSocketLifecycleObserver.sendTakePictureResponse(null);
                }
                isNeedInitLocalFloatButton = true;
            }
        }

        // Select-file result codes used below: 0 means a link was returned, 1 no file chosen, 3
        // path not resolved, 4 upload failed, 5 slicing failed.
        if (requestCode == 103) {
            if (data == null) {
                LogUtils.iTag(TAG, "data:" + data);
                // Null data means the picker was closed. The remote side is told only when this is
                // not the upload page.
                if (!isUploadPage) {
                    mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(1
                            , "", "");
                }
                return;
            }

            Uri uri = data.getData();
            LogUtils.iTag(TAG, "onActivityResult 文件管理器返回：" + uri.toString());
            File file = null;
            // The path is resolved only above KITKAT. On older versions file stays null and the
            // request is reported as a path error.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                String filePath = FileUtil.getPathForUri(this, uri);
                LogUtils.iTag(TAG, "path: " + filePath);
                if (!TextUtils.isEmpty(filePath)) {
                    file = new File(filePath);
                }
            }

            // A name without a dot has no extension for the type check, so it is treated like an
            // unresolved path.
            if (file == null || !file.getName().contains(".")) {
                LogUtils.eTag(TAG, "select file error");
                showTipsDialog("获取文件出错，未读取到文件路径");
                // The tip is dismissed by dismissTipRunnable 2000 ms later. The same pattern is
                // used for each tip below.
                mHandler.postDelayed(dismissTipRunnable, 2000);
                // 获取文件出错
                mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(3,
                        "", "");
                return;
            }

            final String fileName = file.getName();
            // Takes the text after the last dot, e.g. "report.final.pdf" gives "pdf".
            String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            long length = file.length();
            // 500 * 1024 * 1024 = 524288000 bytes. This still fits in an int before being compared
            // with the long length. Oversized files return without sending any select-file result.
            if (length > 500 * 1024 * 1024) {
                showTipsDialog("文件大小超过500M,请重新选择");
                mHandler.postDelayed(dismissTipRunnable, 2000);
                // 获取文件过大，不上传
                return;
            }
            LogUtils.iTag(TAG, "选中的file大小：" + length);
            if (UploadPermissionUtil.getInstance().hasPermissionForFile(fileType)) {
                showTipsDialog("您没有权限上传该类型的文件,请重新选择");
                mHandler.postDelayed(dismissTipRunnable, 2000);
                // 权限不够，不上传
                return;
            }

            // The dialog is shown and reset to "(0%)" before the upload starts, so progress
            // callbacks always have a dialog to update.
            showLoadingDialog();
            mLoadingDialog.getTvDialogLoadingContent().setText(R.string.uploading);
            mLoadingDialog.getTvDialogLoadingProgress().setVisibility(View.VISIBLE);
            mLoadingDialog.getTvDialogLoadingProgress().setText("(0%)");


            // The returned pool is kept in a field. While isClickCancel is set, every callback
            // skips the remote reply but still dismisses the dialog.
            mUploadMobilePhoneFilePool = phoneViewModel.uploadFile(file, new FileUtil.OnUploadListener() {
                @Override
                public void onCutError(IOException e) {
                    LogUtils.iTag(TAG, "选择真机文件切片失败。");
                    if (!isClickCancel) {
                        // 分片上传错误
                        mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(5,
                                "", "");
                        ToastUtils.showToast(R.string.upload_failed);
                    }
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                }

                @Override
                public void onUploadSuccess(String downloadLink, UploadResponse response) {
                    // 上传成功
                    if (!isClickCancel) {
                        // The upload page reports through the file-upload signal. The select-file
                        // flow reports through the select-file result with code 0.
                        if (isUploadPage) {
                            mSocketLifecycleObserver.sendFileUpload(downloadLink, fileName);
                        } else {
                            mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(0,
                                    downloadLink, fileName);
                        }
                    }

                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    LogUtils.iTag(TAG, "downloadlink:" + downloadLink);
                    Toast.makeText(IndividualPhoneActivity.this, R.string.file_uploaded_successfully, Toast.LENGTH_SHORT).show();
                }


                @Override
                public void onUploadFail() {
                    // 上传失败
                    LogUtils.iTag(TAG, "选择真机文件上传失败。");
                    if (!isClickCancel) {
                        showTipsDialog(getResources().getString(R.string.upload_failed));
                        mHandler.postDelayed(dismissTipRunnable, 2000);
                        // 上传失败
                        mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(4,
                                "", "");
                    }
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                }

                @Override
                public void onUploadProgress(double progress) {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.getTvDialogLoadingProgress()
                                .setText(String.format(Locale.getDefault(), "(%d%%)", (int) progress));
                    }
                }
            });
        }

        // With isUpload set, an empty link is reported as code 1 and a non-empty link as code 0.
        // Without it, only a non-empty link is forwarded, and an empty one sends nothing.
        if (requestCode == 104) {
            if (data != null) {
                boolean isUpload = data.getBooleanExtra("is_mobile_phone_file_manager",
                        false);
                String downloadLink = data.getStringExtra("downloadLink");
                String fileName = data.getStringExtra("is_mobile_phone_file_name");

                LogUtils.iTag(TAG, "发送文件上传信令，downloadLink = " + downloadLink);
                if (mSocketLifecycleObserver != null) {
                    // 选择真机文件页面不返回文件
                    if (isUpload && TextUtils.isEmpty(downloadLink)) {
                        mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(1,
                                "", "");
                    }
                    if (isUpload && !TextUtils.isEmpty(downloadLink)) {
                        mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(0,
                                downloadLink, fileName);
                    }
                    if (!isUpload && !TextUtils.isEmpty(downloadLink)) {
                        mSocketLifecycleObserver.sendFileUpload(downloadLink, fileName);
                    }
                }
            }
        }

        // Scan status codes sent here: 0 success, 1 user cancel, 2 timeout, 3 no image to upload,
        // 4 image upload failed. Timeout is checked before data, because it may arrive with or
        // without an intent.
        if (requestCode == 4 || requestCode == 5) {
            if (resultCode == 10) {
                LogUtils.iTag(TAG, "扫码超时");
                mSocketLifecycleObserver.sendScanResult(1, 2, "扫码超时", "");
            } else if (data != null) {
                LogUtils.iTag(TAG, "用户扫码回调");
                // Index 0 holds the scanned content and index 2 the path of the captured image.
                // Request 5 needs the array to have at least three entries.
                String[] barCodeData = data.getStringArrayExtra("extra_barcode_data");
                if (barCodeData != null) {
                    // Only request 5 uploads the captured image. Request 4 replies with the
                    // content alone.
                    if (requestCode == 5) {
                        if (TextUtils.isEmpty(barCodeData[2])) {
                            mSocketLifecycleObserver.sendScanResult(1, 3, barCodeData[0], "");
                        } else {
                            FileUtil.uploadFile(IndividualPhoneActivity.this, barCodeData[2], new FileUtil.OnUploadListener() {
                                @Override
                                public void onCutError(IOException e) {
                                    LogUtils.iTag(TAG, "onCutError" + e.getMessage());
                                    mSocketLifecycleObserver.sendScanResult(1, 4, barCodeData[0], "");
                                    // The temporary image is deleted after every upload outcome,
                                    // success or failure.
                                    FileUtil.deleteFile(barCodeData[2]);
                                }

                                @Override
                                public void onUploadSuccess(String url, UploadResponse response) {
                                    LogUtils.iTag(TAG, "onUploadSuccess=" + url);
                                    mSocketLifecycleObserver.sendScanResult(1, 0, barCodeData[0], url);
                                    FileUtil.deleteFile(barCodeData[2]);
                                }

                                @Override
                                public void onUploadFail() {
                                    LogUtils.iTag(TAG, "onUploadFail");
                                    mSocketLifecycleObserver.sendScanResult(1, 4, barCodeData[0], "");
                                    FileUtil.deleteFile(barCodeData[2]);
                                }

                                @Override
                                public void onUploadProgress(double progress) {

                                }
                            });
                        }
                    } else {
                        mSocketLifecycleObserver.sendScanResult(1, 0, barCodeData[0], "");
                    }
                } else {
                    // If the array extra is absent, the result is read in the ZXing
                    // IntentIntegrator format instead.
                    IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                    final String qrContent = result.getContents();
                    Toast.makeText(this, "扫描结果: " + qrContent + "\n" + "类型: " + result.getFormatName(),
                            Toast.LENGTH_LONG).show();
                    if (requestCode == 5) {
                        FileUtil.uploadFile(IndividualPhoneActivity.this, result.getBarcodeImagePath(),
                                new FileUtil.OnUploadListener() {
                                    @Override
                                    public void onCutError(IOException e) {
                                        LogUtils.iTag(TAG, "onCutError" + e.getMessage());
                                        mSocketLifecycleObserver.sendScanResult(1, 4,
                                                qrContent, "");
                                        FileUtil.deleteFile(result.getBarcodeImagePath());
                                    }

                                    @Override
                                    public void onUploadSuccess(String url, UploadResponse response) {
                                        LogUtils.iTag(TAG, "onUploadSuccess=" + url);
                                        mSocketLifecycleObserver.sendScanResult(1, 0,
                                                qrContent, url);
                                        FileUtil.deleteFile(result.getBarcodeImagePath());
                                    }

                                    @Override
                                    public void onUploadFail() {
                                        LogUtils.iTag(TAG, "onUploadFail");
                                        mSocketLifecycleObserver.sendScanResult(1, 4,
                                                qrContent, "");
                                        FileUtil.deleteFile(result.getBarcodeImagePath());
                                    }

                                    @Override
                                    public void onUploadProgress(double progress) {

                                    }
                                });
                    } else {
                        mSocketLifecycleObserver.sendScanResult(1, 0, qrContent, "");
                    }
                }
            } else {
                LogUtils.iTag(TAG, "用户取消扫码");
                mSocketLifecycleObserver.sendScanResult(1, 1, "用户取消", "");
            }
        }


        if (requestCode == 105) {
            LogUtils.iTag(TAG, "拍照界面返回。");
            if (mSocketLifecycleObserver == null) {
                return;
            }
            // Result code 0 is reported as error type 4 without looking at the extras.
            if (resultCode == 0) {
                SdkUserCameraResultObj sdkUserCameraResultObj = new SdkUserCameraResultObj(4);
                mSocketLifecycleObserver.sendSdkPhotoOrVideo(sdkUserCameraResultObj);
                return;
            }

            // If there are no extras, no reply is sent for this request.
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                int errorType = bundle.getInt("error_type", 0);
                // A non-zero error type is sent on its own, without any photo or video fields.
                if (errorType != 0) {
                    // 回调错误
                    SdkUserCameraResultObj sdkUserCameraResultObj = new SdkUserCameraResultObj(errorType);
                    mSocketLifecycleObserver.sendSdkPhotoOrVideo(sdkUserCameraResultObj);
                    return;
                }

                // A missing type defaults to 1 (photo). Any other value is treated as a video.
                int type = bundle.getInt("type", 1);
                if (type == 1) {
                    // 拍照
                    String url = bundle.getString("url", "");
                    int edit = bundle.getInt("edit", 0);
                    SdkUserCameraResultObj sdkUserCameraResultObj = new SdkUserCameraResultObj(errorType, url, edit);
                    mSocketLifecycleObserver.sendSdkPhotoOrVideo(sdkUserCameraResultObj);
                } else {
                    // 录像
                    String videoId = bundle.getString("video_id", "");
                    double duration = bundle.getDouble("duration", 0);
                    String thumbPath = bundle.getString("thumb_Path", "");
                    int width = bundle.getInt("width", 0);
                    int height = bundle.getInt("height", 0);
                    SdkUserCameraResultObj sdkUserCameraResultObj = new SdkUserCameraResultObj(errorType, videoId, duration, thumbPath, width, height);
                    mSocketLifecycleObserver.sendSdkPhotoOrVideo(sdkUserCameraResultObj);
                }
            }
        }

        if (requestCode == 6) {
            // 取消定位或关闭页面
            if (resultCode == 9) {
                LogUtils.iTag(TAG, "用户选择位置取消");
                mSocketLifecycleObserver.sendMapSelectResult(1, "", 0, 0, "", "", "", "", "", "", "", "", "", "", "", -1, 0.5);
            } else if (data != null) {
                // 选择位置页面返回的数据
                LogUtils.iTag(TAG, "用户选择位置回调数据");
                PLocationData locationData = data.getParcelableExtra("key_get_location");
                if (locationData != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("\nLat= ").append(locationData.getLatitude())
                            .append("\nLon= ").append(locationData.getLongitude())
                            .append("\nTitle= ").append(locationData.getTitle())
                            .append("\nAddress= ").append(locationData.getAddress())
                            .append("\nProvince= ").append(locationData.getProvince())
                            .append("\nCityCode= ").append(locationData.getCityCode())
                            .append("\nThumbPath= ").append(locationData.getThumbPath());

                    Log.d(TAG, "jdoe->onActivityResult()" + "\nLat=" + sb.toString());
                    // Longitude is passed before latitude.
                    mSocketLifecycleObserver.sendMapSelectResult(0, "", locationData.getLongitude(),
                            locationData.getLatitude(),
                            "", locationData.getAddress(), "", "",
                            "", "",
                            locationData.getProvince(), "", locationData.getCityCode()
                            , "", "", 1, 0.5);
                }
            } else {
                // 定位失败
                LogUtils.iTag(TAG, "定位失败");
                mSocketLifecycleObserver.sendMapSelectResult(2, "", 0, 0, "", "", "", "", "", "", "", "", "", "", "", -1, 0.5);
            }
        }

        if (requestCode == 12) {
            // Result code 9 is ignored here, so no reply is sent for this request.
            if (resultCode == 9) {
                // 取消关闭
            } else if (data != null) {
                // 选择位置页面返回的数据
                LogUtils.iTag(TAG, "用户选择位置回调数据");
                PLocationData locationData = data.getParcelableExtra("key_get_location");

                if (locationData != null) {
                    // 注意参数顺序
                    mSocketLifecycleObserver.sendLocationResult(false, 0, locationData.getLongitude(),
                            locationData.getLatitude(), 0f, 0, 0, "", "GCJ-02");
                    ToastUtils.showToast("位置修改成功");
                }
            }
        }

        if (requestCode == 8) {
            if (data != null) {
                LogUtils.iTag(TAG, "用户选择位置回调数据");
                PLocationData locationData = data.getParcelableExtra("key_get_location");
                if (locationData != null) {
                    mSocketLifecycleObserver.sendPoiSearchResult(0, locationData.getLongitude(),
                            locationData.getLatitude(), locationData.getAddress());
                }
            } else {
                LogUtils.iTag(TAG, "用户选择位置取消");
                mSocketLifecycleObserver.sendPoiSearchResult(1, 0,
                        0, "");
            }
        }

        if (requestCode == 106) {
            if (resultCode == RESULT_OK && null != data) {
                // -1 marks a missing extra. The current size is kept unless both width and height
                // are present.
                int width = data.getIntExtra("select_phone_width", -1);
                int height = data.getIntExtra("select_phone_height", -1);
                LogUtils.iTag(TAG, " onActivityResult: 分辨率发生变化，重连显示通道");
                if (width != -1 && height != -1) {
                    //先暂时修改成用户传过来的
                    phoneParams.width = width;
                    phoneParams.height = height;
                }
                LogUtils.iTag(TAG, " onActivityResult： 清晰度:" + mDefinition + ", 分辨率: " + width + " X " + height);
                // The waiting view is shown even when the reconnect below is skipped.
                waitConnectView.setVisibility(View.VISIBLE);
                // The reconnect is skipped while one is already pending or after the background
                // timeout.
                if (!isNeedReConnect && !phoneAppApplication.isBackgroundTimeOut()) {
                    videoChannelReconnect();
                }
            }
        }
    }
}
