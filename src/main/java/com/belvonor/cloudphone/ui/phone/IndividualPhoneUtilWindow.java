/*
 * A bottom-sheet style popup for one cloud phone that shows its name, network quality and stream
 * definition, and offers actions on that phone. Fixed layout areas and a generated item grid turn
 * taps into either a direct request to the phone service or a string-resource id passed to the
 * caller through OnOperationListener. Requests first pass checkToken, show the shared wait dialog,
 * and enqueue a Retrofit call whose callbacks hide that dialog. They then report through
 * needFragmentRefresh or notNeedFragmentRefresh, or show a toast on failure. The caller should set
 * the listener before the user taps anything, because each step skips the listener while it is
 * null.
 */
package com.belvonor.cloudphone.ui.phone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import androidx.fragment.app.FragmentActivity;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.BatchOperationPhoneRes;
import com.belvonor.cloudphone.data.BatchOperationReq;
import com.belvonor.cloudphone.data.BatchRootReq;
import com.belvonor.cloudphone.data.RenamePhoneReq;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.BaseHost;
import com.belvonor.cloudphone.ui.webview.PayWebViewActivity;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.NetWorkMonitorManager;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.XPopup;

import java.util.Arrays;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Construction inflates the layout and builds the grid at once, so the phone data and definition
 * passed in are fixed for the life of the window; only setNetworkInfo and the definition taps
 * change the view afterwards.
 */
public class IndividualPhoneUtilWindow extends PopupWindow {
    private static final String TAG = "IndividualPhoneUtil";
    public static final String PAY_TYPE = "pay_type";
    /**
     * Parallel to action_names, index for index; initView joins both arrays the same way, so an
     * icon stays paired with its label only while the two arrays keep the same length and order.
     */
    private int[] action_images = new int[]{R.mipmap.select_restore_factory_icon
            , R.mipmap.select_restart_icon, R.mipmap.select_modify_name_icon, R.mipmap.util_my_ic, R.mipmap.util_close_ic};
    /**
     * String ids double as operation ids: each grid item is tagged with one of these and
     * onItemClick switches on it.
     */
    private int[] action_names = new int[]{R.string.select_restore_factory_item
            , R.string.select_restart_item, R.string.select_modify_name_item, R.string.select_tab_menu_my,
            R.string.util_close_item};
    /**
     * Holds a single entry, joined into the grid only when the stored user type is the official
     * one; parallel to official_name.
     */
    private int[] official_image = new int[]{R.mipmap.select_renew_icon};
    private int[] official_name = new int[]{R.string.select_renew_item};

    /**
     * Parallel to data_names, index for index; any entry added here needs its label at the same
     * index there.
     */
    private int[] data_images = new int[]{R.mipmap.util_take_video_ic, R.mipmap.util_take_picture_ic
            , R.mipmap.util_upload_photo_ic, R.mipmap.util_upload_video_ic, R.mipmap.util_upload_apk_ic
            , R.mipmap.util_upload_file_ic, R.mipmap.select_shake_it_icon, R.mipmap.util_screenshot_ic
            , R.mipmap.select_definition_ic, R.mipmap.util_clipboard_ic, R.mipmap.util_location_ic};
    private int[] data_names = new int[]{R.string.util_take_video_item, R.string.util_take_picture_item
            , R.string.util_upload_photo_item, R.string.util_upload_video_item, R.string.util_upload_apk_item
            , R.string.util_upload_file_item, R.string.select_shake_it_item, R.string.util_screenshot_item
            , R.string.select_set_definition_item, R.string.select_clipboard, R.string.modify_location};
    /**
     * Items that the layout's own areas (location, clipboard, screenshot, uploads, restart, exit)
     * already offer, so the item grid leaves them out.
     */
    private static final int[] FIXED_AREA_ITEMS = {R.string.modify_location, R.string.select_clipboard,
            R.string.util_screenshot_item, R.string.util_upload_file_item, R.string.util_upload_apk_item,
            R.string.select_restart_item, R.string.util_close_item};
    /**
     * Supplies info for the title and the rename field, and id as the single target of every
     * request.
     */
    private final PhoneParams mPhone;
    /**
     * Expected to be "SD", "HD" or "FHD"; initView reads it once to mark the selected definition.
     */
    private String currentDefinition;
    private Context mContext;
    /**
     * Built with the activity's window manager rather than attached to this popup's view, so it
     * can be shown and hidden by request callbacks that arrive after the popup has been dismissed.
     */
    private final DefaultWaitDialog mDefaultWaitDialog;

