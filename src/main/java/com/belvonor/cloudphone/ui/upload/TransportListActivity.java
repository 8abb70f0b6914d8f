/*
 * Shows the app upload queue as two tabs, uploading and finished, over one list that is rebuilt
 * from the shared PhoneApp.hasTransportRecordApks map. initData copies the map into transportApks,
 * wires the tab, bulk-action and per-row handlers, and lets the adapter filter by tab through
 * setType. EventBus messages from the upload side, received between onStart and onStop, drive
 * progress updates and list rebuilds, and onRestart rebuilds the list to catch events missed while
 * stopped. Removals act on both the local list and the shared map, keyed by packageName +
 * appVersion, and mark each removed record with status -1.
 */
package com.belvonor.cloudphone.ui.upload;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.db.entity.AppInfo;
import com.belvonor.cloudphone.service.UploadFileService;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.file.tree.TransferInfoListAdapter;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.blankj.utilcode.util.LogUtils;
import com.lxj.xpopup.XPopup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransportListActivity extends BaseActivity {

    private static final String TAG = "TransportListActivity";
    /**
     * Local snapshot of the shared record map, in the map's iteration order; it is the list handed
     * to the adapter, so positions and indexOf results refer to it.
     */
    private List<AppInfo> transportApks = new ArrayList<>();
    private TransferInfoListAdapter mAdapter;
    private RecyclerView transportRv;
    private RelativeLayout rlPlaceholder;
    private TextView allCancel;
    private TextView uploadingTv;
    private TextView uploadFinishTv;

    /**
     * Only assigned in initUploadService, where its class is used to build the service intent.
     */
    private UploadFileService mUploadFileService;

    /**
     * 正在上传的应用
     */
    private AppInfo mCurrentUploadAppInfo;
    /**
     * 正在上传的应用在列表中的index
     */
    private int mCurrentUploadAppInfoIndex = -1;
    /**
     * Shown while the screen is being built or rebuilt in initData, onStart and onRestart, and
     * dismissed in onResume once the activity is visible.
     */
    private DefaultWaitDialog mDefaultWaitDialog;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_transport_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.setNavigationBarColor(getResources().getColor(R.color.white));

        setTitleText(R.string.transport_list);
        if (mDefaultWaitDialog == null) {
            mDefaultWaitDialog = new DefaultWaitDialog(this, getWindowManager());
        }
        mDefaultWaitDialog.show();
        // Copies every record regardless of status; the adapter's setType filters the list per tab
        // afterwards.
        Iterator<Map.Entry<String, AppInfo>> iterator = PhoneApp.hasTransportRecordApks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AppInfo> entry = iterator.next();
            AppInfo appInfo = entry.getValue();
            transportApks.add(appInfo);
        }

        allCancel = findViewById(R.id.all_operation_text);
        transportRv = findViewById(R.id.transport_rv);
        rlPlaceholder = findViewById(R.id.rl_placeholder);
        uploadingTv = findViewById(R.id.uploading_tv);
        uploadFinishTv = findViewById(R.id.upload_finish_tv);

        uploadingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is the uploading tab; a false result from setType is treated as nothing
                // to show, so the placeholder replaces the list and the bulk-action button is
                // hidden.
                if (!mAdapter.setType(1)) {
                    transportRv.setVisibility(View.GONE);
                    allCancel.setVisibility(View.GONE);
                    rlPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    // The bulk-action label depends on the tab: cancel-all on the uploading tab,
                    // clear records on the finished tab.
                    allCancel.setText("全部取消");
                    allCancel.setVisibility(View.VISIBLE);
                    transportRv.setVisibility(View.VISIBLE);
                    rlPlaceholder.setVisibility(View.GONE);
                }
                uploadingTv.setBackground(getDrawable(R.drawable.tv_border_bottom));
                uploadingTv.setTextColor(getColor(R.color.click_text_ro_bg_orange));
                uploadFinishTv.setBackground(null);
                uploadFinishTv.setTextColor(getColor(R.color.apk_transmission_list_text));
            }
        });

        uploadFinishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAdapter.setType(2)) {
                    transportRv.setVisibility(View.GONE);
                    allCancel.setVisibility(View.GONE);
                    rlPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    allCancel.setText("清空记录");
                    allCancel.setVisibility(View.VISIBLE);
                    transportRv.setVisibility(View.VISIBLE);
                    rlPlaceholder.setVisibility(View.GONE);
                }
                uploadFinishTv.setBackground(getDrawable(R.drawable.tv_border_bottom));
                uploadFinishTv.setTextColor(getColor(R.color.click_text_ro_bg_orange));
                uploadingTv.setBackground(null);
                uploadingTv.setTextColor(getColor(R.color.apk_transmission_list_text));
            }
        });

        allCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空记录按钮
                if (mAdapter.getType() == 1) {
                    new XPopup.Builder(TransportListActivity.this)
                            .asConfirm("", "应用正在上传，是否全部移除?",
                                    "取消", "确定",
                                    () -> {
                                        LogUtils.iTag(TAG, "点击移除所有上传中的任务。");
                                        // The cached index is reset because removing entries
                                        // shifts positions; the next progress event looks the
                                        // index up again.
                                        mCurrentUploadAppInfoIndex = -1;
                                        removeUploadApkForState(false);
                                    }, null, false)
                            .show();
                } else {
                    new XPopup.Builder(TransportListActivity.this)
                            .asConfirm("", "是否移除所有上传记录?",
                                    "取消", "确定",
                                    () -> {
                                        LogUtils.iTag(TAG, "点击移除所有上传成功的任务。");
                                        mCurrentUploadAppInfoIndex = -1;
                                        removeUploadApkForState(true);
                                    }, null, false)
                            .show();
                }
            }
        });


        mAdapter = new TransferInfoListAdapter(transportApks);
        mAdapter.setListener(new TransferInfoListAdapter.OnCloseButtonClickListener() {
            @Override
            public void onClickClose(int position, AppInfo appInfo) {
                // Returns early only when position is greater than the map size; position equal to
                // the size passes through to removal.
                if (PhoneApp.hasTransportRecordApks.size() < position) {
                    LogUtils.eTag(TAG, "点击移除上传任务。");
                    return;
                }

                // Status 1 marks an active upload, so removal first asks for confirmation; other
                // records are removed at once.
                if (appInfo.status == 1) {
                    new XPopup.Builder(TransportListActivity.this)
                            .asConfirm("", "应用正在上传，是否删除？",
                                    "取消", "确定",
                                    () -> {
                                        LogUtils.iTag(TAG, "点击移除上传中的任务。");
                                        mCurrentUploadAppInfoIndex = -1;
                                        removeUploadApk(position, appInfo);
                                    }, null, false)
                            .show();
                } else {
                    removeUploadApk(position, appInfo);
                }

            }

            @Override
            public void onClickReUpload(int position, AppInfo appInfo) {
                LogUtils.iTag(TAG, "点击重新上传");
                // 点击重新上传按钮
                if (appInfo.status != 2) {
                    return;
                }

                // The index is taken before removal so the reset record goes back into the same
                // slot, keeping the row in place.
                int index = transportApks.indexOf(appInfo);
                transportApks.remove(appInfo);
                appInfo.status = 0;
                appInfo.progress = 0;
                transportApks.add(index, appInfo);
                mAdapter.setList(transportApks);
                // The map key is packageName + appVersion, e.g. "pkg" + "2" gives "pkg2"; putting
                // an existing key replaces the value but keeps its original position in the
                // LinkedHashMap.
                PhoneApp.hasTransportRecordApks.put(appInfo.packageName + appInfo.appVersion, appInfo);
                // Starts the upload service again so it can pick up the record that was reset to
                // status 0.
                Intent intent = new Intent(getApplicationContext(), UploadFileService.class);
                startService(intent);

            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        transportRv.setLayoutManager(manager);
        transportRv.setAdapter(mAdapter);
        // With no records at all the adapter filter is skipped and the placeholder is shown
        // directly.
        if (transportApks.size() == 0) {
            transportRv.setVisibility(View.GONE);
            rlPlaceholder.setVisibility(View.VISIBLE);
        } else {
            if (!mAdapter.setType(1)) {
                transportRv.setVisibility(View.GONE);
                rlPlaceholder.setVisibility(View.VISIBLE);
            } else {
                transportRv.setVisibility(View.VISIBLE);
                rlPlaceholder.setVisibility(View.GONE);
            }
        }

    }

    private void removeUploadApk(int position, AppInfo appInfo) {
        // Removal is by position in transportApks, while the map removal uses the record's key, so
        // both stores drop the same entry only if position matches appInfo.
        transportApks.remove(position);
        AppInfo removeAppInfo = PhoneApp.hasTransportRecordApks.remove(appInfo.packageName + appInfo.appVersion);
        if (removeAppInfo != null) {
            removeAppInfo.status = -1;
        }
        LogUtils.iTag(TAG, " removeUploadApk() 移除apk: " + appInfo.appName + (removeAppInfo != null ? "成功" : "失败"));

        mAdapter.setList(transportApks);
        // Reapplying the current type re-filters the changed list; the result decides between the
        // list and the placeholder.
        if (!mAdapter.setType(mAdapter.getType())) {
            transportRv.setVisibility(View.GONE);
            rlPlaceholder.setVisibility(View.VISIBLE);
        } else {
            transportRv.setVisibility(View.VISIBLE);
            rlPlaceholder.setVisibility(View.GONE);
        }
    }

    private void removeUploadApkForState(boolean isFinish) {
        // Builds the kept records into a new list rather than removing from transportApks during
        // iteration.
        List<AppInfo> appInfos = new ArrayList<>();
        if (isFinish) {
            Iterator<AppInfo> iterator = transportApks.iterator();
            while (iterator.hasNext()) {
                AppInfo it = iterator.next();
                // Clear-history mode: records with status 3 are dropped from the map, and every
                // other record is kept.
                if (it.status != 3) {
                    appInfos.add(it);
                } else {
                    AppInfo removeAppInfo = PhoneApp.hasTransportRecordApks.remove(it.packageName + it.appVersion);
                    removeAppInfo.status = -1;
                }
            }
        } else {
            Iterator<AppInfo> iterator = transportApks.iterator();
            while (iterator.hasNext()) {
                AppInfo it = iterator.next();
                // Cancel-all mode is the inverse: only status 3 records survive, and each other
                // record is removed from the shared map.
                if (it.status == 3) {
                    appInfos.add(it);
                } else {
                    AppInfo removeAppInfo = PhoneApp.hasTransportRecordApks.remove(it.packageName + it.appVersion);
                    removeAppInfo.status = -1;
                }
            }
        }
        // The field now points at the new list, so the adapter must be given it again via setList.
        transportApks = appInfos;
        mAdapter.setList(transportApks);
        if (!mAdapter.setType(mAdapter.getType())) {
            transportRv.setVisibility(View.GONE);
            rlPlaceholder.setVisibility(View.VISIBLE);
        } else {
            transportRv.setVisibility(View.VISIBLE);
            rlPlaceholder.setVisibility(View.GONE);
        }
    }

    private void initUploadService() {
        // The service is started only when the launching intent carries transport_type equal to
        // "apk"; a missing intent or extra does nothing.
        if (getIntent() == null) {
            return;
        }
        if (getIntent().getStringExtra("transport_type") == null) {
            return;
        }
        if (TextUtils.equals("apk", getIntent().getStringExtra("transport_type"))) {
            LogUtils.iTag(TAG, "upload_apk initUploadService: 启动上传服务。");

            mUploadFileService = new UploadFileService();
            Intent intent = new Intent(getApplicationContext(), mUploadFileService.getClass());
            // From API 26 (O) onward the service is started with startForegroundService; older
            // versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            // The intent is stored on PhoneApp so code outside this activity can reach the same
            // service intent.
            PhoneApp.setUploadServiceIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.iTag(TAG, "upload_apk onStart()");

        // Registered here and unregistered in onStop, so upload events only reach this screen
        // while it is started.
        EventBus.getDefault().register(this);

        if (mDefaultWaitDialog != null && !mDefaultWaitDialog.isShowing()) {
            mDefaultWaitDialog.show();
        }

        // Starting the upload service needs at least one record in the list.
        if (transportApks.size() > 0) {
            initUploadService();
        }

        // If several records had status 1, the last one in map order becomes the current upload.
        Iterator<Map.Entry<String, AppInfo>> iterator = PhoneApp.hasTransportRecordApks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AppInfo> entry = iterator.next();
            AppInfo appInfo = entry.getValue();
            if (appInfo.status == 1) {
                LogUtils.iTag(TAG, "upload_apk onStart() 正在上传的apk: " + appInfo.appName);
                mCurrentUploadAppInfo = appInfo;
                mCurrentUploadAppInfoIndex = transportApks.indexOf(mCurrentUploadAppInfo);
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.iTag(TAG, "upload_apk onRestart()");

        if (mDefaultWaitDialog != null && !mDefaultWaitDialog.isShowing()) {
            mDefaultWaitDialog.show();
        }

        // The list is rebuilt from the map because events sent while the activity was stopped were
        // never received; onRestart runs before onStart, which then registers for events again.
        mCurrentUploadAppInfoIndex = -1;
        transportApks.clear();
        Iterator<Map.Entry<String, AppInfo>> iterator = PhoneApp.hasTransportRecordApks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AppInfo> entry = iterator.next();
            AppInfo appInfo = entry.getValue();
            transportApks.add(appInfo);
            if (appInfo.status == 1) {
                mCurrentUploadAppInfo = appInfo;
                mCurrentUploadAppInfoIndex = transportApks.indexOf(mCurrentUploadAppInfo);
            }
        }
        mAdapter.setList(transportApks);
        // An empty rebuild shows the placeholder without relying on the adapter filter.
        if (transportApks.size() == 0 || !mAdapter.setType(mAdapter.getType())) {
            transportRv.setVisibility(View.GONE);
            rlPlaceholder.setVisibility(View.VISIBLE);
        } else {
            transportRv.setVisibility(View.VISIBLE);
            rlPlaceholder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDefaultWaitDialog != null) {
            mDefaultWaitDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cleared only when it is still showing; one already dismissed in onResume
        // stays referenced.
        if (mDefaultWaitDialog != null && mDefaultWaitDialog.isShowing()) {
            mDefaultWaitDialog.dismiss();
            mDefaultWaitDialog = null;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void getEventMessage(EventMessageInfo message) {
        super.getEventMessage(message);
        switch (message.getType()) {
            case CloudPhoneContents.EventMessageType.TRANSPORT_UPLOAD_PROGRESS:
                AppInfo info = (AppInfo) message.getMessage();

                // The index is looked up again on every progress event because the list can be
                // rebuilt between events; a record not in the list yields -1 and the event is
                // dropped.
                mCurrentUploadAppInfoIndex = transportApks.indexOf(info);
                if (mCurrentUploadAppInfoIndex == -1) {
                    return;
                }

                // Progress is truncated to two decimals, not rounded, e.g. 0.12999 becomes 0.12,
                // before the adapter updates that single row.
                BigDecimal b = new BigDecimal(info.progress);
                double f1 = b.setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                mAdapter.updateView(mCurrentUploadAppInfoIndex, transportRv, f1);

                break;
            case CloudPhoneContents.EventMessageType.TRANSPORT_UPLOAD_APK_RESULT:
                AppInfo apkInfo = (AppInfo) message.getMessage();
                LogUtils.iTag(TAG, "收到上传结果: " + (apkInfo != null ? apkInfo.appName : ""));

                // A result rebuilds the whole list from the map, since the finished record's
                // status has changed and it may now belong to the other tab.
                transportApks.clear();
                LinkedHashMap<String, AppInfo> linkedHashMap = PhoneApp.hasTransportRecordApks;
                Iterator<Map.Entry<String, AppInfo>> it = linkedHashMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, AppInfo> entry = it.next();
                    AppInfo appInfo = entry.getValue();
                    transportApks.add(appInfo);
                }
                mAdapter.setList(transportApks);
                boolean b1 = mAdapter.setType(mAdapter.getType());
                // 刷新列表
                if (!b1) {
                    transportRv.setVisibility(View.GONE);
                    rlPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    transportRv.setVisibility(View.VISIBLE);
                    rlPlaceholder.setVisibility(View.GONE);
                }
                Log.d(TAG, "mAdapter.getType(): " + mAdapter.getType());
                Log.d(TAG, "b: " + b1);


                // When the uploading tab becomes empty after a result, the screen switches itself
                // to the finished tab and restyles both tab headers to match.
                if (mAdapter.getType() == 1 && !b1) {
                    boolean b2 = mAdapter.setType(2);
                    allCancel.setText("清空记录");
                    allCancel.setVisibility(b2 ? View.VISIBLE : View.GONE);
                    transportRv.setVisibility(b2 ? View.VISIBLE : View.GONE);
                    rlPlaceholder.setVisibility(b2 ? View.GONE : View.VISIBLE);
                    uploadFinishTv.setBackground(getDrawable(R.drawable.tv_border_bottom));
                    uploadFinishTv.setTextColor(getColor(R.color.click_text_ro_bg_orange));
                    uploadingTv.setBackground(null);
                    uploadingTv.setTextColor(getColor(R.color.apk_transmission_list_text));
                }

                break;
            case CloudPhoneContents.EventMessageType.TRANSPORT_UPLOAD_CURRENT_UPLOAD:
                // 正在上传
                mCurrentUploadAppInfo = (AppInfo) message.getMessage();
                // Records the reported upload and its current position so later list operations
                // know which row is active.
                mCurrentUploadAppInfoIndex = transportApks.indexOf(mCurrentUploadAppInfo);
                LogUtils.iTag(TAG, "upload_apk 正在上传：" + mCurrentUploadAppInfo.appName);

                break;
        }
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }


}
