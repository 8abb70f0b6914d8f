package com.belvonor.cloudphone.ui.phone;

import android.app.Activity;
import android.database.ContentObserver;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import com.belvonor.cg.android.core.channel.combination.ChannelStatusListener;
import com.belvonor.cg.android.core.channel.combination.CombinationChannelLifecycleObserver;
import com.belvonor.cg.android.core.channel.combination.VideoNegotiationMessage;
import com.belvonor.cg.android.core.message.pojo.StartAppStatus;
import com.belvonor.cg.android.core.socket.SocketLifecycleListener;
import com.belvonor.cg.android.core.socket.SocketLifecycleObserver;
import com.belvonor.cg.android.core.socket.VibratorListener;
import com.belvonor.cloudphone.PhoneParams;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.preview.LoadingDialog;
import com.blankj.utilcode.util.LogUtils;
import java.lang.ref.WeakReference;

public class IndividualPhoneActivity extends BaseActivity implements
        SocketLifecycleListener,
        VibratorListener,
        TextureView.SurfaceTextureListener,
        ChannelStatusListener, LoadingDialog.OnDialogDismissListener {
    static final String TAG;
    /**
     * 清晰度
     */
    private String mDefinition = "HD";
    Token token;
    private PhoneParams phoneParams;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private SocketLifecycleObserver mSocketLifecycleObserver;
    private volatile boolean isAudioOpen = false;
    private volatile boolean isVideoOpen = false;
    /**
     * These fixed sizes are passed to createVideoConnection whatever the view size is.
     */
    private int VIDEO_WIDTH = 720;
    private int VIDEO_HEIGHT = 1280;
    private DefaultDisposablePoolImpl mUploadMobilePhoneFilePool;
    private PhoneViewModel phoneViewModel;
    private int surfaceHolderWidth;
    private int surfaceHolderHeight;
    private LoadingDialog mLoadingDialog;
    private boolean isClickCancel;
    private CombinationChannelLifecycleObserver lifecycleObserver;
    /**
     * 开启视频通道
     */
    private void openVideoAndAudioChannel() {
        LogUtils.iTag(TAG,"初始化显示通道握手报文数据, " +
                "surfaceHolderWidth: " + surfaceHolderWidth + ", " +
                "surfaceHolderHeight: " + surfaceHolderHeight);
        //如果宽度大于高度,为横屏需要 宽==》高, 高==》宽
        int tempHeight = surfaceHolderHeight;
        int statusBarHeight = getStatusBarHeight(this);
        int tempWidth = surfaceHolderWidth;
        // In landscape the sizes are swapped to portrait, and the status bar height moves from the
        // height to the width. For example, 2340x1080 with an 80 px bar gives tempWidth 1160 and
        // tempHeight 2260.
        if (surfaceHolderWidth > surfaceHolderHeight) {
            tempWidth = surfaceHolderHeight + statusBarHeight;
            tempHeight = surfaceHolderWidth - statusBarHeight;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        LogUtils.iTag(TAG,"openVideoAndAudioChannel() 链接显示通道，清晰度 " + mDefinition +
                ", tempHeight" + tempHeight + ", tempWidth" + tempWidth);
        LogUtils.iTag(TAG, "openVideoAndAudioChannel() 链接显示通道，kbox_name" + phoneParams.kbox_name);
        // The negotiation carries the swapped view size and the real display density, while the
        // surface size below stays the fixed VIDEO_WIDTH x VIDEO_HEIGHT.
        VideoNegotiationMessage videoNegotiationMessage = new VideoNegotiationMessage(
                phoneParams.id,
                token.getJWT(),
                tempWidth,
                tempHeight,
                mDefinition, metrics.densityDpi,
                phoneParams.kbox_name);
        // The connection must be created on mSurface before the channel is opened. phoneParams,
        // token and lifecycleObserver must already be set, since none is null-checked here.
        lifecycleObserver.createVideoConnection(mSurface,VIDEO_WIDTH ,VIDEO_HEIGHT ,videoNegotiationMessage );
        lifecycleObserver.openVideoChannel();
    }
    @Override
    public void onDetachedFromWindow() {
        LogUtils.iTag(TAG, "onDetachedFromWindow: ");
        super.onDetachedFromWindow();
        // Each field is nulled after release so a later detach does not release it twice.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }
    private void showLoadingDialog(){
        // A new dialog is built only when none is showing, so repeated calls never stack dialogs.
        if(mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setOnDialogDismissListener(this);
            mLoadingDialog.show();
        }
        // This is reset on every call, even when the showing dialog is kept.
        isClickCancel=false;
    }
    @Override
    public void onDialogDismiss() {
        //弹框点击取消按钮时触发回调
        LogUtils.iTag(TAG,"点击弹框取消按钮。 ");
        if(mUploadMobilePhoneFilePool!=null){
            mUploadMobilePhoneFilePool.clearPool();
        }
        isClickCancel=true;
        // Reports the cancelled selection with result 1 and two empty strings.
        // mSocketLifecycleObserver must be non-null here.
        mSocketLifecycleObserver.sendMobilePhoneSelectFileResult(1,"","");
    }

    /**
     * Video always closes. Audio stays open while isAudioOpen is true unless forceClose is set.
     * The control channel closes only when closeControl is set.
     */
    public void closeConnection(boolean closeControl,boolean forceClose) {
        isVideoOpen = false;
        if (lifecycleObserver != null) {
            if(forceClose){
                // The forced close runs before the per-channel closes.
                lifecycleObserver.forceCloseChannel();
            }
            lifecycleObserver.closeVideoChannel();
            if(!isAudioOpen||forceClose){
                isAudioOpen = false;
                lifecycleObserver.closeAudioChannel();
            }
        }
        if (closeControl && mSocketLifecycleObserver != null) {
            mSocketLifecycleObserver.closeControlChannel();
        }
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected boolean isNeedNavigation() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    private void ShowOrHideStatusBar() {
    }
    @Override
    public void onHeartbeat() {
    }

    @Override
    public void onStartAppResponse(StartAppStatus status) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    public static class TempState {
        int restartCheckPhoneResult;
        int phoneStatus;
        Matrix matrix;
        int width;
        int height;

        public TempState() {
        }

        public TempState(int restartCheckPhoneResult, int phoneStatus) {
            this.restartCheckPhoneResult = restartCheckPhoneResult;
            this.phoneStatus = phoneStatus;
        }
    }


    class ContactsObserver extends ContentObserver {

        public ContactsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils.iTag(TAG, "联系人发生变化: " + selfChange);
            // Every contacts change starts a new upload. A null path skips sending to the socket.
            if (phoneViewModel != null) {
                phoneViewModel.uploadContacts(true, false, "", (path, filePass) -> {
                    if (mSocketLifecycleObserver != null && path != null) {
                        LogUtils.iTag(TAG,"联系人下载路径:"+path);
                        mSocketLifecycleObserver.sendPhoneContacts(path, filePass);
                    }
                });
            }
        }
    }
    public static class MyHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued.
         * Messages are only logged.
         */
        private final WeakReference<Activity> weakReference;

        public MyHandler(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            LogUtils.dTag(TAG,"handleMessage: msg.what = " +  msg.what);
            super.handleMessage(msg);
        }
    }
}