    /**
     * The context must be a FragmentActivity, because both this constructor and
     * showModifyNameDialog cast it to one to reach its window manager.
     */
    public IndividualPhoneUtilWindow(Context context, PhoneParams phoneParams, String currentDefinition) {
        super(context);
        mPhone = phoneParams;
        this.currentDefinition = currentDefinition;
        mContext = context;
        // Inflated with a null parent; the popup's own width and height settings below decide its
        // size.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_individual_util, null);
        setContentView(view);
        initView(view);

        // 设置弹窗尺寸
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        getContentView().getMeasuredHeight();
        // Full width with height fitting the content, so the popup spans the screen horizontally
        // and grows with the number of grid items.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);


        // 设置弹窗属性
        setFocusable(true); // 设置弹窗可聚焦
        // Together with focusable, a tap outside closes the popup, which goes through the
        // overridden dismiss and so also fires onDismissCallback.
        setOutsideTouchable(true); // 设置外部可点击
        update(); // 更新弹窗状态
        // 设置透明背景
        setBackgroundDrawable(new ColorDrawable(0xffffff));
        // The cast throws ClassCastException if the context is not a FragmentActivity.
        mDefaultWaitDialog = new DefaultWaitDialog(mContext, ((FragmentActivity) mContext).getWindowManager());
    }

    /**
     * Left null until setListener is called; every use checks for null, so taps made before then
     * only change local styling or do nothing.
     */
    private OnOperationListener mListener;

    public void setListener(OnOperationListener listener) {
        mListener = listener;
    }

