/*
 * Lists files from the user's cloud storage and sends the chosen one to cloud phones. initData
 * reads the phone type and phone ids from the launching intent and sets up the RecyclerView over
 * files. It then calls getCloudFilesList, which fetches the list with the stored token and appends
 * each parsed row to files before refreshing the adapter on the UI thread. The distribute button
 * passes the adapter's selected file to distributeFile, which sends one of two request shapes
 * depending on phoneType and closes the screen when the server body reports code 200. Both
 * requests stop early and post a TOKEN_UN_VALID event when the stored token is missing or invalid.
 */
package com.belvonor.cloudphone.ui.upload;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.CloudFile;
import com.belvonor.cloudphone.data.CloudPhoneCmd;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.adapter.CloudFileAdapter;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CloudFilesActivity extends BaseActivity {

    private static final String TAG = "CloudFilesActivity";
    private RecyclerView recyclerView;
    private CloudFileAdapter adapter;

    /**
     * This list is handed to CloudFileAdapter, and the list callback appends to it and then calls
     * notifyDataSetChanged; the selected index from the adapter is used to pick from it.
     */
    private ArrayList<CloudFile> files=new ArrayList<>();
    private TextView distributeFiles;

    /**
     * Raw ids string from the intent: split into codes when phoneType is 2, otherwise placed in
     * front of the JSON command.
     */
    private String phoneIds;
    private int phoneType;

    @Override
    protected int setLayoutId() {
        return  R.layout.activity_cloud_files;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The type defaults to 1 when the extra is absent. Only the value 2 takes the codes-based
        // request; every other value takes the command path.
        phoneType=intent.getIntExtra("phone_type",1);
        phoneIds=intent.getStringExtra("phone_ids");

        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.white));
        window.setNavigationBarColor(getResources().getColor(R.color.white));
        setTitleText(R.string.cloud_file);
        distributeFiles=findViewById(R.id.distribute_files);
        recyclerView =findViewById(R.id.recycler_view);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // Item clicks do nothing here; the chosen row is read from adapter.getSelectItem() only
        // when the distribute button is tapped.
        adapter = new CloudFileAdapter(files, new CloudFileAdapter.OnClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });
        recyclerView.setAdapter(adapter);

        distributeFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 means no row is chosen. Any other value is used directly as an index into
                // files, so it must match the list the adapter shows.
                if(adapter.getSelectItem()!=-1){
                    distributeFile(phoneIds,files.get(adapter.getSelectItem()));
                }else {
                    ToastUtils.showToast("请选择一个文件");
                }
            }
        });

        // Rows are appended without clearing files, so each call adds to what is already listed.
        getCloudFilesList();
    }

    private void getCloudFilesList() {
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }
        // The user id comes from preferences and defaults to 0 when none is stored.
        int uid = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
        HashMap<String,Object> body=new HashMap<>();
        body.put("user_id",uid);
        body.put("search_type",100);
        Call<ResponseBody> request = ApiClient.getClient().create(PhoneService.class).getCloudFilesList(token.getJWT(),body);
        request.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only HTTP 200 is parsed. Other statuses, body codes other than 200 and onFailure
                // only log, so the list stays as it was.
                if (response.code() == 200) {
                    try {
                        String str = response.body().string();
                        JSONObject jsonObject = new JSONObject(str);
                        // The body's own code is checked separately from the HTTP status, and rows
                        // are read from data.rows. getInt and getString throw when a key is
                        // missing. The catch then skips the refresh, so rows added before the bad
                        // one sit in files until the adapter is next notified.
                        if (jsonObject.getInt("code") == 200) {
                            JSONArray array=jsonObject.getJSONObject("data").
                                    getJSONArray("rows");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                CloudFile cloudFile=new CloudFile();
                                cloudFile.id=object.getInt("id");
                                cloudFile.fileName=object.getString("file_name");
                                cloudFile.fileserverUrl=object.getString("fileserver_url");
                                cloudFile.fileType=object.getInt("file_type");
                                cloudFile.userId=object.getInt("user_id");
                                cloudFile.distributePath=object.getString("distribute_path");
                                files.add(cloudFile);
                            }
                            // runOnUiThread posts the refresh to the UI thread, or runs it at once
                            // if the callback is already there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    Log.d(TAG, "run: 刷新");
                                }
                            });
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "run: JSONException");
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.d(TAG, "run: IOException");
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

    private void distributeFile(String ids,CloudFile file) {
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }
        if(phoneType == 2){
            HashMap<String,Object> body=new HashMap<>();
            body.put("type", 11);
            int[] file_ids=new int[]{file.id};
            body.put("file_ids",file_ids);
            // Brackets are removed and the rest is split on commas, e.g. "[101,102]" becomes "101"
            // and "102". Spaces are kept, so "[101, 102]" gives "101" and " 102".
            String[] codes=ids.replace("[","").replace("]","")
                    .split(",");
            body.put("codes",codes);
            body.put("path",file.distributePath);
            ApiClient.getClient().create(PhoneService.class)
                    .sendActionToCloudPhoneBaidu(token.getJWT(), body)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // isSuccessful accepts any 2xx status, but the JSON code must also be
                            // 200. optInt returns 0 when the key is absent, so that case shows
                            // "分发失败:0".
                            if (response.isSuccessful()) {
                                try {
                                    byte[] bytes = response.body().bytes();
                                    // The bytes are decoded with the platform default charset,
                                    // which is UTF-8 on Android.
                                    String bodyStr = new String(bytes);
                                    LogUtils.iTag(TAG, "分发文件接口，ResponseBody = " + bodyStr);
                                    JSONObject dataJson = new JSONObject(bodyStr);
                                    int code = dataJson.optInt("code");
                                    if (code == 200) {
                                        LogUtils.iTag(TAG, "分发文件接口, 调用成功。");
                                        ToastUtils.showToast("上传成功");
                                        // The screen closes only on success; failure toasts leave
                                        // it open so another file or another try is possible.
                                        finish();
                                    } else {
                                        LogUtils.eTag(TAG, "分发文件接口请求失败。 code == " + code);
                                        ToastUtils.showToast("分发失败:"+code);
                                    }

                                } catch (Exception e) {

                                    // A body that is not valid JSON is only logged, with no toast,
                                    // so the user sees no result.
                                    LogUtils.eTag(TAG, "分发文件接口请求，数据解析异常。" + Log.getStackTraceString(e));
                                }
                            } else {
                                ToastUtils.showToast("分发失败:"+response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            ToastUtils.showToast("服务异常");
                            Log.d(TAG, "分发文件接口请求失败: " + t.getMessage());
                        }
                    });
        }else{
            // Non-2 types send the file's server URL, name and target path instead of a file id.
            HashMap<String, Object> parmas = new HashMap<>();
            parmas.put("type", 11);
            parmas.put("url",file.fileserverUrl);
            parmas.put("filename",file.fileName);
            parmas.put("filepath",file.distributePath);

            ApiClient.getClient().create(PhoneService.class)
                    .sendActionToCloudPhone(token.getJWT(), new CloudPhoneCmd(ids + new Gson().toJson(parmas)))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                try {
                                    byte[] bytes = response.body().bytes();
                                    String bodyStr = new String(bytes);
                                    LogUtils.iTag(TAG, "分发文件接口，ResponseBody = " + bodyStr);
                                    JSONObject dataJson = new JSONObject(bodyStr);
                                    int code = dataJson.optInt("code");
                                    if (code == 200) {
                                        LogUtils.iTag(TAG, "分发文件接口, 调用成功。");
                                        ToastUtils.showToast("分发成功");
                                        finish();
                                    } else {
                                        LogUtils.eTag(TAG, "分发文件接口请求失败。 code == " + code);
                                        ToastUtils.showToast("分发失败:"+code);
                                    }

                                } catch (Exception e) {

                                    LogUtils.eTag(TAG, "分发文件接口请求，数据解析异常。" + Log.getStackTraceString(e));
                                }
                            } else {
                                ToastUtils.showToast("分发失败:"+response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Reached when the request could not be made or no response arrived,
                            // as opposed to an error status, which is handled in onResponse.
                            ToastUtils.showToast("服务异常");
                            Log.d(TAG, "分发文件接口请求失败: " + t.getMessage());
                        }
                    });
        }
    }
}
