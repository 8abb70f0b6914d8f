/*
 * Shows the user's installed non-system apps and the account's cloud apps in one grid. It lets the
 * user pick local apps to upload, or a single cloud app to install on the phones passed in the
 * intent. initData wires the tabs, item clicks and confirm button, then runs searchApk on a
 * background executor; its result returns through mHandler into infosLocal, while onStart
 * refetches the cloud list into infosCloud. currentSelect chooses which list the adapter shows and
 * whether clicks edit uploadApks or distributeApks. Uploads are handed to TransportListActivity
 * through PhoneApp.hasTransportRecordApks; distribution goes through distributeApk and its network
 * calls, which close the wait dialog.
 */
package com.belvonor.cloudphone.ui.upload;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.ApkBindUserReq;
import com.belvonor.cloudphone.data.ApkIsUploadRes;
import com.belvonor.cloudphone.data.CloudPhoneCmd;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.db.entity.AppInfo;
import com.belvonor.cloudphone.net.BaseObj;
import com.belvonor.cloudphone.net.ConnectTokenObj;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.widget.loading.AVLoadingIndicatorView;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description:    应用管理页面。
 * //1.获取本地已安装应用的列表。并创建列表元素；（PackageManager）
 * //2.根据列表创建UI。
 * //3.获取云端应用列表，
 */
public class ApkMangerActivity extends BaseActivity {

    public static final String TAG = "AppMangerActivity";

    /**
     * Intent extra key, paired with TRANSPORT_TYPE_APK, that tells TransportListActivity which
     * kind of transfer list to show.
     */
    public static final String TRANSPORT_TYPE = "transport_type";

    public static final String TRANSPORT_TYPE_APK = "apk";

    /**
     * Static, so every instance of this screen shares one worker thread and local scans run one
     * after another, never in parallel.
     */
    private static final Executor POOL = Executors.newSingleThreadExecutor();
    /**
     * Message code used by searchApk to deliver the scanned list to mHandler.
     */
    private static final int MSG_REFRESH_DATA = 1000;
    /**
     * Stays null until the first scan result reaches mHandler, and is set to null again in
     * onDestroy; readers check for null before use.
     */
    private ArrayList<AppInfo> infosLocal = null;

    /**
     * Null until a cloud list response parses; each later successful fetch replaces it with a new
     * list.
     */
    private ArrayList<AppInfo> infosCloud = null;
    private AppInfoListAdapter mAdapter = null;
    private GridView mListView = null;
    private ImageView nullDataPlaceholder = null;
    /**
     * Running total, in MB, of the apps selected on the current tab; it is reset to 0 on tab
     * switches, uploads and cloud reloads.
     */
    private double mAppSize = 0;
    private TextView text_upload;
    /**
     * Defaults to 1 when the intent carries no "phoneType" extra; distributeApk uses installApk
     * for 1 and the bind/partner path for any other value.
     */
    private int phoneType = 1;
    private Button confirm;
    private AVLoadingIndicatorView mLoadingView;
    private DefaultWaitDialog mDefaultWaitDialog;
    /**
     * Target phone ids from the intent, stamped onto each selected AppInfo and sent with install
     * requests; null if the extra is absent.
     */
    private String[] phoneIds;

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Besides returning the layout, this adds the keep-screen-on flag, so the screen stays lit
     * while this activity's window is shown.
     */
    @Override
    protected int setLayoutId() {
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.file_appmanger;
    }

