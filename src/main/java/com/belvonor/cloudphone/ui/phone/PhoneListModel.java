/*
 * Loads a user's cloud phones and related data over Retrofit and reports every result to one
 * registered OnPhoneListModelCallback. A successful, non-empty phone list replaces mPhones,
 * mBelvonorPhones and mBaiduPhones, then starts a 60-second RxJava timer. Each tick refreshes
 * type-2 screenshots and asks the server to open screen monitoring on type-1 phones. Type-2
 * screenshots need a proxy URL built by getVmProxyAuthInfo and kept in baiduVmProxyAuthInfoUrl;
 * emptying it makes the next refresh fetch credentials first. initAlarm sorts mPhones by expiry
 * and schedules a broadcast for the earliest one, and onCleared stops both the timer and the
 * alarm.
 */
package com.belvonor.cloudphone.ui.phone;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import com.belvonor.cg.android.core.EventMessageInfo;
import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.baidu.net.PhoneImageObj;
import com.belvonor.cloudphone.baidu.net.PhoneImageReq;
import com.belvonor.cloudphone.baidu.net.VmProxyAuth;
import com.belvonor.cloudphone.content.CloudPhoneContents;
import com.belvonor.cloudphone.data.BelvonorPhone;
import com.belvonor.cloudphone.data.BaiduPhone;
import com.belvonor.cloudphone.data.BatchOperationReq;
import com.belvonor.cloudphone.data.CloudPhone;
import com.belvonor.cloudphone.data.CloudPhoneList;
import com.belvonor.cloudphone.data.ContactInformation;
import com.belvonor.cloudphone.data.GroupingPhone;
import com.belvonor.cloudphone.data.GroupingPhoneListRes;
import com.belvonor.cloudphone.data.GroupingRes;
import com.belvonor.cloudphone.data.Phone;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.UserInfoRes;
import com.belvonor.cloudphone.net.BaseObj;
import com.belvonor.cloudphone.net.ConnectTokenObj;
import com.belvonor.cloudphone.net.DefaultDisposablePoolImpl;
import com.belvonor.cloudphone.net.GroupingBaseObj;
import com.belvonor.cloudphone.net.ResultHelper;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields are read and replaced from Retrofit callbacks and from timer ticks. Only initAlarm is
 * synchronized.
 */
public class PhoneListModel extends ViewModel {
    private static final String TAG = "PhoneListModel";

    /**
     * 批量操作类型，7:打开屏幕监控、8:关闭屏幕监控
     */
    private static final int BATCH_OPERATION_TYPE_OPEN_SCREEN_MONITOR = 7;
    private static final int BATCH_OPERATION_TYPE_CLOSE_SCREEN_MONITOR = 8;

    /**
     * Single listener, and setting a new one replaces the old. Every use checks for null, so with
     * no listener the results are dropped.
     */
    private OnPhoneListModelCallback mCallback;
    /**
     * Holds the interval subscription. It is null when no timer has been started, or after
     * clearUpdateTimeTask has run.
     */
    private DefaultDisposablePoolImpl mUpdateImageDisposablePool;

    /**
     * Set by initAlarm and reset to null by clearAlarm. Both this and mAlarmPi are non-null only
     * after an alarm has been scheduled.
     */
    private AlarmManager mAlarmManager;
    private PendingIntent mAlarmPi;

    /**
     * Epoch milliseconds of the alarm now scheduled, where 0 means none. initAlarm compares
     * against it to avoid rescheduling the same time.
     */
    private long mAlarmTimeInMillis;

    /**
     * Merged list of both phone types from the last successful, non-empty fetch. The same object
     * is handed to onPhoneListCallBack, so in-place changes here (sorting, clearing) are seen by
     * its receiver.
     */
    private ArrayList<Phone> mPhones = new ArrayList<>();
    /**
     * Raw per-type lists from the same fetch. Both keep their previous contents when a fetch fails
     * or returns no phones.
     */
    private ArrayList<BelvonorPhone> mBelvonorPhones = new ArrayList<>();
    private ArrayList<BaiduPhone> mBaiduPhones = new ArrayList<>();

    /**
     * Full screenshot URL, with the proxy username and password as query parameters. An empty
     * string means it was never fetched or has been invalidated.
     */
    private String baiduVmProxyAuthInfoUrl = "";

    /**
     * Chooses the capture size in getBaiduPhoneImages: 0 gives 270x480, 1 gives 180x320 and 2
     * gives 360x640. Any other value leaves the capture parameters null.
     */
    private int scanMode = 0;

    public void setCallback(OnPhoneListModelCallback callback) {
        mCallback = callback;
    }

