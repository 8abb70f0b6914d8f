/*
 * Shows a bottom popup menu of operations for one cloud phone or for a batch of them, where each
 * phone is an entry in a map from id to display name. Construction inflates the layout, dims the
 * host window, stores the selected ids in PhoneApp as a comma-joined string, and fills a menu
 * grid. Clicks go through onItemClick or the fixed area listeners to activity launches, confirm
 * dialogs or Retrofit requests. Each request follows the same order: checkToken, showWaitDialog,
 * enqueue, dismissWaitDialog in the callback, then needFragmentRefresh on success. The context
 * must be a FragmentActivity, since it is cast to one throughout.
 */
package com.belvonor.cloudphone.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.BelvonorPhone;
import com.belvonor.cloudphone.data.BatchOperationPhoneRes;
import com.belvonor.cloudphone.data.BatchOperationReq;
import com.belvonor.cloudphone.data.BatchRootReq;
import com.belvonor.cloudphone.data.RenamePhoneReq;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.display.ResolutionSettingActivity;
import com.belvonor.cloudphone.ui.file.FileListActivity;
import com.belvonor.cloudphone.ui.file.PictureVideoActivity;
import com.belvonor.cloudphone.ui.phone.StartAndCloseAppActivity;
import com.belvonor.cloudphone.ui.upload.ApkMangerActivity;
import com.belvonor.cloudphone.ui.upload.FileUploadActivity;
import com.belvonor.cloudphone.ui.webview.PayWebViewActivity;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.NetWorkMonitorManager;
import com.belvonor.cloudphone.utils.PermissionUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.RomUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BiConsumer;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A PopupWindow whose lifetime is tied to a window-dimming effect. The effect is set in init and
 * undone either by the dismiss listener or by closePopupWindow.
 */
public class SelectPhonePopupWindow extends PopupWindow {
    /**
     * Tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "SelectPhonePopup";

    /**
     * Intent extra key for the string resource id of the app action (start, stop or uninstall)
     * that StartAndCloseAppActivity should perform.
     */
    public static final String JUMP_ACTIVITY_START_AND_STOP = "StartAndCloseApp";
    /**
     * Bundle key under which the selected phone id array is passed to StartAndCloseAppActivity.
     */
    public static final String JUMP_ACTIVITY_START_AND_STOP_PHONE_ID = "StartAndCloseAppPhoneId";
    /**
     * Extra key that tells PayWebViewActivity which page to open; this class sends either "files"
     * or "renewal".
     */
    public static final String PAY_TYPE = "pay_type";

    /**
     * Operation type codes carried by BatchOperationReq. The close-proxy code also decides whether
     * sendRequestBatchOperation shows a success toast.
     */
    private static final int BATCH_OPERATION_TYPE_CLOSE_PROXY = 1;
    private static final int BATCH_OPERATION_TYPE_HOME = 2;

    /**
     * Map from phone id to display name. It is stored as given by the batch constructor and built
     * with a single entry by the single-phone constructor. Its keys become phoneIds and the shared
     * selected-id string.
     */
    private final HashMap<String, String> mPhones;
    /**
     * Fragment that launches activities for result, so the results reach it. backgroundAlpha also
     * dims and restores its activity's window.
     */
    private final Fragment mFragment;
    /**
     * Cast to FragmentActivity or Activity wherever a window, window manager or permission request
     * is needed.
     */
    Context mContext;
    /**
     * The bottom sheet shown most recently. Its menu handlers cancel it through this field, which
     * is reassigned each time a sheet is created.
     */
    private BottomDialog bottomDialog;
    /**
     * Created once in init and shared by every network request for its progress indicator.
     */
    private DefaultWaitDialog mDefaultWaitDialog;

    /**
     * True only for the single-phone constructor. It selects the title, adds the single-phone menu
     * entries and enables renaming.
     */
    private final boolean isSingleAction;

    /**
     * Filled in initView from the map's key set, so its order follows HashMap iteration order.
     * Every batch request and activity launch reuses this array.
     */
    private String[] phoneIds;
    /**
     * Menu entries built into the grid, each tagged with its string id for onItemClick. The
     * single-phone entries need mCurrentPhone.
     */
    private static final int[] MENU_ITEMS = {R.string.upload, R.string.phone_shoot, R.string.cloud_file,
            R.string.select_set_resolution_item, R.string.select_to_home_item, R.string.select_close_proxy_item,
            R.string.select_start_app_item, R.string.select_stop_app_item, R.string.uninstall_app,
            R.string.select_apk_manager_item};
    /**
     * Entries shown only for a single phone. getDataForPhoneSize places them before MENU_ITEMS,
     * and their handlers read mCurrentPhone.
     */
    private static final int[] SINGLE_MENU_ITEMS = {R.string.select_renew_item, R.string.select_modify_name_item};
    /**
     * Receives refresh notices and shoot-menu choices. The shoot sheet calls it without a null
     * check, so it must be set before that menu is used.
     */
    private OnBulkOperationsListener mListener;
    /**
     * Null in batch mode. It supplies the title, hardware text, renewal status and resolution
     * extras when a single phone is shown.
     */
    private BelvonorPhone mCurrentPhone;

