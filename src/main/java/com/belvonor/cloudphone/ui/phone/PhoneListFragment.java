/*
 * Shows the user's cloud phones in a grid. It also filters them by group, runs batch actions on a
 * selection, and uploads files, photos and recorded video to the selected phones. Data comes from
 * a PhoneListModel ViewModel, which answers through the OnPhoneListModelCallback methods here;
 * those update mPhones and the PhoneListAdapter. onStart sets isForeground and isRefreshImage and
 * requests user info, phones, groups and contact details. onStop clears those flags and the thread
 * references so both background loops stop. One loop waits on mRefreshImageQueue and posts
 * UpdatePhoneImageRunnable to the main handler; the other waits on mRefreshPhoneQueue and reloads
 * the list while any type-1 phone is outside statuses 1 and 8. A picked file goes through
 * showAlertDialog for a target path, then PhoneListModel.uploadFile, then bindFile, which
 * registers the file and sends it to the selected phones.
 */
package com.belvonor.cloudphone.ui.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.baidu.net.PhoneImageObj;
import com.belvonor.cloudphone.baidu.phone.PhoneRunningActivity;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.BelvonorPhone;
import com.belvonor.cloudphone.data.BaiduPhone;
import com.belvonor.cloudphone.data.BatchOperationPhoneRes;
import com.belvonor.cloudphone.data.CloudPhone;
import com.belvonor.cloudphone.data.CloudPhoneCmd;
import com.belvonor.cloudphone.data.ContactInformation;
import com.belvonor.cloudphone.data.GroupingRes;
import com.belvonor.cloudphone.data.Phone;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.net.ConnectTokenObj;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.belvonor.cloudphone.ui.TakeVideoActivity;
import com.belvonor.cloudphone.ui.adapter.GroupSelectMenuAdapter;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.ui.preview.PreviewFragment;
import com.belvonor.cloudphone.ui.setting.ModifyPwdActivity;
import com.belvonor.cloudphone.ui.upload.ApkMangerActivity;
import com.belvonor.cloudphone.ui.webview.PayWebViewActivity;
import com.belvonor.cloudphone.ui.webview.WebViewActivity;
import com.belvonor.cloudphone.ui.widget.SelectBaiduPhonePopupWindow;
import com.belvonor.cloudphone.ui.widget.SelectPhonePopupWindow;
import com.belvonor.cloudphone.ui.widget.TipsErrorDialog;
import com.belvonor.cloudphone.ui.widget.XRefreshViewHeader;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.NetWorkMonitorManager;
import com.belvonor.cloudphone.utils.PackageUtils;
import com.belvonor.cloudphone.utils.PermissionUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment serves as the model's callback, as the bulk-operation listener for both phone
 * popups, and as the upload dialog's dismiss listener, so all three report back through the
 * methods below.
 */