    /**
     * Binds the fixed areas, marks the current definition and fills the grid; it runs from the
     * constructor before the wait dialog field is assigned, which is safe because no handler fires
     * until the popup is shown.
     */
    private void initView(View view) {
        ImageView close = (ImageView) view.findViewById(R.id.close_btn);
        TextView currentPhone = (TextView) view.findViewById(R.id.current_phone_tv);
        currentPhone.setText(mPhone.info);

        // Kept as fields because setNetworkInfo updates them later, after construction.
        networkState = view.findViewById(R.id.network_state);
        networkPing = view.findViewById(R.id.network_ping);
        LinearLayout locationLayout = view.findViewById(R.id.update_location_ll);
        LinearLayout clipboardLayout = view.findViewById(R.id.clipboard_ll);
        LinearLayout uploadScreenshotLayout = view.findViewById(R.id.screenshot_ll);
        LinearLayout uploadFileLayout = view.findViewById(R.id.upload_files_area);
        LinearLayout uploadApkLayout = view.findViewById(R.id.upload_application_area);
        LinearLayout restartPhoneLayout = view.findViewById(R.id.restart_area);
        LinearLayout exitPhoneLayout = view.findViewById(R.id.exit_area);
        LinearLayout sdDefinitionLayout = view.findViewById(R.id.definition_standard_ll);
        LinearLayout hdDefinitionLayout = view.findViewById(R.id.definition_high_ll);
        LinearLayout fhdDefinitionLayout = view.findViewById(R.id.definition_super_ll);
        // Switching on a String throws NullPointerException when currentDefinition is null. Any
        // value other than the three cases leaves all three areas in their layout default, with
        // none marked.
        switch (currentDefinition) {
            case "SD":
                setDefinitionStyle(hdDefinitionLayout, false);
                setDefinitionStyle(fhdDefinitionLayout, false);
                setDefinitionStyle(sdDefinitionLayout, true);
                break;
            case "HD":
                setDefinitionStyle(sdDefinitionLayout, false);
                setDefinitionStyle(fhdDefinitionLayout, false);
                setDefinitionStyle(hdDefinitionLayout, true);
                break;
            case "FHD":
                setDefinitionStyle(sdDefinitionLayout, false);
                setDefinitionStyle(hdDefinitionLayout, false);
                setDefinitionStyle(fhdDefinitionLayout, true);
                break;
        }

        close.setOnClickListener((view1) -> {
            closePopupWindow(view1);
        });
        // Each definition tap restyles the three areas before telling the listener, so the
        // selection shown changes even if the listener ignores the request or no listener is set.
        fhdDefinitionLayout.setOnClickListener((view1) -> {
            setDefinitionStyle(sdDefinitionLayout, false);
            setDefinitionStyle(hdDefinitionLayout, false);
            setDefinitionStyle(fhdDefinitionLayout, true);
            if (mListener != null){
                mListener.doOperation(R.string.definition_fhd);
            }
        });
        hdDefinitionLayout.setOnClickListener((view1) -> {
            setDefinitionStyle(sdDefinitionLayout, false);
            setDefinitionStyle(fhdDefinitionLayout, false);
            setDefinitionStyle(hdDefinitionLayout, true);
            if (mListener != null){
                mListener.doOperation(R.string.definition_hd);
            }
        });
        sdDefinitionLayout.setOnClickListener((view1) -> {
            setDefinitionStyle(hdDefinitionLayout, false);
            setDefinitionStyle(fhdDefinitionLayout, false);
            setDefinitionStyle(sdDefinitionLayout, true);
            if (mListener != null){
                mListener.doOperation(R.string.definition_sd);
            }
        });
        // These fixed areas forward only an id and leave the work to the listener, which is why
        // their string ids appear in FIXED_AREA_ITEMS and are filtered out of the grid.
        locationLayout.setOnClickListener((v -> {//修改手机定位
            if (mListener != null) {
                mListener.doOperation(R.string.modify_location);
            }
        }));
        clipboardLayout.setOnClickListener((v -> {//剪切板
            if (mListener != null) {
                mListener.doOperation(R.string.select_clipboard);
            }
        }));
        uploadScreenshotLayout.setOnClickListener((v -> {//截图
            if (mListener != null) {
                mListener.doOperation(R.string.util_screenshot_item);
            }
        }));
        uploadFileLayout.setOnClickListener((v -> {//上传文件
            if (mListener != null) {
                mListener.doOperation(R.string.util_upload_file_item);
            }
        }));
        uploadApkLayout.setOnClickListener((v -> {//上传软件
            if (mListener != null) {
                mListener.doOperation(R.string.util_upload_apk_item);
            }
        }));
        exitPhoneLayout.setOnClickListener((v -> {//退出手机
            if (mListener != null) {
                mListener.doOperation(R.string.util_close_item);
            }
        }));
        // Restart is the one fixed area handled here instead of by the listener: it confirms first
        // and then calls rebuildPhone with this phone's id.
        restartPhoneLayout.setOnClickListener((v -> {//重启手机
            new XPopup.Builder(mContext).asConfirm("是否确认重启云手机？", "重启云手机将关闭运行的应用，是否立即重启？", "取消", "确定", () -> {rebuildPhone(new String[]{mPhone.id});}, null, false, R.layout.dialog_custom).show();
            // The popup closes as soon as the confirm dialog opens; the request is sent later,
            // only if the user confirms.
            closePopupWindow(v);
        }));

        // The declared items that the areas above don't offer, each tagged with its string id for
        // onItemClick: the actions first, then renew for official users only, then the data items.
        boolean isOfficialUser = (int) PreferenceUtil.get(PhoneApp.getAppContext(), PreferenceUtil.PREF_USER_TYPE, -1)
                == CloudPhoneContents.UserType.USER_TYPE_OFFICIAL;
        // getDataForUserType puts its second argument first, so the order is actions, then renew,
        // then data items. For an official user that is 5 + 1 + 11 = 17 ids and for others 16.
        // Images are joined the same way, so index i stays paired across both arrays.
        int[] names = getDataForUserType(isOfficialUser ? getDataForUserType(data_names, official_name) : data_names, action_names);
        int[] images = getDataForUserType(isOfficialUser ? getDataForUserType(data_images, official_image) : data_images, action_images);
        ViewGroup menuGrid = view.findViewById(R.id.util_menu_grid);
        // Worked through the filter: the actions keep restore factory, modify name and the my
        // item; renew stays; the data items keep take video, take picture, upload photo, upload
        // video, shake and definition. That gives 10 grid items for an official user and 9
        // otherwise.
        for (int i = 0; i < names.length; i++) {
            int item = names[i];
            // A linear scan of seven ids per item; a duplicated id in the source arrays would
            // simply yield two grid items.
            if (Arrays.stream(FIXED_AREA_ITEMS).anyMatch(fixed -> fixed == item)) {
                continue;
            }
            // Inflated against the grid with attachToRoot false, so the grid's layout params apply
            // and addView below does the attaching.
            AppCompatTextView itemTv = (AppCompatTextView) LayoutInflater.from(mContext).inflate(R.layout.pop_individual_util_item, menuGrid, false);
            itemTv.setText(item);
            // Uses images[i] and not a filtered index, which keeps the icon aligned with names[i]
            // even when earlier items were skipped.
            itemTv.setCompoundDrawablesWithIntrinsicBounds(0, images[i], 0, 0);
            // onItemClick reads the string id back from this tag and casts it to int, so the tag
            // must stay an Integer.
            itemTv.setTag(item);
            itemTv.setOnClickListener(v -> onItemClick(v, itemTv));
            menuGrid.addView(itemTv);
        }
    }