    /**
     * Registers the callback that receives refresh notices and shoot-menu choices.
     */
    public void setListener(OnBulkOperationsListener mListener) {
        this.mListener = mListener;
    }

    /**
     * onBulkOperations reports whether the caller's list should reload, along with the operation's
     * display name. doOperation receives a string resource id, such as the take-picture or
     * take-video item.
     */
    public interface OnBulkOperationsListener {
        void onBulkOperations(boolean needRefresh, String operateName);

        void doOperation(int code);
    }

    /**
     * Batch constructor: mCurrentPhone stays null, so init builds only the shared menu and shows
     * the batch title.
     */
    public SelectPhonePopupWindow(Context context, Fragment fragment, HashMap<String, String> phones) {
        super(context);
        mPhones = phones;
        mContext = context;
        mFragment = fragment;
        isSingleAction = false;
        init(context);
    }

    /**
     * Single-phone constructor. It sets mCurrentPhone and the one-entry map before calling init,
     * because initView reads both.
     */
    public SelectPhonePopupWindow(Context context, Fragment fragment, BelvonorPhone phone) {
        super(context);
        HashMap<String, String> temp = new HashMap<>();
        temp.put(phone.vm_id, phone.vm_info);
        mCurrentPhone = phone;
        mPhones = temp;
        mContext = context;
        mFragment = fragment;
        isSingleAction = true;
        init(context);
    }

