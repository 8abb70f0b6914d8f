/*
 * Builds a full-screen popup menu of operations for one or several cloud phones held as BaiduPhone
 * records, and runs the chosen operation. A constructor fills mPhones and calls init, which
 * inflates the layout, dims the host activity and publishes the selected codes through PhoneApp
 * for the upload screens to read. Each click does one of three things. It starts another activity
 * with the selection in its extras, opens a confirm dialog whose confirm sends a restart or reset
 * request through PhoneService, or opens a rename dialog. Requests show the wait dialog first,
 * close it in the Retrofit callback, and report success to the listener through
 * onBulkOperations(true, msg). The Context must be a FragmentActivity and the Fragment must be
 * attached, because both are cast or dereferenced while the popup is being built.
 */
package com.belvonor.cloudphone.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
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
import com.belvonor.cloudphone.data.BaiduPhone;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.net.ConnectTokenObj;
import com.belvonor.cloudphone.ui.file.FileListActivity;
import com.belvonor.cloudphone.ui.file.PictureVideoActivity;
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

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectBaiduPhonePopupWindow  extends PopupWindow {

    /**
     * Set only by the constructors: true when built from one BaiduPhone, false when built from a
     * map of selected phones. It decides the title text, whether the renewal entry is added, and
     * whether tapping the title opens the rename dialog.
     */
    private final boolean isSingleAction;    //是否是单手机操作
    /**
     * Keys are vm_id values and values are code values; the single-phone constructor fills it as
     * vm_id -> code. Most operations send the values, while renewal sends the keys.
     */
    private final HashMap<String,String> mPhones;  //选中的手机id
    Context mContext;
    private static final String TAG = "SelectPhonePopup";

    /**
     * Extra key read by PayWebViewActivity; this class passes "files" for the cloud-file page and
     * "renewal" for the renewal page.
     */
    public static final String PAY_TYPE = "pay_type";
    private final Fragment mFragment;
    /**
     * Stays null for the multi-phone constructor, so only code reached when isSingleAction is true
     * may read it (title, renewal, rename).
     */
    private BaiduPhone mCurrentPhone;

    public void setListener(SelectPhonePopupWindow.OnBulkOperationsListener listener) {
        mListener = listener;
    }

    /**
     * Receives the shoot choice through doOperation and refresh notices through onBulkOperations.
     * It may be null until setListener is called; the two refresh helpers check for null first.
     */
    private SelectPhonePopupWindow.OnBulkOperationsListener mListener;

    /**
     * Reassigned each time a bottom sheet is built. The menu handlers cancel whatever this field
     * holds when they run, which is the sheet most recently created.
     */
    private BottomDialog bottomDialog;
    /**
     * Created at the end of init, after initView has attached the listeners. This causes no
     * problem, because no request can start before a click arrives.
     */
    private DefaultWaitDialog mDefaultWaitDialog;
    /**
     * Menu entries built into the grid, each tagged with its string id for onItemClick. Renewal
     * needs mCurrentPhone, so it is offered for a single phone only.
     */
    private static final int[] MENU_ITEMS = {R.string.upload, R.string.phone_shoot, R.string.cloud_file,
            R.string.select_restart_item, R.string.select_restore_factory_item, R.string.select_apk_manager_item};
    private static final int[] SINGLE_MENU_ITEMS = {R.string.select_renew_item};


    /**
     * 多选手机入口进入的
     * @param context  context
     */
    public SelectBaiduPhonePopupWindow(Context context, Fragment fragment,HashMap<String,String> list) {
        // Callers own the map; this class keeps the same instance rather than a copy, so changes
        // made to it after construction are seen by later clicks.
        super(context);
        mPhones = list;
        mContext = context;
        mFragment = fragment;
        isSingleAction = false;
        init(context);
    }

    /**
     * 单选手机入口进入的
     * @param context  context
     */
    public SelectBaiduPhonePopupWindow(Context context, Fragment fragment, BaiduPhone phone) {
        super(context);
        // The map holds exactly one entry, vm_id -> code, so the batch code paths below handle the
        // single-phone case without special cases.
        HashMap<String,String> list = new HashMap<>();
        list.put(phone.vm_id,phone.code);
        mCurrentPhone = phone;
        mPhones = list;
        mContext = context;
        mFragment = fragment;
        isSingleAction = true;
        init(context);
    }


    /**
     * Must run after mPhones, mFragment and mContext are assigned; both constructors call it as
     * their last step.
     */
    private void init(Context context) {

        // Inflated with a null parent because a PopupWindow supplies its own container; the view
        // then becomes the content and is wired up in initView.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_photo_util, null);
        setContentView(view);
        initView(view);

        // 窗口的宽
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 窗口的高
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        setHeight(height);
        setWidth(width);

        //设置popwindow是否可以获取焦点
        setFocusable(true);
        //设置popwindow的背景
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置popwindow的动画
        setAnimationStyle(R.style.take_photo_anim);
        // Dims the host activity window to 30% opacity while the popup is open; the dismiss
        // listener and closePopupWindow restore it to 1.0.
        backgroundAlpha(0.3f);

        ((FragmentActivity)mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Runs on every dismissal, including a tap outside or the back key, so the status-bar
        // flags and window alpha are restored even when closePopupWindow is not used.
        setOnDismissListener(() -> {
            //popwindow消失监听方法
            ((FragmentActivity)mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            backgroundAlpha(1.0f);
        });
        // The wait dialog is attached to the host activity's WindowManager, so it can stay on
        // screen after this popup has been dismissed.
        mDefaultWaitDialog = new DefaultWaitDialog(mContext,((FragmentActivity)mContext).getWindowManager());

        // Collects the values, that is the phone codes, in the map's iteration order.
        String[] phoneIdList = new String[mPhones.size()];
        phoneIdList = mPhones.values().toArray(phoneIdList);
        // Arrays.toString gives "[a, b]"; removing the spaces stores "[a,b]". The upload screens
        // read this string back through getSelectBaiduPhoneListId. For one phone with code c1, the
        // stored string is "[c1]".
        PhoneApp.setSelectBaiduPhoneListId(Arrays.toString(phoneIdList).replace(" ",""));
        // Clears the selection string that PhoneApp keeps in a separate field, so only this
        // popup's selection is left set.
        PhoneApp.setSelectPhoneListId("");
    }

    /**
     * Fills the header and builds the menu grid. It also attaches listeners to four fixed areas
     * that repeat the restart, reset and upload actions of the grid entries.
     */
    private void initView(View view) {

        TextView cpuTv = view.findViewById(R.id.cpu_tv);
        TextView memoryTv = view.findViewById(R.id.memory_tv);
        TextView hardDiskTv = view.findViewById(R.id.hard_disk_tv);

        // Fixed display strings; they are not read from the phone record.
        cpuTv.setText("8核");
        memoryTv.setText("8GB");
        hardDiskTv.setText("128GB");

        String[] phoneIdList = new String[mPhones.size()];
        phoneIdList = mPhones.values().toArray(phoneIdList);

        TextView currentPhoneTv = view.findViewById(R.id.current_phone_tv);
        LinearLayout currentPhoneLl = view.findViewById(R.id.current_phone_ll);

        LinearLayout uploadApplicationArea = view.findViewById(R.id.upload_application_area);
        LinearLayout uploadFilesArea = view.findViewById(R.id.upload_files_area);
        LinearLayout restartArea = view.findViewById(R.id.restart_area);
        LinearLayout restoreFactoryArea = view.findViewById(R.id.restore_factory_area);


        // vm_info is only available in single mode; batch mode shows a fixed label instead.
        if (isSingleAction){
            currentPhoneTv.setText(mCurrentPhone.vm_info);
        }else {
            currentPhoneTv.setText("云手机批量操作");
        }

        // Captured by the click handlers below, which need an effectively final reference.
        final String[] finalPhoneIdList = phoneIdList;
        ImageView closeUtilIv = view.findViewById(R.id.close_util_iv);
        closeUtilIv.setOnClickListener(v -> closePopupWindow(v));
        ViewGroup menuGrid = view.findViewById(R.id.util_menu_grid);
        // In single mode the renewal entry is placed before the six shared entries, for seven
        // cells in all; in batch mode only the six shared entries appear.
        for (int item : isSingleAction ? getDataForPhoneSize(MENU_ITEMS, SINGLE_MENU_ITEMS) : MENU_ITEMS) {
            AppCompatTextView itemTv = (AppCompatTextView) LayoutInflater.from(mContext).inflate(R.layout.pop_photo_util_item, menuGrid, false);
            itemTv.setText(item);
            // The string resource id serves as both the label and the tag, and onItemClick
            // switches on the tag, so a new entry needs a matching case there.
            itemTv.setTag(item);
            itemTv.setOnClickListener(v -> onItemClick(v, itemTv));
            menuGrid.addView(itemTv);
        }
        // Listener is attached in both modes, but modifyPhoneName acts only when isSingleAction is
        // true.
        currentPhoneLl.setOnClickListener(v -> modifyPhoneName(v));
        restoreFactoryArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is shown first and the popup closed right after. The confirm
                // lambda captures the code array, so it still works once the popup is gone. Cancel
                // does nothing.
                new XPopup.Builder(mContext).asConfirm("是否确认恢复出厂设置？", "恢复出厂将清除云手机内的用户数据，是否开始恢复？",
                                "取消", "确定",
                                () -> onClickRestoreFactory(finalPhoneIdList), null, false,R.layout.dialog_custom)
                        .show();
               closePopupWindow(null);
            }
        });
        restartArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new XPopup.Builder(mContext).asConfirm("是否确认重启云手机？", "重启云手机将关闭运行的应用，是否立即重启？",
                                "取消", "确定",
                                () -> rebuildPhone(finalPhoneIdList), null, false,R.layout.dialog_custom)
                        .show();
                closePopupWindow(null);
            }
        });

        uploadFilesArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转文件上传页面
                Intent intent = new Intent(mContext, FileUploadActivity.class);
                intent.putExtra("phone_type",2);
                // Passes the bracketed, comma-joined code string stored in init, not an array.
                intent.putExtra("phone_ids", PhoneApp.getSelectBaiduPhoneListId());
                // The request goes through the fragment so its onActivityResult receives it.
                // jumpSystemFileManager uses the same code, JUMP_SELECT_FILE_REQUEST_CODE, so both results arrive under one
                // code.
                mFragment.startActivityForResult(intent,CloudPhoneContents.JUMP_SELECT_FILE_REQUEST_CODE);
                closePopupWindow(null);
            }
        });

        uploadApplicationArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ApkMangerActivity.class);
                intent.putExtra("phoneType",2);
                // Unlike the file upload, ApkMangerActivity receives the raw String[] of codes
                // under "phoneIds", together with phoneType 2.
                intent.putExtra("phoneIds",finalPhoneIdList);
                mContext.startActivity(intent);
                closePopupWindow(null);
            }
        });
    }

    /**
     * Changes the opacity of the whole activity window, not of the popup: 0.3 dims the screen
     * behind the popup and 1.0 restores it. Throws if the fragment is not attached, because
     * getActivity() would then return null.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mFragment.getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mFragment.getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Offers photo or video and passes the matching string id to the listener's doOperation; each
     * handler then cancels the sheet.
     */
    private void showShootBottomDialog(){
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
        // Stored in the field before show() so the click handlers above find this instance when
        // they call cancel.
        bottomDialog= builder.create();
        bottomDialog.show();
    }


    /**
     * Concatenates two arrays with the second argument placed first. Called with lengths 6 and 1,
     * it returns 7 ids: the renewal id at index 0, then the six shared ids at indexes 1 to 6.
     */
    private static  int[] getDataForPhoneSize(int[] selectAndroidPhoneIds, int[] selectApplePhoneIds) {
        int[] datas = new int[selectAndroidPhoneIds.length + selectApplePhoneIds.length];
        System.arraycopy(selectApplePhoneIds, 0, datas, 0, selectApplePhoneIds.length);
        System.arraycopy(selectAndroidPhoneIds, 0, datas, selectApplePhoneIds.length, selectAndroidPhoneIds.length);
        return datas;

    }

    /**
     * Dispatches a grid tap on the string id stored as the tag; an id with no case is ignored.
     * Every branch except renewal closes the popup right here, and renewal closes it inside
     * jumpReNew.
     */
    private void onItemClick(View view, AppCompatTextView textView) {
        CharSequence text = textView.getText();   //操作的文字
        int tag = (int) view.getTag();
        LogUtils.iTag(TAG, "onItemClick() "+tag+", "+text);
        // Fills a fresh array with the codes on each tap, so it matches mPhones as it is at the
        // time of the click.
        String[] phoneIdList = new String[mPhones.size()];
        mPhones.values().toArray(phoneIdList);
        LogUtils.iTag(TAG, "onItemClick() "+phoneIdList.toString());
        // Case labels are resource constants, which is valid here because this code's R fields are
        // compile-time constants.
        switch (tag){
            case R.string.cloud_file:
                jumpCloudFilesActivity(phoneIdList);
                closePopupWindow(null);
                break;
            case R.string.phone_shoot:
                showShootBottomDialog();
                closePopupWindow(null);
                break;
            case R.string.upload:
                 showUploadBottomDialog();
                 closePopupWindow(null);
                break;
            case R.string.select_restore_factory_item:
                new XPopup.Builder(mContext).asConfirm("是否确认恢复出厂设置？", "恢复出厂将清除云手机内的用户数据，是否开始恢复？",
                                "取消", "确定",
                                () -> onClickRestoreFactory(phoneIdList), null, false,R.layout.dialog_custom)
                        .show();
                closePopupWindow(null);
                break;
            case R.string.select_restart_item:
                new XPopup.Builder(mContext).asConfirm("是否确认重启云手机？", "重启云手机将关闭运行的应用，是否立即重启？",
                                "取消", "确定",
                                () -> rebuildPhone(phoneIdList), null, false,R.layout.dialog_custom)
                        .show();
                closePopupWindow(null);
                break;
            case R.string.select_renew_item:
                // Uses the map keys (vm_id values) instead of the codes that the other operations
                // send.
                String[] idList = new String[mPhones.size()];
                idList = mPhones.keySet().toArray(idList);
                // mCurrentPhone is non-null here because the renewal entry is only added in single
                // mode.
                jumpReNew(idList,mCurrentPhone.phone_status);
                break;
            case R.string.select_apk_manager_item:
                Intent intent = new Intent(mContext,ApkMangerActivity.class);
                intent.putExtra("phoneType",2);
                intent.putExtra("phoneIds",phoneIdList);
                mContext.startActivity(intent);
                closePopupWindow(null);
                break;
        }
    }

    /**
     * With no network it only shows a toast; either way the caller then closes the popup.
     */
    private void jumpCloudFilesActivity(String[] phoneIds) {
        if (!NetWorkMonitorManager.getInstance().isNetworkConnected(PhoneApp.getAppContext())){
            ToastUtils.showCustomToast("网络异常，请检查网络");
        }else {
            Intent intent = new Intent(mContext, PayWebViewActivity.class);
            intent.putExtra(PAY_TYPE,"files");
            intent.putExtra("phone_id",phoneIds);
            intent.putExtra("select_phone_type",2);
            // The cloud-file page and the renewal page load the same URL; PAY_TYPE ("files" or
            // "renewal") tells PayWebViewActivity which of the two to open.
            intent.putExtra("web_url", BaseHost.getHttpHostUrl()+"/order/#/");
            mContext.startActivity(intent);
        }
    }

    /**
     * Closes the popup before the network check, so the menu disappears even when only the offline
     * toast is shown.
     */
    private void jumpReNew(String[] phoneCodes, int phone_status) {
        closePopupWindow(null);
        if (!NetWorkMonitorManager.getInstance().isNetworkConnected(PhoneApp.getAppContext())){
            ToastUtils.showCustomToast("网络异常，请检查网络");
        }else {
            Intent intent = new Intent(mContext, PayWebViewActivity.class);
            intent.putExtra(PAY_TYPE,"renewal");
            intent.putExtra("phone_id",phoneCodes);
            intent.putExtra("web_url", BaseHost.getHttpHostUrl()+"/order/#/");
            mContext.startActivity(intent);
            if (isShowing()){
                dismiss();
            }
        }
    }

    /**
     * The guard makes a repeated call a no-op while the dialog is already visible.
     */
    private void showWaitDialog(){
         if (mDefaultWaitDialog != null && !mDefaultWaitDialog.isShowing()){
             mDefaultWaitDialog.show();
         }
    }

    /**
     * Likewise safe to call when the dialog is not showing, for example when a callback arrives
     * twice.
     */
    private void dismissWaitDialog(){
        if (mDefaultWaitDialog != null && mDefaultWaitDialog.isShowing()){
            mDefaultWaitDialog.dismiss();
        }
    }

    /**
     * Sends a factory-reset script for every code in ids as one request. The token check comes
     * before the wait dialog, so an invalid token returns without showing it.
     */
    private void onClickRestoreFactory(String[] ids) {
        Token token = checkToken();
        if (token == null) return;
        showWaitDialog();
        LogUtils.iTag(TAG,Arrays.toString(ids));
        LogUtils.iTag(TAG,"向web端发送恢复出厂设置请求。");
        // The body sent is {scriptCode:"vmReset", params:{prop:"clear", proxy:"keep"}, codes:ids};
        // restart uses the same endpoint with a different scriptCode and no params.
        HashMap<String,Object> map = new HashMap<>();
        HashMap<String,Object> params = new HashMap<>();

        map.put("scriptCode","vmReset");
        params.put("prop","clear");
        params.put("proxy","keep");
        map.put("params",params);
        map.put("codes",ids);
        // The call is asynchronous. The callbacks run later and use mContext and the listener,
        // which may outlive this popup.
        ApiClient.getClient().create(PhoneService.class).baiduPhoneOperation(token.getJWT(),map).enqueue(new Callback<ConnectTokenObj>() {
            @Override
            public void onResponse(Call<ConnectTokenObj> call, Response<ConnectTokenObj> response) {
                dismissWaitDialog();
                // Success needs both an HTTP 2xx status and a body code of 200; any other result
                // shows the generic failure toast. The listener receives the menu label as its
                // message.
                if (response.isSuccessful() && response.body().getCode() == 200){
                      needFragmentRefresh(mContext.getResources().getString(R.string.select_restore_factory_item));
                }else {
                    ToastUtils.showToast("操作失败。");
                }
            }

            @Override
            public void onFailure(Call<ConnectTokenObj> call, Throwable t) {
                dismissWaitDialog();
                ToastUtils.showToast("操作失败，请检查网络。");
            }
        });
    }


    /**
     * Returns the stored token only if it exists and is valid. Otherwise it posts TOKEN_UN_VALID
     * on the default EventBus and returns null, and every caller then stops before any UI or
     * network work.
     */
    @SuppressWarnings("ConstantConditions")
    private Token checkToken(){
        Token prefToken = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (prefToken != null && prefToken.isValid()){
            return prefToken;
        }
        LogUtils.eTag(TAG,"token 无效。");
        EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
        return null;
    }

    /**
     * Same flow as onClickRestoreFactory: token check, wait dialog, one request for all codes, and
     * a refresh notice only when the body code is 200.
     */
    private void rebuildPhone(String[] ids) {
        Token token = checkToken();
        if (token == null) return;

        showWaitDialog();
        LogUtils.iTag(TAG,Arrays.toString(ids));
        LogUtils.iTag(TAG,"向web端发送重启设置请求。");

        HashMap<String,Object> map = new HashMap<>();
        // The body sent is {scriptCode:"restart", codes:ids}, without the params map used by the
        // reset request.
        map.put("scriptCode","restart");
        map.put("codes",ids);
        ApiClient.getClient().create(PhoneService.class).baiduPhoneOperation(token.getJWT(),map).enqueue(new Callback<ConnectTokenObj>() {
            @Override
            public void onResponse(Call<ConnectTokenObj> call, Response<ConnectTokenObj> response) {
                dismissWaitDialog();
                // On success the listener gets the restart menu label as its message; a failed
                // transport is handled in onFailure with a network toast.
                if (response.isSuccessful() && response.body().getCode() == 200){
                        needFragmentRefresh(mContext.getResources().getString(R.string.select_restart_item));
                }else {
                    ToastUtils.showToast("操作失败。");
                }
            }
            @Override
            public void onFailure(Call<ConnectTokenObj> call, Throwable t) {
                LogUtils.eTag(TAG,"重启云手机请求失败，"+ Log.getStackTraceString(t));
                dismissWaitDialog();
                ToastUtils.showToast("操作失败，请检查网络。");
            }
        });
    }

    /**
     * Restores the status-bar flags and window alpha before dismissing. dismiss() triggers the
     * dismiss listener, which sets the same values again, so the two writes agree. The view
     * argument is not read.
     */
    private void closePopupWindow(View view) {
        ((FragmentActivity)mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        backgroundAlpha(1.0f);
        // Guarded so that calling it after the popup has already closed does nothing.
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Renaming targets mCurrentPhone, so in batch mode a tap on the title is ignored and the popup
     * stays open.
     */
    private void modifyPhoneName(View view) {
        if (isSingleAction){
            showModifyNameDialog();
            closePopupWindow(null);
        }
    }

    /**
     * Builds a centered rename dialog pre-filled with the current name. Cancel closes it; confirm
     * validates the text and sends the rename request.
     */
    private void showModifyNameDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.MyCommonDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.rename_phone_dialog,null);
        TextView cancelTv = view.findViewById(R.id.cancel_tv);
        TextView confirmTv = view.findViewById(R.id.confirm_tv);
        EditText phoneNameEt = view.findViewById(R.id.phone_name_et);
        phoneNameEt.setText(mCurrentPhone.phoneName);
        final AlertDialog  dialog = builder.create();
        // show() comes before setContentView and setAttributes; the custom view and size are
        // applied to the window of the dialog that is already showing.
        dialog.show();
        final Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //允许弹出软键盘
        window.setContentView(view);
        WindowManager windowManager = ((FragmentActivity)mContext).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The dialog is set to three quarters of the display width; on a 1080-pixel-wide display
        // that is (int)(1080*0.75) = 810 pixels.
        params.width = (int) (display.getWidth()*0.75);
        window.setAttributes(params);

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
                // An empty field shows a toast and returns before dismiss, so the dialog stays
                // open for another try.
                if (TextUtils.isEmpty(name)){
                    ToastUtils.showToast("云手机名字不能为空。");
                    return;
                }
                // Sends the phone's code, not its vm_id; the dialog closes right away while the
                // request continues in the background.
                phoneRename(name,mCurrentPhone.code);
                dialog.dismiss();
            }
        });

    }

    /**
     * Sends {code:code, changeinfo:{phonename:name}} to modifyBaiduPhoneInfo, with the same token
     * and wait-dialog handling as the other requests.
     */
    private void phoneRename(String name,String code) {
        Token token = checkToken();
        if (token == null) return;

        showWaitDialog();
        HashMap<String, Object> map = new HashMap<>();
        HashMap<String, Object> nameMap = new HashMap<>();
        map.put("code",code);

        nameMap.put("phonename",name);
        map.put("changeinfo",nameMap);
        LogUtils.iTag(TAG,"向web端发送修改手机名请求。name == "+name);
        ApiClient.getClient().create(PhoneService.class).modifyBaiduPhoneInfo(token.getJWT(),map).enqueue(new Callback<ConnectTokenObj>() {
            @Override
            public void onResponse(Call<ConnectTokenObj> call, Response<ConnectTokenObj> response) {
                // This local shadows the code parameter and holds the HTTP status.
                int code = response.code();
                LogUtils.iTag(TAG,"修改手机名请求成功，code == "+code);
                dismissWaitDialog();
                // Success here depends only on the HTTP status being exactly 200. Unlike restart
                // and reset, the body's code field is not checked.
                if (code == 200){
                    needFragmentRefresh(mContext.getResources().getString(R.string.select_modify_name_item));
                    ToastUtils.showToast("修改成功");
                }else {
                    ToastUtils.showToast("修改失败。");
                }
            }

            @Override
            public void onFailure(Call<ConnectTokenObj> call, Throwable t) {
                LogUtils.eTag(TAG,"修改手机名请求失败，"+Log.getStackTraceString(t));
                dismissWaitDialog();

                ToastUtils.showToast("修改失败，请检查网络。");
            }
        });
    }


    //需要刷新fragment列表
    private void needFragmentRefresh(String msg){
        // A null listener drops the notice silently; the request itself has already finished.
        if (mListener != null){
            mListener.onBulkOperations(true,msg);
        }
    }

    //不需要fragment刷新列表
    private void notNeedFragmentRefresh(String msg){
        // Same forwarding with the refresh flag set to false.
        if (mListener != null){
            mListener.onBulkOperations(false,msg);
        }
    }

    /**
     * Offers picture, video or file upload. Picture and video call uploadPicture with true or
     * false. File cancels the sheet first and then runs the permission check, which may open a
     * dialog of its own.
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
                // Cancelled before the permission flow so the sheet is not left under the
                // permission or settings dialogs.
                bottomDialog.cancel();
                checkUploadFilePermission();
            }
        });

        // The explicit cancel action only closes the sheet without starting anything.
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
     * uFileType true selects pictures and false selects videos in PictureVideoActivity. The picker
     * is opened at once if PERMISSIONS_ALL_FILE is held; otherwise it opens after the request is
     * granted.
     */
    private void uploadPicture(boolean uFileType) {
        //检查上传的图片权限
        if (PermissionUtils.hasPermissions(mContext,PermissionUtils.PERMISSIONS_ALL_FILE)){
            Intent intent = new Intent(mContext, PictureVideoActivity.class);
            intent.putExtra("upload_file_type",uFileType);
            intent.putExtra("is_from_list",true);
            intent.putExtra("select_phone_ids", PhoneApp.getSelectBaiduPhoneListId());
            mContext.startActivity(intent);
        }else {
            LogUtils.iTag(TAG,"request file permissions.");
            PermissionUtils.request((FragmentActivity) mContext, PermissionUtils.PERMISSIONS_ALL_FILE, p -> {
                // Only PERMISSION_GRANTED opens the picker; any other value takes the denied path.
                if (p == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(mContext, PictureVideoActivity.class);
                    intent.putExtra("upload_file_type",uFileType);
                    intent.putExtra("is_from_list",true);
                    intent.putExtra("select_phone_ids", PhoneApp.getSelectBaiduPhoneListId());
                    mContext.startActivity(intent);
                } else {
                    // After a rejection that isRejected reports, the user is offered the app's
                    // system details page, where the permission can be granted by hand. Otherwise
                    // only a toast is shown.
                    if (PermissionUtils.isRejected((Activity) mContext, PermissionUtils.PERMISSIONS_ALL_FILE)) {
                        new XPopup.Builder(mContext)
                            .asConfirm("", "需要授予权限才能使用该功能", "取消", "去设置", new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    LogUtils.iTag(TAG,"upload file click PositiveButton， jump system setting");
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                                    intent.setData(uri);
                                    mContext.startActivity(intent);
                                }
                            }, null, false)
                            .show();
                    }else {
                        ToastUtils.showToast(mContext.getString(R.string.phone_get_permission_restart));
                    }
                }
            });
        }
    }

    /**
     * Chooses the file picker. On API 30 and above, all-files access is required first, and
     * without it the user is sent to its settings page. With it, and on API 29, the system
     * document picker is used. Below 29, FileListActivity is used unless RomUtil.isIPTV() reports
     * true.
     */
    private void checkUploadFilePermission(){
        //检查上传文件权限
        if (PermissionUtils.hasPermissions(mContext,PermissionUtils.PERMISSIONS_ALL_FILE)){
            // 30 is API level R. Because 30 is at least Q (29), this branch always ends in
            // jumpSystemFileManager once access is granted.
            if (Build.VERSION.SDK_INT >= 30){
                if (!Environment.isExternalStorageManager()){
                    new XPopup.Builder(mContext)
                            .asConfirm("开启所有文件权限", "本程序需要您同意允许访问所有文件权限", "以后再说", "去设置",
                                    new OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                            mContext.startActivity(intent);
                                        }
                                    }, null, false)
                            .show();
                }else {
                    LogUtils.iTag(TAG,"has permissions for file");
                    // Within this branch the SDK is at least 30, so this condition always holds.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        LogUtils.iTag(TAG,"android10以上版本");
                        jumpSystemFileManager();
                    }else {
                        // Reached only below Q: an IPTV ROM gets a toast instead of the in-app
                        // file list.
                        if (RomUtil.isIPTV()){
                            ToastUtils.showToast("当前没有权限上传");
                        }else {
                            jumpUploadFileActivity();
                        }
                    }
                }
            }else {
                LogUtils.iTag(TAG,"has permissions for file");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    LogUtils.iTag(TAG,"android10以上版本");
                    jumpSystemFileManager();
                }else {
                    if (RomUtil.isIPTV()){
                        ToastUtils.showToast("当前没有权限上传");
                    }else {
                        jumpUploadFileActivity();
                    }
                }
            }
        }else {
            //请求文件权限
            LogUtils.iTag(TAG,"request file permissions.");
            // After a fresh grant, Q and above go to the document picker and older versions to
            // FileListActivity. This path does not repeat the all-files-access or IPTV checks made
            // above.
            PermissionUtils.request((FragmentActivity) mContext, PermissionUtils.PERMISSIONS_ALL_FILE, p -> {
                if (p == PackageManager.PERMISSION_GRANTED) {
                     // The picker is launched before the log line; the order has no effect on the
                     // result.
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                         jumpSystemFileManager();
                          LogUtils.iTag(TAG,"10以上版本");
                     }else {
                         jumpUploadFileActivity();
                     }
                } else {
                    if (PermissionUtils.isRejected((Activity) mContext, PermissionUtils.PERMISSIONS_ALL_FILE)) {
                        new XPopup.Builder(mContext)
                                .asConfirm("", "需要授予权限才能使用文件上传", "取消", "去设置", new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        LogUtils.iTag(TAG,"upload file click PositiveButton， jump system setting");
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                                        intent.setData(uri);
                                        mContext.startActivity(intent);
                                    }
                                }, null, false)
                                .show();
                    }else {
                        ToastUtils.showToast(mContext.getString(R.string.phone_get_permission_restart));
                    }
                }
            });
        }
    }

    /**
     * Opens the in-app file list in upload mode for the selection stored by init, in its
     * bracketed, comma-joined form.
     */
    private void jumpUploadFileActivity() {
        //跳转文件上传页面
        Intent intent = new Intent(mContext, FileListActivity.class);
        intent.putExtra("is_mobile_phone_file_manager",false);
        intent.putExtra("is_from_list",true);
        intent.putExtra("select_phone_ids", PhoneApp.getSelectBaiduPhoneListId());
        mContext.startActivity(intent);
    }

    /**
     * The picked document's URI comes back to mFragment's onActivityResult under
     * JUMP_SELECT_FILE_REQUEST_CODE, the same code used for FileUploadActivity.
     */
    private void jumpSystemFileManager() {
        //跳转到系统文件管理器
        LogUtils.iTag(TAG,"jump system fileManager.");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        mFragment.startActivityForResult(intent,CloudPhoneContents.JUMP_SELECT_FILE_REQUEST_CODE);
    }
}