public class PhoneListFragment extends Fragment implements PhoneListModel.OnPhoneListModelCallback, SelectPhonePopupWindow.OnBulkOperationsListener,
        LoadingDialog.OnDialogDismissListener {
    private static final String TAG = "PhoneListFragment";

    /**
     * Action string for phoneEndTimeBroadcast. The receiver is registered with a filter for this
     * action in onStart and unregistered in onStop, so it only fires while the fragment is
     * started.
     */
    public static final String BROADCAST_PHONE_END_TIME_ACTION = "com.belvonor.cloudphone.endtime";

    /**
     * Used as the request code when jumpPayActivity opens the payment page; onActivityResult
     * matches it with RESULT_OK to clear the group filter and reload the adapter.
     */
    public static final int PAY_WEB_RESULT_CODE = 101;
    private TextView mViewTypeTv;
    private LinearLayout mSelectAllPhoneLl;
    private RelativeLayout mNonePhoneRv;
    /**
     * A layout used as a full-screen loading overlay. It is shown or hidden only by changing its
     * visibility, through showWaitDialog, dismissWaitDialog and the repeated inline checks.
     */
    private RelativeLayout mDefaultWaitDialog;
    /**
     * Whether every phone is marked; toggled by the left title menu and overwritten by the adapter
     * through onSelectedChange. outBatchManager resets it to false.
     */
    private boolean isSelectAll = false;
    /**
     * True while batch-selection mode is on. It is set on the first selection change or on
     * select-all, and cleared only in outBatchManager.
     */
    private boolean isSelectManager = false;
    private TipsErrorDialog mTipsErrorDialog;
    private PhoneListModel mPhoneListModel;
    /**
     * The phone list last accepted in onPhoneListCallBack. It is replaced by reference, not
     * copied, and its size is compared with the selection count to decide the select-all label.
     */
    private ArrayList<Phone> mPhones;
    /**
     * Main-looper handler that the background threads post to. onDestroy sets it to null, and the
     * image thread and onUpDateBaiduImageCallBack check for null before posting.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private PhoneListAdapter.OnPhoneItemClickListener mListener;
    private XRefreshView xRefreshView;
    private LoadingDialog mLoadingDialog;
    /**
     * Pool returned by PhoneListModel.uploadFile; onDialogDismiss clears it so that dismissing the
     * loading dialog stops the running upload.
     */
    private DefaultDisposablePoolImpl mUploadMobilePhoneFilePool;
    private ContactInformation mContactInformation; //客服联系方式
    private ConfirmPopupView mBuyPopupView;
    /**
     * Camera output file. It is saved under the key "photo" in onSaveInstanceState and restored in
     * onViewCreated, so startPreview still finds the photo if the fragment is recreated while the
     * camera app is open.
     */
    private File file;
    private PreviewFragment previewFragment;
    /**
     * Set to true by onDialogDismiss and to false by showLoadingDialog. While true, the upload
     * callbacks show no failure toast and skip bindFile.
     */
    private boolean isClickCancel;
    /**
     * Holds the dialog most recently built by showAlertDialog; its confirm and cancel listeners
     * dismiss it through this field.
     */
    AlertDialog inputDialog = null;
    private TextView selectGroup;
    private TextView mTitleLeftMenu;
    private LinearLayout batchUploadApp;
    private LinearLayout batchRestoreFactory;
    private LinearLayout batchRestart;
    private LinearLayout titleRightLayout;
    private PopupWindow mSquareWindow;
    private LinearLayout mSquareLl;
    private PopupWindow mMoreWindow;
    /**
     * The image-refresh thread. A null value lets refreshImageThread start a new one, and the
     * running loop only continues while this field still points to its own thread.
     */
    private Thread mRefreshImageThread;
    private PhoneListAdapter mAdapter;
    /**
     * Created lazily and reused by every post from the image thread and the model callbacks.
     */
    private UpdatePhoneImageRunnable mUpdatePhoneImageRunnable;
    private int mOldScrollState = 0;
    /**
     * Loop condition for the image-refresh thread; set true in onStart and false in onStop.
     */
    private boolean isRefreshImage;
    /**
     * Wake-up signal for the image thread: one element ends its 5-second wait early. Only presence
     * matters; the value is only logged.
     */
    private final LinkedBlockingQueue<Integer> mRefreshImageQueue = new LinkedBlockingQueue<>();
    /**
     * Wake-up signal for the status thread: one element ends its 8-second wait early. The value
     * itself is ignored.
     */
    private final LinkedBlockingQueue<Integer> mRefreshPhoneQueue = new LinkedBlockingQueue<>();
    private int uX;
    private int uY;
    private int dX;
    private int dY;
    private LinearLayout mRequestErrorView;
    private RelativeLayout mRequestFreeTrialRl;
    private RecyclerView mPhoneListRv;
    /**
     * Bottom popup built in initAlertDialog and shown by the group selector; its dismiss listener
     * brings the window alpha back to 1.0.
     */
    private PopupWindow groupList;
    /**
     * Groups whose getPhoneType() is 1. groupsAdapterDomestic holds this same list instance, so
     * onGroupListCallBack refills it in place and then calls refreshList.
     */
    private ArrayList<GroupingRes> mGroupsDomestic;
    /**
     * Groups of any other phone type, shared in the same way with groupsAdapterAbroad.
     */
    private ArrayList<GroupingRes> mGroupsAbroad;
    private GroupSelectMenuAdapter groupsAdapterDomestic;
    private GroupSelectMenuAdapter groupsAdapterAbroad;
    BroadcastReceiver phoneEndTimeBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only admits this action, but the action is still compared, ignoring case,
            // before any work is done.
            if (intent.getAction().equalsIgnoreCase(BROADCAST_PHONE_END_TIME_ACTION)) {
                LogUtils.iTag(TAG, "onReceive: 接收到云手机时间到期的广播，更新界面。");
                // 到期之后清除闹钟，重新获取用户信息和云手机列表，同步服务端状态。
                if (mPhoneListModel != null) {
                    mPhoneListModel.clearAlarm();
                    mPhoneListModel.getUserInfo();
                    mPhoneListModel.getPhoneList();
                }
            }
        }
    };
    /**
     * Loop condition for the status-polling thread. onPhoneListCallBack clears it when every
     * type-1 phone is in status 1 or 8, and onStop clears it as well.
     */
    private boolean isRefreshPhoneStatus = false;
    /**
     * True between onStart and onStop. Both list callbacks and both background loops check it, so
     * results that arrive while the fragment is stopped are dropped.
     */
    private boolean isForeground = false;
    private Thread mRefreshPhoneStatusThread;
    /**
     * Active group filter: null means all groups; otherwise it holds the keys "groupId" and
     * "phoneType". Each adapter instance receives it, and onGroupListCallBack checks it again
     * against the newly loaded groups.
     */
    private HashMap<String, Integer> selectGroupPhone;
    /**
     * Screenshot data for type-2 phones, keyed by deviceIp, an underscore, then sn.
     * onUpDateBaiduImageCallBack replaces the whole map, and every new adapter is handed the
     * current map.
     */
    private HashMap<String, String> baiduPhoneBase64 = new HashMap<>();

    /**
     * Inflates with attachToRoot set to false, because the fragment manager adds the returned view
     * to the container itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_phone_list, container, false);
    }

    /**
     * initAlertDialog runs before initView, so the group adapters exist before any callback or
     * result handler uses them. The model callback is attached only after the views exist.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Brings back the camera file path saved under "photo" so that a camera result handled
        // after recreation can still open the preview.
        if (savedInstanceState != null && savedInstanceState.getString("photo") != null) {
            file = new File(savedInstanceState.getString("photo"));
        }

        mPhones = new ArrayList<>();
        mGroupsDomestic = new ArrayList<>();
        mGroupsAbroad = new ArrayList<>();

        LogUtils.iTag(TAG, "onViewCreated");

        initAlertDialog();
        initView(view);
        PhoneListModel model = new PhoneListModel();
        // The temporary PhoneListModel only supplies the class. ViewModelProvider returns the
        // instance kept for this fragment, so after recreation the same model is reused and
        // setCallback points it at the current fragment.
        mPhoneListModel = new ViewModelProvider(this).get(model.getClass());
        mPhoneListModel.setCallback(this);

        // Tip dialog that cannot be cancelled by the user or by an outside tap. It is closed only
        // by the 3-second timer in showTipsDialog or by onStop.
        mTipsErrorDialog = new TipsErrorDialog(getActivity(), getActivity().getWindowManager());
        mTipsErrorDialog.setCanceledOnTouchOutside(false);
        mTipsErrorDialog.setCancelable(false);
        mTipsErrorDialog.isNeedDismiss(false);
    }


    /**
     * isForeground is set before the requests are made, so their callbacks are not dropped as
     * background results. All four requests answer asynchronously through the callback methods.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.iTag(TAG, "onStart： " + "Refresh");
        isForeground = true;
        getActivity().registerReceiver(phoneEndTimeBroadcast, new IntentFilter(BROADCAST_PHONE_END_TIME_ACTION));
        // 开始刷新预览图
        isRefreshImage = true;
        mPhoneListModel.getUserInfo();
        mPhoneListModel.getPhoneList();
        mPhoneListModel.getGroupList();
        mPhoneListModel.updateCustomerInformation();
    }


    /**
     * Reverses onStart: it leaves batch mode, closes the more-menu, unregisters the end-time
     * receiver, and clears both thread references so each loop fails its own-thread check and ends
     * after its current wait.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: " + "Refresh");
        if (isSelectManager) {
            outBatchManager();
        }
        if (mMoreWindow != null) {
            mMoreWindow.dismiss();
        }
        isForeground = false;
        getActivity().unregisterReceiver(phoneEndTimeBroadcast);
        mPhoneListModel.clearUpdateTimeTask();
        dismissTipsDialog();
        isRefreshPhoneStatus = false;
        mRefreshPhoneStatusThread = null;
        isRefreshImage = false;
        mRefreshImageThread = null;
    }

    /**
     * Several independent checks run in sequence, so one result can match more than one branch.
     * The file-picker branch is last because its early return on null data would otherwise skip
     * the checks after it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        // A RESULT_OK for request code 202 only leaves batch mode.
        if (resultCode == Activity.RESULT_OK && requestCode == 202) {
            if (isSelectManager) {
                outBatchManager();
            }
            LogUtils.iTag(TAG, "应用批量操作结束，退出管理模式");
        } else if (requestCode == PAY_WEB_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            // After a successful purchase, the model's clearVmProxyAuthInfo is called and the
            // group filter goes back to all groups, with both group adapters showing no selection.
            mPhoneListModel.clearVmProxyAuthInfo();
            selectGroup.setText(R.string.all_group);
            groupsAdapterDomestic.setCurrentSelect(-1);
            groupsAdapterAbroad.setCurrentSelect(-1);
            selectGroupPhone = null;
            mAdapter.setSelectedGroupPhoneMap(null);
            mAdapter.setPhones(mPhones);
        }


        // REQUEST_CODE_CAMERA is the camera capture started by openCamera.
        if (requestCode == CloudPhoneContents.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            startPreview(false);
        }

        // JUMP_TAKE_VIDEO_REQUEST_CODE is TakeVideoActivity. A non-empty "rtmp_uuid" is sent on with uploadVideo.
        if (resultCode == Activity.RESULT_OK && requestCode == CloudPhoneContents.JUMP_TAKE_VIDEO_REQUEST_CODE && data != null) {
            String uuid = data.getStringExtra("rtmp_uuid");
            if (!TextUtils.isEmpty(uuid)) {
                LogUtils.iTag(TAG, "成功推流，返回id: " + uuid);
                ToastUtils.showToast(R.string.phone_shoot_success);
                uploadVideo(uuid);
            }
        }

        // JUMP_SELECT_FILE_REQUEST_CODE returns 103 from FileUploadActivity and RESULT_OK from the system picker.
        if (requestCode == CloudPhoneContents.JUMP_SELECT_FILE_REQUEST_CODE && (resultCode == 103 || resultCode == Activity.RESULT_OK)) {

            // Returning here is safe only because every other result branch has already run above.
            if (data == null) {
                LogUtils.iTag(TAG, "data:" + data);
                return;
            }

            Uri uri = data.getData();
            LogUtils.iTag(TAG, "onActivityResult 文件管理器返回：" + uri.toString());

            File selectFile = null;
            // A path is only resolved when SDK_INT is above 19. Otherwise selectFile stays null
            // and the error tip below is shown.
            if (Build.VERSION.SDK_INT > 19) {
                //4.4以上的版本
                String path = FileUtil.getPathForUri(PhoneListFragment.this.getActivity(), uri);

                LogUtils.iTag(TAG, "path: " + path);
                if (!TextUtils.isEmpty(path)) {
                    selectFile = new File(path);
                }
            }
            // The name must contain a dot; a file without one falls through to the error tip, the
            // same as an unresolved path.
            if (selectFile != null && selectFile.getName().contains(".")) {
                String filename = selectFile.getName();
                String fileTyle = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
                // 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int. A 600 MB file
                // (629,145,600 bytes) is rejected with a tip, and the dialog is never opened.
                long uploadFile = 500 * 1024 * 1024;
                if (selectFile.length() > uploadFile) {
                    showTipsDialog("文件大小超过500M,请重新选择");
                    return;
                }
                // Prefills the target folder: images and videos get "/DCIM/Camera/", everything
                // else gets "/MyDoc/". showAlertDialog adds "/sdcard" in front, so accepting the
                // default for a photo gives "/sdcard/DCIM/Camera/".
                String path = !FileUtil.isImage(selectFile.getName()) && !FileUtil.isVideo(selectFile.getName()) ? "/MyDoc/" : "/DCIM/Camera/";
                File finalSelectFile = selectFile;
                showAlertDialog(getString(R.string.input_path_title), path, false, new GroupingManagementActivity.AlertDialogBtnClickListener() {
                    @Override
                    public void clickPositive(String con) {
                        // The loading dialog opens before the upload starts, so dismissing it can
                        // cancel the upload through onDialogDismiss. showLoadingDialog also resets
                        // isClickCancel for this upload.
                        showLoadingDialog();
                        mLoadingDialog.getTvDialogLoadingContent().setText(R.string.uploading);
                        mLoadingDialog.getTvDialogLoadingProgress().setVisibility(View.VISIBLE);
                        mLoadingDialog.getTvDialogLoadingProgress().setText("(0%)");
                        // 上传至服务器，然后通过服务器下发至云手机
                        mUploadMobilePhoneFilePool = mPhoneListModel.uploadFile(finalSelectFile, new FileUtil.OnUploadListener() {
                            @Override
                            public void onCutError(@NonNull IOException e) {
                                LogUtils.iTag(TAG, "选择真机文件切片失败。");
                                if (!isClickCancel) {
                                    ToastUtils.showToast(R.string.upload_failed);
                                }
                                if (mLoadingDialog != null) {
                                    mLoadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onUploadSuccess(@NonNull String downloadLink, @NonNull UploadResponse baseResponse) {
                                // After a cancel, a successful upload is neither bound nor
                                // distributed.
                                if (!isClickCancel) {
                                    bindFile(false, finalSelectFile, downloadLink, baseResponse, con);
                                }
                            }

                            @Override
                            public void onUploadFail() {
                                LogUtils.iTag(TAG, "选择真机文件上传失败。");
                                if (!isClickCancel) {
                                    ToastUtils.showToast(R.string.upload_failed);
                                }
                                if (mLoadingDialog != null) {
                                    mLoadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onUploadProgress(double fractionUploaded) {
                                if (mLoadingDialog != null) {
                                    // The value is cast to int and shown as a percentage, so 42.7
                                    // is displayed as "(42%)".
                                    mLoadingDialog.getTvDialogLoadingProgress().setText(String.format(Locale.getDefault(), "(%d%%)", (int) fractionUploaded));
                                }
                            }
                        });
                    }

                    @Override
                    public void clickConfirm(int index) {

                    }

                    @Override
                    public void clickNegative() {
                    }
                });
            } else {
                LogUtils.eTag(TAG, "select file error");
                showTipsDialog("获取文件出错，未读取到文件路径");
            }
        }
    }

    /**
     * Reuses the group-add dialog layout with only the text field visible and prefilled with
     * content. Confirm ignores empty text and keeps the dialog open; otherwise it passes "/sdcard"
     * plus the text to clickPositive. needDismiss decides whether an outside tap cancels.
     * clickConfirm is never called from this dialog.
     */
    public void showAlertDialog(String title, String content, boolean needDismiss, final GroupingManagementActivity.AlertDialogBtnClickListener alertDialogBtnClickListener) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_grouping_add, null);
        final EditText editText = view.findViewById(R.id.grouping_add_edit_input);
        TextView titleTv = view.findViewById(R.id.grouping_add_edit_title);
        TextView confirmTv = view.findViewById(R.id.grouping_add_edit_confirm);
        TextView cancelTv = view.findViewById(R.id.grouping_add_edit_cancel);
        TextView con = view.findViewById(R.id.grouping_add_tv_tips);
        RecyclerView list = view.findViewById(R.id.grouping_add_list);

        editText.setVisibility(View.VISIBLE);
        con.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        editText.setText(content);
        titleTv.setText(title);
        // The listener reads inputDialog when clicked, and the field is assigned below before the
        // dialog is shown.
        confirmTv.setOnClickListener(view1 -> {
            String text = editText.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            alertDialogBtnClickListener.clickPositive("/sdcard" + text);
            inputDialog.dismiss();
        });


        cancelTv.setOnClickListener(view1 -> {
            alertDialogBtnClickListener.clickNegative();
            inputDialog.dismiss();
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        inputDialog = builder.create();
        // A transparent window background lets the inflated layout supply the dialog's visible
        // shape.
        inputDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        inputDialog.setCanceledOnTouchOutside(needDismiss);
        inputDialog.show();
    }

    /**
     * Runs in two steps. First the uploaded file is registered with the user through
     * filesBindUser. If the returned code is 200, the record's data.id is read and the file is
     * sent to the selected phones. Every exit dismisses the loading dialog and sets the field to
     * null. If the token is missing or invalid, a TOKEN_UN_VALID event is posted and no request is
     * made.
     */
    private void bindFile(boolean isPhoto, File finalSelectFile, String downloadLink, UploadResponse baseResponse, String uploadPath) {
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        // user_id falls back to 0 when nothing is stored.
        int user_id = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
        HashMap<String, Object> params = new HashMap<>();
        params.put("fileserver_url", downloadLink);
        params.put("file_name", finalSelectFile.getName());
        // file_type is always 3 here, for photos and picked files alike.
        params.put("file_type", 3);
        params.put("user_id", user_id);
        params.put("file_size", finalSelectFile.length());
        params.put("md5", baseResponse.getFileMd5());
        params.put("distribute_path", uploadPath);
        Call<ResponseBody> bindFile = ApiClient.getClient()
                .create(PhoneService.class)
                .filesBindUser(token.getJWT(), params);

        bindFile.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    int code;
                    // Retrofit gives a null body for a non-2xx response. The resulting exception
                    // is caught below, which shows the upload-failed toast and then dismisses the
                    // dialog.
                    byte[] handlerBytes = response.body().bytes();
                    String string = new String(handlerBytes);
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        int id = jsonObject1.getInt("id");
                        // 分发文件接口
                        //判断是否有百度云手机选择
                        if (TextUtils.isEmpty(PhoneApp.getSelectBaiduPhoneListId())) {
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("type", 11);
                            param.put("url", downloadLink);
                            param.put("filename", finalSelectFile.getName());
                            param.put("filepath", uploadPath);
                            // The command text is the selected-phone id string, which ends with a
                            // separator (uploadVideo strips that last character), followed
                            // directly by the JSON of type 11, url, filename and filepath.
                            Call<ResponseBody> sendCmd = ApiClient.getClient().create(PhoneService.class)
                                    .sendActionToCloudPhone(
                                            token.getJWT(),
                                            new CloudPhoneCmd(PhoneApp.getSelectPhoneListId() + new Gson().toJson(param))
                                    );
                            sendCmd.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // The dialog is dismissed before the body is read, so it
                                    // closes on every outcome, including a non-2xx response. The
                                    // second check inside finds the field already null.
                                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                        mLoadingDialog.dismiss();
                                        mLoadingDialog = null;
                                    }
                                    if (response.isSuccessful()) {
                                        try {
                                            String responseBody = new String(response.body().bytes());
                                            LogUtils.iTag(TAG, "分发文件接口，ResponseBody = " + responseBody);
                                            JSONObject jsonobj = new JSONObject(responseBody);
                                            int code = jsonobj.optInt("code");
                                            if (code == 200) {
                                                ToastUtils.showToast("上传成功");
                                                LogUtils.iTag(TAG, "分发文件接口, 调用成功。");
                                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                    mLoadingDialog.dismiss();
                                                    mLoadingDialog = null;
                                                }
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
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    ToastUtils.showToast("网络异常");
                                    Log.d(TAG, "分发文件接口请求失败: " + t.getMessage());
                                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                        mLoadingDialog.dismiss();
                                        mLoadingDialog = null;
                                    }
                                }
                            });
                        } else {
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("type", 11);
                            // Type-2 distribution refers to the file by the id returned from the
                            // bind step, not by its download URL.
                            param.put("file_ids", new int[]{id});
                            // Strips the brackets and splits on commas, so "[7,9]" becomes the
                            // array "7", "9".
                            param.put("codes", PhoneApp.getSelectBaiduPhoneListId().replace("[", "").replace("]", "").split(","));
                            param.put("path", uploadPath);
                            Call<ResponseBody> sendCmd = ApiClient.getClient().create(PhoneService.class)
                                    .sendActionToCloudPhoneBaidu(
                                            token.getJWT(),
                                            param
                                    );
                            sendCmd.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                        mLoadingDialog.dismiss();
                                        mLoadingDialog = null;
                                    }
                                    if (response.isSuccessful()) {
                                        try {
                                            String responseBody = new String(response.body().bytes());
                                            LogUtils.iTag(TAG, "分发文件接口，ResponseBody = " + responseBody);
                                            JSONObject jsonobj = new JSONObject(responseBody);
                                            int code = jsonobj.optInt("code");
                                            if (code == 200) {
                                                ToastUtils.showToast("上传成功");
                                                LogUtils.iTag(TAG, "分发文件接口, 调用成功。");
                                            } else {
                                                LogUtils.eTag(TAG, "分发文件接口请求失败。 code == " + code);
                                                ToastUtils.showToast("上传失败:" + code);
                                            }
                                        } catch (Exception e) {
                                            LogUtils.eTag(TAG, "分发文件接口请求，数据解析异常。" + Log.getStackTraceString(e));
                                        }
                                    }
                                    //加载结束
                                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                        mLoadingDialog.dismiss();
                                        mLoadingDialog = null;
                                    }

                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    ToastUtils.showToast("网络异常");
                                    Log.d(TAG, "分发文件接口请求失败: " + t.getMessage());
                                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                        mLoadingDialog.dismiss();
                                        mLoadingDialog = null;
                                    }
                                }
                            });
                        }
                        // Returning here skips the dismissal below, so the loading dialog stays
                        // visible until the distribution request itself answers.
                        return;
                    } else {
                        ToastUtils.showToast("用户信息绑定失败:" + code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(R.string.upload_failed);
                }
                // Reached after a non-200 bind code or a caught exception.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtils.showToast("服务异常");
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                    mLoadingDialog = null;
                }
            }
        });
    }

    /**
     * A new dialog is created only when none is showing; otherwise the open one is reused.
     * isClickCancel is reset in both cases so an earlier cancel does not mute this upload's
     * callbacks.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.setOnDialogDismissListener(this);
            mLoadingDialog.show();
        }
        isClickCancel = false;
    }

    /**
     * Sends the recorded stream id to the selected phones. Regular phones use type 1, with the id
     * string's last character dropped. Type-2 phones use type 2, with the brackets removed, so
     * "[7,9]" becomes "7,9". Success is judged by the code in the response body, not the HTTP
     * status, and no loading dialog is involved.
     */
    private void uploadVideo(String uuid) {
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }
        String ids;
        HashMap<String, Object> param = new HashMap<>();
        if (TextUtils.isEmpty(PhoneApp.getSelectBaiduPhoneListId())) {
            ids = PhoneApp.getSelectPhoneListId();
            // 去掉末尾的分隔符
            param.put("type", 1);
            param.put("ids", ids.substring(0, ids.length() - 1));
        } else {
            ids = PhoneApp.getSelectBaiduPhoneListId();
            // 去掉两边的括号
            param.put("type", 2);
            param.put("ids", ids.replace("[", "").replace("]", ""));
        }
        param.put("src_guid", uuid);
        Call<ConnectTokenObj> cmdObjCall = ApiClient.getClient().create(PhoneService.class)
                .videoUpload(
                        token.getJWT(),
                        param
                );
        cmdObjCall.enqueue(new Callback<ConnectTokenObj>() {
            @Override
            public void onResponse(Call<ConnectTokenObj> call, Response<ConnectTokenObj> response) {
                ConnectTokenObj connectTokenRes = response.body();
                if (connectTokenRes != null && connectTokenRes.getCode() == 200) {
                    LogUtils.iTag(TAG, "分发文件接口, 调用成功。");
                    ToastUtils.showToast("上传成功");
                } else {
                    LogUtils.iTag(TAG, "分发文件接口请求失败。 code == " + (connectTokenRes == null ? null : connectTokenRes.getCode()));
                    ToastUtils.showToast("上传失败:" + (connectTokenRes != null ? connectTokenRes.getCode() : null));
                }
            }

            @Override
            public void onFailure(Call<ConnectTokenObj> call, Throwable t) {
                ToastUtils.showToast("网络异常");
                Log.d(TAG, "分发文件接口请求失败: " + t.getMessage());
            }
        });
    }


    /**
     * Stores only the camera file path; the other fields are rebuilt in onViewCreated and onStart.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) {
            outState.putString("photo", file.getPath());
        }
    }

    /**
     * Requires file to be set, either by openCamera or restored from the saved state. The preview
     * replaces the content of frame_parent. On success it removes itself and binds the photo with
     * the fixed path "/sdcard/DCIM/Camera/".
     */
    private void startPreview(Boolean action) {
        LogUtils.iTag(TAG, "跳转文件上预览界面。");
        String pathToBeUploaded = file.getPath();
        previewFragment = PreviewFragment.getInstance(pathToBeUploaded, action);
        try {
            String[] temp = pathToBeUploaded.split("/");
            String filename = temp[temp.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        previewFragment.setOnPreviewListener(new PreviewFragment.OnPreviewListener() {
            @Override
            public void onUploadSuccess(int type, @NonNull String downloadUrl, @NonNull UploadResponse baseResponse) {
                // commitAllowingStateLoss does not throw if the activity has already saved its
                // state when the upload callback arrives.
                getActivity().getSupportFragmentManager().beginTransaction().remove(previewFragment).commitAllowingStateLoss();
                bindFile(true, file, downloadUrl, baseResponse, "/sdcard/DCIM/Camera/");
            }

            @Override
            public void onShowTip(String tip) {
                LogUtils.iTag(TAG, "onShowTip");
                ToastUtils.showToast(tip);
            }

            @Override
            public void onBack(int fileType) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(previewFragment).commitAllowingStateLoss();
            }
        });
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_parent,
                previewFragment, previewFragment.getClass().getName()).commit();
    }

    /**
     * Removes every pending post, including the 3-second tip dismissal and any queued image
     * refresh, then sets the handler to null. The background poster and onUpDateBaiduImageCallBack
     * check for null before posting.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Finds every view, sets up pull-to-refresh, the shared item listener, a two-column grid, and
     * the handlers for the title bar and batch buttons. It ends by hiding every content panel for
     * user types 1, 2 and 4 until the first list callback chooses what to show.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {
        final FragmentActivity activity = getActivity();

        mDefaultWaitDialog = view.findViewById(R.id.loading_view);
        // The overlay starts visible and is hidden by the first list callback.
        mDefaultWaitDialog.setVisibility(View.VISIBLE);

        mRequestErrorView = view.findViewById(R.id.request_fail_view);
        TextView mRequestRetryPhoneListTv = view.findViewById(R.id.re_request_phone_list_tv);
        Button mTryNowBt = view.findViewById(R.id.try_now_bt);
        mRequestFreeTrialRl = view.findViewById(R.id.request_trial_rl);
        RelativeLayout mBuyPhoneRv = view.findViewById(R.id.buy_phone_view);

        mNonePhoneRv = view.findViewById(R.id.none_phone_rv);
        mTitleLeftMenu = view.findViewById(R.id.title_left_menu);
        batchUploadApp = view.findViewById(R.id.batch_upload_app);
        batchRestart = view.findViewById(R.id.batch_restart);
        batchRestoreFactory = view.findViewById(R.id.batch_restore_factory);
        titleRightLayout = view.findViewById(R.id.title_right_layout);
        mSquareLl = view.findViewById(R.id.square_layout);
        mViewTypeTv = view.findViewById(R.id.view_type_tv);
        selectGroup = view.findViewById(R.id.select_group);
        selectGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dims the window to 0.5 while the group popup is open; the popup's dismiss
                // listener restores 1.0.
                groupList.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                backgroundAlpha(0.5f);
            }
        });

        xRefreshView = view.findViewById(R.id.swipe_refresh_layout);
        // Only pull-down refresh is enabled. onPhoneListCallBack ends the refresh animation,
        // passing whether resultCode was 0.
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPinnedTime(0);
        XRefreshViewHeader header = new XRefreshViewHeader(this.getContext());
        xRefreshView.setCustomHeaderView(header);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // The reload is delayed by 500 ms after the pull is released.
                mPhoneListRv.postDelayed(() -> mPhoneListModel.getPhoneList(), 500L);
            }

            @Override
            public void onLoadMore(boolean isSilence) {

            }
        });

        mSelectAllPhoneLl = view.findViewById(R.id.select_all_phone_ll);
        mPhoneListRv = view.findViewById(R.id.phone_list_rv);
        // One listener object is shared by every adapter instance; showSquareMenu attaches it
        // again whenever it rebuilds the adapter.
        mListener = new PhoneListAdapter.OnPhoneItemClickListener() {
            @Override
            public void onClickBuyPhone() {
                // 用户点击购买云手机条目。
                if (!FastClickUtils.isFastClick()) {
                    LogUtils.iTag(TAG, "用户点击购买云手机条目。");
                    jumpPayActivity();
                }
            }

            @Override
            public void onPhoneClick(Phone phone, int position) {
                int phoneStatus = phone.phone_status;
                // Only statuses 8 and 1 go on to connect; any other status just shows the matching
                // tip.
                if (phoneStatus == 8 || phoneStatus == 1) {
                    try {
                        //校验时间
                        Calendar c = Calendar.getInstance();

                        long currentTimeMillis = System.currentTimeMillis();

                        if (TextUtils.isEmpty(phone.lastTrialEndTime)) {
                            // When lastTrialEndTime is empty, trialEndDate is used. Both are
                            // parsed as "yyyy-MM-dd HH:mm:ss" in the default time zone. If parsing
                            // fails, the catch only logs and the connection goes ahead.
                            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(phone.trialEndDate));
                        } else {
                            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(phone.lastTrialEndTime));
                        }
                        long timeInMillis = c.getTimeInMillis();


                        // An end time equal to or earlier than the current time, for example a
                        // difference of -1 ms or 0 ms, blocks the connection and shows a notice.
                        if ((timeInMillis - currentTimeMillis) <= 0) {
                            LogUtils.iTag(TAG, "云手机已到期,不能登录");

                            new XPopup.Builder(getActivity())
                                    .asConfirm("", "云手机使用时间已到期，不能连接。",
                                            null, "知道了", null, null, true)
                                    .show();
                            return;
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, Log.getStackTraceString(e));
                    }
                    // phoneType 2 is treated as a BaiduPhone and any other type as an BelvonorPhone.
                    // The casts depend on the list holding those concrete classes.
                    if (phone.phoneType == 2) {
                        BaiduPhone baiduPhone = (BaiduPhone) phone;
                        // The callback gets a success flag and a token. On success,
                        // PhoneRunningActivity starts with the phone and the token. On failure, a
                        // notice is shown and the list is reloaded.
                        mPhoneListModel.getBaiduPhoneToken(baiduPhone.code, (aBoolean, token) -> {
                            if (aBoolean) {
                                Intent intent = new Intent(activity, PhoneRunningActivity.class);
                                intent.putExtra("extra.phoneInfo", phone);
                                intent.putExtra("extra.token", token);
                                // FLAG_ACTIVITY_NEW_TASK starts the phone screen in a new task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } else if (!aBoolean) {
                                new XPopup.Builder(getActivity())
                                        .asConfirm("", "未查询到云手机数据，请检查网络后重试。",
                                                null, "知道了", null, null, true)
                                        .show();
                                mPhoneListModel.getPhoneList();
                            }
                        });
                        return;
                    }
                    BelvonorPhone belvonorPhone = (BelvonorPhone) phone;
                    // 向WEB端发送请求，查询云手机状态。
                    LogUtils.iTag(TAG, "向WEB端发送请求，查询云手机状态。");
                    // The status is fetched again from the server and checked a second time,
                    // because the cached list entry can be out of date.
                    mPhoneListModel.getPhoneDetails(phone.vm_id, new PhoneListModel.OnPhoneDetailsCallBack() {
                        @Override
                        public void onResult(boolean succeeded, CloudPhone phone) {
                            // Hides the overlay in case another request left it visible.
                            if (mDefaultWaitDialog != null && mDefaultWaitDialog.getVisibility() == View.VISIBLE) {
                                mDefaultWaitDialog.setVisibility(View.GONE);
                            }
                            if (!succeeded) {
                                new XPopup.Builder(getActivity())
                                        .asConfirm("", "未查询到云手机数据，请检查网络后重试。",
                                                null, "知道了", null, null, true)
                                        .show();
                                mPhoneListModel.getPhoneList();
                                return;
                            }

                            // Inside the callback, phone is the server's CloudPhone. The
                            // connection parameters still come from the cached belvonorPhone entry.
                            int phoneStatus = phone.getStatus();
                            if (phoneStatus == 8 || phoneStatus == 1) {
                                Intent intent = new Intent(activity, IndividualPhoneActivity.class);
                                // 传递数据
                                PhoneParams phoneParams = new PhoneParams(belvonorPhone.vm_id, belvonorPhone.vm_ip, belvonorPhone.vm_port,
                                        belvonorPhone.vm_display_port, belvonorPhone.vm_info, belvonorPhone.gatewayAddress, belvonorPhone.gatewayPort,
                                        belvonorPhone.enableRoot, belvonorPhone.width, belvonorPhone.height, belvonorPhone.inside, belvonorPhone.trialEndDate, belvonorPhone.kbox_name, belvonorPhone.host_type,
                                        belvonorPhone.vm_control_ip);
                                intent.putExtra("key_phone_params", phoneParams);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } else {
                                LogUtils.eTag(TAG, "云手机：" + phone.getId() + ",状态为 " + phoneStatus + ", 暂时不能链接。");
                                showTipsForStatus(phoneStatus);
                                mPhoneListModel.getPhoneList();
                            }
                        }
                    });
                } else {
                    // This path shows the status tip without reloading the list, unlike the
                    // server-checked path above.
                    LogUtils.iTag(TAG, "云手机：" + phone.vm_id + ",状态为 " + phone.phone_status + ", 暂时不能链接。");
                    showTipsForStatus(phoneStatus);
                }
            }

            @Override
            public void onPhoneMenuClick(Phone phone, int position) {
                // phoneType 1 opens SelectPhonePopupWindow; any other type opens
                // SelectBaiduPhonePopupWindow. The fragment is passed to both, so their results
                // come back through onBulkOperations and doOperation.
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                if (phone.phoneType == 1) {
                    SelectPhonePopupWindow selectPhonePopupWindow = new SelectPhonePopupWindow(activity, PhoneListFragment.this, (BelvonorPhone) phone);
                    selectPhonePopupWindow.setListener(PhoneListFragment.this);
                    selectPhonePopupWindow.showAtLocation((View) activity.findViewById(R.id.select_phone_container_fl),
                            Gravity.CENTER, 0, 0);
                } else {
                    SelectBaiduPhonePopupWindow selectBaiduPhonePopupWindow = new SelectBaiduPhonePopupWindow(activity, PhoneListFragment.this, (BaiduPhone) phone);
                    selectBaiduPhonePopupWindow.setListener(PhoneListFragment.this);
                    selectBaiduPhonePopupWindow.showAtLocation((View) activity.findViewById(R.id.select_phone_container_fl),
                            Gravity.CENTER, 0, 0);
                }

            }

            @Override
            public void onSelectedChange(boolean isAllSelect, int phoneType) {
                isSelectAll = isAllSelect;
                if (!isSelectManager) {
                    isSelectManager = true;
                    mSelectAllPhoneLl.setVisibility(View.VISIBLE);
                    if (phoneType == 1) {
                        batchRestoreFactory.setVisibility(View.VISIBLE);
                    } else {
                        batchRestoreFactory.setVisibility(View.GONE);
                    }
                }
                HashMap<String, String> selectedBelvonorPhoneMap = mAdapter.getSelectedBelvonorPhoneMap();
                HashMap<String, String> selectedBaiduPhoneMap = mAdapter.getSelectedBaiduPhoneMap();
                if (selectedBelvonorPhoneMap.size() == 0 && selectedBaiduPhoneMap.size() == 0) {
                    outBatchManager();
                } else {
                    if (selectedBelvonorPhoneMap.size() + selectedBaiduPhoneMap.size() == mPhones.size()) {
                        mTitleLeftMenu.setText(R.string.cancel_select_all);
                    } else {
                        mTitleLeftMenu.setText(R.string.phone_list_manager_all_select);
                    }
                }
            }

            @Override
            public void onSelectedTypeError(int phoneType) {
                // The adapter calls this when a phone of a different type from the current
                // selection is picked.
                ToastUtils.showToast("选择云手机类型不一致。");
            }
        };


        // The initial layout has two columns, the same as the four-square option in
        // showSquareMenu.
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
        mPhoneListRv.setLayoutManager(layoutManager);
        // The adapter gets the current group filter, which is still null during the first setup.
        mAdapter = new PhoneListAdapter(activity, 2, selectGroupPhone);
        mAdapter.setBaiduPhoneBase64(baiduPhoneBase64);
        // Stable ids, with the item animator removed, mean that the frequent per-item image
        // updates run without change animations.
        mAdapter.setHasStableIds(true);
        mPhoneListRv.setHasFixedSize(true);
        mPhoneListRv.setItemAnimator(null);
        mAdapter.setPhones(mPhones);
        mPhoneListRv.setAdapter(mAdapter);
        mAdapter.setListener(mListener);

        // 刷新按钮
        mRequestRetryPhoneListTv.setOnClickListener(v -> {
            LogUtils.iTag(TAG, "用户点击刷新数据，重新获取云手机列表。");
            if (FastClickUtils.isFastClick()) {
                return;
            }
            mDefaultWaitDialog.setVisibility(View.VISIBLE);
            mPhoneListModel.getPhoneList();
            mPhoneListModel.getGroupList();
        });
        //试用
        mTryNowBt.setOnClickListener(v -> jumpFreeTrial());

        // 云手机管理

        mTitleLeftMenu.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) {
                return;
            }
            // The assignment flips isSelectAll and tests the new value. True turns on batch mode
            // and shows the cancel label. False leaves batch mode, which also resets the flag. In
            // both cases the adapter is then told the new value.
            if (isSelectAll = !isSelectAll) {
                if (!isSelectManager) {
                    isSelectManager = true;
                    mSelectAllPhoneLl.setVisibility(View.VISIBLE);
                }
                mTitleLeftMenu.setText(R.string.cancel_select_all);
            } else {
                outBatchManager();
            }
            mAdapter.setSelectAll(isSelectAll);
        });

        mBuyPhoneRv.setOnClickListener(v -> jumpPayActivity());

        // The announcement page opens in WebViewActivity only when the network-state permission is
        // held and a connection is present; otherwise a toast or a notice explains why.
        titleRightLayout.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) {
                return;
            }
            if (!PermissionUtils.hasPermissions(getActivity(), "android.permission.ACCESS_NETWORK_STATE")) {
                ToastUtils.showToast("请授予网络权限后重试。");
                LogUtils.eTag(TAG, "当前没有网络权限，不能访问H5界面");
            } else if (!NetworkUtils.isConnected()) {
                LogUtils.eTag(TAG, "当前网络不可用，不能访问H5界面");
                new XPopup.Builder(getActivity())
                        .asConfirm("", getString(R.string.net_failed),
                                null, "知道了", null, null, true)
                        .show();
            } else {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("web_url", BaseHost.getHttpHostUrl() + "/client/#/Announcement");
                intent.putExtra("is_click_notification", true);
                startActivity(intent);
            }
        });

        // 九宫格
        mSquareLl.setOnClickListener(v -> {
            // A second tap closes the open menu and drops the reference, so the next tap builds a
            // fresh one.
            if (null != mSquareWindow && mSquareWindow.isShowing()) {
                mSquareWindow.dismiss();
                mSquareWindow = null;
            } else {
                showSquareMenu();
            }
        });

        //app批量上传
        batchUploadApp.setOnClickListener(view1 -> {

            if (FastClickUtils.isFastClick()) {
                return;
            }
            String[] strings;
            HashMap<String, String> selectBelvonorPhones = mAdapter.getSelectedBelvonorPhoneMap();
            HashMap<String, String> selectedBaiduPhoneMap = mAdapter.getSelectedBaiduPhoneMap();
            if (selectBelvonorPhones.size() == 0 && selectedBaiduPhoneMap.size() == 0) {
                LogUtils.eTag(TAG, "showSettingFloatWindow() 未选中云手机。");
                ToastUtils.showToast("未选中云手机。");
                return;
            }
            Intent intent = new Intent(getActivity(), ApkMangerActivity.class);
            if (selectBelvonorPhones.size() > 0) {
                strings = new String[selectBelvonorPhones.size()];
                selectBelvonorPhones.keySet().toArray(strings);
                intent.putExtra("phoneType", 1);
                intent.putExtra("phoneIds", strings);
            } else {
                strings = new String[selectedBaiduPhoneMap.size()];
                selectedBaiduPhoneMap.values().toArray(strings);
                intent.putExtra("phoneType", 2);
                intent.putExtra("phoneIds", strings);
            }
            startActivity(intent);
        });


        // Uses only the regular selection's keys; onSelectedChange shows this button only when the
        // selection starts with a type-1 phone.
        batchRestoreFactory.setOnClickListener(v -> {
            // 恢复出厂设置
            HashMap<String, String> selectBelvonorPhones = mAdapter.getSelectedBelvonorPhoneMap();
            String[] strings = new String[selectBelvonorPhones.size()];
            selectBelvonorPhones.keySet().toArray(strings);
            new XPopup.Builder(getContext()).asConfirm("是否确认恢复出厂设置？",
                            "恢复出厂将清除云手机内的用户数据，是否开始恢复？",
                            "取消",
                            "确定",
                            () -> {
                                onClickRestoreFactory(strings);
                            },
                            null,
                            false, R.layout.dialog_custom)
                    .show();

        });
        // Follows the same precedence as batch upload: regular phones' keys first, otherwise
        // type-2 values with phoneType 2.
        batchRestart.setOnClickListener(v -> {
            if (FastClickUtils.isFastClick()) {
                return;
            }
            HashMap<String, String> selectBelvonorPhoneMap = mAdapter.getSelectedBelvonorPhoneMap();
            HashMap<String, String> selectedBaiduPhoneMap = mAdapter.getSelectedBaiduPhoneMap();
            if (selectBelvonorPhoneMap.size() == 0 && selectedBaiduPhoneMap.size() == 0) {
                LogUtils.eTag(TAG, "showSettingFloatWindow() 未选中云手机。");
                ToastUtils.showToast("未选中云手机。");
                return;
            }
            int phoneType = 1;
            String[] strings;
            if (selectBelvonorPhoneMap.size() > 0) {
                strings = new String[selectBelvonorPhoneMap.size()];
                selectBelvonorPhoneMap.keySet().toArray(strings);

            } else {
                strings = new String[selectedBaiduPhoneMap.size()];
                selectedBaiduPhoneMap.values().toArray(strings);
                phoneType = 2;
            }
            // The lambda below needs an effectively final copy, because phoneType is reassigned
            // above.
            int finalPhoneType = phoneType;
            new XPopup.Builder(getContext()).asConfirm("是否确认重启云手机？",
                            "重启云手机将关闭运行的应用，是否立即重启？",
                            "取消",
                            "确定",
                            () -> {
                                rebuildPhone(finalPhoneType, strings);
                            },
                            null,
                            false, R.layout.dialog_custom)
                    .show();

        });
        // A missing value defaults to -1, which leaves the panels as inflated.
        int userType = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_type", -1);
        if (userType == 1 || userType == 2 || userType == 4) {
            mNonePhoneRv.setVisibility(View.GONE);
            mRequestFreeTrialRl.setVisibility(View.GONE);
            mRequestErrorView.setVisibility(View.GONE);
            mPhoneListRv.setVisibility(View.GONE);
        }

    }

    /**
     * Maps a status code to a string resource and a follow-up hint, then shows them in one notice.
     * For example, 12 gives the sleeping text with "请稍候重试". Codes without a case, including 1 and
     * 8, get the default resource and "请稍候重试"; cases that do not change the hint keep the
     * please-be-patient text.
     */
    public void showTipsForStatus(int status) {
        int msg = R.string.phone_status_init;
        String tips = getString(R.string.please_be_patient);
        switch (status) {
            case 0:
                msg = R.string.phone_status_created;
                break;
            case 2:
                msg = R.string.phone_status_stop;
                tips = "请稍候重试";
                break;
            case 3:
                msg = R.string.phone_status_unknown;
                tips = "请稍候重试";
                break;
            case 4:
                msg = R.string.phone_status_restart;
                break;
            case 5:
                msg = R.string.phone_status_open_root;
                break;
            case 6:
                msg = R.string.phone_status_close_root;
                break;
            case 7:
                msg = R.string.phone_status_replace_image;
                break;
            case 9:
                msg = R.string.phone_status_maintaining;
                tips = "请稍候重试";
                break;
            case 10:
                msg = R.string.phone_status_format_phone;
                break;
            case 11:
                msg = R.string.phone_status_update;
                break;
            case 12:
                msg = R.string.phone_status_sleeping;
                tips = "请稍候重试";
                break;
            case 13:
                msg = R.string.phone_status_exited;
                tips = "请稍候重试";
                break;
            case 14:
                msg = R.string.phone_status_pause;
                tips = "请稍候重试";
                break;
            case 15:
                msg = R.string.phone_status_backup;
                break;
            case 16:
                msg = R.string.phone_status_deleting;
                tips = "请稍候重试";
                break;
            default:
                tips = "请稍候重试";
                break;
        }
        new XPopup.Builder(getActivity())
                .asConfirm("", getString(R.string.wait_phone_init, getString(msg), tips),
                        null, "知道了", null, null, true)
                .show();
    }

    /**
     * Each option sends a scan mode to the model (one-square 2, four-square 0, nine-square 1) and
     * rebuilds the grid and adapter with 1, 2 or 3 columns. Batch mode is left first, because the
     * new adapter starts with no selection; the filter, screenshots, phones and listener are
     * handed to it again.
     */
    private void showSquareMenu() {
        View squareWindow = LayoutInflater.from(getActivity()).inflate(R.layout.square_switch_menu, null);
        mSquareWindow = new PopupWindow(squareWindow);
        mSquareWindow.setContentView(squareWindow);
        mSquareWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mSquareWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mSquareWindow.setOutsideTouchable(true);

        final FragmentActivity activity = getActivity();
        TextView oneSquare = squareWindow.findViewById(R.id.one_square_tv);
        oneSquare.setOnClickListener(view -> {
            mPhoneListModel.setScanMode(2);
            if (isSelectManager) {
                outBatchManager();
            }
            final GridLayoutManager layoutManager = new GridLayoutManager(activity, 1, RecyclerView.VERTICAL, false);
            mPhoneListRv.setLayoutManager(layoutManager);
            mAdapter = new PhoneListAdapter(activity, 1, selectGroupPhone);
            mAdapter.setBaiduPhoneBase64(baiduPhoneBase64);
            mAdapter.setHasStableIds(true);
            mPhoneListRv.setHasFixedSize(true);
            mPhoneListRv.setItemAnimator(null);
            mAdapter.setPhones(mPhones);
            mPhoneListRv.setAdapter(mAdapter);
            mAdapter.setListener(mListener);
            mViewTypeTv.setText(this.getResources().getString(R.string.list_square_layout));
            mSquareWindow.dismiss();
        });
        TextView foreSquare = squareWindow.findViewById(R.id.four_square_tv);
        foreSquare.setOnClickListener(view -> {
            mPhoneListModel.setScanMode(0);
            if (isSelectManager) {
                outBatchManager();
            }
            final GridLayoutManager layoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
            mPhoneListRv.setLayoutManager(layoutManager);
            mAdapter = new PhoneListAdapter(activity, 2, selectGroupPhone);
            mAdapter.setBaiduPhoneBase64(baiduPhoneBase64);
            mAdapter.setHasStableIds(true);
            mPhoneListRv.setHasFixedSize(true);
            mPhoneListRv.setItemAnimator(null);
            mAdapter.setPhones(mPhones);
            mPhoneListRv.setAdapter(mAdapter);
            mAdapter.setListener(mListener);
            mViewTypeTv.setText(this.getResources().getString(R.string.four_square_layout));
            mSquareWindow.dismiss();
        });
        TextView nineSquare = squareWindow.findViewById(R.id.nine_square_tv);
        nineSquare.setOnClickListener(view -> {
            mPhoneListModel.setScanMode(1);
            if (isSelectManager) {
                outBatchManager();
            }
            final GridLayoutManager layoutManager = new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false);
            mPhoneListRv.setLayoutManager(layoutManager);
            mAdapter = new PhoneListAdapter(activity, 3, selectGroupPhone);
            mAdapter.setBaiduPhoneBase64(baiduPhoneBase64);
            mAdapter.setHasStableIds(true);
            mPhoneListRv.setHasFixedSize(true);
            mPhoneListRv.setItemAnimator(null);
            mAdapter.setPhones(mPhones);
            mPhoneListRv.setAdapter(mAdapter);
            mAdapter.setListener(mListener);
            mViewTypeTv.setText(this.getResources().getString(R.string.nine_square_layout));
            mSquareWindow.dismiss();
        });

        // The content is measured with unspecified size specs before the menu is shown as a
        // drop-down under mSquareLl.
        mSquareWindow.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mSquareWindow.getContentView().getMeasuredWidth();
        mSquareWindow.showAsDropDown(mSquareLl);
    }

    /**
     * Stops with a toast when offline. Otherwise it opens the order page with PAY_WEB_RESULT_CODE,
     * so a successful purchase resets the group filter in onActivityResult.
     */
    private void jumpPayActivity() {
        boolean networkConnected = NetWorkMonitorManager.getInstance().isNetworkConnected(PhoneApp.getAppContext());
        if (!networkConnected) {
            ToastUtils.showCustomToast("网络异常，请检查网络");
            return;
        }
        Intent intent = new Intent(getContext(), PayWebViewActivity.class);
        intent.putExtra("pay_type", "order");
        intent.putExtra("web_url", BaseHost.getHttpHostUrl() + "/order/#/");
        startActivityForResult(intent, PAY_WEB_RESULT_CODE);
    }

    /**
     * 显示购买窗口
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initPayPhoneView(String message) {
        // Needs the contact details delivered by onContactInformationUpdate; without them nothing
        // is shown. A non-empty message is put in front of the standard pay tip. Any open buy
        // popup is closed before a new one is built. Both content blocks are shown only when the
        // channel name matches the fixed value.
        if (mContactInformation == null) {
            LogUtils.iTag(TAG, "客服联系方式获取失败。");
            return;
        }
        String fullMessage;
        if (TextUtils.isEmpty(message)) {
            fullMessage = getActivity().getResources().getString(R.string.phone_pay_tips);
        } else { //返回内容只有14天试用结束的时候
            fullMessage = message + getActivity().getResources().getString(R.string.phone_pay_tips);
        }
        if (mBuyPopupView != null && mBuyPopupView.isShow()) {
            mBuyPopupView.dismiss();
        }
        mBuyPopupView = null;
        mBuyPopupView = new XPopup.Builder(getActivity())
                .asConfirm("", fullMessage,
                        null, null, null, null, true, R.layout.popup_contact_information);
        LinearLayout contentLl = mBuyPopupView.findViewById(R.id.content_ll);
        LinearLayout contentLl2 = mBuyPopupView.findViewById(R.id.content_ll2);
        //根据渠道包，决定是否展示文字
        contentLl.setVisibility(TextUtils.equals(PackageUtils.getChannelName(PhoneApp.getAppContext()), "belvonor") ? View.VISIBLE : View.GONE);
        contentLl2.setVisibility(TextUtils.equals(PackageUtils.getChannelName(PhoneApp.getAppContext()), "belvonor") ? View.VISIBLE : View.GONE);
        TextView mPhoneTv = mBuyPopupView.findViewById(R.id.tv_phone);
        mPhoneTv.setText(mContactInformation.telephone);
        mBuyPopupView.setBackgroundDrawable(getActivity().getDrawable(R.drawable.shape_dialog_edit_bg));
        // Tapping the number dials it only when the call permission is already held; otherwise
        // nothing happens.
        mPhoneTv.setOnClickListener(v -> {
            if (PermissionUtils.hasPermissions(getActivity(), "android.permission.CALL_PHONE")) {
                Intent i2 = new Intent();
                i2.setAction(Intent.ACTION_CALL);
                i2.setData(Uri.parse("tel:" + mContactInformation.telephone));
                startActivity(i2);
            }
        });
        TextView qqNum = mBuyPopupView.findViewById(R.id.tv_qq_num);
        qqNum.setText(mContactInformation.qqGroupNum);
        // Needs the Android group key; the intent URI is built by appending it to a fixed prefix.
        // Starting the activity is inside a try, because no installed app may handle that URI.
        qqNum.setOnClickListener(view -> {
            if (TextUtils.isEmpty(mContactInformation.qqKeyAndroid)) {
                LogUtils.eTag(TAG, "QQ 群号没有生成key，跳转失败。");
                return;
            }
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + mContactInformation.qqKeyAndroid));
            try {
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.eTag(TAG, Log.getStackTraceString(e));
            }
        });

        mBuyPopupView.show();
    }

    /**
     * With exactly one phone selected, the full entry is looked up in mPhones by vm_id, so the
     * single-phone popup can be used; several selections open the popup built from the map.
     * Regular phones take precedence over type-2 phones. The overlay is shown and hidden within
     * this same call.
     */
    private void showSettingFloatWindow() {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        HashMap<String, String> selectBelvonorPhoneMap = mAdapter.getSelectedBelvonorPhoneMap();
        HashMap<String, String> selectedBaiduPhoneMap = mAdapter.getSelectedBaiduPhoneMap();
        Phone selectPhone = null;
        if (selectBelvonorPhoneMap.size() == 0 && selectedBaiduPhoneMap.size() == 0) {
            LogUtils.eTag(TAG, "showSettingFloatWindow() 未选中云手机。");
            ToastUtils.showToast("未选中云手机。");
            return;
        }
        if (selectBelvonorPhoneMap.size() > 0) {
            LogUtils.iTag(TAG, "选中云手机：" + Arrays.toString(selectBelvonorPhoneMap.values().toArray()));
            FragmentActivity activity = getActivity();
            if (selectBelvonorPhoneMap.size() == 1) {
                if (mDefaultWaitDialog != null && mDefaultWaitDialog.getVisibility() == View.GONE) {
                    mDefaultWaitDialog.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < mPhones.size(); i++) {
                    Phone phone = mPhones.get(i);
                    if (selectBelvonorPhoneMap.containsKey(phone.vm_id)) {
                        selectPhone = phone;
                        break;
                    }
                }
            }
            SelectPhonePopupWindow selectPhonePopupWindow;
            if (selectPhone != null) {
                selectPhonePopupWindow = new SelectPhonePopupWindow(activity, this, (BelvonorPhone) selectPhone);
            } else {
                selectPhonePopupWindow = new SelectPhonePopupWindow(activity, this, selectBelvonorPhoneMap);
            }
            selectPhonePopupWindow.setListener(this);
            if (activity != null) {
                selectPhonePopupWindow.showAtLocation((View) activity.findViewById(R.id.select_phone_container_fl),
                        Gravity.CENTER, 0, 0);
            }
            if (mDefaultWaitDialog != null && mDefaultWaitDialog.getVisibility() == View.VISIBLE) {
                mDefaultWaitDialog.setVisibility(View.GONE);
            }
        } else {
            FragmentActivity activity = getActivity();
            if (selectedBaiduPhoneMap.size() == 1) {
                if (mDefaultWaitDialog != null && mDefaultWaitDialog.getVisibility() == View.GONE) {
                    mDefaultWaitDialog.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < mPhones.size(); i++) {
                    Phone phone = mPhones.get(i);
                    if (selectedBaiduPhoneMap.containsKey(phone.vm_id)) {
                        selectPhone = phone;
                        break;
                    }
                }
            }
            SelectBaiduPhonePopupWindow selectPhonePopupWindow;
            if (selectPhone != null) {
                selectPhonePopupWindow = new SelectBaiduPhonePopupWindow(activity, this, (BaiduPhone) selectPhone);
            } else {
                selectPhonePopupWindow = new SelectBaiduPhonePopupWindow(activity, this, selectedBaiduPhoneMap);

            }
            selectPhonePopupWindow.setListener(this);
            if (activity != null) {
                selectPhonePopupWindow.showAtLocation((View) activity.findViewById(R.id.select_phone_container_fl),
                        Gravity.CENTER, 0, 0);
            }
            if (mDefaultWaitDialog != null && mDefaultWaitDialog.getVisibility() == View.VISIBLE) {
                mDefaultWaitDialog.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 申请免费试用。
     */
    private void jumpFreeTrial() {
        startActivity(new Intent(getActivity(), FreeTrialActivity.class));
    }

    /**
     * The contact details are fetched again each time the fragment becomes visible after being
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mPhoneListModel.updateCustomerInformation();
        }
    }


    /**
     * Stops the running upload by clearing its pool, and sets isClickCancel so that late callbacks
     * skip their toasts and the bind step.
     */
    @Override
    public void onDialogDismiss() {
        LogUtils.iTag(TAG, "点击弹框取消按钮。 ");
        if (mUploadMobilePhoneFilePool != null) {
            mUploadMobilePhoneFilePool.clearPool();
        }
        isClickCancel = true;
    }

    /**
     * The cast works because GridLayoutManager extends LinearLayoutManager. For example, with
     * positions 2 to 7 visible, 7 - 2 + 1 = 6 items are notified starting at 2. With a single
     * phone the count is forced to 1.
     */
    private void refreshCurrentShowItem() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mPhoneListRv.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        LogUtils.dTag(TAG, "显示最后一个条目: " + lastVisibleItemPosition);
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        LogUtils.dTag(TAG, "第一个条目: " + firstVisibleItemPosition);
        int updateNumber;
        if (mPhones.size() == 1) {
            updateNumber = 1;
        } else {
            updateNumber = lastVisibleItemPosition - firstVisibleItemPosition + 1;
        }
        LogUtils.dTag(TAG, "需要更新的数量: " + updateNumber);
        if (firstVisibleItemPosition != lastVisibleItemPosition) {
            mAdapter.notifyItemRangeChanged(firstVisibleItemPosition, updateNumber);
        } else {
            mAdapter.notifyItemChanged(firstVisibleItemPosition);
        }
    }


    /**
     * Shows the tip and schedules its dismissal after 3,000 ms on mHandler.
     */
    private void showTipsDialog(String tipsMsg) {
        mTipsErrorDialog.setTipsText(tipsMsg);
        mTipsErrorDialog.show();
        mHandler.postDelayed(() -> dismissTipsDialog(), 3_000);
    }

    private void dismissTipsDialog() {
        if (mTipsErrorDialog != null && mTipsErrorDialog.isShowing()) {
            mTipsErrorDialog.dismiss();
        }
    }


    @Override
    public void onContactInformationUpdate(ContactInformation contactInformation) {
        mContactInformation = contactInformation;
    }

    /**
     * Ignored while the fragment is stopped. A resultCode of -1 leaves batch mode and keeps an
     * existing list on screen, showing the error panel only when nothing was loaded yet. Any other
     * code expects a non-null dataList. A non-empty list restarts or stops status polling, shows
     * the grid and replaces mPhones; an empty list shows the buy panel.
     */
    @Override
    public void onPhoneListCallBack(@Nullable ArrayList<Phone> dataList, int resultCode) {
        if (!isForeground) {
            LogUtils.iTag(TAG, "界面在后台，不刷新数据。");
            return;
        }
        if (mDefaultWaitDialog != null && mDefaultWaitDialog.getVisibility() == View.VISIBLE) {
            mDefaultWaitDialog.setVisibility(View.GONE);
        }
        if (xRefreshView != null) {
            // Ends the pull-refresh animation only if it is running, reporting success when
            // resultCode is 0.
            if (xRefreshView.mPullRefreshing) {
                xRefreshView.stopRefresh(resultCode == 0);
            }
        }
        if (resultCode == -1) {
            LogUtils.eTag(TAG, "云手机列表获取失败，显示重试按钮。");
            outBatchManager();
            if (mPhones.size() != 0) {
                return;
            }
            mRequestErrorView.setVisibility(View.VISIBLE);
            mRequestFreeTrialRl.setVisibility(View.GONE);
            mPhoneListRv.setVisibility(View.GONE);
            mTitleLeftMenu.setVisibility(View.GONE);
            mNonePhoneRv.setVisibility(View.GONE);
            return;
        }
        mRequestErrorView.setVisibility(View.GONE);

        if (dataList.size() > 0) {
            LogUtils.iTag(TAG, "有云手机数据，刷新界面。" + dataList.size());
            // 只要有云手机不在可用状态，就继续轮询刷新状态
            boolean allPowerOn = true;
            // Only type-1 entries are checked. One such phone outside statuses 8 and 1 keeps the
            // 8-second polling going, while type-2 entries never do.
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).phoneType == 1) {
                    BelvonorPhone phone = (BelvonorPhone) dataList.get(i);
                    if (phone.phone_status != 8 && phone.phone_status != 1) {
                        allPowerOn = false;
                        break;
                    }
                }
            }
            if (allPowerOn) {
                // Clearing the flag and the reference makes the polling loop exit after its
                // current wait.
                isRefreshPhoneStatus = false;
                mRefreshPhoneStatusThread = null;
            } else {
                refreshPhoneStatusThread();
            }
            mRequestFreeTrialRl.setVisibility(View.GONE);
            mNonePhoneRv.setVisibility(View.GONE);
            mPhoneListRv.setVisibility(View.VISIBLE);
            mTitleLeftMenu.setVisibility(View.VISIBLE);
            titleRightLayout.setVisibility(View.VISIBLE);
            // The adapter gets the new list before mPhones is replaced, so the size check below
            // still looks at the previous list. The first load scrolls to the top; later loads
            // only notify the visible range.
            mAdapter.setPhones(dataList);

            if (mPhones.size() == 0) {
                mPhoneListRv.scrollToPosition(0);
            } else {
                // 只刷新用户看到的部分，其余的数据补刷。
                refreshCurrentShowItem();
            }
            mPhones = dataList;
            try {
                // Exceptions from setting the alarm are logged and do not undo the list update.
                mPhoneListModel.initAlarm(getActivity());
            } catch (Exception e) {
                LogUtils.eTag(TAG, Log.getStackTraceString(e));
                e.printStackTrace();
            }
        } else {
            showBuyUi();
        }
    }
    /**
     * Ignored while stopped or on failure. The runnable is created lazily, and the image thread
     * starts only outside batch mode. A refreshTime of 0 clears the queue and adds one element, so
     * the thread posts after a 500 ms pause instead of waiting up to 5 seconds.
     */
    @Override
    public void onUpdateImageCallBack(boolean isSuccess, int refreshTime) {
        if (!isForeground) {
            LogUtils.iTag(TAG, "界面在后台，不刷新数据。");
            return;
        }
        if (!isSuccess) {
            return;
        }
        Log.d(TAG, "onUpdateImageCallBack: refreshTime == " + refreshTime);
        if (mUpdatePhoneImageRunnable == null) {
            mUpdatePhoneImageRunnable = new UpdatePhoneImageRunnable();
        }
        if (!mAdapter.isSelectManager()) {
            // 刷新图片
            refreshImageThread();
        }
        if (refreshTime == 0) {
            try {
                mRefreshImageQueue.clear();
                mRefreshImageQueue.put(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success, both group lists are cleared and refilled, split by phone type. When a filter is
     * active, its group id is looked up in the new list: if found, that group's phones are
     * requested again and its name is shown; if missing, the filter is reset to all groups. On
     * failure, batch mode ends and the error panel is shown.
     */
    @Override
    public void onGroupListCallBack(ArrayList<GroupingRes> groups, int resultCode) {
        if (resultCode == 0) {
            mGroupsAbroad.clear();
            mGroupsDomestic.clear();
            if (selectGroupPhone != null) {
                int result = selectGroupPhone.get("groupId").intValue();
                int pos = -1;
                for (int i = 0, total = groups.size(); i < total; i++) {

                    if (groups.get(i).getGroupId() == result) {
                        pos = i;
                        break;
                    }
                }
                if (pos != -1) {
                    mPhoneListModel.getPhoneForGroupId(selectGroupPhone.get("groupId").intValue(), selectGroupPhone.get("phoneType").intValue());
                    selectGroup.setText(groups.get(pos).getGroupName());
                } else {
                    selectGroupPhone = null;
                    mAdapter.setSelectedGroupPhoneMap(null);
                    mAdapter.setPhones(mPhones);
                    groupsAdapterDomestic.setCurrentSelect(-1);
                    groupsAdapterAbroad.setCurrentSelect(-1);
                    selectGroup.setText(getResources().getString(R.string.all_group));
                }
            }
            for (GroupingRes res : groups) {
                if (res.getPhoneType() == 1) {
                    mGroupsDomestic.add(res);
                } else {
                    mGroupsAbroad.add(res);
                }
            }
            groupsAdapterDomestic.refreshList();
            groupsAdapterAbroad.refreshList();
        } else {
            LogUtils.eTag(TAG, "分组列表获取失败，显示重试按钮。");
            outBatchManager();
            mRequestErrorView.setVisibility(View.VISIBLE);
            mRequestFreeTrialRl.setVisibility(View.GONE);
            mPhoneListRv.setVisibility(View.GONE);
            mTitleLeftMenu.setVisibility(View.GONE);
            mNonePhoneRv.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the group popup. The two type tabs swap their adapter into one shared three-column
     * list, and the all-groups option clears the filter and closes the popup. Picking a group in
     * either adapter clears the other adapter's selection and resets the all-groups text colour.
     */
    public void initAlertDialog() {
        View selectMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.group_select_menu, null);
        View separateLine = selectMenuView.findViewById(R.id.separate_line);
        TextView allGroup = selectMenuView.findViewById(R.id.all_group_tv);
        TextView groupDomestic = selectMenuView.findViewById(R.id.group_domestic_tv);
        TextView groupAbroad = selectMenuView.findViewById(R.id.group_abroad_tv);
        RecyclerView recyclerView = selectMenuView.findViewById(R.id.rv_group_select);
        ImageView closeGroupList = selectMenuView.findViewById(R.id.close_btn);
        closeGroupList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupList.dismiss();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        groupDomestic.setOnClickListener(v -> {
            recyclerView.setVisibility(View.VISIBLE);
            separateLine.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(groupsAdapterDomestic);
            clickParentGroup(groupAbroad, false);
            clickParentGroup(allGroup, false);
            clickParentGroup(groupDomestic, true);
        });
        groupAbroad.setOnClickListener(v -> {
            recyclerView.setVisibility(View.VISIBLE);
            separateLine.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(groupsAdapterAbroad);
            clickParentGroup(groupDomestic, false);
            clickParentGroup(allGroup, false);
            clickParentGroup(groupAbroad, true);
        });
        allGroup.setOnClickListener(v -> {
            if (isSelectManager) {
                outBatchManager();
            }
            recyclerView.setVisibility(View.GONE);
            separateLine.setVisibility(View.GONE);
            clickParentGroup(groupDomestic, false);
            clickParentGroup(groupAbroad, false);
            clickParentGroup(allGroup, true);
            selectGroup.setText(getString(R.string.all_group));
            backgroundAlpha(1.0f);
            groupList.dismiss();
            selectGroupPhone = null;
            mAdapter.setSelectedGroupPhoneMap(null);
            mAdapter.setPhones(mPhones);
            groupsAdapterAbroad.setCurrentSelect(-1);
            groupsAdapterDomestic.setCurrentSelect(-1);
        });
        groupsAdapterDomestic = new GroupSelectMenuAdapter(getActivity(), mGroupsDomestic, position -> {
            if (isSelectManager) {
                outBatchManager();
            }
            selectGroup.setText(mGroupsDomestic.get(position).getGroupName());
            backgroundAlpha(1.0f);
            groupList.dismiss();
            // A group whose total is 0 is applied directly from local data. Otherwise the model is
            // asked for that group's phones, and the result arrives in
            // onSelectGroupPhoneListCallBack while the overlay is shown.
            if (mGroupsDomestic.get(position).getTotal() == 0) {
                selectGroupPhone = new HashMap<>();
                selectGroupPhone.put("groupId", mGroupsDomestic.get(position).getGroupId());
                selectGroupPhone.put("phoneType", mGroupsDomestic.get(position).getPhoneType());
                mAdapter.setSelectedGroupPhoneMap(selectGroupPhone);
                mAdapter.setPhones(mPhones);
            } else {
                mPhoneListModel.getPhoneForGroupId(mGroupsDomestic.get(position).getGroupId(), mGroupsDomestic.get(position).getPhoneType());
                if (mDefaultWaitDialog != null && mDefaultWaitDialog.getVisibility() == View.GONE) {
                    mDefaultWaitDialog.setVisibility(View.VISIBLE);
                }
            }
            if (groupsAdapterAbroad != null) {
                groupsAdapterAbroad.setCurrentSelect(-1);
            }
            allGroup.setTextColor(getResources().getColor(R.color.group_name));
        });
        groupsAdapterAbroad = new GroupSelectMenuAdapter(getActivity(), mGroupsAbroad, position -> {
            if (isSelectManager) {
                outBatchManager();
            }
            selectGroup.setText(mGroupsAbroad.get(position).getGroupName());
            backgroundAlpha(1.0f);
            groupList.dismiss();
            if (mGroupsAbroad.get(position).getTotal() == 0) {
                selectGroupPhone = new HashMap<>();
                selectGroupPhone.put("groupId", mGroupsAbroad.get(position).getGroupId());
                selectGroupPhone.put("phoneType", mGroupsAbroad.get(position).getPhoneType());
                mAdapter.setSelectedGroupPhoneMap(selectGroupPhone);
                mAdapter.setPhones(mPhones);
            } else {
                mPhoneListModel.getPhoneForGroupId(mGroupsAbroad.get(position).getGroupId(), mGroupsAbroad.get(position).getPhoneType());
                if (mDefaultWaitDialog != null && mDefaultWaitDialog.getVisibility() == View.GONE) {
                    mDefaultWaitDialog.setVisibility(View.VISIBLE);
                }

            }
            if (groupsAdapterDomestic != null) {
                groupsAdapterDomestic.setCurrentSelect(-1);
            }
            allGroup.setTextColor(getResources().getColor(R.color.group_name));
        });
        // Focusable and touchable outside, so tapping outside the popup dismisses it. Disabling
        // clipping lets the window extend past the screen edges.
        groupList = new PopupWindow(selectMenuView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        groupList.setAnimationStyle(R.style.GroupMenuStyle);
        groupList.setOutsideTouchable(true);
        groupList.setFocusable(true);
        groupList.setOnDismissListener(() -> backgroundAlpha(1.0f));
        groupList.setClippingEnabled(false);
    }

    /**
     * Selected tabs get white text on the checked background; the others get light-black text on
     * the unchecked background.
     */
    private void clickParentGroup(TextView group, boolean select) {
        if (select) {
            group.setTextColor(getResources().getColor(R.color.white));
            group.setBackground(getResources().getDrawable(R.drawable.bg_group_menu_check));
        } else {
            group.setTextColor(getResources().getColor(R.color.light_black));
            group.setBackground(getResources().getDrawable(R.drawable.bg_group_menu_uncheck));
        }
    }

    /**
     * A non-null map becomes the active filter, and the full mPhones list is set on the adapter
     * again together with it. A null map shows the error panel. In both cases the overlay is
     * hidden.
     */
    @Override
    public void onSelectGroupPhoneListCallBack(HashMap<String, Integer> selectGroupPhone) {
        if (selectGroupPhone != null) {
            this.selectGroupPhone = selectGroupPhone;
            mAdapter.setSelectedGroupPhoneMap(selectGroupPhone);
            mAdapter.setPhones(mPhones);
        } else {
            mRequestErrorView.setVisibility(View.VISIBLE);
            mRequestFreeTrialRl.setVisibility(View.GONE);
            mPhoneListRv.setVisibility(View.GONE);
            mTitleLeftMenu.setVisibility(View.GONE);
            mNonePhoneRv.setVisibility(View.GONE);
        }
        if (mDefaultWaitDialog != null && mDefaultWaitDialog.getVisibility() == View.VISIBLE) {
            mDefaultWaitDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new map keyed by deviceIp, an underscore and sn, so deviceIp "A" with sn "B" gives
     * the key "A_B". When two entries share a key, the later one is kept. The map replaces the
     * field and the adapter's map, and a visible-item image refresh is posted if the handler still
     * exists.
     */
    @Override
    public void onUpDateBaiduImageCallBack(List<PhoneImageObj.DataDTO> base64String) {
        HashMap<String, String> baseMap = new HashMap<>();
        base64String.forEach(dto -> {
            baseMap.put(dto.deviceIp + "_" + dto.sn, dto.captureBase64);
        });
        this.baiduPhoneBase64 = baseMap;
        mAdapter.setBaiduPhoneBase64(baiduPhoneBase64);
        if (mHandler != null) {
            if (mUpdatePhoneImageRunnable == null) {
                mUpdatePhoneImageRunnable = new UpdatePhoneImageRunnable();
            }
            mHandler.post(mUpdatePhoneImageRunnable);
        }
    }

    /**
     * Sets the whole window's alpha, so 0.5 dims the screen behind a popup and 1.0 restores it;
     * the window animation style is set on every call.
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().setWindowAnimations(R.style.ClipboardStyle);
        getActivity().getWindow().setAttributes(layoutParams);
    }

    /**
     * Runs on the main thread. Each visible item is notified with the payload
     * R.id.phone_window_iv, so the adapter receives that payload with each change. For example,
     * positions 4 to 9 visible give 9 - 4 + 1 = 6 calls.
     */
    private class UpdatePhoneImageRunnable implements Runnable {

        @Override
        public void run() {
            if (mPhones.size() <= 0) {
                LogUtils.eTag(TAG, "UpdatePhoneImage 没有云手机。");
                return;
            }

            if (!isForeground && mPhoneListRv == null || mAdapter == null) {
                LogUtils.eTag(TAG, "UpdatePhoneImage 界面没有初始化。");
                return;
            }
            if (mPhoneListRv.getAdapter() == null) {
                LogUtils.eTag(TAG, "UpdatePhoneImage adapter 没有初始化。");
                return;
            }
            // Visible positions are read from the current layout manager, which showSquareMenu may
            // have replaced since the last run.
            LinearLayoutManager layoutManager = (LinearLayoutManager) mPhoneListRv.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int updateNumber = lastVisibleItemPosition - firstVisibleItemPosition + 1;
            LogUtils.dTag(TAG, "从第 " + firstVisibleItemPosition + " 开始刷新。需要更新的数量: " + updateNumber);
            if (firstVisibleItemPosition != lastVisibleItemPosition) {
                for (int i = 0; i < updateNumber; i++) {
                    mAdapter.notifyItemChanged(firstVisibleItemPosition + i, R.id.phone_window_iv);
                }
            } else {
                mAdapter.notifyItemChanged(firstVisibleItemPosition, R.id.phone_window_iv);
            }
        }
    }

    /**
     * Starts a thread only when none is recorded. Each pass posts the image refresh at most once,
     * and only while the fragment is in the foreground, the handler exists and batch mode is off.
     */
    private void refreshImageThread() {
        if (mRefreshImageThread == null) {
            mRefreshImageThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop runs until onStop sets isRefreshImage to false. The 5-second poll
                    // works as the refresh timer, and a queued flag wakes it early. onStop also
                    // clears mRefreshImageThread, so a thread still blocked in poll ends when it
                    // wakes, while refreshImageThread starts a new one.
                    while (isRefreshImage && mRefreshImageThread == Thread.currentThread()) {
                        try {
                            Integer flag = mRefreshImageQueue.poll(5, TimeUnit.SECONDS);
                            Log.d(TAG, "refreshImageThread: flag == " + flag);
                            if (flag != null) {
                                // A wake-up through the queue waits another 500 ms before posting.
                                Thread.sleep(500L);
                            }
                            // 在主线程刷新可见条目的预览图。
                            if (isForeground && isRefreshImage && mRefreshImageThread == Thread.currentThread() && mHandler != null && !mAdapter.isSelectManager()) {
                                Log.d(TAG, "refreshImageThread: post UpdatePhoneImage");
                                mHandler.post(mUpdatePhoneImageRunnable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mRefreshImageThread.start();
        }
    }

    /**
     * Stores user_type 2, hides the list in favour of the buy panel, and opens the contact popup
     * with the trial-ended prefix.
     */
    @Override
    public void onUseTimeEnd() {
        LogUtils.iTag(TAG, "onUseTimeEnd()");
        if (mDefaultWaitDialog != null && mDefaultWaitDialog.getVisibility() == View.VISIBLE) {
            mDefaultWaitDialog.setVisibility(View.GONE);
        }
        // 使用时间结束，更新用户类型并提示购买。
        PreferenceUtil.put(PhoneApp.getAppContext(), "user_type", 2);
        showBuyUi();
        initPayPhoneView("14天试用时间已用完，如需继续使用");
    }

    @Override
    public void showSetPwdTips() {
        // Confirming opens ModifyPwdActivity; the cancel action does nothing.
        new XPopup.Builder(getContext()).asConfirm("", "账号未设置登录密码，是否设置登录密码", "取消", "去设置", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent to = new Intent(getActivity(), ModifyPwdActivity.class);
                startActivity(to);
            }
        }, () -> {
        }, false).show();
    }

    /**
     * Shows the empty-state panel with the buy entry and hides the grid, the selection bar and the
     * left title menu.
     */
    private void showBuyUi() {
        int userType = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_type", -1);

        mNonePhoneRv.setVisibility(View.VISIBLE);
        mRequestFreeTrialRl.setVisibility(View.GONE);
        mPhoneListRv.setVisibility(View.GONE);
        mSelectAllPhoneLl.setVisibility(View.GONE);
        mTitleLeftMenu.setVisibility(View.GONE);
    }

    /**
     * Leaves batch mode first. Restore-factory, root on or off, and restart show a tip that closes
     * after 3 seconds. When action is true, an element is queued before the status thread is
     * started, so a newly started thread takes it on its first wait and reloads without the
     * 8-second delay.
     */
    @Override
    public void onBulkOperations(boolean action, String choice) {
        if (mAdapter.isSelectManager()) {
            outBatchManager();
        }
        LogUtils.iTag(TAG, "批量操作：" + choice);
        if (choice.equals(getResources().getString(R.string.select_restore_factory_item))
                || choice.equals(getResources().getString(R.string.select_open_root_item))
                || choice.equals(getResources().getString(R.string.select_close_root_item))
                || choice.equals(getResources().getString(R.string.select_restart_item))) {
            showTipsDialog("正在" + choice + "中，大约需要2~3分钟，请耐心等待");
        }
        if (action) {
            try {
                // 通知刷新队列，立即刷新云手机列表
                mRefreshPhoneQueue.put(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            refreshPhoneStatusThread();
        }
    }


    /**
     * Photo: the permission check leads to openCamera, whose result is handled under
     * REQUEST_CODE_CAMERA and opens startPreview. Video: the permission check leads to
     * TakeVideoActivity, whose returned id is passed to uploadVideo.
     */
    @Override
    public void doOperation(int opId) {
        switch (opId) {
            case R.string.util_take_picture_item:
                LogUtils.iTag(TAG, "拍照");
                requestCameraPermission();
                break;
            case R.string.util_take_video_item:
                if (checkCameraPermission(PermissionUtils.PERMISSIONS_RTMP_VIDEO, "相机")) {
                    jumpTakeVideoActivity(true);
                }
                break;
        }
    }

    /**
     * Stops with a toast when the device reports no cameras. The stream URL comes from BaseHost,
     * and the result is handled under JUMP_TAKE_VIDEO_REQUEST_CODE.
     */
    private void jumpTakeVideoActivity(boolean isFromFloatBtn) {
        int numberOfCameras = Camera.getNumberOfCameras();
        LogUtils.iTag(TAG, "numberOfCameras == " + numberOfCameras);
        if (numberOfCameras <= 0) {
            ToastUtils.showToast("当前设备没有相机。");
            return;
        }
        String rootUrl = BaseHost.getRtmpUrl();
        LogUtils.iTag(TAG, "jumpTakeVideo: RtmpUrl = " + rootUrl);
        //进行页面跳转
        Intent intent = new Intent(getActivity(), TakeVideoActivity.class);
        intent.putExtra("rtmp_url", rootUrl);
        intent.putExtra("is_from_float_button", isFromFloatBtn);
        startActivityForResult(intent, CloudPhoneContents.JUMP_TAKE_VIDEO_REQUEST_CODE);
    }

    private void requestCameraPermission() {
        if (checkCameraPermission(PermissionUtils.PERMISSIONS_RTMP_VIDEO, "相机")) {
            int numberOfCameras = Camera.getNumberOfCameras();
            LogUtils.iTag(TAG, "requestCameraPermission() numberOfCameras == " + numberOfCameras);
            if (numberOfCameras <= 0) {
                ToastUtils.showToast("当前设备没有相机。");
                return;
            }
            openCamera();
        }
    }

    /**
     * Returns true at once when the permissions are already held. Otherwise
     * PermissionUtils.request is given a callback that can set the flag, and this method returns
     * whatever the flag holds when request returns. After a permanent refusal, a dialog offers the
     * app's system settings page.
     */
    private boolean checkCameraPermission(String[] permissions, String deviceName) {
        AtomicBoolean hasCameraPermission = new AtomicBoolean(false);
        if (PermissionUtils.hasPermissions(getActivity(), permissions)) {
            hasCameraPermission.set(true);
        } else {
            PermissionUtils.request(getActivity(), permissions, result -> {
                if (result.intValue() == PackageManager.PERMISSION_GRANTED) {
                    hasCameraPermission.set(true);
                } else {
                    ToastUtils.showToast(getString(R.string.phone_get_permission_restart));
                    if (PermissionUtils.isRejected(getActivity(), permissions)) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage("需要授予权限才能使用" + deviceName + "功能")
                                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 打开应用详情设置页
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        hasCameraPermission.set(true);
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            });
        }
        return hasCameraPermission.get();
    }

    /**
     * The photo goes to images/ under the app's files directory, and FileProvider turns the file
     * into a content URI for the authority packageName + ".fileProvider". The write-grant flag
     * lets the camera app write to that URI.
     */
    private void openCamera() {
        file = createFile(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileUri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 给当前intent加上Uri写入的flag
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        startActivityForResult(intent, CloudPhoneContents.REQUEST_CODE_CAMERA);
    }

    /**
     * Names come from the pattern yyyyMMdd_HHmmss, so two captures within the same second get the
     * same path. The parent folder is created when it is missing.
     */
    private File createFile(String pType) {
        String path = getActivity().getFilesDir() + File.separator;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File f;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(pType)) {
            f = new File(path + "images", timeStamp + ".jpg");
        } else {
            f = new File(path + "videos", timeStamp + ".mp4");
        }
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        return f;
    }

    /**
     * Turns batch mode fully off: resets the label, both flags, the selection bar and the
     * adapter's selection mode.
     */
    private void outBatchManager() {
        mTitleLeftMenu.setText(R.string.phone_list_manager_all_select);
        isSelectManager = false;
        isSelectAll = false;
        mSelectAllPhoneLl.setVisibility(View.GONE);
        mAdapter.setSelectManager(false);
    }

    /**
     * Starts only when no thread is recorded, and sets the flag before starting it. Each pass
     * waits up to 8 seconds or until an element is queued, then reloads the list while in the
     * foreground. The reload's callback may stop polling by clearing the flag and the reference.
     */
    private void refreshPhoneStatusThread() {
        if (mRefreshPhoneStatusThread == null) {
            isRefreshPhoneStatus = true;
            mRefreshPhoneStatusThread = new Thread(() -> {
                while (isRefreshPhoneStatus && mRefreshPhoneStatusThread == Thread.currentThread()) {
                    try {
                        mRefreshPhoneQueue.poll(8, TimeUnit.SECONDS);
                        if (isForeground && isRefreshPhoneStatus && mRefreshPhoneStatusThread == Thread.currentThread() && mPhoneListModel != null) {
                            Log.d(TAG, "mRefreshPhoneStatusThread: getPhoneList ");
                            mPhoneListModel.getPhoneList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mRefreshPhoneStatusThread.setName("刷新状态");
            mRefreshPhoneStatusThread.start();
        }
    }

    /**
     * Needs a valid token; otherwise checkToken has already posted the invalid-token event.
     * Success is judged by the HTTP status code only. A 200 goes through onBulkOperations, which
     * shows the tip and triggers an immediate status reload.
     */
    private void onClickRestoreFactory(String[] strings) {
        // 恢复出厂设置
        Token token = checkToken();
        if (token == null) {
            return;
        }
        showWaitDialog();
        LogUtils.iTag(TAG, Arrays.toString(strings));
        LogUtils.iTag(TAG, "向web端发送恢复出厂设置请求。");
        Call<ResponseBody> reqCall =
                ApiClient.getClient()
                        .create(PhoneService.class)
                        .resetPhone(
                                token.getJWT(),
                                new BatchOperationPhoneRes(strings)
                        );
        reqCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int code = response.code();
                LogUtils.iTag(TAG, "向web端发送恢复出厂设置请求成功，code == " + code);
                dismissWaitDialog();
                if (code == 200) {
                    onBulkOperations(true, getResources().getString(R.string.select_restore_factory_item));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.eTag(TAG, "复出厂设置请求失败，" + Log.getStackTraceString(t));
                dismissWaitDialog();
                ToastUtils.showToast("操作失败，请检查网络。");
            }
        });
    }

    /**
     * Type 1 sends the ids to rebuildPhone and judges success by the HTTP status code. Other types
     * send scriptCode "restart" with the codes to baiduPhoneOperation, and need a successful
     * response whose body code is 200. In both cases success goes through onBulkOperations.
     */
    private void rebuildPhone(int phoneType, String[] strings) {
        // 重启云手机
        Token token = checkToken();
        if (token == null) {
            return;
        }
        showWaitDialog();
        if (phoneType == 1) {
            LogUtils.iTag(TAG, "向web端发送重启云手机请求。array:" + Arrays.toString(strings));
            Call<ResponseBody> reqCall =
                    ApiClient.getClient()
                            .create(PhoneService.class)
                            .rebuildPhone(
                                    token.getJWT(),
                                    new BatchOperationPhoneRes(strings)
                            );
            reqCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    LogUtils.iTag(TAG, "重启云手机请求成功，code == " + code);
                    dismissWaitDialog();
                    if (code == 200) {
                        onBulkOperations(true, getResources().getString(R.string.select_restart_item));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogUtils.eTag(TAG, "重启云手机请求失败，" + Log.getStackTraceString(t));
                    dismissWaitDialog();
                    ToastUtils.showToast("操作失败，请检查网络。");
                }
            });
        } else {
            HashMap<String, Object> objectObjectHashMap = new HashMap<>();
            objectObjectHashMap.put("scriptCode", "restart");
            objectObjectHashMap.put("codes", strings);
            Call<ConnectTokenObj> cmdObjCall = ApiClient.getClient().create(PhoneService.class)
                    .baiduPhoneOperation(
                            token.getJWT(),
                            objectObjectHashMap
                    );
            cmdObjCall.enqueue(new Callback<ConnectTokenObj>() {
                @Override
                public void onResponse(Call<ConnectTokenObj> call, Response<ConnectTokenObj> response) {
                    dismissWaitDialog();
                    if (response.isSuccessful() && response.body().getCode() == 200) {
                        onBulkOperations(true, getResources().getString(R.string.select_restart_item));
                    }
                }

                @Override
                public void onFailure(Call<ConnectTokenObj> call, Throwable t) {
                    LogUtils.eTag(TAG, "重启云手机请求失败，" + Log.getStackTraceString(t));
                    dismissWaitDialog();
                    ToastUtils.showToast("操作失败，请检查网络。");
                }
            });
        }
    }

    /**
     * Shows the overlay only if it is hidden; dismissWaitDialog below is the matching call.
     */
    private void showWaitDialog() {
        //dialog 加载中
        if (mDefaultWaitDialog != null && mDefaultWaitDialog.getVisibility() == View.GONE) {
            mDefaultWaitDialog.setVisibility(View.VISIBLE);
        }
    }

    private void dismissWaitDialog() {
        if (mDefaultWaitDialog != null && mDefaultWaitDialog.getVisibility() == View.VISIBLE) {
            mDefaultWaitDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Performs the same token check that bindFile and uploadVideo perform inline.
     */
    private Token checkToken() {
        // token 过期或无效时，发送事件通知并返回 null。
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return null;
        }
        return token;
    }
}