    /**
     * Assumes the area's first two children are TextViews; only the second child also gets a
     * background, the checked or unchecked pill.
     */
    private void setDefinitionStyle(LinearLayout view,boolean check){
        if (check){
            view.setBackgroundResource(R.drawable.bg_definition_state_check);
            ((TextView)view.getChildAt(0)).setTextColor(mContext.getColor(R.color.color_B75000));
            ((TextView)view.getChildAt(1)).setTextColor(mContext.getColor(R.color.color_B75000));
            ((TextView)view.getChildAt(1)).setBackgroundResource(R.drawable.bg_definition_text_state_check);
        }else {
            view.setBackgroundResource(R.drawable.bg_definition_state_uncheck);
            ((TextView)view.getChildAt(0)).setTextColor(mContext.getColor(R.color.black_262A30));
            ((TextView)view.getChildAt(1)).setTextColor(mContext.getColor(R.color.black_262A30));
            ((TextView)view.getChildAt(1)).setBackgroundResource(R.drawable.bg_definition_text_state_uncheck);
        }
    }

    /**
     * Assigned in initView, which the constructor calls, so setNetworkInfo is usable on any
     * constructed instance.
     */
    private TextView networkState;
    private TextView networkPing;

    /**
     * Maps a latency in milliseconds to a status label, a ping text and a colour. A negative speed
     * marks a lost connection with an unknown ping. For example, 85 is not below 0 and not at most
     * 60, but is at most 120, so it shows the middle tier with the text "85ms" in orange #FFA200.
     */
    public void setNetworkInfo(long speed) {
        String state, ping, color;
        if (speed<0){
            state = "网络丢失";
            ping = "未知";
            color = "#BABABA";
        }else if (speed<=60L){
            state = "网络良好";
            ping = speed + "ms";
            color = "#3EC7A0";
        }else if (speed<=120L){
            state = "网络一般";
            ping = speed + "ms";
            color = "#FFA200";
        }else {
            state = "网络较差";
            ping = speed + "ms";
            color = "#FF3131";
        }
        networkState.setText(state);
        networkPing.setText(ping);
        networkState.setTextColor(Color.parseColor(color));
        networkPing.setTextColor(Color.parseColor(color));
    }