    /**
     * Builds the content view, configures the popup, dims the host window and publishes the
     * selected ids. It runs once, from either constructor.
     */
    private void init(Context context) {
        // 通过LayoutInflater将布局实例化
        View view = LayoutInflater.from(context).inflate(R.layout.pop_photo_util, null);
        // The content view must be set before initView so that the popup owns the inflated
        // hierarchy that initView wires up.
        setContentView(view);
        initView(view);

        // 设置高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置点击外部，popup是否可以消失
        setFocusable(true);
        // 透明
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Focusable plus a transparent background lets an outside touch or the back key dismiss
        // the popup, which then runs the dismiss listener below.
        setAnimationStyle(R.style.take_photo_anim);

        // Dims the fragment's activity window to 30% opacity while the popup is open.
        backgroundAlpha(0.3f);

        ((FragmentActivity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Undoes the dimming and sets the light status bar flag again on every dismissal,
        // including outside touches and the back key, which bypass closePopupWindow.
        setOnDismissListener(() -> {
            ((FragmentActivity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            backgroundAlpha(1f);
        });

        // The wait dialog is attached through the activity's window manager. showWaitDialog and
        // dismissWaitDialog check it before toggling.
        mDefaultWaitDialog = new DefaultWaitDialog(mContext, ((FragmentActivity) mContext).getWindowManager());

        // Copies the ids into an array only to format them for the shared selection string below.
        String[] idArray = new String[mPhones.size()];
        idArray = mPhones.keySet().toArray(idArray);
        // Arrays.toString gives "[a, b]". The replacements remove "[", turn "]" into "," and strip
        // the spaces, giving "a,b,". A single id "x" becomes "x,", so the string always ends with
        // a comma.
        PhoneApp.setSelectPhoneListId(Arrays.toString(idArray).replace("[", "").replace("]", ",").replace(" ", ""));
        // Clears the other selection list kept in PhoneApp, so only this popup's ids are recorded.
        PhoneApp.setSelectBaiduPhoneListId("");
    }

    /**
     * Binds the header, the menu grid and the four fixed action areas. Every action closes the
     * popup once it has launched its follow-up.
     */
    private void initView(View view) {
        RelativeLayout rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
        // The root layout fills the popup, so a tap on empty space around the panel closes it.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow(null);
            }
        });

        TextView cpuTv = (TextView) view.findViewById(R.id.cpu_tv);
        TextView memoryTv = (TextView) view.findViewById(R.id.memory_tv);
        TextView hardDiskTv = (TextView) view.findViewById(R.id.hard_disk_tv);

        // 批量操作时没有当前手机
        if (mCurrentPhone != null) {
            // Integer division turns megabytes into whole gigabytes, so 6144 shows "6GB" and 3000
            // shows "2GB".
            cpuTv.setText(mCurrentPhone.cpuNum + "核");
            memoryTv.setText(mCurrentPhone.memoryMb / 1024 + "GB");
            hardDiskTv.setText(mCurrentPhone.hardDisk + "GB");
        }

        // phoneIds is taken from the same key set as the string stored in init, so both list the
        // same ids.
        phoneIds = new String[mPhones.size()];
        phoneIds = mPhones.keySet().toArray(phoneIds);

        TextView currentPhoneTv = (TextView) view.findViewById(R.id.current_phone_tv);
        LinearLayout currentPhoneLl = (LinearLayout) view.findViewById(R.id.current_phone_ll);

        LinearLayout uploadApplicationArea = (LinearLayout) view.findViewById(R.id.upload_application_area);
        LinearLayout uploadFilesArea = (LinearLayout) view.findViewById(R.id.upload_files_area);
        LinearLayout restartArea = (LinearLayout) view.findViewById(R.id.restart_area);
        LinearLayout restoreFactoryArea = (LinearLayout) view.findViewById(R.id.restore_factory_area);

        ImageView closeUtilIv = (ImageView) view.findViewById(R.id.close_util_iv);

        // isSingleAction is true only from the BelvonorPhone constructor, which is also the only
        // place mCurrentPhone is set.
        if (isSingleAction) {
            // mCurrentPhone is non-null here because isSingleAction is set only alongside it.
            currentPhoneTv.setText(mCurrentPhone.vm_info);
        } else {
            currentPhoneTv.setText("云手机批量操作");
        }

        // closePopupWindow takes a View so that it can serve directly as a click listener.
        closeUtilIv.setOnClickListener(this::closePopupWindow);

        // Menu entries are inflated into this container in the order of the chosen array.
        ViewGroup menuGrid = (ViewGroup) view.findViewById(R.id.util_menu_grid);
        // In single mode the grid starts with renew and rename, followed by the ten shared
        // entries. The tag stores each entry's string resource id, which onItemClick switches on.
        for (int item : isSingleAction ? getDataForPhoneSize(MENU_ITEMS, SINGLE_MENU_ITEMS) : MENU_ITEMS) {
            AppCompatTextView itemTv = (AppCompatTextView) LayoutInflater.from(mContext).inflate(R.layout.pop_photo_util_item, menuGrid, false);
            itemTv.setText(item);
            itemTv.setTag(item);
            // The lambda's v and the captured itemTv are the same view. onItemClick reads the tag
            // from one and the text from the other.
            itemTv.setOnClickListener(v -> onItemClick(v, itemTv));
            menuGrid.addView(itemTv);
        }

        // Tapping the header renames the phone only in single mode; in batch mode the tap does
        // nothing.
        currentPhoneLl.setOnClickListener(this::modifyPhoneName);

        restoreFactoryArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes right after the confirm dialog appears. The dialog remains, and
                // on confirm it resets every phone in phoneIds.
                new XPopup.Builder(mContext).asConfirm("是否确认恢复出厂设置？", "恢复出厂将清除云手机内的用户数据，是否开始恢复？",
                        "取消", "确定", () -> {
                            /*
                             执行恢复出厂设置操作
                             */
                            onClickRestoreFactory(phoneIds);
                        }, null, false, R.layout.dialog_custom).show();
                closePopupWindow(null);
            }
        });

        restartArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as factory reset: confirm first, and on confirm send a restart
                // request for all selected ids.
                new XPopup.Builder(mContext).asConfirm("是否确认重启云手机？", "重启云手机将关闭运行的应用，是否立即重启？",
                        "取消", "确定", () -> {
                            /*
                             执行重启操作
                             */
                            rebuildPhone(phoneIds);
                        }, null, false, R.layout.dialog_custom).show();
                closePopupWindow(null);
            }
        });

        uploadFilesArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the comma-joined id string rather than the array, and starts the activity
                // through the fragment so the fragment receives the result.
                Intent intent = new Intent(mContext, FileUploadActivity.class);
                intent.putExtra("phone_type", 1);
                intent.putExtra("phone_ids",PhoneApp.getSelectPhoneListId());
                // JUMP_SELECT_FILE_REQUEST_CODE is also used by jumpSystemFileManager, so the fragment receives
                // both results under the same code.
                mFragment.startActivityForResult(intent,CloudPhoneContents.JUMP_SELECT_FILE_REQUEST_CODE);
                closePopupWindow(null);
            }
        });

        uploadApplicationArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the APK manager with the id array, the same way the apk-manager menu entry
                // does.
                Intent intent = new Intent(mContext, ApkMangerActivity.class);
                intent.putExtra("phoneType", 1);
                intent.putExtra("phoneIds", phoneIds);
                mContext.startActivity(intent);
                closePopupWindow(null);
            }
        });
    }

    /**
     * Matches the OnClickListener shape. The view argument is ignored, and in batch mode nothing
     * happens.
     */
    private void modifyPhoneName(View view){

        if (isSingleAction){
            showModifyNameDialog();
            closePopupWindow(null);
        }

    }

    /**
     * Returns data2 followed by data1, for example {x,y} and {a,b,c} give {x,y,a,b,c}. Neither
     * input is modified.
     */
    private static int[] getDataForPhoneSize(int[] data1, int[] data2) {
        int[] ret = new int[data1.length + data2.length];
        System.arraycopy(data2, 0, ret, 0, data2.length);
        System.arraycopy(data1, 0, ret, data2.length, data1.length);
        return ret;
    }

    /**
     * Dispatches a grid tap by the string resource id stored in the tag. The lint suppression
     * covers switching on R.string values as case labels.
     */
    @SuppressLint("NonConstantResourceId")
    private void onItemClick(View view, AppCompatTextView mTextView) {
        // The label text is used only for logging.
        String item = mTextView.getText().toString();
        // The tag holds the boxed Integer set in initView; casting to int unboxes it.
        int index = (int) view.getTag();
        LogUtils.iTag(TAG, "onItemClick() " + index + ", " + item);
        switch (index) {
            case R.string.select_renew_item:
                // Renew appears only in the single-phone menu, so mCurrentPhone is non-null here.
                // jumpReNew closes the popup itself.
                jumpReNew(phoneIds, mCurrentPhone.phone_status);
                break;
            case R.string.cloud_file:
                jumpCloudFilesActivity(phoneIds);
                closePopupWindow(null);
                break;
            case R.string.select_modify_name_item:
                showModifyNameDialog();
                closePopupWindow(null);
                break;
            case R.string.upload:
                showUploadBottomDialog();
                closePopupWindow(null);
                break;
            case R.string.phone_shoot:
                showShootBottomDialog();
                closePopupWindow(null);
                break;
            case R.string.select_set_resolution_item:
                Intent intent = new Intent(mContext, ResolutionSettingActivity.class);
                intent.putExtra("select_phone_ids", phoneIds);
                // Width and height are added only for a single phone; in batch mode the activity
                // receives ids alone.
                if (mCurrentPhone != null) {
                    intent.putExtra("select_phone_width", mCurrentPhone.width);
                    intent.putExtra("select_phone_height", mCurrentPhone.height);
                }
                mContext.startActivity(intent);
                closePopupWindow(null);
                break;
            case R.string.select_to_home_item:
                // Going to home is sent without a confirmation, unlike closing the proxy.
                sendRequestBatchOperation(new BatchOperationReq(phoneIds, BATCH_OPERATION_TYPE_HOME),
                        mContext.getResources().getString(R.string.select_to_home_item));
                closePopupWindow(null);
                break;
            case R.string.select_close_proxy_item:
                // Closing the proxy asks for confirmation first. The popup is closed at once, and
                // the request is sent only if the user confirms.
                new XPopup.Builder(mContext).
                        asConfirm("", "关闭代理将清除代理设置，是否关闭？", "取消", "确定",
                                () -> {
                                    BatchOperationReq req =
                                            new BatchOperationReq(phoneIds, BATCH_OPERATION_TYPE_CLOSE_PROXY);
                                    sendRequestBatchOperation(req,
                                            mContext.getResources().getString(R.string.select_close_proxy_item));
                                }, null, false)
                        .show();
                closePopupWindow(null);
                break;
            case R.string.uninstall_app:
                // The three app actions share one activity and are told apart by the resource id;
                // jumpStopAndStartAppAct closes the popup.
                jumpStopAndStartAppAct(R.string.uninstall_app, phoneIds);
                break;
            case R.string.select_start_app_item:
                jumpStopAndStartAppAct(R.string.select_start_app_item, phoneIds);
                break;
            case R.string.select_stop_app_item:
                jumpStopAndStartAppAct(R.string.select_stop_app_item, phoneIds);
                break;
            case R.string.select_apk_manager_item:
                // Reuses the intent variable declared in the resolution case, since all cases
                // share one switch scope.
                intent = new Intent(mContext, ApkMangerActivity.class);
                intent.putExtra("phoneType", 1);
                intent.putExtra("phoneIds", phoneIds);
                mContext.startActivity(intent);
                closePopupWindow(null);
                break;
        }
    }

    /**
     * Opens the web order page on its cloud-file screen. When offline it shows a toast and
     * launches nothing. The caller closes the popup in both cases.
     */
    private void jumpCloudFilesActivity(String[] phoneIds) {
        if (!NetWorkMonitorManager.getInstance().isNetworkConnected(PhoneApp.getAppContext())) {
            ToastUtils.showCustomToast("网络异常，请检查网络");
            return;
        }
        Intent intent = new Intent(mContext, PayWebViewActivity.class);
        intent.putExtra(PAY_TYPE, "files");
        intent.putExtra("phone_id",phoneIds);
        intent.putExtra("select_phone_type", 1);
        // The page address is the configured HTTP host followed by the order route. PAY_TYPE
        // chooses the screen within it.
        String webUrl = BaseHost.getHttpHostUrl() + "/order/#/";
        intent.putExtra("web_url", webUrl);
        mContext.startActivity(intent);
    }

    /**
     * 续费跳转
     *
     * @param phoneIds    手机Id
     * @param phoneStatus 手机状态
     */
    private void jumpReNew(String[] phoneIds, int phoneStatus) {
        closePopupWindow(null);
        if (!NetWorkMonitorManager.getInstance().isNetworkConnected(PhoneApp.getAppContext())) {
            ToastUtils.showCustomToast("网络异常，请检查网络");
            return;
        }
        Intent intent = new Intent(mContext, PayWebViewActivity.class);
        intent.putExtra(PAY_TYPE, "renewal");
        intent.putExtra("phone_id",phoneIds);

        String webUrl = BaseHost.getHttpHostUrl() + "/order/#/";
        intent.putExtra("web_url", webUrl);
        mContext.startActivity(intent);
        // isShowing guards the dismiss, because closePopupWindow has usually dismissed the popup
        // already.
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * The isShowing check keeps overlapping requests from showing the dialog twice.
     */
    private void showWaitDialog() {
        if (mDefaultWaitDialog != null && !mDefaultWaitDialog.isShowing()) {
            mDefaultWaitDialog.show();
        }
    }

    /**
     * Dismisses only a showing dialog, so callbacks from several requests can each call this.
     */
    private void dismissWaitDialog() {
        if (mDefaultWaitDialog != null && mDefaultWaitDialog.isShowing()) {
            mDefaultWaitDialog.dismiss();
        }
    }

    /**
     * 跳转 停止&启动&卸载app activity
     */
    private void jumpStopAndStartAppAct(int code, String[] phoneIds) {
        Intent intentup = new Intent(mContext, StartAndCloseAppActivity.class);
        intentup.putExtra(JUMP_ACTIVITY_START_AND_STOP, code);
        Bundle bundle = new Bundle();
        bundle.putStringArray(JUMP_ACTIVITY_START_AND_STOP_PHONE_ID, phoneIds);
        intentup.putExtras(bundle);
        mFragment.startActivityForResult(intentup, 202);

        closePopupWindow(null);
    }

    /**
     * 恢复出厂设置
     */
    private void onClickRestoreFactory(String[] phoneIds) {
        Token token = checkToken();
        if (token == null) {
            return;
        }
        // The wait dialog is shown only after the token check, so an early return never leaves it
        // on screen.
        showWaitDialog();
        LogUtils.iTag(TAG, Arrays.toString(phoneIds));
        LogUtils.iTag(TAG, "向web端发送恢复出厂设置请求。");
        PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
        Call<ResponseBody> call = phoneService.resetPhone(token.getJWT(), new BatchOperationPhoneRes(phoneIds));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any HTTP response counts as reaching the server. Only code 200 triggers a
                // refresh; other codes just close the wait dialog without a message.
                int code = response.code();
                LogUtils.iTag(TAG, "向web端发送恢复出厂设置请求成功，code == " + code);
                dismissWaitDialog();
                if (code == 200) {
                    needFragmentRefresh(mContext.getResources().getString(R.string.select_restore_factory_item));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures close the wait dialog and show a network error toast.
                LogUtils.eTag(TAG, "复出厂设置请求失败，" + Log.getStackTraceString(t));
                dismissWaitDialog();
                ToastUtils.showToast("操作失败，请检查网络。");
            }
        });

    }

    /**
     * 打开或者关闭root
     */
    private void openOrCloseRoot(boolean isOpenRoot, String[] phoneIds) {
        Token token = checkToken();
        if (token == null) {
            return;
        }
        showWaitDialog();
        LogUtils.iTag(TAG, Arrays.toString(phoneIds));
        LogUtils.iTag(TAG, "向web端发送" + (isOpenRoot ? "打开root" : "关闭root") + "请求。");
        PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
        Call<ResponseBody> call = phoneService.openOrCloseRoot(token.getJWT(), new BatchRootReq(phoneIds, isOpenRoot));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // As with the other requests, only HTTP 200 reports a refresh.
                int code = response.code();
                LogUtils.iTag(TAG, (isOpenRoot ? "打开root" : "关闭root") + "请求成功，code == " + code);
                dismissWaitDialog();
                if (code == 200) {
                    needFragmentRefresh(mContext.getResources().getString(isOpenRoot ? R.string.select_open_root_item
                            : R.string.select_close_root_item));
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
     * Success needs two checks: HTTP 200, and a JSON body whose "code" is 200. optInt returns 0
     * for a missing code, so HTTP 200 with {"code":500} or {} reaches the failure toast. The same
     * toast follows a parse exception.
     */
    private void sendRequestBatchOperation(BatchOperationReq batchOperationReq, String itemName) {
        Token token = checkToken();
        if (token == null) {
            LogUtils.eTag(TAG, "批量操作" + itemName + "失败: token == null.");
            return;
        }
        showWaitDialog();
        LogUtils.iTag(TAG, "向web端发送" + itemName + "请求。");
        PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
        Call<ResponseBody> call = phoneService.batchOperation(token.getJWT(), batchOperationReq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int responseCode = response.code();
                LogUtils.iTag(TAG, itemName + "接口请求返回，responseCode == " + responseCode);
                dismissWaitDialog();
                if (responseCode == 200) {
                    try {
                        // bytes() reads the whole body, and new String uses the platform default
                        // charset.
                        byte[] data = response.body().bytes();
                        String responseBody = new String(data);
                        LogUtils.iTag(TAG, itemName + "接口，ResponseBody = " + responseBody);
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            needFragmentRefresh(itemName);
                            // Only closing the proxy shows a success toast; going home is reported
                            // to the user only through the listener's refresh.
                            if (batchOperationReq.type == BATCH_OPERATION_TYPE_CLOSE_PROXY) {
                                ToastUtils.showToast("操作成功");
                            }
                            // The return skips the shared failure toast below, which every other
                            // path through onResponse reaches.
                            return;
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, itemName + ",数据解析失败。" + Log.getStackTraceString(e));
                    }
                }
                ToastUtils.showToast(itemName + ",操作失败");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.eTag(TAG, itemName + "请求失败。" + Log.getStackTraceString(t));
                dismissWaitDialog();
                ToastUtils.showToast(itemName + ",操作失败");
            }
        });
    }

    /**
     * Reads the saved token. If it is missing or no longer valid, it posts TOKEN_UN_VALID on the
     * EventBus and returns null, and every caller then stops before showing a wait dialog.
     */
    private Token checkToken() {
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return null;
        }
        return token;
    }

    //设置添加屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mFragment.getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mFragment.getActivity().getWindow().setAttributes(lp);
    }

    // 点击关闭PopupWindow
    private void closePopupWindow(View view) {
        ((FragmentActivity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        backgroundAlpha(1.0f);
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Tells the listener that an operation succeeded and its list should reload.
     */
    private void needFragmentRefresh(String operateName) {
        if (mListener != null) {
            mListener.onBulkOperations(true, operateName);
        }
    }

    /**
     * Reports an operation that needs no reload.
     */
    private void notNeedFragmentRefresh(String operateName) {
        if (mListener != null) {
            mListener.onBulkOperations(false, operateName);
        }
    }

    // 照片或视频
    private void showShootBottomDialog() {
        BottomDialog.Builder builder = new BottomDialog.Builder(mContext);
        builder.addMenu("照片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.doOperation(R.string.util_take_picture_item);
                bottomDialog.cancel();
            }
        });
        builder.addMenu("视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.doOperation(R.string.util_take_video_item);
                bottomDialog.cancel();
            }
        });
        // The field is set before show, so the click handlers cancel the sheet that is currently
        // displayed.
        bottomDialog = builder.create();
        bottomDialog.show();
    }

    /**
     * Offers image, video or file upload. Image and video pass true and false to uploadPicture;
     * file cancels the sheet first, then runs the permission checks.
     */
    private void showUploadBottomDialog() {
        BottomDialog.Builder builder = new BottomDialog.Builder(mContext);
        builder.addMenu("图片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPicture(true);
                bottomDialog.cancel();
            }
        });
        builder.addMenu("视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPicture(false);
                bottomDialog.cancel();
            }
        });
        builder.addMenu("文件", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.cancel();
                checkUploadFilePermission();
            }
        });
        builder.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.cancel();
            }
        });
        bottomDialog = builder.create();
        bottomDialog.show();
    }

    /**
     * Shows a centered rename dialog. It is reached only in single mode, because the header
     * listener checks isSingleAction and the rename entry exists only in the single-phone menu.
     */
    private void showModifyNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyCommonDialog);

        View v = LayoutInflater.from(mContext).inflate(R.layout.rename_phone_dialog, null);
        TextView cancelTv = (TextView) v.findViewById(R.id.cancel_tv);
        TextView confirmTv = (TextView) v.findViewById(R.id.confirm_tv);
        EditText phoneNameEt = (EditText) v.findViewById(R.id.phone_name_et);
        // Each entry overwrites the text, so the last one in iteration order remains; with the
        // single-phone map that is the phone's display name.
        mPhones.forEach(new BiConsumer<String, String>() {
            @Override
            public void accept(String s, String s2) {
                phoneNameEt.setText(s2);
            }
        });
        // 设置dialog内容
        AlertDialog dialog = builder.create();

        // 显示dialog
        dialog.show();
        Window window = dialog.getWindow();
        // Clearing this flag lets the EditText receive focus from the soft keyboard, which
        // AlertDialog otherwise blocks when its own content has no editable view.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 加载布局文件
        window.setContentView(v);

        // 获取屏幕的宽高
        Display display = ((FragmentActivity) mContext).getWindowManager().getDefaultDisplay();

        // 获得dialog布局的参数
        WindowManager.LayoutParams p = window.getAttributes();

        // 设置dialog居中展示
        p.gravity = Gravity.CENTER;

        // 设置dialog的宽度为屏幕宽度的3/4
        p.width = (int) (display.getWidth() * 0.75);
        // 将属性设置给dialog
        window.setAttributes(p);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = phoneNameEt.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast("云手机名字不能为空。");
                    return;
                }
                // Takes the first key, which in single mode is the only phone id.
                String[] strings = new String[mPhones.size()];
                mPhones.keySet().toArray(strings);
                phoneRename(name, strings[0]);
                dialog.dismiss();
            }
        });
    }

    /**
     * Renames one phone by id. Success refreshes the list and shows a toast; any other HTTP code
     * shows a failure toast, and a transport error shows a network message.
     */
    private void phoneRename(String name, String id) {
        Token token = checkToken();
        if (token == null) {
            return;
        }
        showWaitDialog();
        LogUtils.iTag(TAG, "向web端发送修改手机名请求。name == " + name);
        PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
        Call<ResponseBody> call = phoneService.renamePhone(token.getJWT(), id, new RenamePhoneReq(name));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int code = response.code();
                LogUtils.iTag(TAG, "修改手机名请求成功，code == " + code);
                dismissWaitDialog();
                if (code == 200) {
                    needFragmentRefresh(mContext.getResources().getString(R.string.select_modify_name_item));
                    ToastUtils.showToast("修改成功");
                } else {
                    ToastUtils.showToast("修改失败。");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.eTag(TAG, "修改手机名请求失败，" + Log.getStackTraceString(t));
                dismissWaitDialog();
                ToastUtils.showToast("修改失败，请检查网络。");
            }
        });
    }

    /**
     * Sends one restart request for all given ids and reports a refresh under the restart item's
     * name when the server returns HTTP 200.
     */
    private void rebuildPhone(String[] phoneIds) {
        Token token = checkToken();
        if (token == null) {
            return;
        }
        showWaitDialog();
        LogUtils.iTag(TAG, "向web端发送重启云手机请求。array:" + Arrays.toString(phoneIds));
        PhoneService phoneService = ApiClient.getClient().create(PhoneService.class);
        Call<ResponseBody> call = phoneService.rebuildPhone(token.getJWT(), new BatchOperationPhoneRes(phoneIds));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int code = response.code();
                LogUtils.iTag(TAG, "重启云手机请求成功，code == " + code);
                dismissWaitDialog();
                if (code == 200) {
                    needFragmentRefresh(mContext.getResources().getString(R.string.select_restart_item));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.eTag(TAG, "重启云手机请求失败，" + Log.getStackTraceString(t));
                dismissWaitDialog();
                ToastUtils.showToast("操作失败，请检查网络。");
            }
        });
    }

    /**
     * Opens the picture or video picker with the selected id string once file permissions are
     * held, asking for them first if needed. If the request is refused, the user either gets a
     * link to the app's settings page or only a toast.
     */
    private void uploadPicture(boolean upLoadFileType) {
        if (PermissionUtils.hasPermissions(mContext, PermissionUtils.PERMISSIONS_ALL_FILE)) {
            Intent intent = new Intent(mContext, PictureVideoActivity.class);
            intent.putExtra("upload_file_type", upLoadFileType);
            intent.putExtra("is_from_list", true);
            intent.putExtra("select_phone_ids", PhoneApp.getSelectPhoneListId());
            mContext.startActivity(intent);
        } else {
            LogUtils.iTag(TAG, "request file permissions.");
            PermissionUtils.request(((FragmentActivity) mContext), PermissionUtils.PERMISSIONS_ALL_FILE
                    , result -> {
                        // PERMISSION_GRANTED is treated as granted. If PermissionUtils.isRejected
                        // reports a rejection, the user is offered the settings page; any other
                        // result only shows a toast.
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(mContext, PictureVideoActivity.class);
                            intent.putExtra("upload_file_type", upLoadFileType);
                            intent.putExtra("is_from_list", true);
                            intent.putExtra("select_phone_ids", PhoneApp.getSelectPhoneListId());
                            mContext.startActivity(intent);
                        } else if (PermissionUtils.isRejected(((Activity) mContext),
                                PermissionUtils.PERMISSIONS_ALL_FILE)) {
                            new XPopup.Builder(mContext).asConfirm("",
                                            "需要授予权限才能使用该功能", "取消", "去设置", new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    LogUtils.iTag(TAG, "upload file click PositiveButton， jump system setting");
                                                    Intent intent = new Intent();
                                                    // A package URI built from this app's package name
                                                    // opens its own details page in system settings.
                                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                    intent.setData(Uri.fromParts("package", mContext.getPackageName(),
                                                            null));
                                                    mContext.startActivity(intent);
                                                }
                                            }
                                            , null, false)
                                    .show();
                        } else {
                            ToastUtils.showToast(mContext.getString(R.string.phone_get_permission_restart));
                        }
                    }
            );
        }
    }

    /**
     * 检测文件上传权限
     */
    private void checkUploadFilePermission() {
        if (PermissionUtils.hasPermissions(mContext, PermissionUtils.PERMISSIONS_ALL_FILE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    new XPopup.Builder(mContext).asConfirm("开启所有文件权限",
                                            "本程序需要您同意允许访问所有文件权限",
                                            "以后再说", "去设置",
                                            new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    Intent intent = new Intent
                                                            ("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                                                    mContext.startActivity(intent);
                                                }
                                            }
                                            , null, false)
                            .show();
                    return;
                }
                LogUtils.iTag(TAG, "has permissions for file");
                LogUtils.iTag(TAG, "android10以上版本");
                jumpSystemFileManager();

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                LogUtils.iTag(TAG, "has permissions for file");
                LogUtils.iTag(TAG, "android10以上版本");
                jumpSystemFileManager();
            } else {
                LogUtils.iTag(TAG, "has permissions for file");
                if (RomUtil.isIPTV()) {
                    ToastUtils.showToast("当前没有权限上传");
                } else {
                    jumpUploadFileActivity();
                }
            }
        } else {
            LogUtils.iTag(TAG, "request file permissions.");
            PermissionUtils.request(((FragmentActivity) mContext), PermissionUtils.PERMISSIONS_ALL_FILE
                    , result -> {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                jumpSystemFileManager();
                                LogUtils.iTag(TAG, "10以上版本");
                            } else {
                                jumpUploadFileActivity();
                            }

                        } else if (PermissionUtils.isRejected(((Activity) mContext),
                                PermissionUtils.PERMISSIONS_ALL_FILE)) {
                            new XPopup.Builder(mContext).asConfirm("",
                                            "需要授予权限才能使用文件上传", "取消", "去设置", new OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    LogUtils.iTag(TAG, "upload file click PositiveButton， jump system setting");
                                                    Intent intent = new Intent();
                                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                    intent.setData(Uri.fromParts("package", mContext.getPackageName(),
                                                            null));
                                                    mContext.startActivity(intent);
                                                }
                                            }
                                            , null, false)
                                    .show();
                        } else {
                            ToastUtils.showToast(mContext.getString(R.string.phone_get_permission_restart));
                        }
                    }
            );
        }
    }

    /**
     * 跳转到上传文件的页面
     */
    private void jumpUploadFileActivity() {
        // Opens the in-app file list for local files and passes the comma-joined selected ids.
        Intent intent = new Intent(mContext, FileListActivity.class);
        intent.putExtra("is_mobile_phone_file_manager", false);
        intent.putExtra("is_from_list", true);
        intent.putExtra("select_phone_ids", PhoneApp.getSelectPhoneListId());
        mContext.startActivity(intent);
    }

    /**
     * 跳转到系统的文件管理器
     */
    private void jumpSystemFileManager() {
        // Opens the system document picker for any openable file type. The fragment receives the
        // result under JUMP_SELECT_FILE_REQUEST_CODE, the same code used by the upload-files area.
        LogUtils.iTag(TAG, "jump system fileManager.");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        mFragment.startActivityForResult(intent, CloudPhoneContents.JUMP_SELECT_FILE_REQUEST_CODE);
    }
}
