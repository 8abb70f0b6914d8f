/*
 * Shows a floating menu icon and, separately, a dialog panel for a cloud-phone session. The
 * constructors inflate the icon layout, and onFinishInflate builds the panel dialog once and wires
 * its controls. Tapping the icon hides it and passes the tap to the registered listener, and
 * showMenuIcon brings it back. setDeviceControl supplies the control object that the quality
 * buttons and the device-ID copy rely on. The two tip dialogs read typed numbers, check limits and
 * store them through AppConfigMgr.
 */
package com.belvonor.cloudphone.baidu.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonor.cloudphone.R;
import com.yd.yunapp.gameboxlib.DeviceControl;
import com.yd.yunapp.gameboxlib.impl.AppConfigMgr;

public class ProFloatMenuView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "FloatMenuView";
    private FloatingBarView mMenuIcon;
    private OnFloatMenuClickListener onFloatMenuClickListener;
    private boolean mAudioSwitch = true;
    /**
     * Built once in onFinishInflate and reused; a touch outside cancels it, and setSelectPro or
     * dismissMenuDialog close it when it is showing.
     */
    private Dialog mMenuDialog;
    private View mMenuDialogContentView;
    private TextView mVMid;
    private LinearLayout mMenuHomeLayout, mMenuBackLayout, mMenuExitLayout;
    private Button mOrdianryBtn, mLsBtn, mProMenu, mNormalMenu;
    private Button mResolutionMenu, mFrameMenu, mGopMenu;

    /**
     * Null until setDeviceControl is given a non-null control; the long-press copy and
     * setSelectGradeLevel call it directly.
     */
    private DeviceControl mDeviceControl;

    public ProFloatMenuView(Context context) {
        super(context);
        initView();
    }

    public ProFloatMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.cloud_phone_float_menu, this);
    }

    @Override
    protected void onFinishInflate() {
        // Every view field below is null until this runs, so the other public methods depend on it
        // having run first.
        super.onFinishInflate();
        mMenuIcon = (FloatingBarView) findViewById(R.id.menu_icon);
        mMenuDialog = new Dialog(getContext(), R.style.MyTheme_CustomDialog_MenuDialog);
        // Inflated with no parent because the dialog becomes its owner through setContentView.
        mMenuDialogContentView = mMenuDialog.getLayoutInflater()
                .inflate(R.layout.cloud_phone_float_menu_panel_pro, null, false);
        mMenuDialog.setContentView(mMenuDialogContentView);
        mMenuDialog.setCanceledOnTouchOutside(true);
        mOrdianryBtn = mMenuDialogContentView.findViewById(R.id.clarity_ordianry);
        mLsBtn = mMenuDialogContentView.findViewById(R.id.clarity_ls);
        mProMenu = mMenuDialogContentView.findViewById(R.id.tv_mode_professional_vertical);
        mNormalMenu = mMenuDialogContentView.findViewById(R.id.tv_mode_normal_vertical);
        mVMid = mMenuDialogContentView.findViewById(R.id.tv_current_pad_name);
        mMenuHomeLayout = mMenuDialogContentView.findViewById(R.id.layout_home_vertical);
        mMenuBackLayout = mMenuDialogContentView.findViewById(R.id.layout_back_vertical);
        mMenuExitLayout = mMenuDialogContentView.findViewById(R.id.ll_exit_vertical);
        mResolutionMenu = mMenuDialogContentView.findViewById(R.id.bt_menu_resolution);
        mFrameMenu = mMenuDialogContentView.findViewById(R.id.bt_menu_frame);
        mGopMenu = mMenuDialogContentView.findViewById(R.id.bt_menu_gop);

        mMenuHomeLayout.setOnClickListener(this);
        mMenuBackLayout.setOnClickListener(this);
        mMenuExitLayout.setOnClickListener(this);
        mResolutionMenu.setOnClickListener(this);
        mFrameMenu.setOnClickListener(this);
        mGopMenu.setOnClickListener(this);
        mMenuIcon.setOnClickListener(this);
        mOrdianryBtn.setOnClickListener(this);
        mLsBtn.setOnClickListener(this);

        // The panel starts in normal mode; setSelectPro changes this later.
        mNormalMenu.setSelected(true);

        // 长按复制设备号
        mVMid.setOnLongClickListener(new OnLongClickListener() {
            // Reads mDeviceControl directly, so setDeviceControl must have supplied a non-null
            // control before the ID label is long-pressed.
            @Override
            public boolean onLongClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText(null, mDeviceControl.getDeviceInfo().getMarketingDeviceId());
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                Toast.makeText(getContext(), "复制设备号成功!", Toast.LENGTH_SHORT).show();
                mMenuDialog.dismiss();
                // Returning false reports the long click as not consumed, after the ID is copied
                // and the panel is closed.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, so only the icon instance found in onFinishInflate triggers the
        // hide-and-forward path.
        if (mMenuIcon == v) {
            mMenuIcon.setVisibility(GONE);
            // The listener must be set through setOnFloatMenuClickListener before the icon is
            // tapped.
            onFloatMenuClickListener.onClickMenu(v);
        }
    }

    /**
     * Restores the icon that a tap hid.
     */
    public void showMenuIcon() {
        mMenuIcon.setVisibility(VISIBLE);
    }

    public void onPingChanged(int ping) {

    }

    /**
     * Receives the tapped icon view.
     */
    public interface OnFloatMenuClickListener {
        void onClickMenu(View view);
    }

    // 分辨率
    public void tipResolutionClick() {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.layout_dialog_view, null);
        builder.setCancelable(false);// 点击空白,设置的alertdialog不消失
        builder.setTitle("设置分辨率");
        final EditText etWidth = view.findViewById(R.id.et_camera_width);
        final EditText etHeight = view.findViewById(R.id.et_camera_height);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String cameraWidth = etWidth.getText().toString();
                String cameraHeight = etHeight.getText().toString();
                // Both fields must be non-empty, or nothing is stored.
                if (!TextUtils.isEmpty(cameraWidth) && !TextUtils.isEmpty(cameraHeight)) {
                    int width;
                    int height;
                    try {
                        width = Integer.parseInt(cameraWidth);
                        height = Integer.parseInt(cameraHeight);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(), "摄像头宽高不能大于2048!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Checks each side separately: 1920 by 1080 is stored, while 4096 by 1080
                    // shows a toast and saves neither value.
                    if (width > 2048 || height > 2048) {
                        Toast.makeText(getContext(), "摄像头宽高不能大于2048!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Width and height are saved under separate keys, and only after both pass the
                    // checks.
                    AppConfigMgr.setCameraMenu(context, "cameraWidth", width);
                    AppConfigMgr.setCameraMenu(context, "cameraHeight", height);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), "摄像头宽高不能为空!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setView(view);
        dialog.show();
    }

    // gop & 帧率
    public void tipSingleClick(final int type) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = View.inflate(context, R.layout.layout_dialog_single_view, null);
        builder.setCancelable(false);// 点击空白,设置的alertdialog不消失
        // Type 0 means GOP; any other value means frame rate, for both the title and the key
        // written below.
        if (type == 0) {
            builder.setTitle("设置GOP");
        } else {
            builder.setTitle("设置帧率");
        }
        final EditText etWidth = view.findViewById(R.id.et_single);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String single = etWidth.getText().toString();
                if (TextUtils.isEmpty(single)) {
                    Toast.makeText(getContext(), "设置值不能为空!", Toast.LENGTH_SHORT).show();
                } else {
                    int singleValue;
                    try {
                        singleValue = Integer.parseInt(single);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(), "设置值不能大于100!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For example, 120 is rejected with a toast, while 30 is saved.
                    if (singleValue > 100) {
                        Toast.makeText(getContext(), "设置值不能大于100!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // With type 1 and input 30, cameraFrame is set to 30; with type 0, the same
                    // input goes to cameraGop.
                    if (type == 0) {
                        AppConfigMgr.setCameraMenu(context, "cameraGop", singleValue);
                    } else {
                        AppConfigMgr.setCameraMenu(context, "cameraFrame", singleValue);
                    }
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setView(view);
        dialog.show();
    }

    public void setDeviceControl(DeviceControl deviceControl, String mPadShortID) {
        mDeviceControl = deviceControl;
        // A null control is stored but changes nothing else: the quality is not switched and the
        // ID label keeps its text.
        if (mDeviceControl != null) {
            // Level 3 selects the second clarity button and sets video type 1 as soon as a control
            // arrives.
            setSelectGradeLevel(3);
            mVMid.setText("云手机编号:" + mPadShortID);
        }
    }

    public void setOnclick(View.OnClickListener listener) {
        // A null listener is ignored, so the mode buttons keep whatever listener they had.
        if (listener != null) {
            mProMenu.setOnClickListener(listener);
            mNormalMenu.setOnClickListener(listener);
        }
    }

    public void setOnFloatMenuClickListener(OnFloatMenuClickListener onFloatMenuClickListener) {
        this.onFloatMenuClickListener = onFloatMenuClickListener;
    }

    /**
     * Level 3 selects mLsBtn and sets video type 1; level 2 selects mOrdianryBtn and sets video
     * type 2. Any other level leaves the buttons as they are and only calls switchQuality.
     */
    private void setSelectGradeLevel(int level) {
        if (level == 3) {
            mOrdianryBtn.setSelected(false);
            mLsBtn.setSelected(true);

            mDeviceControl.setVideoType(1);
        } else if (level == 2) {
            mOrdianryBtn.setSelected(true);
            mLsBtn.setSelected(false);

            mDeviceControl.setVideoType(2);
        }

        if (mDeviceControl != null) {
            // The level is passed on unchanged, so switchQuality(3) follows setVideoType(1) for
            // level 3.
            mDeviceControl.switchQuality(level);
        }
    }

    private void applyBtnStyle(Button button, int bg) {
        button.setBackgroundResource(bg);
    }

    public void setSelectPro(boolean isSelectPro) {
        // The two mode buttons are always set opposite to each other, so exactly one appears
        // selected.
        mProMenu.setSelected(isSelectPro);
        mNormalMenu.setSelected(!isSelectPro);

        // Choosing a mode also closes the panel if it is open.
        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            mMenuDialog.dismiss();
        }
    }

    public void dismissMenuDialog() {
        // Safe to call when the panel is already closed; it does nothing then.
        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            mMenuDialog.dismiss();
        }
    }
}