    /**
     * Returns a new array with datasExpose first and datasHide after it. For example, hide {a, b}
     * and expose {x} give {x, a, b}; either input may be empty but neither may be null.
     */
    private static int[] getDataForUserType(int[] datasHide, int[] datasExpose) {
        int[] results = new int[datasHide.length + datasExpose.length];
        System.arraycopy(datasExpose, 0, results, 0, datasExpose.length);
        System.arraycopy(datasHide, 0, results, datasExpose.length, datasHide.length);
        return results;
    }

    /**
     * Sent as the type of a BatchOperationReq, and checked again on success to decide whether to
     * show the success toast.
     */
    private final static int BATCH_OPERATION_TYPE_CLOSE_PROXY = 1;

    /**
     * Handles only the grid items, whose tag holds a string id. Cases that act here close the
     * popup themselves, while the default case passes the id to the listener and leaves the popup
     * open.
     */
    private void onItemClick(View view, AppCompatTextView title) {
        CharSequence itemName = title.getText();
        int itemId = (int) (view.getTag());
        LogUtils.iTag(TAG, "onItemClick() " + itemId + ", " + itemName);

        // Every request from this window targets exactly one phone, wrapped in an array because
        // the service calls take id arrays.
        String[] phoneIds = new String[]{mPhone.id};
        LogUtils.iTag(TAG, "onItemClick() " + mPhone.id);


        switch (itemId) {
            // jumpReNew may already have dismissed the popup, so the following close does nothing
            // in that case.
            case R.string.select_renew_item:
                jumpReNew(phoneIds);
                closePopupWindow(view);
                break;
            // Confirms, then sends a batch operation of type BATCH_OPERATION_TYPE_CLOSE_PROXY,
            // using the item's display name for logs and messages.
            case R.string.select_close_proxy_item:
                new XPopup.Builder(mContext).asConfirm("", "关闭代理将清除代理设置，是否关闭？", "取消", "确定",
                        () -> sendRequestBatchOperation(new BatchOperationReq(phoneIds, BATCH_OPERATION_TYPE_CLOSE_PROXY),
                                mContext.getResources().getString(R.string.select_close_proxy_item)), null, false).show();
                closePopupWindow(view);
                break;
            // Restore factory, restart and the root cases confirm through XPopup first; the popup
            // closes immediately, and the request runs only from the confirm callback.
            case R.string.select_restore_factory_item:
                new XPopup.Builder(mContext)
                        .asConfirm("是否确认恢复出厂设置？", "恢复出厂将清除云手机内的用户数据，是否开始恢复？",
                                "取消", "确定", () -> {
                                    onClickRestoreFactory(phoneIds);
                                }, null, false, R.layout.dialog_custom).show();
                closePopupWindow(view);
                break;
            case R.string.select_open_root_item:
                new XPopup.Builder(mContext).asConfirm("", "开启ROOT后将获取到云手机的完全控制权，是否开启？", "取消", "确定", () -> {
                    openOrCloseRoot(true, phoneIds);
                }, null, false).show();
                closePopupWindow(view);
                break;
            case R.string.select_close_root_item:
                new XPopup.Builder(mContext).asConfirm("", "关闭ROOT后将失去云手机的部分控制权限，是否关闭？", "取消", "确定", () -> {
                    openOrCloseRoot(false, phoneIds);
                }, null, false).show();
                closePopupWindow(view);
                break;
            // The rename dialog is a separate AlertDialog, so it stays open after this popup
            // closes.
            case R.string.select_modify_name_item:
                showModifyNameDialog();
                closePopupWindow(view);
                break;
            case R.string.select_restart_item:
                new XPopup.Builder(mContext).asConfirm("是否确认重启云手机？", "重启云手机将关闭运行的应用，是否立即重启？",
                        "取消", "确定", () -> {
                            rebuildPhone(phoneIds);
                        }, null, false, R.layout.dialog_custom).show();
                closePopupWindow(view);
                break;
            // The my item and the data items, such as take video, upload photo, shake and
            // definition, end up here with their string id.
            default:
                if (mListener != null) {
                    mListener.doOperation(itemId);
                }
                break;
        }
    }