    /**
     * Takes effect on the next screenshot request, not on one already sent.
     */
    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    @Override
    protected void onCleared() {
        // Runs when the ViewModel is cleared, so that neither the 60-second timer nor the exact
        // alarm outlives it.
        clearUpdateTimeTask();
        clearAlarm();
    }

    /**
     * 获取客服联系方式
     */
    public void updateCustomerInformation() {
        LogUtils.iTag(TAG, "向web端发送请求，获取客服联系方式。");
        // No token check is done here. On HTTP 200 the body is cached under "customer_information"
        // before the listener is told; non-200 and transport failures are only logged.
        ApiClient.getClient().create(PhoneService.class).getContactInformation().enqueue(new Callback<ContactInformation>() {
            @Override
            public void onResponse(Call<ContactInformation> call, Response<ContactInformation> response) {
                int code = response.code();
                if (code == 200) {
                    ContactInformation information = response.body();
                    LogUtils.iTag(TAG, "请求客服联系方式成功，" + information.toString());
                    PreferenceUtil.saveObject(PhoneApp.getAppContext(), "customer_information", information);
                    if (mCallback != null) {
                        mCallback.onContactInformationUpdate(information);
                    }
                } else {
                    LogUtils.eTag(TAG, "请求客服联系方式失败，" + "code == " + code);
                }
            }

            @Override
            public void onFailure(Call<ContactInformation> call, Throwable t) {
                LogUtils.eTag(TAG, "onFailure() 请求客服联系方式失败." + Log.getStackTraceString(t));
            }
        });
    }

