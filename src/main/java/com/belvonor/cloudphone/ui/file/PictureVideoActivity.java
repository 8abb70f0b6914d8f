/*
 * Lets the user pick one image or video from the device's media, preview an image, and upload it,
 * returning the upload result to the caller or sending the file on to selected cloud phones. A
 * scan fills mFileInfos, a main-looper Handler shows it in a four-column grid, and taps keep at
 * most one entry selected as mCurrentFileInfo. The upload button may first compress an image with
 * Luban, then uploadFile copies the file into a cache folder and hands it to FileUtil.uploadFile
 * while a LoadingDialog shows progress. mOnUploadListener finishes the flow, and the isUploading
 * flag blocks a second upload until a result, a failure or a dialog dismissal clears it.
 */
package com.belvonor.cloudphone.ui.file;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.content.MimeType;
import com.belvonor.cloudphone.data.CloudPhoneCmd;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.belvonor.cloudphone.utils.UploadPermissionUtil;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PictureVideoActivity extends BaseActivity implements LoadingDialog.OnDialogDismissListener {

    private static final String TAG = "PictureVideoActivity";
    /**
     * Replaced as a whole by each scan result; adapter positions index into this list, and the
     * selection flag is stored on its entries.
     */
    List<FileInfo> mFileInfos = new ArrayList<>();
    private RecyclerView mImageFileListRv;
    private ImageView mLoadingIv;
    private View mEmptyView;
    /**
     * Same object as mImageAndVideoAdapter, seen through its interface; used only to push a new
     * list in refreshRecyclerView.
     */
    private FileInfoAdapterInterface mImptAdapterData;
    /**
     * Set to true only after the permission and fast-click checks pass in uploadFile; the result
     * callbacks, copy failure and dialog dismissal set it back to false.
     */
    private boolean isUploading;
    private GridLayoutManager mMGridLayoutManager;
    private ImageAndVideoAdapter mImageAndVideoAdapter;
    private Button mUploadFileBt;
    private Button mPreViewbt;
    private TextView mPreviewText;
    private LoadingDialog mLoadingDialog;
    private LinearLayout artwork_layout;
    private CheckBox checkBox;
    /**
     * Returned by FileUtil.uploadFile; clearPool is called on it when the loading dialog is
     * dismissed and in onDestroy.
     */
    private DefaultDisposablePoolImpl mUploadFileDisposablePool;
    /**
     * Intent extra key; true selects images, and a missing extra means videos.
     */
    public static final String UPLOAD_FILE_TYPE = "upload_file_type";
    /**
     * Message code sent by the scan callback so the list refresh runs on the main looper.
     */
    private static final int UPDATE_FILES_DATA = 11;
    /**
     * IMAGE and VIDEO are passed unchanged to ScanFileManager.startScanFile as the media type to
     * scan.
     */
    private static final int IMAGE = 1;
    private static final int VIDEO = 3;
    private boolean isPicture;

    /**
     * The selected entry, or null when nothing is selected; uploadFile may overwrite its filePath
     * with the compressed copy's path.
     */
    private FileInfo mCurrentFileInfo;
    private ImagePreviewFragment imagePreviewFragment;
    /**
     * Posted with a 2-second delay after a tip dialog is shown so that the tip closes by itself.
     */
    private Runnable dismissRunnable;
    /**
     * Set in initData to the cache dir plus "copy_media/"; the trailing slash lets a file name be
     * appended directly.
     */
    private String COPY_PATH = "";
    /**
     * A value starting with "[" is split into a list of codes during dispatch; any other value is
     * put in front of a JSON command.
     */
    private String ids; //传进来的手机id
    private boolean isListFrom = false; //是否是列表界面跳转过来的 true:是 false 不是

    @Override
    protected int setLayoutId() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //设置保持屏幕常量
        return R.layout.file_pic_video;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without an intent the defaults apply: video mode, not from the list, and ids stays null.
        Intent intent = getIntent();
        if (intent != null) {
            isPicture = intent.getBooleanExtra(UPLOAD_FILE_TYPE, false);
            isListFrom = intent.getBooleanExtra("is_from_list", false);
            ids = intent.getStringExtra("select_phone_ids");
        }
        // initView starts the scan before COPY_PATH is set; this order works because COPY_PATH is
        // read only once the user starts an upload.
        initView();
        COPY_PATH = PhoneApp.getAppContext().getCacheDir() + File.separator + "copy_media" + "/";
    }

    /**
     * Set by Luban's success callback and cleared before an uncompressed upload, so an earlier
     * compressed path is never reused for another file.
     */
    private String compressFilePath;//压缩完以后文件的路径

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initView() {
        mImageFileListRv = findViewById(R.id.image_File_list_rv);
        mLoadingIv = findViewById(R.id.image_loading_gif_iv);
        mEmptyView = findViewById(R.id.image_empty_view);
        mUploadFileBt = findViewById(R.id.upload_image_bt);
        mPreViewbt = findViewById(R.id.preview_bt);
        mPreviewText = findViewById(R.id.toolbar_title);
        artwork_layout = findViewById(R.id.artwork_layout);
        checkBox = findViewById(R.id.artwork_checkbox);

        // Glide plays the animated loading drawable while a scan runs.
        Glide.with(this).load(R.drawable.loading_gif_bg).into(mLoadingIv);
        dismissRunnable = () -> {
            dismissTipDialog();
        };
        // The intent flag picks what to scan; only image mode offers a preview.
        if (isPicture) {
            getFiles(IMAGE);
            mPreViewbt.setVisibility(View.VISIBLE);
        } else {
            getFiles(VIDEO);
            mPreViewbt.setVisibility(View.GONE);
        }

        // Nothing happens without a selection. Images with the artwork checkbox unchecked go
        // through compressFile, which calls uploadFile when it succeeds; videos and checked images
        // upload the original.
        mUploadFileBt.setOnClickListener(v -> {
            if (mImageAndVideoAdapter.getCurrentSelectItem() != -1) {
                if (isPicture && !checkBox.isChecked()) {
                    compressFile();
                } else {
                    compressFilePath = null;
                    uploadFile();
                }
            }
        });
        // Opening the preview shows the title and the artwork checkbox row and hides the preview
        // button; onBackPressed reverses these changes. The fragment receives the selected path
        // and the whole list.
        mPreViewbt.setOnClickListener(v -> {
            if (mImageAndVideoAdapter.getCurrentSelectItem() != -1) {
                mPreviewText.setVisibility(View.VISIBLE);
                mPreViewbt.setVisibility(View.GONE);
                artwork_layout.setVisibility(View.VISIBLE);
                //创建fragment并添加到activity
                imagePreviewFragment = new ImagePreviewFragment(mCurrentFileInfo.filePath, mFileInfos);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, imagePreviewFragment).commit();
            }
        });
        mMGridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        mImageFileListRv.setLayoutManager(mMGridLayoutManager);
        mImageAndVideoAdapter = new ImageAndVideoAdapter(this);
        // Single selection: with item 5 selected, tapping item 2 clears 5, marks 2 and stores it;
        // tapping 2 again clears it and resets the selection to -1 and the current file to null.
        mImageAndVideoAdapter.setOnItemClickListener((view, position) -> {
            FileInfo fileInfo = mFileInfos.get(position);
            int currentSelectItem = mImageAndVideoAdapter.getCurrentSelectItem();
            if (position == currentSelectItem) {
                fileInfo.isSelected = false;
                mImageAndVideoAdapter.notifyItemChanged(position);
                mImageAndVideoAdapter.setCurrentSelectItem(-1);
                mCurrentFileInfo = null;
            } else {
                if (currentSelectItem != -1) {
                    mFileInfos.get(currentSelectItem).isSelected = false;
                    mImageAndVideoAdapter.notifyItemChanged(currentSelectItem);
                }
                fileInfo.isSelected = true;
                mImageAndVideoAdapter.setCurrentSelectItem(position);
                mImageAndVideoAdapter.notifyItemChanged(position);
                mCurrentFileInfo = fileInfo;
            }
        });
        // The manager is built with one column and then widened to four before the adapter is
        // attached.
        mMGridLayoutManager.setSpanCount(4);
        mImageFileListRv.setAdapter(mImageAndVideoAdapter);
        mImptAdapterData = mImageAndVideoAdapter;
    }

    /**
     * 压缩文件
     */
    private void compressFile() {
        // Compression happens only when the content type derived from the file name is listed in
        // MimeType.MIME_MAP_IMAGE.
        File sourcePicture = new File(mCurrentFileInfo.filePath);
        String type = FileUtil.getContentType(sourcePicture.getName());
        if (!TextUtils.isEmpty(type)) {
            if (Arrays.asList(MimeType.MIME_MAP_IMAGE).contains(type)) {
                // Compressed output goes into the app's internal files dir, under "compressImage",
                // which is created when missing.
                String targetPath = getFilesDir() + File.separator + "compressImage";
                File file = new File(targetPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Luban.with(PhoneApp.getAppContext())
                        .load(sourcePicture)
                        .ignoreBy(30)
                        .setTargetDir(targetPath)//缓存压缩图片路径
                        .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")))//过滤gif
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                                Log.i(TAG, "开始压缩");
                            }

                            @Override
                            public void onSuccess(File file) {
                                Log.i(TAG, "压缩成功 压缩后的大小为： " + file.length());
                                // The compressed path is stored first, because uploadFile reads
                                // compressFilePath to swap it in for the selected file's path.
                                compressFilePath = file.getPath();
                                uploadFile();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.i(TAG, "压缩失败");
                                // On failure only a toast is shown; the selection stays, so the
                                // user can tap upload again.
                                ToastUtils.showToast(getResources().getString(R.string.upload_failed_try_again));
                            }
                        }).launch();
            }
        }
    }

    /**
     * activity 返回
     */
    @Override
    public void onBackPressed() {
        //预览fragment存在时先关闭预览
        if (imagePreviewFragment != null) {
            Log.i(TAG,"previewfragment is not null ");
            getSupportFragmentManager().beginTransaction().remove(imagePreviewFragment).commit();
            imagePreviewFragment = null;
            mPreviewText.setVisibility(View.GONE);
            artwork_layout.setVisibility(View.GONE);
            mPreViewbt.setVisibility(View.VISIBLE);
            //取消fragment时将选项信息清空
            if (isPicture) {
                mImageAndVideoAdapter.setCurrentSelectItem(-1);
                mCurrentFileInfo = null;
                getFiles(IMAGE);
            }

        } else {
            mImageAndVideoAdapter.setCurrentSelectItem(-1);
            mCurrentFileInfo = null;
            super.onBackPressed();
        }
    }

    /**
     * activity 停止
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs only for a non-null selection that is not a fast repeat click. It checks upload
     * permission for the file extension, applies any compressed path, copies the file into
     * COPY_PATH and starts the upload with a progress dialog.
     */
    private void uploadFile() {
        if (FastClickUtils.isFastClick()) {
            return;
        }

        if (mCurrentFileInfo == null) {
            return;
        }
        String type = mCurrentFileInfo.name;
        // Extension taken after the last dot, e.g. "IMG_01.jpg" gives lastIndexOf 6 and "jpg"; a
        // name with no dot gives -1 + 1 = 0, so the whole name is used.
        String suffix = type.substring(type.lastIndexOf(".") + 1, type.length());

        // This check is skipped entirely when the screen was opened from the list. When it applies
        // and the user may not upload this type, a tip shows for 2 seconds and nothing is uploaded.
        if (!UploadPermissionUtil.getInstance().hasPermissionForFile(suffix) && !isListFrom) {
            //没有权限上传该类型的，直接终止流程。
            LogUtils.eTag(TAG, "没有权限上传该类型的文， type: " + type);
            showTipsDialog("您没有权限上传该类型的文件,请重新选择");
            mHandler.postDelayed(dismissRunnable, 2000);
            return;
        } else {
            LogUtils.iTag(TAG, "点击上传按钮。");
        }
        // Set only after the permission check, so a rejected type never leaves the flag stuck on
        // true.
        if (isUploading) return;
        isUploading = true;

        // The path now points at the compressed file, but name is unchanged, so the cache copy and
        // the upload keep the original file name.
        if (compressFilePath != null && !compressFilePath.equals("")) {
            Log.i(TAG, "压缩路径");
            mCurrentFileInfo.filePath = compressFilePath;
        }
        // The upload reads the copy in COPY_PATH, not the source file; the result callbacks delete
        // this copy by the same name.
        boolean copy = copyFile(mCurrentFileInfo);
        if (copy) {
            // A new dialog is created for every upload, and its progress text starts at "(0%)";
            // onUploadProgress updates the same text view.
            showLoadingDialog();
            mLoadingDialog.getTvDialogLoadingContent().setText(R.string.uploading);
            mLoadingDialog.getTvDialogLoadingProgress().setVisibility(View.VISIBLE);
            mLoadingDialog.getTvDialogLoadingProgress().setText("(0%)");
            //开始上传文件
            mUploadFileDisposablePool = FileUtil.uploadFile(this, COPY_PATH + mCurrentFileInfo.name, mOnUploadListener);
        } else {
            isUploading = false;
            Toast.makeText(this, "文件上传失败。", Toast.LENGTH_SHORT).show();
            LogUtils.eTag(TAG, "复制失败");
        }
    }

    /**
     * Shows only the loading image while scanning. The callback swaps in the new list and posts
     * UPDATE_FILES_DATA, so the views are updated on the main looper.
     */
    private void getFiles(int type) {
        mLoadingIv.setVisibility(View.VISIBLE);
        mImageFileListRv.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);

        ScanFileManager.getInstance().startScanFile(getContentResolver(), type, fileInfos -> {
            mFileInfos = fileInfos;
            Message tempMsg = new Message();
            tempMsg.what = UPDATE_FILES_DATA;
            Handler handler = mHandler;
            // mHandler is null after onDestroy, so a scan that completes later is dropped instead
            // of touching views.
            if (handler != null) {
                handler.sendMessage(tempMsg);
            }
        });
    }

    /**
     * Registers this activity as the dismiss listener, so closing the dialog cancels the upload
     * through onDialogDismiss.
     */
    private void showLoadingDialog() {
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setOnDialogDismissListener(this);
        mLoadingDialog.show();
    }

    private void refreshRecyclerView() {
        // An empty result shows the empty view. Otherwise the list becomes visible and the adapter
        // gets the new list.
        if (mFileInfos.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingIv.setVisibility(View.GONE);
            mImageFileListRv.setVisibility(View.GONE);

        } else {
            mEmptyView.setVisibility(View.GONE);
            mLoadingIv.setVisibility(View.GONE);
            mImageFileListRv.setVisibility(View.VISIBLE);
            if (mImptAdapterData != null) {
                mImptAdapterData.setFileInfos(mFileInfos);
            }
        }
    }

    /**
     * Creates the cache folder when it is missing and otherwise deletes any earlier copy with the
     * same name. It then copies in 1 KB chunks and returns false on any exception.
     */
    private boolean copyFile(FileInfo fileInfo) {
        try {
            File source = new File(fileInfo.filePath);
            Log.i(TAG, "new" + fileInfo.filePath + COPY_PATH + fileInfo.name);
            File dest = new File(COPY_PATH + fileInfo.name);
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            } else {
                if (dest.exists()) {
                    dest.delete();
                }
            }
            dest.createNewFile();
            FileInputStream fis = new FileInputStream(source);
            FileOutputStream fos = new FileOutputStream(dest);
            byte[] temp = new byte[1024];
            int i;
            while ((i = fis.read(temp)) != -1) {
                fos.write(temp, 0, i);
            }
            fis.close();
            fos.flush();
            fos.close();
            LogUtils.iTag(TAG, "source path:" + fileInfo.filePath + "--> dest path:" + COPY_PATH + fileInfo.name + "成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.eTag(TAG, e.getMessage());
            return false;
        }
    }


    /**
     * Cancels pending upload work in the pool and allows a new upload.
     */
    @Override
    public void onDialogDismiss() {
        LogUtils.iTag(TAG, "点击取消上传。 ");
        if (mUploadFileDisposablePool != null) {
            mUploadFileDisposablePool.clearPool();
        }
        isUploading = false;
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks and messages are removed and the handler is nulled, so late scan
        // results and upload failures skip posting to it.
        if (dismissRunnable != null) {
            dismissRunnable = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        if (mUploadFileDisposablePool != null) {
            mUploadFileDisposablePool.clearPool();
        }
        super.onDestroy();
    }

    /**
     * Bound to the main looper, so refreshRecyclerView always touches views on the UI thread
     * whatever thread the scan callback used.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.d(TAG, "handleMessage: " + msg.what);
            if (msg.what == UPDATE_FILES_DATA) {
                refreshRecyclerView();
            }
            super.handleMessage(msg);
        }
    };

    FileUtil.OnUploadListener mOnUploadListener = new FileUtil.OnUploadListener() {
        @Override
        public void onUploadSuccess(String downloadPath, UploadResponse response) {
            // From the list screen, success takes two more requests: bind the uploaded file to the
            // user, then send it to the selected phones. Otherwise the link is returned to the
            // caller at once.
            if (isListFrom) {
                //来自列表界面的请求
                //将上传的文件绑定到当前用户
                Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
                // A missing or invalid token is reported on the EventBus as TOKEN_UN_VALID, and no
                // bind request is made.
                if (token == null || !token.isValid()) {
                    LogUtils.eTag(TAG, "token 无效。");
                    EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
                    return;
                }
                // The stored user id defaults to 0 when none was saved.
                int userID = (Integer) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
                HashMap<String, Object> params = new HashMap<>();
                params.put("fileserver_url", downloadPath);//文件上传成功返回的地址
                params.put("file_name", mCurrentFileInfo.name);//文件名字
                params.put("file_type", 3); // 文件类型
                params.put("user_id", userID);//登录用户的id
                params.put("file_size", mCurrentFileInfo.size);//文件大小
                params.put("md5", response.getFileMd5());
                params.put("distribute_path", "/sdcard/DCIM/Camera/");
                PhoneService szPhoneService = ApiClient.getClient().create(PhoneService.class);
                // The bind request carries the JWT and the upload's URL, name, size and MD5 from
                // the upload response.
                Call<ResponseBody> call = szPhoneService.filesBindUser(token.getJWT(), params);
                retrofit2.Callback<ResponseBody> scb = new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        try {
                            byte[] bytes = response.body().bytes();
                            String bodyStr = new String(bytes);
                            JSONObject object = new JSONObject(bodyStr);
                            int code = object.optInt("code");
                            // Only code 200 continues; data.id is the bound file id used in the
                            // dispatch request.
                            if (code == 200) {
                                JSONObject jsonObject = object.getJSONObject("data");
                                int fileID = jsonObject.getInt("id"); //获取文件绑定的id
                                //继续分发文件
                                if (ids.startsWith("[")) {//不同的型号调用接口不同...百度
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("type", 11);
                                    map.put("file_ids", new int[]{fileID});
                                    map.put("codes", ids.replace("[", "").replace("]", "").split(","));
                                    map.put("path", "/sdcard/DCIM/Camera/");
                                    PhoneService service = ApiClient.getClient().create(PhoneService.class);
                                    Call<ResponseBody> call1 = service.sendActionToCloudPhoneBaidu(token.getJWT(), map);
                                    retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                            // The dialog is closed before the response is read, so
                                            // it goes away whatever code comes back.
                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                mLoadingDialog.dismiss();
                                                mLoadingDialog = null;
                                            }
                                            if (response.isSuccessful()) {
                                                try {
                                                    byte[] bytes = response.body().bytes();
                                                    String bodyStr = new String(bytes);
                                                    LogUtils.iTag(TAG, "分发文件接口，ResponseBody = " + bodyStr);
                                                    JSONObject jsonObject = new JSONObject(bodyStr);
                                                    int code = jsonObject.optInt("code");
                                                    if (code == 200) {
                                                        LogUtils.iTag(TAG, "分发文件接口, 调用成功。");


                                                        ToastUtils.showToast("上传成功");
                                                        // RESULT_OK with no extras tells the list caller the
                                                        // dispatch succeeded, and the screen closes.
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    } else {
                                                        LogUtils.eTag(TAG, "分发文件接口请求失败。 code == " + code);
                                                        ToastUtils.showToast("上传失败:" + code);
                                                    }
                                                } catch (Exception e) {
                                                    LogUtils.eTag(TAG, "分发文件接口请求，数据解析异常。" + Log.getStackTraceString(e));
                                                }
                                                isUploading = false;
                                            }
                                        }

                                        @Override
                                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                                            ToastUtils.showToast("网络异常");
                                            Log.d(TAG, "分发文件接口请求失败: " + t.getMessage());
                                            isUploading = false;
                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                mLoadingDialog.dismiss();
                                                mLoadingDialog = null;
                                            }
                                        }
                                    };
                                    call1.enqueue(callback);
                                } else {
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("type", 11);
                                    map.put("url", downloadPath);
                                    map.put("filename", mCurrentFileInfo.name);
                                    map.put("filepath", "/sdcard/DCIM/Camera");
                                    PhoneService service = ApiClient.getClient().create(PhoneService.class);
                                    // This branch sends the upload URL and file name rather than
                                    // the bound file id.
                                    Call<ResponseBody> call1 = service.sendActionToCloudPhone(token.getJWT(), new CloudPhoneCmd(ids+(new Gson().toJson(map))));
                                    retrofit2.Callback<ResponseBody> callback = new retrofit2.Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                            // Clearing the flag first lets the user retry after
                                            // any HTTP response, including a non-200 code.
                                            isUploading = false;
                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                mLoadingDialog.dismiss();
                                                mLoadingDialog = null;
                                            }
                                            if (response.isSuccessful()) {
                                                try {
                                                    byte[] bytes = response.body().bytes();
                                                    String bodyStr = new String(bytes);
                                                    LogUtils.iTag(TAG, "分发文件接口，ResponseBody = " + bodyStr);
                                                    JSONObject jsonObject = new JSONObject(bodyStr);
                                                    int code = jsonObject.optInt("code");
                                                    if (code == 200) {
                                                        LogUtils.iTag(TAG, "分发文件接口, 调用成功。");
                                                        isUploading = false;
                                                        ToastUtils.showToast("上传成功");
                                                        setResult(RESULT_OK);
                                                        finish();
                                                    } else {
                                                        LogUtils.eTag(TAG, "分发文件接口请求失败。 code == " + code);
                                                        ToastUtils.showToast("上传失败:" + code);
                                                    }
                                                } catch (Exception e) {
                                                    LogUtils.eTag(TAG, "分发文件接口请求，数据解析异常。" + Log.getStackTraceString(e));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                                            ToastUtils.showToast("网络异常");
                                            Log.d(TAG, "分发文件接口请求失败: " + t.getMessage());
                                            isUploading = false;
                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                mLoadingDialog.dismiss();
                                                mLoadingDialog = null;
                                            }
                                        }
                                    };
                                    call1.enqueue(callback);
                                }
                                // Returning skips the cleanup below, so the loading dialog stays
                                // open until the dispatch callback closes it.
                                return;
                            } else {
                                // A non-200 bind code falls through to the shared cleanup after
                                // the toast.
                                ToastUtils.showToast("用户信息绑定失败:" + code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getResources().getString(R.string.upload_failed));
                        }
                        // Shared cleanup after a failed bind or a parse error: allow a new upload
                        // and close the dialog.
                        isUploading = false;
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                            mLoadingDialog = null;
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        // A failed bind request leaves the screen open, so the user can try again.
                        isUploading = false;
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                            mLoadingDialog = null;
                        }
                        ToastUtils.showToast("服务异常");
                    }
                };
                call.enqueue(scb);
            } else {
                //非列表界面跳转过来的请求 不需要调用分发文件的接口
                LogUtils.iTag(TAG, "文件上传成功，上传路径：" + downloadPath);
                // The cache copy is no longer needed. The caller gets the download link and the
                // file name under DOWNLOAD_LINK and IS_MOBILE_PHONE_FILE_NAME.
                FileUtil.delete(COPY_PATH + mCurrentFileInfo.name);
                Toast.makeText(PictureVideoActivity.this, "文件上传成功。", Toast.LENGTH_SHORT).show();
                isUploading = false;
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
                Intent intent = new Intent();
                intent.putExtra(DOWNLOAD_LINK, downloadPath);
                intent.putExtra(IS_MOBILE_PHONE_FILE_NAME, mCurrentFileInfo.name);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onUploadFail() {
            LogUtils.iTag(TAG, "onUploadFail: ");
            // The failure tip closes by itself after 2 seconds, but only while the handler still
            // exists.
            showTipsDialog(getResources().getString(R.string.upload_failed));
            FileUtil.delete(COPY_PATH + mCurrentFileInfo.name);
            if (mHandler != null) {
                mHandler.postDelayed(dismissRunnable, 2000);
            }
            isUploading = false;
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        }

        @Override
        public void onCutError(IOException e) {
            // Slicing the file for upload failed; the flag is cleared, the dialog closes and the
            // cache copy is removed.
            LogUtils.iTag(TAG, "文件切片失败: ");
            isUploading = false;
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            FileUtil.delete(COPY_PATH + mCurrentFileInfo.name);
        }

        @Override
        public void onUploadProgress(double progress) {
            LogUtils.dTag(TAG, "onUploadProgress: ");
            if (mLoadingDialog != null) {
                // The fraction is cut off, not rounded: 42.9 shows as "(42%)".
                mLoadingDialog.getTvDialogLoadingProgress().setText(String.format(Locale.getDefault(), "(%d%%)", ((int) progress)));
            }
        }
    };

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Extra keys for the result Intent set when the upload finishes outside the list flow.
     */
    public static final String IS_MOBILE_PHONE_FILE_NAME = "is_mobile_phone_file_name";
    public static final String DOWNLOAD_LINK = "downloadLink";

}