    /**
     * 跳转续费界面
     */
    private void jumpReNew(String[] phoneId) {
        //跳转续费界面。先判断网络异常

        if (isShowing()) {
            // The popup closes before the network check, so it is gone even when the check fails
            // and only a toast is shown.
            dismiss();
        }
        if (!NetWorkMonitorManager.getInstance().isNetworkConnected(PhoneApp.getAppContext())) {
            ToastUtils.showCustomToast("网络异常，请检查网络");
            return;
        } else {
            // The renewal page is opened with the pay type "renewal", the id array and a URL built
            // from the configured HTTP host.
            Intent intent = new Intent(mContext, PayWebViewActivity.class);
            intent.putExtra(PAY_TYPE, "renewal");
            intent.putExtra("phone_id", phoneId);
            intent.putExtra("web_url", BaseHost.getHttpHostUrl() + "/order/#/");
            mContext.startActivity(intent);
            if (isShowing()) {
                dismiss();
            }
        }

    }

    /**
     * Both helpers check isShowing, so repeated show or dismiss calls, such as a callback after a
     * second request, are harmless.
     */
    private void showWaitDialog() {
        if (mDefaultWaitDialog != null) {
            if (!mDefaultWaitDialog.isShowing()) {
                mDefaultWaitDialog.show();
            }
        }
    }

    private void dismissWaitDialog() {
        if (mDefaultWaitDialog != null) {
            if (mDefaultWaitDialog.isShowing()) {
                mDefaultWaitDialog.dismiss();
            }
        }
    }

