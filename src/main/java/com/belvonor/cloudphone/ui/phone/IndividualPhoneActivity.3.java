package com.belvonor.cloudphone.ui.phone;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.belvonor.cg.android.core.channel.combination.ChannelStatusListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.cg.android.core.socket.VibratorListener;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.baidu.map.MapPlaceChooseActivity;
import com.belvonor.cloudphone.data.ClipboardInfo;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.display.DisplaySettingActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.belvonor.cloudphone.ui.setting.MineActivity;
import com.belvonor.cloudphone.ui.upload.FileUploadActivity;
import com.belvonor.cloudphone.ui.widget.ClipBoardAdapter;
import com.belvonor.cloudphone.ui.widget.ClipboardPopupWindow;
import com.belvonor.cloudphone.ui.widget.FloatingDraftButton;
import com.belvonor.cloudphone.ui.widget.KeyBoardEdittext;
import com.belvonor.cloudphone.utils.ClipboardUtils;
import com.belvonor.cloudphone.utils.PermissionUtils;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.RomUtil;
import com.belvonor.cloudphone.utils.ScreenUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.belvonor.cloudphone.utils.UploadPermissionUtil;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class IndividualPhoneActivity extends BaseActivity implements SocketLifecycleListener,
        VibratorListener, TextureView.SurfaceTextureListener, ChannelStatusListener, LoadingDialog.OnDialogDismissListener {
    static final String TAG;

    private RelativeLayout waitConnectView;
    private String mDefinition = "HD";

    private volatile boolean isAudioOpen = false;       // 音频数据连接是否成功
    private volatile boolean isVideoOpen = false;       // 视频数据连接是否成功
    private volatile boolean isNeedReConnect = false;  // 是否需要断开后重连

    private static PhoneApp phoneAppApplication;


    private KeyBoardEdittext mKeyBoardEt;
    private LinearLayout mNavigationLl;
    private SocketLifecycleObserver mSocketLifecycleObserver;
    private Runnable dismissTipRunnable;

    private boolean isFromFloat = true;

    private boolean isUploadPage = true;

    private FloatingDraftButton localFloatButton;
    private PhoneParams phoneParams;
    private Bitmap bitmap;

    private boolean isRealBackground = true;

    private Handler mHandler = new MyHandler(this);

    // 软键盘类型（-1 表示尚未弹出软键盘）
    private int mKeyBoardType = -1;

    /**
     * Bridges the local edit field to the remote phone: key callbacks and text changes become
     * keyboard messages on mSocketLifecycleObserver.
     */
    private void addKeyboardText() {
        mKeyBoardEt.setKeyListener(new KeyBoardEdittext.EditKeyEventListener() {
            @Override
            public void onDelKey() {
                if (mSocketLifecycleObserver != null) {
                    mSocketLifecycleObserver.sendKeyBoardControlData(KeyEvent.KEYCODE_DEL);
                }
            }

            @Override
            public void onControlKey(int keyCode) {
                // Control keys are forwarded only while a soft keyboard type is set. Delete and
                // image-delete are forwarded whenever the observer exists.
                if (mKeyBoardType != -1 && mSocketLifecycleObserver != null) {
                    mSocketLifecycleObserver.sendKeyBoardControlData(keyCode);
                }
            }

            @Override
            public void onDelImage(int beforecount) {
                if (mSocketLifecycleObserver != null) {
                    mSocketLifecycleObserver.sendKeyBoardDelImage(beforecount);
                }
            }
        });
        mKeyBoardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //s 改变之前字符串 start开始变化处坐标 count为被替换掉的字符数量 after为change部分字符串长度
                //before 和count的区别 before是为原始字符串中被替换掉的数量，count 为新字符串被change的长度。
                //如果是删除的话就是 beforeCount为1 afterCount=0（ 0-1）
                //如果是增加的话就是 beforeCount 为0 afterCount=1（1-0）

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当 "\n" 在结尾时，不发送此条文本
                if (s.toString().endsWith("\n")) {
                    // Returns before anything is counted or sent, so text ending in "\n" is never
                    // forwarded from here.
                    return;
                }
                SpannableString spString = new SpannableString(s);
                Object[] spans = spString.getSpans(0, spString.length(), Object.class);
                //统计所输入内容中的下划线样式数量
                int spansLen = 0;
                if (null != spans) {
                    for (Object span : spans) {
                        if (span instanceof UnderlineSpan) {
                            spansLen++;
                        }
                    }
                }

                //光标起始下标
                int selectionStart = mKeyBoardEt.getSelectionStart();

                // 判断键盘是否是连接模式
                boolean isKeyboardConnected = getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
                // Reassigned to mean "keys typed here should be forwarded": true while the soft
                // keyboard is up (mKeyBoardType != -1) or when the device reports a hardware
                // keyboard (keyboard != KEYBOARD_NOKEYS).
                isKeyboardConnected = mKeyBoardType != -1 || !isKeyboardConnected;

                //第一种情况：新增文本
                if (isKeyboardConnected && before == 0 && count > 0) {
                    try {
                        CharSequence text = s.subSequence(start, start + count);   //新添加的字符
                        mSocketLifecycleObserver.sendKeyBoardData(text.toString());
                    } catch (IndexOutOfBoundsException e) {
                        LogUtils.eTag(IndividualPhoneActivity.TAG, "TextWatcher beforeTextChanged start == s.length: " + e.getMessage());
                        e.printStackTrace();
                    }
                    return;
                } else if (spansLen > 0 && (selectionStart - start) > 0 && (before > 0 && count > 0)) {
                    //第二种情况：有下划线样式 -- 输入替换的文本
                    if (mSocketLifecycleObserver != null)
                        mSocketLifecycleObserver.sendKeyBoardDelImage(before);
                    try {
                        CharSequence text = s.subSequence(start, start + count);            //新添加的字符
                        mSocketLifecycleObserver.sendKeyBoardData(text.toString());
                    } catch (IndexOutOfBoundsException e) {
                        LogUtils.eTag(IndividualPhoneActivity.TAG, "TextWatcher beforeTextChanged start == s.length: " + e.getMessage());
                        e.printStackTrace();
                    }
                    return;
                } else if (spansLen == 0 && before > 0 && count >= before) {
                    //第三种情况：删除替换的文本
                    if (mSocketLifecycleObserver != null) {
                        mSocketLifecycleObserver.sendKeyBoardDelImage(before);
                        try {
                            CharSequence text = s.subSequence(start, start + count);            //新添加的字符
                            mSocketLifecycleObserver.sendKeyBoardData(text.toString());
                        } catch (IndexOutOfBoundsException e) {
                            LogUtils.eTag(IndividualPhoneActivity.TAG, "TextWatcher beforeTextChanged start == s.length: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    // Clearing fires onTextChanged again with before = old length and count = 0.
                    // No branch matches that (the first two need count > 0, this one needs count
                    // >= before > 0), so the clear sends nothing remotely.
                    Editable mEditable = mKeyBoardEt.getText();     //删除所有
                    if (null != mEditable) {
                        mEditable.clear();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initLocalFloatButton() {
        //悬浮球
        localFloatButton = findViewById(R.id.float_button_main);
        // On IPTV builds the float button is kept out of focus navigation.
        if (RomUtil.isIPTV()) {
            localFloatButton.setFocusable(false);
        }
        // The decoded icon is kept in the `bitmap` field after being handed to the button.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.float_button_icon_torrofen);
        localFloatButton.setBitmap(bitmap);
        localFloatButton.setOnClickListener(v -> {
            localFloatButton.setVisibility(View.GONE);
            showUtilWindow();
        });
    }

    private IndividualPhoneUtilWindow mPhoneUtilWindow;

    /**
     * 显示工具窗口
     */
    private void showUtilWindow() {

        // The soft keyboard is hidden first so it does not stay over the tool window.
        if (mKeyBoardType != -1) {
            LogUtils.iTag(TAG, "showUtilWindow() 显示工具弹框,键盘已经弹起，需要关闭键盘。");
            ScreenUtil.hideSystemKeyBoard(this, mKeyBoardEt);
        }

        mPhoneUtilWindow =
                new IndividualPhoneUtilWindow(this, phoneParams, mDefinition);
        mPhoneUtilWindow.setListener(new IndividualPhoneUtilWindow.OnOperationListener() {
            @Override
            public void onOperationResult(boolean isAdd, String operation,
                                          String content) {
                // isAdd ends this activity; otherwise only a name change is applied.
                if (isAdd) {
                    finish();
                } else {
                    if (TextUtils.equals(operation,
                            getResources().getString(R.string.select_modify_name_item))) {
                        //修改手机名称；取消修改，content为空，所以要多一个判空
                        if (!TextUtils.isEmpty(content)) {
                            LogUtils.iTag(TAG, "更新手机名称为：" + content);
                            phoneParams.info = content;
                        }
                    }
                }
            }

            @Override
            public void doOperation(int operation) {
                if (operation == R.string.select_tab_menu_my) {
                    LogUtils.iTag(TAG, "跳转我的界面。");
                    isRealBackground = true;
                    Intent i = new Intent(IndividualPhoneActivity.this, MineActivity.class);
                    startActivity(i);
                    if (null != mPhoneUtilWindow) {
                        mPhoneUtilWindow.dismiss();
                        mPhoneUtilWindow = null;
                    }
                    return;
                } else if (operation == R.string.util_close_item) {
                    LogUtils.iTag(TAG, "退出云手机");
                    if (null != mPhoneUtilWindow) {
                        mPhoneUtilWindow.dismiss();
                        mPhoneUtilWindow = null;
                    }
                    finish();
                    return;
                } else if (operation == R.string.select_set_definition_item) {
                    Intent intent = new Intent(IndividualPhoneActivity.this, DisplaySettingActivity.class);
                    startActivity(intent);
                    return;
                } else if (isNeedReConnect && (!isVideoOpen || !isAudioOpen)) {
                    LogUtils.eTag(TAG,
                            "click default：control channel reconnect ,or video channel error");
                    ToastUtils.showToast(getResources().getString(R.string.video_socket_connect_failed));
                    return;
                 /*--------------------------------------下方的按钮功能，必须保证视频通道正常连接成功------------------------------------*/
                } else if (operation == R.string.modify_location) {
                    LogUtils.iTag(TAG, "点击打开地图并选取位置消息");
                    isRealBackground = false;
                    Intent intent = new Intent();
                    intent.setClass(IndividualPhoneActivity.this, MapPlaceChooseActivity.class);
                    startActivityForResult(intent, 12);
                } else if (operation == R.string.select_shake_it_item) {
                    mSocketLifecycleObserver.sendShakeIt();
                } else if (operation == R.string.select_clipboard) {
                    showClipBoardPopupWindow();
                } else if (operation == R.string.util_screenshot_item) {
                    mSocketLifecycleObserver.sendScreenShotRequest();
                } else if (operation == R.string.util_take_picture_item) {
                    LogUtils.iTag(TAG, "拍照");
                    isFromFloat = true;
                    requestCameraPermission();
                } else if (operation == R.string.util_take_video_item) {
                    isFromFloat = true;
                    if (checkCameraPermission(PermissionUtils.PERMISSIONS_RTMP_VIDEO,
                            "相机")) {
                        jumpTakeVideoActivity(true);
                    }
                } else if (operation == R.string.util_upload_file_item) {
                    isFromFloat = true;
                    isUploadPage = true;
                    Intent intent = new Intent(IndividualPhoneActivity.this,
                            FileUploadActivity.class);
                    intent.putExtra("phone_type", 1);
                    // The id list is comma-terminated even for one phone, e.g. id 42 gives "42,".
                    intent.putExtra("phone_ids", phoneParams.id + ",");
                    // The upload page result comes back under request code 103; the map page uses
                    // 12.
                    startActivityForResult(intent, 103);
                } else if (operation == R.string.util_upload_photo_item) {
                    isFromFloat = true;
                    boolean flag = UploadPermissionUtil.getInstance().hasMediaPermission();
                    if (flag) {
                        uploadPicture(true);
                    } else {
                        // Without permission an error dialog is shown and dismissTipRunnable is
                        // posted to run 2000 ms later.
                        showErrorDialog("您还没有图片上传权限");
                        mHandler.postDelayed(dismissTipRunnable, 2000);
                    }
                } else if (operation == R.string.util_upload_video_item) {
                    isFromFloat = true;
                    boolean flag = UploadPermissionUtil.getInstance().hasMediaPermission();
                    if (flag) {
                        uploadPicture(false);
                    } else {
                        showErrorDialog("您还没有视频上传权限");
                        mHandler.postDelayed(dismissTipRunnable, 2000);
                    }
                } else if (operation == R.string.util_upload_apk_item) {
                    isFromFloat = true;
                    boolean flag = UploadPermissionUtil.getInstance().hasApkUploadPermission();
                    if (flag) {
                        uploadApk();
                    } else {
                        showErrorDialog("您还没有应用上传权限");
                        mHandler.postDelayed(dismissTipRunnable, 2000);
                    }
                } else if (operation == R.string.definition_sd) {
                    PreferenceUtil.put(getApplicationContext(), "definition", "SD");
                    updateDefinition();
                } else if (operation == R.string.definition_hd) {
                    PreferenceUtil.put(getApplicationContext(), "definition", "HD");
                    updateDefinition();
                } else if (operation == R.string.definition_fhd) {
                    mDefinition = "FHD";
                    PreferenceUtil.put(getApplicationContext(), "definition", "FHD");
                    updateDefinition();
                }
                // Guard branches return early and skip this dismiss. The my-page and close
                // branches dismiss and null the window themselves.
                if (null != mPhoneUtilWindow) {
                    mPhoneUtilWindow.dismiss();
                }
            }

            @Override
            public void onDismissCallback() {
                if (null != localFloatButton) {
                    localFloatButton.setVisibility(View.VISIBLE);
                }
                mPhoneUtilWindow = null;
            }
        });
        mPhoneUtilWindow.showAtLocation(mNavigationLl, Gravity.CENTER, 0,
                0);

        // Heartbeat delay is shown as network info only when the observer exists; otherwise the
        // window gets none.
        if (null != mSocketLifecycleObserver) {
            long heartbeatDelay = mSocketLifecycleObserver.getHeartbeatDelay();
            mPhoneUtilWindow.setNetworkInfo(heartbeatDelay);
        }
    }

    /**
     * Loads the saved definition (default "HD") into mDefinition and shows the waiting view. The
     * video channel reconnects only when no reconnect is pending and the app has not hit its
     * background timeout.
     */
    private void updateDefinition() {
        String savedDefinition = (String) PreferenceUtil.get(getApplicationContext(),
                "definition", "HD");
        if(!TextUtils.equals(savedDefinition, mDefinition)){
            LogUtils.iTag(TAG, "onStart() 修改清晰度重连显示通道。");
        }
        mDefinition = savedDefinition;
        LogUtils.iTag(TAG," onStart() 清晰度为 "+ mDefinition);
        // The waiting view is shown even when no reconnect is started below.
        waitConnectView.setVisibility(View.VISIBLE);
        if(!isNeedReConnect && !phoneAppApplication.isBackgroundTimeOut()){
            videoChannelReconnect();
        }
    }

    private ClipBoardAdapter clipBoardAdapter;
    private ClipboardPopupWindow clipboardPopupWindow;

    /**
     * Adapter and popup are built once and reused. The dismiss listener is set on every show so
     * the dimmed background is always restored.
     */
    private void showClipBoardPopupWindow() {

        if (clipBoardAdapter == null) {
            clipBoardAdapter = new ClipBoardAdapter(this,
                    ClipboardUtils.getClipboardInfos(), new ClipBoardAdapter.OnItemClickEvent() {
                @Override
                public void onClickLock(int position) {
                    // Locking persists the whole clipboard list, not just the tapped entry.
                    PreferenceUtil.putCutString(IndividualPhoneActivity.this,
                            ClipboardUtils.getClipboardInfos());
                }

                @Override
                public void onClickDelete(int index) {
                    // Locked entries cannot be deleted; only a toast is shown.
                    if (((ClipboardInfo) ClipboardUtils.getClipboardInfos().get(index)).isLock()) {
                        //已锁定
                        ToastUtils.showToast(getResources().getString(R.string.clipboard_toast_lock));
                    } else {
                        //未锁定，删除
                        XPopup.Builder builder = new XPopup.Builder(IndividualPhoneActivity.this);
                        builder.asConfirm("",
                                        getResources().getString(R.string.clipboard_pop_delete),
                                        getResources().getString(R.string.cancel),
                                        getResources().getString(R.string.confirm),
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                // `index` refers to the list from
                                                // ClipboardUtils.getClipboardInfos(). The popup is
                                                // refreshed from a fresh read after removal.
                                                ClipboardUtils.removeString(IndividualPhoneActivity.this, index);
                                                //刷新
                                                if (clipboardPopupWindow != null) {
                                                    clipboardPopupWindow.refreshAdapter(ClipboardUtils.getClipboardInfos());
                                                }
                                            }
                                        }, null,
                                        false)
                                .show();
                    }
                }

                @Override
                public void onClickContent(int position) {
                    if (mSocketLifecycleObserver != null) {
                        // The chosen entry's content is sent to the remote phone, then the popup
                        // closes.
                        mSocketLifecycleObserver.sendClipboardContentMsg(((ClipboardInfo) ClipboardUtils.getClipboardInfos().get(position)).getContent());
                    }
                    if (clipboardPopupWindow != null) {
                        clipboardPopupWindow.dismiss();
                    }
                }
            });
        }
        if (clipboardPopupWindow == null) {
            clipboardPopupWindow = new ClipboardPopupWindow(this, clipBoardAdapter);
        }
        clipboardPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.f);
            }
        });
        clipboardPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Dims this window to 0.1 behind the popup; onDismiss sets it back to 1.
        backgroundAlpha(0.1f);
    }

    /**
     * Sets the alpha of this activity's whole window, from 0 (transparent) to 1 (opaque).
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

}