    private TextView localTv;
    private TextView cloudTv;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both extras are read once here; later tab switches and clicks reuse these values.
        phoneType = getIntent().getIntExtra("phoneType", 1);
        phoneIds = getIntent().getStringArrayExtra("phoneIds");
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.white));
        //底部导航栏
        window.setNavigationBarColor(getResources().getColor(R.color.white));
        setTitleText(R.string.apk_manager);
        // Opening the transport list first clears the whole upload selection, so rows and counters
        // show nothing selected when the user comes back.
        setToolbarRightTextView(R.string.transport_list, getResources().getColor(R.color.apk_transmission_list_text), v -> {
            uploadApks.forEach(appInfo -> appInfo.isSelected = false);
            uploadApks.clear();
            mAppSize = 0;
            text_upload.setText("已选 : " + mAppSize + "M");
            confirm.setText("上传(" + uploadApks.size() + ")");
            Intent intent = new Intent(this, TransportListActivity.class);
            intent.putExtra(TRANSPORT_TYPE, TRANSPORT_TYPE_APK);
            startActivity(intent);
        });
        localTv = findViewById(R.id.local_app);
        cloudTv = findViewById(R.id.cloud_app);
        // Local tab: a click while already on it returns early so the current selection survives.
        // Switching here drops the cloud selection and shows infosLocal, or the placeholder while
        // it is null or empty.
        localTv.setOnClickListener(view -> {
            if (currentSelect == 1) {
                return;
            }
            currentSelect = 1;
            distributeApks.clear();
            mAppSize = 0;
            text_upload.setVisibility(View.VISIBLE);
            text_upload.setText("已选 : " + mAppSize + "M");
            confirm.setText("上传(" + uploadApks.size() + ")");
            localTv.setBackground(getDrawable(R.drawable.tv_border_bottom));
            localTv.setTextColor(getColor(R.color.click_text_ro_bg_orange));
            cloudTv.setBackground(null);
            cloudTv.setTextColor(getColor(R.color.apk_transmission_list_text));
            if (infosLocal != null && infosLocal.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                nullDataPlaceholder.setVisibility(View.GONE);
                mAdapter.refreshData(infosLocal);
            } else {
                nullDataPlaceholder.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        });
        // Cloud tab: drops the upload selection and turns the button into the distribute action;
        // the grid shows infosCloud, or the placeholder when no cloud list has loaded yet.
        cloudTv.setOnClickListener(view -> {
            if (currentSelect == 2) {
                return;
            }
            currentSelect = 2;
            uploadApks.clear();
            mAppSize = 0;
            confirm.setText("分发");
            cloudTv.setBackground(getDrawable(R.drawable.tv_border_bottom));
            cloudTv.setTextColor(getColor(R.color.click_text_ro_bg_orange));
            localTv.setBackground(null);
            localTv.setTextColor(getColor(R.color.apk_transmission_list_text));
            if (infosCloud != null && infosCloud.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                nullDataPlaceholder.setVisibility(View.GONE);
                mAdapter.refreshData(infosCloud);
            } else {
                nullDataPlaceholder.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        });

        // The loading view is shown before the scan starts and hidden by mHandler once the scanned
        // list arrives.
        mLoadingView = (AVLoadingIndicatorView) findViewById(R.id.loading_view);
        mLoadingView.show();
        mListView = (GridView) findViewById(R.id.refresh_lv);
        nullDataPlaceholder = (ImageView) findViewById(R.id.null_data_placeholder);
        text_upload = (TextView) findViewById(R.id.text_upload);
        confirm = (Button) findViewById(R.id.confirm);
        mAdapter = new AppInfoListAdapter(this);
        mListView.setAdapter(mAdapter);
        // The position indexes whichever list currentSelect says is on screen, so the adapter must
        // hold that same list for clicks to match rows.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //根据当前列表展示的情况操作不同的列表 infosLocal infosCloud
                if (currentSelect == 1) {
                    if (infosLocal == null || infosLocal.size() == 0) {
                        LogUtils.eTag(TAG, "数据异常");
                        return;
                    }
                    AppInfo info = infosLocal.get(position);
                    if (info == null)
                        return;
                    // Only items whose status is -1 can be toggled; an item with any other status
                    // is ignored here.
                    if (info.status != -1){
                        LogUtils.iTag(TAG,"有上传记录");
                        return;
                    }
                    info.isSelected = !info.isSelected;
                    LogUtils.iTag(TAG, "点击 APP 条目，当前选中状态: " + info.isSelected);
                    // The row's holder is read from the view tag and refreshed in place, which
                    // avoids redrawing the whole grid.
                    AppInfoListAdapter.AppInfoHolder mHolder = (AppInfoListAdapter.AppInfoHolder) view.getTag();
                    mHolder.refreshContent(info);
                    // Selecting stamps the target phones and phone type onto the item so the
                    // transfer knows where to go. Example: selecting a 12.50 MB app and a 3.20 MB
                    // app gives mAppSize 15.70 and the button "上传(2)".
                    if (info.isSelected) {
                        info.phonesIds = phoneIds;
                        info.phoneType = phoneType;
                        uploadApks.add(info);
                        mAppSize += info.appSize;
                    } else {
                        uploadApks.remove(info);
                        mAppSize -= info.appSize;
                    }
                    // "#0.00" always prints two decimals, for example 0.5 shows as "0.50"; the
                    // other places that print mAppSize use plain string concatenation and show
                    // "0.0" instead.
                    DecimalFormat df = new DecimalFormat("#0.00");
                    text_upload.setText("已选 : " + df.format(mAppSize) + "M");
                    confirm.setText("上传(" + uploadApks.size() + ")");
                } else {
                    if (infosCloud == null || infosCloud.size() == 0) {
                        LogUtils.eTag(TAG, "数据异常");
                        return;
                    }
                    // Cloud items allow only one selection at a time, because distributeApk acts
                    // only on the first entry of distributeApks.
                    AppInfo info = infosCloud.get(position);
                    info.isSelected = !info.isSelected;
                    LogUtils.iTag(TAG, "点击 APP 条目，当前选中状态: " + info.isSelected);
                    AppInfoListAdapter.AppInfoHolder mHolder = (AppInfoListAdapter.AppInfoHolder) view.getTag();
                    if (info.isSelected) {
                        // When another app is already picked, its flag is cleared and the grid is
                        // redrawn so its row loses the mark, then it is removed. Example: picking
                        // B while A is selected leaves only B, and mAppSize equals B's size.
                        if (distributeApks.size() > 0) {
                            //清理已选的应用
                            distributeApks.get(0).isSelected = false;
                            mAppSize = 0;
                            mAdapter.notifyDataSetChanged();
                            distributeApks.remove(distributeApks.get(0));
                        }
                        info.phonesIds = phoneIds;
                        info.phoneType = phoneType;
                        distributeApks.add(info);
                        mAppSize += info.appSize;
                    } else {
                        // Deselecting resets the total to 0 instead of subtracting, since at most
                        // one cloud app is ever selected.
                        distributeApks.remove(info);
                        mAppSize = 0;
                    }
                    mHolder.setInfo(info);
                    DecimalFormat df = new DecimalFormat("#0.00");
                    text_upload.setText("已选 : " + df.format(mAppSize) + "M");
                }


            }
        });


        // The confirm button does double duty: on the cloud tab it starts distribution, and on the
        // local tab it queues the selected uploads.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingView.show();
                // The wait dialog is created here, before distributeApk runs, so the error paths
                // and network callbacks below have a dialog to dismiss.
                if (currentSelect == 2) {
                    if (distributeApks.size() > 0) {
                        mDefaultWaitDialog = new DefaultWaitDialog(ApkMangerActivity.this, getWindowManager());
                        mDefaultWaitDialog.show();
                        distributeApk();
                    } else {
                        showToast("未选择应用!");
                    }
                    // The requests are asynchronous, so the loading view is hidden right away and
                    // the wait dialog covers the pending call.
                    mLoadingView.hide();
                    return;
                }
                //上传前设置设备和应用为同一类型
                Intent intent = new Intent(ApkMangerActivity.this, TransportListActivity.class);
                intent.putExtra("phoneType", phoneType);
                intent.putExtra("phoneIds", phoneIds);
                if (uploadApks.size() > 0) {
                    LogUtils.iTag(TAG, "upload_apk 刷新应用列表: " + uploadApks.size());
                    // Redraws the local rows from infosLocal; uploadApks holds items taken from
                    // that list, so it is non-null whenever this branch runs.
                    mAdapter.refreshData(infosLocal);
                    uploadApks.forEach(appInfo -> {
                        // Records are keyed by package name plus version string, e.g. "com.x" and
                        // "1.2" give "com.x1.2". A new key stores this AppInfo with status 0,
                        // which makes the click handler refuse to toggle it again. An existing key
                        // keeps the stored object and only updates its targets.
                        if (!PhoneApp.hasTransportRecordApks.containsKey(appInfo.packageName + appInfo.appVersion)) {
                            appInfo.status = 0;
                            PhoneApp.hasTransportRecordApks.put(appInfo.packageName + appInfo.appVersion, appInfo);
                        } else {
                            //已有记录的状态为2或3时，重置进度和状态
                            AppInfo info = PhoneApp.hasTransportRecordApks.get(appInfo.packageName + appInfo.appVersion);
                            info.phoneType = phoneType;
                            info.phonesIds = phoneIds;
                            // Records with any status other than 2 or 3 keep their current
                            // progress and status.
                            if (info != null && (info.status == 2 || info.status == 3)) {
                                info.progress = 0;
                                info.status = 0;
                            }
                        }
                    });
                    // The selection is emptied after handoff; the queued items now live in the
                    // shared map, which TransportListActivity is given the apk type to read.
                    uploadApks.clear();
                    mAppSize = 0;
                    text_upload.setText("已选 : " + mAppSize + "M");
                    intent.putExtra(TRANSPORT_TYPE, TRANSPORT_TYPE_APK);
                    LogUtils.iTag(TAG, "upload_apk 有上传记录的apk数量: " + PhoneApp.hasTransportRecordApks.size());
                    startActivity(intent);
                } else {
                    showToast("未选择应用!");
                }
                mLoadingView.hide();

            }
        });
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.show();
        // Starts the local scan; its result reaches the UI only through mHandler.
        POOL.execute(searchApk);
    }

    /**
     * Runs only with a non-empty distributeApks, guaranteed by the confirm handler, and relies on
     * that handler having created mDefaultWaitDialog.
     */
    private void distributeApk() {
        if (phoneType == 1) {

            // For phone type 1, each file name is the text after the last "/" of its
            // fileServerUrl, e.g. "files/a.apk" gives "a.apk". One unusable URL aborts the whole
            // request before anything is sent.
            String[] apkNames = new String[distributeApks.size()];
            for (int i = 0; i < distributeApks.size(); i++) {
                String fileServerUrl = distributeApks.get(i).fileServerUrl;
                if (TextUtils.isEmpty(fileServerUrl) || fileServerUrl.lastIndexOf("/") == -1) {
                    LogUtils.eTag(TAG, "数据异常，下载路径错误。");
                    showToast("文件安装路径异常。");
                    if (mDefaultWaitDialog != null) mDefaultWaitDialog.dismiss();
                    return;
                }
                apkNames[i] = fileServerUrl.substring(fileServerUrl.lastIndexOf("/") + 1);
            }

            installApk(apkNames, phoneIds);
        } else {
            // Only the first entry is used, which matches the single selection kept on the cloud
            // tab. When the uid or name is missing, the bind call runs first and then installs
            // with the uid and name from its response. Otherwise the install is sent directly.
            if (TextUtils.isEmpty(distributeApks.get(0).baidu_file_uid) || TextUtils.isEmpty(distributeApks.get(0).baidu_file_name)) {
                createBind(distributeApks.get(0), phoneIds);
            } else {
                installApkForPartner(distributeApks.get(0), phoneIds);
            }
        }
    }

    /**
     * The cloud list is fetched on every start, so returning from another screen picks up new
     * uploads; notifyDataSetChanged repaints rows whose state may have changed meanwhile.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //通过HTTP 从云端 获取可用应用列表》
        getCloudAppsList();
        if (null != mAdapter)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoadingView.hide();
        // With mHandler null, a scan that finishes after destruction is dropped by searchApk
        // instead of touching the dead views.
        mHandler = null;
        infosLocal = null;
    }

    /**
     * 1 means the local tab is showing and 2 the cloud tab; the click handler, confirm button and
     * both loaders branch on it.
     */
    private int currentSelect = 1;
    /**
     * uploadApks may hold several local apps, while distributeApks holds at most one cloud app, as
     * kept by the item click handler.
     */
    private List<AppInfo> uploadApks = new ArrayList<>();
    private List<AppInfo> distributeApks = new ArrayList<>();

    private void getCloudAppsList() {
        // The list is fetched again on every onStart. Rows are collected into a new list in the
        // callback, which replaces infosCloud and refreshes the adapter once parsing succeeds.
        ArrayList<AppInfo> cloudList = new ArrayList<>();
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        // Without a valid token the fetch is skipped and a token-invalid event is posted;
        // infosCloud and the grid keep their previous contents.
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            // 发送消息
            EventBus.getDefault().post(new EventMessageInfo<String>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));

            return;
        }
        // The stored user id, or 0 when none is saved, is sent together with the fixed search_type
        // value as the request body.
        int userId = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", userId);
        map.put("search_type", 100);

        ApiClient.getClient().create(PhoneService.class).
                getCloudAppsList(token.getJWT(), map).
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Both the HTTP status and the "code" field in the body must be 200. A
                        // missing field makes getString or getInt throw, which stops the loop;
                        // the shown list is then left as it was and a message is shown.
                        if (response.code() == 200) {
                            try {
                                String result = response.body().string();
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                if (code == 200) {
                                    JSONObject jo = jsonObject.getJSONObject("data");
                                    JSONArray rows = jo.getJSONArray("rows");
                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONObject item = rows.getJSONObject(i);
                                        AppInfo cloudAppInfo = new AppInfo();
                                        // type 2 marks a cloud entry; the local scan uses type 1.
                                        cloudAppInfo.type = 2;
                                        cloudAppInfo.id = item.getInt("id");
                                        cloudAppInfo.packageName = item.getString("package_name");
                                        cloudAppInfo.appName = item.getString("app_name");
                                        cloudAppInfo.appVersion = item.getString("version");
                                        cloudAppInfo.iconUrl = item.getString("icon_url");
                                        cloudAppInfo.md5 = item.getString("md5");
                                        cloudAppInfo.fileServerUrl = item.getString("fileserver_url");
                                        cloudAppInfo.baidu_file_uid = item.getString("baidu_file_uid");
                                        cloudAppInfo.baidu_file_name = item.getString("baidu_file_name");
                                        // The server size is in bytes; appSize_B keeps that raw
                                        // figure, and appSize holds it in MB cut to two decimals
                                        // by parseApkSize.
                                        cloudAppInfo.appSize_B = item.getDouble("file_size");
                                        cloudAppInfo.appSize = parseApkSize((long) cloudAppInfo.appSize_B).doubleValue();
                                        cloudAppInfo.versionCode = item.getInt("version_code");
                                        cloudList.add(cloudAppInfo);
                                    }
                                    // The list is swapped in on the UI thread. When the local tab
                                    // is showing, it is only stored and appears on the next switch
                                    // to the cloud tab.
                                    runOnUiThread(() -> {
                                        infosCloud = cloudList;
                                        if (currentSelect == 2) {
                                            distributeApks.clear();
                                            mAppSize = 0;
                                            text_upload.setText("已选 : " + mAppSize + "M");
                                            mListView.setVisibility(cloudList.size() > 0 ? View.VISIBLE : View.GONE);
                                            nullDataPlaceholder.setVisibility(cloudList.size() > 0 ? View.GONE : View.VISIBLE);
                                            mAdapter.refreshData(cloudList);
                                        }
                                    });

                                }

                            } catch (JSONException e) {
                                // Only parse errors show a message; an IOException while reading
                                // the body, an HTTP code other than 200, or a body code other than
                                // 200 end silently.
                                e.printStackTrace();
                                showToast("云端应用列表获取失败");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d(TAG, "onFailure: 云端app列表请求失败");
                    }
                });
    }


    /**
     * Runs on POOL. mHandler is read once into a local, so the null check and the send see the
     * same value even if onDestroy clears the field in between.
     */
    private Runnable searchApk = new Runnable() {
        @Override
        public void run() {
            LogUtils.iTag(TAG, "查询已安装apk数据。");
            ArrayList<AppInfo> scanned = scanLocalInstallAppList(getPackageManager());
            Handler handler = mHandler;
            if (handler != null) {
                handler.obtainMessage(MSG_REFRESH_DATA, scanned).sendToTarget();
            }
        }
    };


    /**
     * Collects launcher activities and keeps those whose app is not flagged as a system app, does
     * not share the system uid, has an icon and has a source path. An app with several launcher
     * activities produces one entry per activity. Any error outside the per-package lookup ends
     * the scan and returns what was collected, possibly unsorted.
     */
    public static ArrayList<AppInfo> scanLocalInstallAppList(PackageManager packageManager) {
        ArrayList<AppInfo> myAppInfos = new ArrayList<>();
        try {
            List<ResolveInfo> resolveInfos = null;
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // MATCH_ALL exists only from API 23; older releases query with no flags.
            if (Build.VERSION.SDK_INT >= 23) {
                resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
            } else {
                resolveInfos = packageManager.queryIntentActivities(intent, 0);
            }
            for (int i = 0; i < resolveInfos.size(); i++) {
                ResolveInfo resolveInfo = resolveInfos.get(i);
                ApplicationInfo applicationInfo = resolveInfo.activityInfo.applicationInfo;
                PackageInfo packageInfo = null;
                // A package that cannot be looked up leaves packageInfo null and is skipped, while
                // the scan goes on with the rest.
                try {
                    // 获取相应包的包信息：packageName
                    packageInfo = packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_ACTIVITIES);
                } catch (Exception e) {
                    LogUtils.eTag(TAG, Log.getStackTraceString(e));
                    e.printStackTrace();
                }
                // 过滤掉系统应用程序
                if (packageInfo != null) {
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)
                            == 0) {
                        if (packageInfo.sharedUserId == null || !packageInfo.sharedUserId.equals("android.uid.system")) {
                            if (applicationInfo.loadIcon(packageManager) != null) {
                                String sourceDir = applicationInfo.publicSourceDir;
                                if (!TextUtils.isEmpty(sourceDir)) {
                                    AppInfo myAppInfo = new AppInfo();
                                    String label = applicationInfo.loadLabel(packageManager).toString();
                                    String packageName = packageInfo.packageName;
                                    // Size comes from the APK file at publicSourceDir; appSize_B
                                    // keeps the raw byte length, and appUrl stores the sourceDir
                                    // path of the APK.
                                    BigDecimal size = parseApkSize(new File(sourceDir).length());
                                    myAppInfo.type = 1;
                                    myAppInfo.packageName = packageName;
                                    myAppInfo.appDir = applicationInfo.dataDir;
                                    myAppInfo.appUrl = applicationInfo.sourceDir;
                                    myAppInfo.appName = label;
                                    myAppInfo.isSelected = false;
                                    myAppInfo.appSize = size.doubleValue();
                                    myAppInfo.appSize_B = new File(sourceDir).length();
                                    myAppInfo.appVersion = packageInfo.versionName;
                                    myAppInfo.image = applicationInfo.loadIcon(packageManager);
                                    myAppInfos.add(myAppInfo);
                                }
                            }
                        }
                    }
                }
            }

            LogUtils.iTag(TAG, "扫描应用总数：" + myAppInfos.size());
            // Names are ordered with a Chinese-locale Collator, so Chinese labels sort by that
            // locale's collation rather than by raw char codes.
            Collections.sort(myAppInfos, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo o1, AppInfo o2) {
                    return Collator.getInstance(Locale.CHINESE).compare(o1.appName, o2.appName);
                }
            });

        } catch (Exception e) {
            LogUtils.eTag(TAG, "获取应用包信息失败: " + Log.getStackTraceString(e));
        }
        return myAppInfos;
    }

    /**
     * Converts bytes to MB with 1024 * 1024 and truncates to two decimals. Example: 5,000,000
     * bytes is 4.768... MB and becomes 4.76.
     */
    private static BigDecimal parseApkSize(long size) {
        // 考虑到字节大小单位为1024
        return new BigDecimal((double) size / (1024 * 1024)).setScale(2, BigDecimal.ROUND_DOWN);
    }

    /**
     * Registers a cloud app for the user when it lacks the uid and name fields, then chains
     * straight into installApkForPartner with the values returned by the server.
     */
    private void createBind(AppInfo appInfo, String[] phoneListId) {
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            if (mDefaultWaitDialog != null) mDefaultWaitDialog.dismiss();
            // 发送消息
            EventBus.getDefault().post(new EventMessageInfo<String>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));

            return;
        }
        int userId = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
        // The size is passed in bytes and the version code as a string; the leading 1 is sent as
        // is.
        ApkBindUserReq bindUserReq = new ApkBindUserReq(
                1,
                appInfo.packageName,
                appInfo.appName,
                appInfo.appVersion,
                appInfo.iconUrl,
                appInfo.md5,
                appInfo.fileServerUrl,
                userId,
                appInfo.versionCode + "",
                appInfo.appSize_B //单位是 B
        );
        LogUtils.iTag(TAG, "向WEb端发送“应用数据关联”接口, " + bindUserReq.toString());
        ApiClient.getClient().create(PhoneService.class).
                bindApk(token.getJWT(), bindUserReq)
                .enqueue(new Callback<BaseObj<ApkIsUploadRes>>() {
                    @Override
                    public void onResponse(Call<BaseObj<ApkIsUploadRes>> call, Response<BaseObj<ApkIsUploadRes>> response) {
                        BaseObj<ApkIsUploadRes> apkIsUploadBaseObj = response.body();
                        if (response.isSuccessful() && apkIsUploadBaseObj != null) {
                            ApkIsUploadRes apkIsUploadRes = apkIsUploadBaseObj.getData();
                            // Both 200 and 201 count as success. The returned uid and name are
                            // written onto the same AppInfo, so a later distribute of that object
                            // skips the bind until the cloud list is refetched.
                            if (apkIsUploadBaseObj.getCode() == 200 || apkIsUploadBaseObj.getCode() == 201) {
                                LogUtils.iTag(TAG, "应用绑定成功。 code == " + apkIsUploadBaseObj.getCode());
                                //给apk对象赋值
                                appInfo.baidu_file_uid = apkIsUploadRes.getFileUid();
                                appInfo.baidu_file_name = apkIsUploadRes.getBaidu_file_name();
                                //然后再执行安装的接口
                                installApkForPartner(appInfo, phoneListId);

                            } else {
                                LogUtils.eTag(TAG, "服务器异常，应用绑定失败。 code == " + apkIsUploadBaseObj.getCode());
                                showToast("应用绑定失败");
                            }
                        } else {
                            LogUtils.eTag(TAG, "接口响应异常，应用绑定失败。");
                            showToast("应用绑定失败");
                        }
                        //请求完成，去掉等待按钮
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mDefaultWaitDialog != null) {
                                    mDefaultWaitDialog.dismiss();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(Call<BaseObj<ApkIsUploadRes>> call, Throwable t) {
                        showToast("接口异常,应用绑定失败");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mDefaultWaitDialog != null) {
                                    mDefaultWaitDialog.dismiss();
                                }
                            }
                        });
                    }
                });
    }


    /**
     * Sends one command covering every target phone; fileName holds the file names built in
     * distributeApk.
     */
    private void installApk(String[] fileName, String[] phoneListId) {
        String phones = Arrays.toString(phoneListId).replace(" ", "");
        // Arrays.toString gives "[a, b]"; without the spaces these two replaces turn it into
        // "a,b," with a trailing comma, the form the phone list's menus send. The command sent
        // below is that prefix followed directly by the JSON, e.g. "a,b,{"type":5,"apkfile":["x.apk"]}".
        phones = phones.replace("[", "");
        phones = phones.replace("]", ",");
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        // The id list is built before the token check, but nothing is sent when the token is
        // invalid: the dialog closes and a token-invalid event goes out.
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            if (mDefaultWaitDialog != null) mDefaultWaitDialog.dismiss();
            // 发送消息
            EventBus.getDefault().post(new EventMessageInfo<String>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));

            return;
        }

        // Gson writes the String[] as a JSON array, giving a body like
        // {"type":5,"apkfile":["a.apk"]}.
        Map<String, Object> map = new HashMap<>();
        map.put("type", 5);
        map.put("apkfile", fileName);
        String data = new Gson().toJson(map);

        ApiClient.getClient().create(PhoneService.class).sendActionToCloudPhone(token.getJWT(), new CloudPhoneCmd(phones + data)).enqueue(
                new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        int responseCode = response.code();
                        LogUtils.iTag(TAG, "安装应用接口请求返回，responseCode == " + responseCode);
                        if (responseCode == 200) {
                            try {
                                byte[] bytes = response.body().bytes();
                                String responseBody = new String(bytes);
                                LogUtils.iTag(TAG, "安装应用接口，ResponseBody = " + responseBody);
                                JSONObject jsonObject = new JSONObject(responseBody);
                                // optInt returns 0 when "code" is missing, which falls into the
                                // failure branch instead of throwing.
                                int code = jsonObject.optInt("code");
                                // 安装应用请求成功
                                if (code == 200) {
                                    LogUtils.iTag(TAG, "安装应用接口, 调用成功。");
                                    showToast("分发成功");
                                } else {
                                    showToast("安装失败:应用数据异常");
                                    LogUtils.eTag(TAG, "安装应用请求失败。 code == " + code);
                                }
                            } catch (Exception e) {
                                showToast("安装失败:应用数据异常");
                                LogUtils.eTag(TAG, "安装应用请求，数据解析异常。" + Log.getStackTraceString(e));
                            }
                        }
                        // Runs for every HTTP code; for codes other than 200 no message is shown
                        // and only the dialog closes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mDefaultWaitDialog != null) {
                                    mDefaultWaitDialog.dismiss();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        showToast("网络异常");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mDefaultWaitDialog != null) {
                                    mDefaultWaitDialog.dismiss();
                                }
                            }
                        });
                    }
                });
    }


    /**
     * 分发应用
     *
     * @param phoneListId
     */
    private void installApkForPartner(AppInfo appInfo, String[] phoneListId) {
        // Installs a cloud app whose uid and name fields are already filled, either from the cloud
        // list or from createBind.
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            if (mDefaultWaitDialog != null) mDefaultWaitDialog.dismiss();
            // 发送消息
            EventBus.getDefault().post(new EventMessageInfo<String>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));

            return;
        }

        // fileServerUrl is not sent here; the check only blocks the request when the URL is empty
        // or has no "/".
        if (TextUtils.isEmpty(appInfo.fileServerUrl) || appInfo.fileServerUrl.lastIndexOf("/") == -1) {
            LogUtils.eTag(TAG, "数据异常，下载路径错误。");
            showToast("文件安装路径异常。");
            if (mDefaultWaitDialog != null) mDefaultWaitDialog.dismiss();
            return;
        }

        // The body nests md5 and the stored file name under "params", with the file uid and the
        // phone id array at the top level.
        HashMap<String, Object> map = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        map.put("scriptCode", "appInstall");
        params.put("md5", appInfo.md5);
        params.put("fileName", appInfo.baidu_file_name);
        map.put("params", params);
        map.put("fileUid", appInfo.baidu_file_uid);
        map.put("codes", phoneListId);

        ApiClient.getClient().create(PhoneService.class)
                .baiduPhoneOperation(token.getJWT(), map)
                .enqueue(new Callback<ConnectTokenObj>() {
                    @Override
                    public void onResponse(Call<ConnectTokenObj> call, Response<ConnectTokenObj> response) {

                        if (response.isSuccessful()) {
                            // Success needs both an HTTP success code and a body code of 200; any
                            // other outcome shows the same failure message.
                            if (response.body().getCode() == 200) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("分发成功");
                                    }
                                });
                            } else {
                                showToast("安装失败:应用数据异常");
                                LogUtils.iTag(TAG, " installApkForPartner：code: " + response.body().getCode());
                            }
                        } else {
                            showToast("安装失败:应用数据异常");
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mDefaultWaitDialog != null) {
                                    mDefaultWaitDialog.dismiss();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(Call<ConnectTokenObj> call, Throwable t) {
                        showToast("网络异常");
                        LogUtils.iTag(TAG, " installApkForPartner: " + t.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mDefaultWaitDialog != null) {
                                    mDefaultWaitDialog.dismiss();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Posts to the UI thread, so network callbacks and background code can call it directly.
     */
    private void showToast(String msg) {
        runOnUiThread(() -> {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        });
    }


    /**
     * Created with no looper argument while the activity is built on the main thread, so
     * searchApk's messages are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH_DATA) {
                // The scanned list is stored even when the cloud tab is showing, so a later switch
                // to the local tab can display it.
                infosLocal = (ArrayList<AppInfo>) msg.obj;
                mLoadingView.hide();
                if (currentSelect != 1) {
                    return;
                }
                // Placeholder and grid visibility follow the list size, then the adapter takes the
                // new list.
                try {
                    if (infosLocal.size() == 0) {
                        nullDataPlaceholder.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        nullDataPlaceholder.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    LogUtils.iTag(TAG, "刷新应用列表");
                    mAdapter.refreshData(infosLocal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