    /**
     * Like the other request methods, it returns quietly when checkToken fails; in that case
     * checkToken has already posted the token-invalid event, so no wait dialog or toast appears
     * here.
     */
    private void onClickRestoreFactory(String[] phoneIds) {
        Token pfToken = checkToken();
        if (null == pfToken) return;
        showWaitDialog();
        LogUtils.iTag(TAG, Arrays.toString(phoneIds));
        LogUtils.iTag(TAG, "向web端发送恢复出厂设置请求。");
        ApiClient.getClient().create(PhoneService.class)
                .resetPhone(pfToken.getJWT(), new BatchOperationPhoneRes(phoneIds))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        int responseCode = response.code();
                        LogUtils.iTag(TAG, "接收到web端，恢复出厂设置请求响应，code == " + responseCode);
                        dismissWaitDialog();
                        // Only the HTTP status is checked; the body is not read. Success asks the
                        // caller to refresh, passing the item's display name.
                        if (responseCode == 200) {
                            needFragmentRefresh(mContext.getResources().getString(R.string.select_restore_factory_item));
                            return;
                        }
                        ToastUtils.showToast("操作失败。");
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
     * isOpen decides both the flag in the BatchRootReq and which item name is reported on success.
     */
    private void openOrCloseRoot(boolean isOpen, String[] phoneIds) {
        Token pfToken = checkToken();
        if (null == pfToken) return;
        showWaitDialog();
        LogUtils.iTag(TAG, Arrays.toString(phoneIds));
        LogUtils.iTag(TAG, "向web端发送" + (isOpen ? "打开root" : "关闭root") + "请求。");
        ApiClient.getClient().create(PhoneService.class)
                .openOrCloseRoot(pfToken.getJWT(), new BatchRootReq(phoneIds, isOpen))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        int responseCode = response.code();
                        LogUtils.iTag(TAG, (isOpen ? "打开root" : "关闭root") + "请求成功，code == " + responseCode);
                        dismissWaitDialog();
                        if (responseCode == 200) {
                            // The reported name follows isOpen, so the listener can tell opening
                            // and closing apart by the display text.
                            needFragmentRefresh(mContext.getResources().getString(isOpen ? R.string.select_open_root_item : R.string.select_close_root_item));
                            return;
                        }
                        ToastUtils.showToast("操作失败。");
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
     * Unlike the other requests, success needs both HTTP 200 and a JSON body whose "code" field is
     * 200.
     */
    private void sendRequestBatchOperation(BatchOperationReq req, String operationItemName) {
        Token pfToken = checkToken();
        if (null == pfToken) {
            LogUtils.eTag(TAG, "批量操作" + operationItemName + "失败: token == null.");
            return;
        }
        showWaitDialog();
        LogUtils.iTag(TAG, "向web端发送" + operationItemName + "请求。");
        ApiClient.getClient().create(PhoneService.class)
                .batchOperation(pfToken.getJWT(), req).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        int responseCode = response.code();
                        LogUtils.iTag(TAG, operationItemName + "接口请求返回，responseCode == " + responseCode);
                        dismissWaitDialog();
                        // A 200 with no body falls through to the failure toast below.
                        if (responseCode == 200 && response.body() != null) {
                            try {
                                ResponseBody body = response.body();
                                // bytes() reads and consumes the body, so the body can be read
                                // only once; the same string is used for logging and parsing.
                                byte[] byteBody = body.bytes();
                                String str = new String(byteBody);
                                LogUtils.iTag(TAG, operationItemName + "接口，ResponseBody = " + str);
                                JSONObject responseJson = new JSONObject(str);
                                // optInt returns 0 when "code" is missing or not a number, so such
                                // a body counts as a failure instead of throwing.
                                int code = responseJson.optInt("code");
                                // Success reports with no refresh and an empty value; the success
                                // toast appears only for the close-proxy type.
                                if (code == 200) {
                                    notNeedFragmentRefresh(operationItemName, "");
                                    if (req.type == BATCH_OPERATION_TYPE_CLOSE_PROXY) {
                                        ToastUtils.showToast("操作成功");
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                LogUtils.eTag(TAG, operationItemName + ",数据解析失败。" + Log.getStackTraceString(e));
                            }
                        }
                        // Reached for a non-200 status, a missing body, a parse error or a non-200
                        // "code", all shown with the same message.
                        ToastUtils.showToast(operationItemName + ",操作失败");
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtils.eTag(TAG, operationItemName + "请求失败。" + Log.getStackTraceString(t));
                        dismissWaitDialog();
                        ToastUtils.showToast(operationItemName + ",操作失败");
                    }
                });

    }

    /**
     * A missing token and an invalid one are treated alike: an EventBus event of type
     * TOKEN_UN_VALID is posted for listeners elsewhere, and null is returned.
     */
    private Token checkToken() {
        Token pfToken = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (null == pfToken || !pfToken.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return null;
        }
        return pfToken;
    }

    /**
     * Builds a rename dialog that is prefilled with the current name and sized to three quarters
     * of the display width.
     */
    private void showModifyNameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyCommonDialog);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.rename_phone_dialog, null);
        TextView cancelBtn = (TextView) dialogView.findViewById(R.id.cancel_tv);
        TextView renameBtn = (TextView) dialogView.findViewById(R.id.confirm_tv);
        EditText phoneName = (EditText) dialogView.findViewById(R.id.phone_name_et);
        phoneName.setText(mPhone.info);

        AlertDialog dialog = builder.create();
        // The dialog is shown before its window is changed; replacing the window content after
        // show() puts the custom view in place of the builder's empty layout.
        dialog.show();
        Window window = dialog.getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom view bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(dialogView);
        Display defaultDisplay = ((FragmentActivity) mContext).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // For example, a 1080-pixel-wide display gives a width of 810; the cast drops any
        // fraction.
        params.width = (int) (defaultDisplay.getWidth() * 0.75);
        window.setAttributes(params);

        cancelBtn.setOnClickListener(v -> dialog.dismiss());
        renameBtn.setOnClickListener(v -> {
            String name = phoneName.getText().toString();
            // Only an empty field is refused, and the dialog stays open; a name of spaces passes
            // and is sent as typed.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast("云手机名字不能为空。");
                return;
            }
            // The dialog closes right after the request is queued; the outcome is shown later by
            // toast.
            phoneRename(name, mPhone.id);
            dialog.dismiss();
        });
    }

    private void phoneRename(String name, String phoneId) {
        Token pfToken = checkToken();
        if (null == pfToken) return;
        showWaitDialog();
        LogUtils.iTag(TAG, "向web端发送修改手机名请求。name == " + name);
        ApiClient.getClient().create(PhoneService.class)
                .renamePhone(pfToken.getJWT(), phoneId, new RenamePhoneReq(name))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        int responseCode = response.code();
                        LogUtils.iTag(TAG, "修改手机名请求成功，code == " + responseCode);
                        dismissWaitDialog();
                        if (responseCode == 200) {
                            // Reports with no refresh but with the new name as the value, so the
                            // caller can update its own copy.
                            notNeedFragmentRefresh(mContext.getResources().getString(R.string.select_modify_name_item), name);
                            ToastUtils.showToast("修改成功");
                            return;
                        }
                        ToastUtils.showToast("修改失败。");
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
     * Sends the restart request; it is reached from both the fixed restart area and the grid case.
     */
    private void rebuildPhone(String[] phoneIds) {
        Token pfToken = checkToken();
        if (null == pfToken) return;
        showWaitDialog();
        LogUtils.iTag(TAG, "向web端发送重启云手机请求。array:" + Arrays.toString(phoneIds));
        ApiClient.getClient().create(PhoneService.class)
                .rebuildPhone(pfToken.getJWT(), new BatchOperationPhoneRes(phoneIds))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        int responseCode = response.code();
                        LogUtils.iTag(TAG, "重启云手机请求成功，code == " + responseCode);
                        dismissWaitDialog();
                        if (responseCode == 200) {
                            // Reports the restart item with a refresh request after an HTTP 200.
                            needFragmentRefresh(mContext.getResources().getString(R.string.select_restart_item));
                            return;
                        }
                        ToastUtils.showToast("重启失败。");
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
     * Every close path, including outside taps and closePopupWindow, passes through here, so
     * onDismissCallback runs before the window is removed.
     */
    @Override
    public void dismiss() {
        if (mListener != null) {
            mListener.onDismissCallback();
        }
        super.dismiss();
    }

    /**
     * The view argument is not used; the isShowing check keeps dismiss and its callback from
     * running twice.
     */
    private void closePopupWindow(View view) {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * The name passed is the localized display text of a string resource, so listeners tell
     * operations apart by that text.
     */
    private void needFragmentRefresh(String itemName) {
        if (mListener != null) {
            mListener.onOperationResult(true, itemName, "");
        }
    }

    /**
     * Used when the caller can update its state from value alone; value is empty unless a rename
     * supplies the new name.
     */
    private void notNeedFragmentRefresh(String itemName, String value) {
        if (mListener != null) {
            mListener.onOperationResult(false, itemName, value);
        }
    }

    /**
     * Callbacks from the window back to the screen that hosts it.
     */
    public interface OnOperationListener {
        /**
         * Receives a string resource id, either from a fixed area, a definition choice or a grid
         * item handled by the default case.
         */
        void doOperation(int operationId);

        /**
         * Called from dismiss on every close, before the popup is actually removed.
         */
        void onDismissCallback();

        /**
         * isNeedRefresh is true after restore factory, restart and root changes, and false after
         * rename and batch operations.
         */
        void onOperationResult(boolean isNeedRefresh, String itemName, String value);
    }
}