    /**
     * 初始化云手机使用有效期响铃时间
     */
    synchronized public void initAlarm(Context context) throws ParseException {

        // Sorts mPhones by expiry, earliest first, and schedules an exact broadcast for the first
        // phone. With no phones it returns and leaves any existing alarm untouched.
        if (mPhones.size() == 0) {
            LogUtils.eTag(TAG, "没有云手机");
            return;
        }

        // Defaults to -1 when unset. Only type 1 compares by the full lastTrialEndTime timestamp;
        // every other type compares by the date-only trialEndDate.
        int userType = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_type", -1);

        Comparator<Phone> comparator = userType == 1 ? new Comparator<Phone>() {
            // Scratch values for a single compare call; nothing is carried between calls.
            private long time1, time2;

            @SuppressLint("SimpleDateFormat")
            @Override
            public int compare(Phone p1, Phone p2) {
                Calendar cal;

                try {
                    cal = Calendar.getInstance();

                    // An empty p1 value counts as smaller, whatever p2 holds. An empty p2 value is
                    // not checked, so parsing it throws and the catch returns 0.
                    if (TextUtils.isEmpty(p1.lastTrialEndTime)) {
                        return -1;
                    }

                    cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p1.lastTrialEndTime));
                    time1 = cal.getTimeInMillis();

                    cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(p2.lastTrialEndTime));
                    time2 = cal.getTimeInMillis();

                    // The long difference is mapped to -1, 0 or 1 rather than cast to int. A cast
                    // would overflow for gaps longer than 2^31 ms, about 24.8 days.
                    long diff = time1 - time2;

                    return (diff == 0) ? 0 : (diff > 0 ? 1 : -1);

                } catch (Exception e) {
                    // Any parse failure is logged and the two phones are treated as equal.
                    LogUtils.eTag(TAG, Log.getStackTraceString(e));
                    e.printStackTrace();
                    return 0;
                }
            }
        } : new Comparator<Phone>() {
            private long time1, time2;

            @SuppressLint("SimpleDateFormat")
            @Override
            public int compare(Phone p1, Phone p2) {
                Calendar cal;

                try {
                    cal = Calendar.getInstance();

                    // Same rules as the timestamp comparator, applied to the date-only field. Each
                    // date parses as midnight in the default time zone.
                    if (TextUtils.isEmpty(p1.trialEndDate)) {
                        return -1;
                    }

                    cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(p1.trialEndDate));
                    time1 = cal.getTimeInMillis();

                    cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(p2.trialEndDate));
                    time2 = cal.getTimeInMillis();

                    long diff = time1 - time2;

                    return (diff == 0) ? 0 : (diff > 0 ? 1 : -1);

                } catch (Exception e) {
                    LogUtils.eTag(TAG, Log.getStackTraceString(e));
                    e.printStackTrace();
                    return 0;
                }
            }

        };

        // Sorts in place, which reorders the list the listener received from getPhoneList.
        Collections.sort(mPhones, comparator);

        // Same action, request code 0 and no flags. Repeated calls therefore get an equivalent
        // PendingIntent, and setExact replaces the earlier alarm instead of adding another.
        Intent intent = new Intent("com.belvonor.cloudphone.endtime");
        mAlarmPi = PendingIntent.getBroadcast(context, 0, intent, 0);
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        // Here the field is chosen per phone, not per user type. A non-empty lastTrialEndTime
        // wins; otherwise trialEndDate is parsed as a date at midnight.
        Phone phone = mPhones.get(0);
        Calendar cal = Calendar.getInstance();
        if (TextUtils.isEmpty(phone.lastTrialEndTime)) {
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(phone.trialEndDate));
        } else {
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(phone.lastTrialEndTime));
        }

        long timeInMillis = cal.getTimeInMillis();

        // When the expiry has already passed, the stored value is the now-plus-two-minutes
        // fallback and never matches. Each call then reschedules two minutes ahead again.
        if (timeInMillis == mAlarmTimeInMillis) {
            LogUtils.iTag(TAG, "已设置刷新定时任务。");
            return;
        }

        long now = System.currentTimeMillis();

        long milliSeconds = timeInMillis - now;

        LogUtils.iTag(TAG, "initAlarm: 设置定时任务， " + milliSeconds);

        // A future expiry fires exactly at that time. An expiry at or before now fires 120000 ms
        // (two minutes) from now.
        if (milliSeconds > 0) {
            mAlarmTimeInMillis = timeInMillis;
        } else {
            mAlarmTimeInMillis = now + (1000 * 60 * 2);
        }

        // RTC uses wall-clock time and does not wake the device; a sleeping device gets the
        // broadcast when it next wakes.
        mAlarmManager.setExact(AlarmManager.RTC, mAlarmTimeInMillis, mAlarmPi);
    }

    /**
     * 清除定时时间
     */
    public void clearAlarm() {
        // Does nothing unless initAlarm got as far as creating the PendingIntent. Resetting the
        // stored time makes the next initAlarm schedule again.
        if (mAlarmManager != null && mAlarmPi != null) {
            mAlarmManager.cancel(mAlarmPi);
            mAlarmManager = null;
            mAlarmPi = null;
            mAlarmTimeInMillis = 0;
        }
    }

    /**
     * 获取云手机列表详情数据
     */
    public void getPhoneList() {
        // Without a valid stored token, TOKEN_UN_VALID is posted on EventBus and no request is
        // sent. The other token-checking methods below follow the same pattern.
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("获取手机列表失败: token == null.")));
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        LogUtils.iTag(TAG, "向WEB端发送请求，获取云手机列表数据。");
        // One-element array, so the anonymous callback can log the URL of the request built before
        // enqueueing.
        Request[] request = new Request[1];
        Call<CloudPhoneList> phoneList = ApiClient.getClient().create(PhoneService.class).getPhoneList(token.getJWT());
        request[0] = phoneList.request();
        LogUtils.iTag(TAG, "getPhoneList onResponse url: " + request[0].url());
        phoneList.enqueue(new Callback<CloudPhoneList>() {
            @Override
            public void onResponse(@NonNull Call<CloudPhoneList> call, @NonNull Response<CloudPhoneList> response) {
                LogUtils.iTag(TAG, "云手机列表接口调用成功");
                int code = response.code();
                // Stays empty unless the response is HTTP 200 with at least one phone. In that
                // case the listener gets an empty list with status 0, not -1.
                ArrayList<Phone> phones = new ArrayList<>();
                if (code == 200) {
                    List<Phone> cloudPhones = new ArrayList<>();
                    CloudPhoneList cloudPhoneList = response.body();
                    // Belvonor phones are tagged type 1. Baidu phones below are tagged type 2 and
                    // mapped onto the shared Phone fields: status from getStatusonline, vm_id from
                    // the numeric id, vm_info from phoneName.
                    for (BelvonorPhone vBox : cloudPhoneList.getBelvonorPhones()) {
                        vBox.setPhoneType(1);
                        vBox.setLastTrialEndTime(vBox.lastTrialEndTime);
                        vBox.setTrialEndDate(vBox.trialEndDate);
                        vBox.setCity(vBox.city);
                        vBox.setCountry(vBox.country);
                        vBox.setPhone_status(vBox.phone_status);
                        vBox.setVm_id(vBox.vm_id);
                        vBox.setVm_info(vBox.vm_info);
                        cloudPhones.add(vBox);
                    }
                    for (BaiduPhone vBox : cloudPhoneList.getBaiduPhones()) {
                        vBox.setPhoneType(2);
                        vBox.setLastTrialEndTime(vBox.lastTrialEndTime);
                        vBox.setCity(vBox.city);
                        vBox.setCountry(vBox.country);
                        vBox.setPhone_status(vBox.getStatusonline());
                        vBox.setVm_id(vBox.id + "");
                        vBox.setVm_info(vBox.phoneName);
                        cloudPhones.add(vBox);
                    }

                    LogUtils.iTag(TAG, "获取云手机列表 onResponse code: " + response.code()+", url: "+request[0].url());
                    if (cloudPhones.size() > 0) {
                        // The cast holds because cloudPhones was created as an ArrayList.
                        phones = (ArrayList<Phone>) cloudPhones;

                        mPhones = phones;
                        mBelvonorPhones = (ArrayList<BelvonorPhone>) cloudPhoneList.getBelvonorPhones();
                        // Only the number of type-2 phones is compared. Replacing one phone with
                        // another while keeping the count keeps the old proxy URL.
                        if (mBaiduPhones != null && cloudPhoneList.getBaiduPhones().size() != mBaiduPhones.size()) {
                            //云手机有变更请求新的token
                            clearVmProxyAuthInfo();
                        }
                        mBaiduPhones = (ArrayList<BaiduPhone>) cloudPhoneList.getBaiduPhones();
                        // Restarts the timer from zero on every successful, non-empty fetch. The
                        // timer also runs one refresh immediately.
                        initUpdateImageTimeTask();
                    }
                }

                // Also runs when this response was not 200 or was empty, using the type-2 list
                // from an earlier fetch.
                if (mBaiduPhones != null && mBaiduPhones.size() > 0) {
                    //刷新baidu云手机截图
                    if (TextUtils.isEmpty(baiduVmProxyAuthInfoUrl)) {
                        getVmProxyAuthInfo();
                    } else {
                        getBaiduPhoneImages();
                    }
                }

                // Stops the timer only when this response produced no phones. The per-type lists
                // keep their previous contents.
                if (phones.size() == 0) {
                    //云手机出现0个后，则清空定时任务
                    clearUpdateTimeTask();
                }

                if (mCallback != null) {
                    mCallback.onPhoneListCallBack(phones, 0);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CloudPhoneList> call, @NonNull Throwable t) {
                LogUtils.eTag(TAG, "请求云手机参数失败，url: "+request[0].url()+", onFailure: " + t.getMessage());
                // A transport failure empties mPhones and reports status -1. The per-type lists
                // and the timer are left as they were.
                mPhones = new ArrayList<>();
                if (mCallback != null) {
                    mCallback.onPhoneListCallBack(mPhones, -1);
                }
            }
        });
    }

    /**
     * 获取分组数据
     */
    public void getGroupList() {
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        // user_id defaults to 0 when it was never stored.
        int userId = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);

        GroupingRes groupingRes = new GroupingRes((int) userId);
        ApiClient.getClient().create(PhoneService.class).getGroupingList(token.getJWT(), groupingRes).enqueue(new Callback<GroupingBaseObj<List<GroupingRes>>>() {
            @Override
            public void onResponse(Call<GroupingBaseObj<List<GroupingRes>>> call, Response<GroupingBaseObj<List<GroupingRes>>> response) {
                ArrayList<GroupingRes> groupingRes = new ArrayList<>();
                // A missing body or a body code other than 200 gives an empty list with status 0.
                // Only a transport failure gives null with status -1.
                if (response.body() != null && response.body().getCode() == 200) {
                    groupingRes.addAll(response.body().getData());
                }
                if (mCallback != null) {
                    mCallback.onGroupListCallBack(groupingRes, 0);
                }
            }

            @Override
            public void onFailure(Call<GroupingBaseObj<List<GroupingRes>>> call, Throwable t) {
                if (mCallback != null) {
                    mCallback.onGroupListCallBack(null, -1);
                }
            }
        });
    }

    /**
     * 上传文件
     */
    public DefaultDisposablePoolImpl uploadFile(File file, FileUtil.OnUploadListener listener) {
        // No token check is done here; the caller gets whatever FileUtil.uploadFile returns.
        return FileUtil.uploadFile(PhoneApp.getAppContext(), file.getPath(), listener);
    }

    /**
     * 获取已经选中云手机列表数据
     */
    public void getPhoneForGroupId(int groupId, int type) {

        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        int userId = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);

        // Request body sent as JSON-style keys: user_id, group_id and phone_type.
        HashMap<String, Object> requestInfo = new HashMap<>();
        requestInfo.put("user_id", userId);
        requestInfo.put("group_id", groupId);
        requestInfo.put("phone_type", type);

        ApiClient.getClient().create(PhoneService.class).getGroupingPhoneList(token.getJWT(), requestInfo).enqueue(new Callback<GroupingBaseObj<GroupingPhoneListRes>>() {
            @Override
            public void onResponse(Call<GroupingBaseObj<GroupingPhoneListRes>> call, Response<GroupingBaseObj<GroupingPhoneListRes>> response) {
                // Keys are phone ids as strings, plus "groupId" and "phoneType". Those two keys
                // cannot clash with numeric ids. A non-200 body or a network failure gives null.
                HashMap<String, Integer> phoneIds = new HashMap<>();
                // Checks the code inside the body, not the HTTP status. For example, rows with ids
                // 5 and 9, group 3 and type 2 give {"5":5, "9":9, "groupId":3, "phoneType":2}.
                if (response.body() != null && response.body().getCode() == 200) {

                    for (GroupingPhone phone : response.body().getData().getRows()) {
                        int phoneId = phone.getId();
                        phoneIds.put(phoneId + "", phoneId);
                    }
                    phoneIds.put("groupId", groupId);
                    phoneIds.put("phoneType", type);
                } else {
                    phoneIds = null;
                }

                if (mCallback != null) {
                    mCallback.onSelectGroupPhoneListCallBack(phoneIds);
                }
            }

            @Override
            public void onFailure(Call<GroupingBaseObj<GroupingPhoneListRes>> call, Throwable t) {
                if (mCallback != null) {
                    mCallback.onSelectGroupPhoneListCallBack(null);
                }
            }
        });
    }

    /**
     * 获取云手机详情
     */
    public void getPhoneDetails(String phone, OnPhoneDetailsCallBack callBack) {
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("获取手机列表失败: token == null.")));
            EventBus.getDefault().post(new EventMessageInfo<Object>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        LogUtils.iTag(TAG, "向WEB端发送请求，获取云手机详情。phone == " + phone);

        // Fetches one phone's details through the restartCheckPhone endpoint, passing the phone
        // string as given.
        ApiClient.getClient().create(PhoneService.class).restartCheckPhone(token.getJWT(), phone).enqueue(new Callback<CloudPhone>() {
            @Override
            public void onResponse(@NonNull Call<CloudPhone> call, @NonNull Response<CloudPhone> response) {
                LogUtils.iTag(TAG, "获取云手机详情接口调用成功");
                int code = response.code();
                // Success needs both HTTP 200 and a non-null body. Every other path calls back
                // once with false and null.
                if (code == 200) {
                    CloudPhone cloudPhone = response.body();
                    if (cloudPhone != null) {
                        LogUtils.iTag(TAG, "云手机详情：" + cloudPhone.toString());
                        if (callBack != null) {
                            callBack.onResult(true, cloudPhone);
                        }
                        return;
                    } else {
                        LogUtils.eTag(TAG, "获取云手机详情接失败，body为空");
                    }
                } else {
                    LogUtils.eTag(TAG, "获取云手机详情接口返回失败，" + "code == " + code);
                }

                if (callBack != null) {
                    callBack.onResult(false, null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CloudPhone> call, @NonNull Throwable t) {
                LogUtils.eTag(TAG, "请求获取云手机详情失败，onFailure: " + t.getMessage());
                if (callBack != null) {
                    callBack.onResult(false, null);
                }
            }
        });
    }

    /**
     * 获取云手机token
     */
    public void getBaiduPhoneToken(String phone, OnPhoneTokenCallBack callBack) {
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("获取手机列表失败: token == null.")));
            EventBus.getDefault().post(new EventMessageInfo<Object>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        LogUtils.iTag(TAG, "向WEB端发送请求，获取云手机token。phone == " + phone);
        HashMap<String, Object> map = new HashMap<>();
        // The phone string goes under "code", and "clientType" is always "android".
        map.put("code", phone);
        map.put("clientType", "android");
        ApiClient.getClient().create(PhoneService.class).connectToken(token.getJWT(), map).enqueue(new Callback<ConnectTokenObj>() {
            @Override
            public void onResponse(@NonNull Call<ConnectTokenObj> call, @NonNull Response<ConnectTokenObj> response) {
                LogUtils.iTag(TAG, "获取云手机token接口调用成功");
                int code = response.code();
                if (code == 200) {
                    ConnectTokenObj cloudPhoneToken = response.body();
                    // An HTTP 200 with a null body falls through to the false result below. On
                    // success the token passed on is getResultInfo().
                    if (cloudPhoneToken != null && callBack != null) {
                        callBack.onResult(true, cloudPhoneToken.getResultInfo());
                        return;
                    }
                } else {
                    LogUtils.eTag(TAG, "获取云手机token接口返回失败，" + "code == " + code);
                }

                if (callBack != null) {
                    callBack.onResult(false, null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ConnectTokenObj> call, @NonNull Throwable t) {
                LogUtils.eTag(TAG, "请求获取云手机token失败，onFailure: " + t.getMessage());
                if (callBack != null) {
                    callBack.onResult(false, null);
                }
            }
        });
    }

    /**
     * 清除baidu云手机鉴权信息
     */
    public void clearVmProxyAuthInfo() {
        // The empty string is the sentinel that makes getBaiduPhoneImages fetch new credentials
        // before asking for screenshots.
        baiduVmProxyAuthInfoUrl = "";
    }

    /**
     * 获取baidu云手机鉴权信息
     */
    public void getVmProxyAuthInfo() {
        // With no type-2 phones there is nothing to authorise and no request is sent.
        if (mBaiduPhones == null || mBaiduPhones.size() == 0) {
            return;
        }
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("获取手机列表失败: token == null.")));
            EventBus.getDefault().post(new EventMessageInfo<Object>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        ArrayList<String> phones = new ArrayList<>();
        // One credential request covers all type-2 phones; their codes are sent as an array under
        // "codes".
        mBaiduPhones.forEach(baiduPhone -> phones.add(baiduPhone.code));
        LogUtils.iTag(TAG, "向WEB端发送请求，获取云手机token。phone == " + phones);
        HashMap<String, Object> map = new HashMap<>();
        map.put("codes", phones.toArray());
        ApiClient.getClient().create(PhoneService.class).vmProxyAuthInfo(token.getJWT(), map).enqueue(new Callback<BaseObj<String>>() {
            @Override
            public void onResponse(@NonNull Call<BaseObj<String>> call, @NonNull Response<BaseObj<String>> response) {
                if (response.code() == 200) {
                    BaseObj<String> baiduToken = response.body();
                    // The body's data field is itself a JSON string, parsed here with Gson into
                    // VmProxyAuth.
                    VmProxyAuth data = new Gson().fromJson(baiduToken.getData(), VmProxyAuth.class);
                    if (data != null && data.proxy != null) {
                        String prefix = data.proxy.enableHttps? "https":"http";
                        baiduVmProxyAuthInfoUrl = prefix+"://" + data.proxy.hostOut + ":" + data.proxy.portHttpOut + "/device/cap?username=" + data.auth.username + "&password=" + data.auth.password;
                        getBaiduPhoneImages();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseObj<String>> call, Throwable t) {
                // A failure is only logged, and the URL stays empty until the next refresh tries
                // again.
                LogUtils.eTag(TAG, "请求获取baidu机房认证token失败，onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * 刷新baidu云手机截图
     */
    public void getBaiduPhoneImages() {
        Log.d(TAG, "getBaiduPhoneImages: 刷新云手机截图");
        if (mBaiduPhones == null || mBaiduPhones.size() == 0) {
            return;
        }
        // Without a URL it fetches credentials instead. That request calls back into this method
        // on success, so one refresh sends at most one screenshot request.
        if (TextUtils.isEmpty(baiduVmProxyAuthInfoUrl)) {
            getVmProxyAuthInfo();
            return;
        }

        PhoneImageReq phoneImageReq = new PhoneImageReq();
        PhoneImageReq.CaptureParamsDTO captureParams = null;
        // Only the capture size depends on scanMode; the remaining arguments are the same in all
        // three cases.
        switch (scanMode) {
            case 0:
                captureParams = new PhoneImageReq.CaptureParamsDTO(270, 480, 20, true, false);
                break;
            case 1:
                captureParams = new PhoneImageReq.CaptureParamsDTO(180, 320, 20, true, false);
                break;
            case 2:
                captureParams = new PhoneImageReq.CaptureParamsDTO(360, 640, 20, true, false);
                break;
        }

        ArrayList<PhoneImageReq.VmsDTO> vmsList = new ArrayList<>();
        // Each type-2 phone is identified to the proxy by its deviceip and sn.
        mBaiduPhones.forEach(baiduPhone -> vmsList.add(new PhoneImageReq.VmsDTO(baiduPhone.deviceip, baiduPhone.sn)));
        phoneImageReq.setCaptureParams(captureParams);
        phoneImageReq.setVms(vmsList);

        ApiClient.getClient().create(PhoneService.class).getBaiduPhoneImage(baiduVmProxyAuthInfoUrl, phoneImageReq).enqueue(new Callback<PhoneImageObj>() {
            @Override
            public void onResponse(@NonNull Call<PhoneImageObj> call, @NonNull Response<PhoneImageObj> response) {
                if (response.code() == 200) {
                    PhoneImageObj imageObj = response.body();
                    // A 200 whose inner httpStatus is not 200 triggers new credentials. The clear
                    // below runs synchronously, before that async request can store a new URL, so
                    // it does not wipe the fresh value.
                    if (imageObj == null || imageObj.httpStatus != 200) {
                        Log.d(TAG, "getBaiduPhoneImages:刷新失败:" + imageObj);
                        getVmProxyAuthInfo();
                        baiduVmProxyAuthInfoUrl = "";
                    } else {
                        if (mCallback != null)
                            mCallback.onUpDateBaiduImageCallBack(imageObj.data);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<PhoneImageObj> call, @NonNull Throwable t) {
                LogUtils.eTag(TAG, "请求获取baidu云手机图片失败，onFailure: " + t.getMessage());
                // A transport failure empties the URL, so the next tick authorises again. An HTTP
                // status other than 200 leaves the URL as it is.
                baiduVmProxyAuthInfoUrl = "";
            }
        });
    }

    /**
     * 获取当前用户有效期
     */
    public void getUserInfo() {
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, Log.getStackTraceString(new Throwable("获取用户信息: token == null.")));
            EventBus.getDefault().post(new EventMessageInfo<Object>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        LogUtils.iTag(TAG, "向web端发送查询用户信息请求。");
        ApiClient.getClient().create(PhoneService.class).getUserInfo(token.getJWT()).enqueue(new Callback<UserInfoRes>() {
            @Override
            public void onResponse(@NonNull Call<UserInfoRes> call, @NonNull Response<UserInfoRes> response) {
                int code = response.code();
                LogUtils.iTag(TAG, "查询用户信息请求成功： code == " + code);
                // A non-200 response or a missing body is dropped; the listener is not called.
                if (code != 200 || response.body() == null) {
                    return;
                }

                UserInfoRes userInfo = response.body();

                String userExpire = userInfo.getTrialEndDate();

                PreferenceUtil.saveUsername(PhoneApp.getAppContext(), userInfo.getUserName());
                PreferenceUtil.saveEmail(PhoneApp.getAppContext(), userInfo.getEmail());
                PreferenceUtil.savePhone(PhoneApp.getAppContext(), userInfo.getMobile());
                PreferenceUtil.saveBind(PhoneApp.getAppContext(), userInfo.isIdCard());
                if (!TextUtils.isEmpty(userExpire)) {
                    // trialEndDate carries only a date, so a midnight time is appended to give
                    // PhoneApp.isExpire a full timestamp.
                    userExpire = userExpire + " 00:00:00";
                    boolean expire = PhoneApp.isExpire(userExpire);
                    SPUtils.getInstance("cloud_phone").put("user_today_tree_trial", userInfo.getFlag());
                    SPUtils.getInstance("cloud_phone").put("user_trial_end", expire);
                    PreferenceUtil.put(PhoneApp.getAppContext(), "user_type", userInfo.getUserType());
                    if (expire) {
                        if (mCallback != null) {
                            // The listener is told before the list is cleared. Clearing empties
                            // the list object it already holds, and makes a later initAlarm return
                            // early.
                            mCallback.onUseTimeEnd();
                        }

                        //已经过期清空手机列表
                        mPhones.clear();
                    }
                } else {
                    //没有有效期时，用户类型1改存为4
                    int userType = userInfo.getUserType() == 1 ? 4 : userInfo.getUserType();
                    // This value is what initAlarm reads to pick its comparator.
                    PreferenceUtil.put(PhoneApp.getAppContext(), "user_type", userType);
                }

                //提示修改密码信息
                if (userInfo.isPassword_reset()) {
                    // The tip is shown only while the saved flag is unset. Only true is ever saved
                    // here, so once set the tip is not shown again from this method.
                    if (mCallback != null) {
                        if (!PreferenceUtil.getResetPwd(PhoneApp.getAppContext())) {
                            mCallback.showSetPwdTips();
                        }
                    }
                    PreferenceUtil.saveResetPwd(PhoneApp.getAppContext(), userInfo.isPassword_reset());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserInfoRes> call, @NonNull Throwable t) {
                LogUtils.eTag(TAG, "请求获取用户信息失败 " + t.getMessage());
                // A failure here is reported through the phone-list callback with status -1 and an
                // empty list, the same as a phone-list failure.
                mPhones = new ArrayList<>();
                if (mCallback != null) {
                    mCallback.onPhoneListCallBack(mPhones, -1);
                }
            }
        });
    }

    /**
     * 检查token，无效时发送token失效事件
     */
    protected void sendHeart() {

        // Only checks the stored token and posts TOKEN_UN_VALID when it is invalid; nothing is
        // sent to the server.
        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<Object>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }
    }


    /**
     * 初始化获取云手机图片更新时间，用来判断是否更新截图
     */
    private void initUpdateImageTimeTask() {

        // An existing pool is cleared and reused, and a new one is created only when none exists.
        if (mUpdateImageDisposablePool != null) {
            LogUtils.iTag(TAG, "定时任务已经执行。");
            mUpdateImageDisposablePool.clearPool();
        } else {
            mUpdateImageDisposablePool = new DefaultDisposablePoolImpl();
        }

        // Quality 0 is used for the immediate run and 20 for each later tick.
        cloudPhoneUpdateScreenImage(0);

        //60s 刷新一次
        Observable.interval(60, TimeUnit.SECONDS, Schedulers.io())
                .compose(ResultHelper.io_main())
                .doOnSubscribe(disposable -> mUpdateImageDisposablePool.addDisposable(disposable))
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        //刷新云手机截图
                        cloudPhoneUpdateScreenImage(20);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Nulls the pool so the next initUpdateImageTimeTask creates a fresh one. Calling it again
     * when already cleared does nothing.
     */
    public void clearUpdateTimeTask() {
        if (mUpdateImageDisposablePool != null) {
            mUpdateImageDisposablePool.clearPool();
            mUpdateImageDisposablePool = null;
        }
    }

    /**
     * 刷新baidu云手机截图，并对Astute云手机开启屏幕监控
     */
    private void cloudPhoneUpdateScreenImage(int quality) {
        // Runs before the token check, so screenshot refresh is attempted even with an invalid
        // token. getVmProxyAuthInfo does its own check.
        getBaiduPhoneImages();

        Token token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        if (token == null || !token.isValid()) {
            LogUtils.eTag(TAG, "token 无效。");
            EventBus.getDefault().post(new EventMessageInfo<Object>(null, CloudPhoneContents.EventMessageType.TOKEN_UN_VALID));
            return;
        }

        // With no type-1 phones, no monitoring request is sent and onUpdateImageCallBack is not
        // called.
        if (mBelvonorPhones.size() == 0) {
            LogUtils.eTag(TAG, "没有分配Astute云手机");
            return;
        }

        String[] ids = new String[mBelvonorPhones.size()];

        for (int index = 0; index < mBelvonorPhones.size(); index++) {
            // Each type-1 phone is identified by its vm_id, in list order.
            ids[index] = mBelvonorPhones.get(index).vm_id;
        }

        // Asks the server to open screen monitoring (type 7) on every Belvonor phone at the given
        // quality.
        BatchOperationReq req = new BatchOperationReq(ids, BATCH_OPERATION_TYPE_OPEN_SCREEN_MONITOR, quality);
        ApiClient.getClient().create(PhoneService.class).batchOperation(token.getJWT(), req).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject jsonObject;
                int status = 0;
                int responseCode = response.code();

                LogUtils.iTag(TAG, "屏幕监控接口请求返回，responseCode == " + responseCode + ", type == " + BATCH_OPERATION_TYPE_OPEN_SCREEN_MONITOR);

                try {
                    if (responseCode == 200) {
                        // Success means HTTP 200 and a JSON body whose "code" is 200. Any other
                        // status, or a parse error, leaves status at 0 and reports false.
                        jsonObject = new JSONObject(new String(response.body().bytes()));
                        status = jsonObject.optInt("code");
                    }
                } catch (Exception e) {
                    LogUtils.eTag(TAG, "屏幕监控请求数据解析失败。" + Log.getStackTraceString(e));
                }

                if (mCallback != null) {
                    // The second argument is the quality that was requested.
                    mCallback.onUpdateImageCallBack(status == 200, quality);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.eTag(TAG, "屏幕监控请求失败。" + Log.getStackTraceString(t));
                if (mCallback != null) {
                    // A transport failure always reports quality 0, whatever was requested.
                    mCallback.onUpdateImageCallBack(false, 0);
                }
            }
        });
    }

    /**
     * Called once per request, with true and the token string or with false and null. It is not
     * called when the stored token is invalid.
     */
    interface OnPhoneTokenCallBack {
        void onResult(boolean success, String token);
    }

    /**
     * Same contract as the token callback: one call with true and the details, or with false and
     * null.
     */
    interface OnPhoneDetailsCallBack {
        void onResult(boolean success, CloudPhone result);
    }


    /**
     * Listener for all results of this model. List callbacks use status 0 for a completed response
     * and -1 for a transport failure.
     */
    interface OnPhoneListModelCallback {
        void onUpDateBaiduImageCallBack(List<PhoneImageObj.DataDTO> imageList);

        void showSetPwdTips();

        void onPhoneListCallBack(ArrayList<Phone> list, int status);

        void onGroupListCallBack(ArrayList<GroupingRes> list, int status);

        /**
         * type receives the screenshot quality sent in the monitoring request: 0 or 20 on success,
         * and always 0 after a transport failure.
         */
        void onUpdateImageCallBack(boolean success, int type);

        void onContactInformationUpdate(ContactInformation information);

        void onUseTimeEnd();

        /**
         * Receives the id map described in getPhoneForGroupId, or null when the body code was not
         * 200 or the request failed.
         */
        void onSelectGroupPhoneListCallBack(HashMap<String, Integer> groupPhoneList);
    }
}
