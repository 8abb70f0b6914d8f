/*
 * Runs real-name verification of an identity card. Photos of the card's front and back go to a
 * remote OCR endpoint, which fills an IdCardInfo and the form. The confirm button then validates
 * the form, asks the app server whether the number is already bound, calls a remote ID/name match,
 * fetches a liveness session code, runs the face SDK's liveness screen and compares the captured
 * face with the card photo. Remote calls are Runnables posted to one background HandlerThread, so
 * they run one at a time, and their UI work goes back through runOnUiThread. A passing comparison
 * switches the screen to the success panel and uploads idCardInfo to the app server.
 */
package com.belvonor.cloudphone.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvonor.cloudphone.PhoneApp;
import com.belvonor.cloudphone.R;
import com.belvonor.cloudphone.api.ApiClient;
import com.belvonor.cloudphone.api.PhoneService;
import com.belvonor.cloudphone.data.IdCardInfo;
import com.belvonor.cloudphone.data.ResponseCode;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.upload.IdNumberReq;
import com.belvonor.cloudphone.ui.BaseActivity;
import com.belvonor.cloudphone.ui.widget.loading.DefaultWaitDialog;
import com.belvonor.cloudphone.utils.FastClickUtils;
import com.belvonor.cloudphone.utils.FileUtil;
import com.belvonor.cloudphone.utils.HttpUtil;
import com.belvonor.cloudphone.utils.PreferenceUtil;
import com.belvonor.cloudphone.utils.ToastUtils;
import com.belvonor.cloudphone.wxapi.OkhttpClientUtils;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;
import com.baidu.idl.face.platform.utils.FileUtils;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 身份证认证
 * */
public class AuthenticationActivity extends BaseActivity {
    private static final String TAG = "AuthenticationActivity";
    /**
     * Boolean intent extra. When true, the screen opens straight on the success panel, filled from
     * the idUser_info Parcelable extra instead of running a new verification.
     */
    public static final String BIND = "idCard_bind";
    /**
     * One request code serves both card sides. onActivityResult tells front from back by the
     * contentType extra in the result intent, not by this code.
     */
    private static final int REQUEST_CODE_CAMERA = 102;
    /**
     * Keys passed to FileUtil.getSaveFile: 1 picks the front photo file and 2 the back photo file.
     * The same key is used when the camera is launched and when its result is read, so both refer
     * to one path.
     */
    private static final int PERSON_ID_CARD = 1;
    private static final int PERSON_DATABASE = 2;
    /**
     * Request code for the liveness screen opened by startCollect. Its RESULT_OK starts the face
     * comparison.
     */
    private static final int REQUEST_CODE_LIVENESS = 103;
    public static String ID_NAME;
    /**
     * Copy of the BIND extra, read in initData.
     */
    private boolean isAuth;
    private ImageView font;
    private ImageView back_view;
    private EditText name,id_number,select_region,detail_address;
    private Button confirm;
    private TextView realName,idCard_number,time;
    private LinearLayout layout_success;
    /**
     * Written on the UI thread by the face SDK init callbacks: true after initSuccess, false after
     * initFailure.
     */
    private boolean mIsInitSuccess;
    /**
     * Token for the remote OCR and face endpoints. Only getAccessToken's success callback writes
     * it; uploadPic, matchIdentity and the later liveness steps read it, so it stays null until
     * the first token request succeeds.
     */
    private String access_token;
    private OkhttpClientUtils okhttpClientUtils;
    private int userId;
    /**
     * Raw OCR reply. uploadPic writes it on the background thread and the UI runnable it posts
     * reads it; it is null when the request threw.
     */
    private String result;
    private Token token;
    private PhoneService phoneService;
    /**
     * idCardInfo collects OCR fields from both card sides, the user id and the confirmed address,
     * and is what saveDatas uploads. existingInfo is the reference record for the non-1 model
     * branch of combinationWitness.
     */
    private IdCardInfo idCardInfo,existingInfo;
    /**
     * Bound to handlerThread's looper, so every Runnable posted to it runs off the UI thread, in
     * posting order.
     */
    private Handler handler;
    private TextView text_face, text_success,three;
    private View view_line_first, view_line_second, view_two, view_three;
    private LinearLayout two_layout, three_layout,down;
    private ScrollView id_layout;
    private Button modify;
    /**
     * Region and detail text last split out of the OCR address, kept alongside the two EditTexts.
     */
    private String detailAddress = "";
    private String selectRegion = "";
    /**
     * Splits a mainland address into four groups: an optional province (…省, …自治区, 澳门, 香港 or …市), a
     * required city-level unit, an optional county-level unit, and the remainder. Example:
     * 广东省深圳市南山区科技园路1号 gives 广东省 / 深圳市 / 南山区 / 科技园路1号. uploadPic reads the groups by index 1-4, so
     * their order must stay as is.
     */
    String regex = "(?<province>[^省]+省|.+自治区|[^澳门]+澳门|[^香港]+香港|[^市]+市)?" +
            "(?<city>[^自治州]+自治州|[^特别行政区]+特别行政区|[^市]+市|.*?地区|.*?行政单位|.+盟|市辖区|[^县]+县)" +
            "(?<county>[^县]+县|[^市]+市|[^区]+区|.+场|.+旗|.+海域|.+岛)?" +
            "(?<address>.*)";
    /**
     * Accepts 18 characters: a six-digit region code not starting with 0, a year beginning 18, 19,
     * 2 or 3, month 01-12, a day (01-09, 11-19, 21-29, 10, 20, 30 or 31), three digits and a final
     * digit, X or x. Year 1990 matches through 19 plus 90; month 13 fails. Only the shape is
     * checked and no check digit is computed.
     */
    String number_regex = "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";

    /**
     * Parallel picker data built by parseJson. provinceBeanList[i] is a province, cityList[i]
     * holds its city names and districtList[i][j] the districts of city j. The three must keep the
     * same indices for setPicker and onOptionsSelect.
     */
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();
    ArrayList<List<String>> cityList = new ArrayList<>();
    ArrayList<List<List<String>>> districtList = new ArrayList<>();
    private OptionsPickerView options;
    /**
     * Scratch lists used while parseJson builds one province. Each pass assigns fresh lists, so
     * lists already added to cityList and districtList are not changed afterwards.
     */
    ArrayList<String> cities;
    ArrayList<List<String>> districts;
    ArrayList<String> district;
    /**
     * Shown just before checkBind, dismissed in its callbacks and again in onStop and onDestroy.
     */
    private DefaultWaitDialog mWaitDialog;

    /**
     * Background thread named face that owns the handler's looper. onDestroy quits it.
     */
    private HandlerThread handlerThread;
    /**
     * Last Runnable posted by each step. matchRunnable is reassigned by both matchIdentity and
     * policeyComparison.
     */
    private Runnable uploadRunnable, matchRunnable, liveNessRunnable, faceCompareRunnable;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_authentication;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitleText(R.string.authentication);
        // Views must be bound before anything below touches them, including
        // validationSuccess(false) a few lines down.
        initView();
        okhttpClientUtils = new OkhttpClientUtils();
        // Starts face SDK initialization. The callback records the outcome in mIsInitSuccess.
        initLicense();
        // getLooper returns a usable looper only after the thread has started, so start must come
        // before the Handler is built.
        handlerThread = new HandlerThread("face");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // JWT source for the two app-server calls, checkBind and saveDatas.
        token = PreferenceUtil.getPrefToken(PhoneApp.getAppContext());
        phoneService = ApiClient.getClient().create(PhoneService.class);
        idCardInfo = new IdCardInfo();
        existingInfo = new IdCardInfo();
        // An already verified user skips the flow: the success panel is filled from the intent's
        // idUser_info extra.
        isAuth = getIntent().getBooleanExtra(BIND, false);
        if (isAuth){
            validationSuccess(false);
        }
        mWaitDialog = new DefaultWaitDialog(this, getWindowManager());
        // Copied into idCardInfo after a successful front OCR. It is 0 when the preference is
        // absent.
        userId = (int) PreferenceUtil.get(PhoneApp.getAppContext(), "user_id", 0);
        font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that FastClickUtils reports as too quick are ignored, as are taps without a
                // network.
                if (!FastClickUtils.isFastClick()) {
                    if (!isNetwork()) {
                        ToastUtils.showCustomToast("网络异常，请检查网络");
                        return;
                    }
                    // The token request is asynchronous and starts before the camera opens. Its
                    // reply can arrive while the user is taking the photo, and uploadPic reads
                    // access_token afterwards.
                    getAccessToken();
                    Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
                    // The camera screen writes the shot to the front file (key 1).
                    // onActivityResult rebuilds the same path from the same key to upload it.
                    intent.putExtra("outputFilePath",
                            FileUtil.getSaveFile(getApplication(), PERSON_ID_CARD).getAbsolutePath());
                    intent.putExtra("contentType", "IDCardFront");
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                }
            }
        });

        // Same as the front handler but with key 2 and contentType IDCardBack, so the result is
        // routed to the back-side OCR.
        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FastClickUtils.isFastClick()) {
                    if (!isNetwork()) {
                        ToastUtils.showCustomToast("网络异常，请检查网络");
                        return;
                    }
                    getAccessToken();
                    Intent intent2 = new Intent(getApplicationContext(), CameraActivity.class);
                    intent2.putExtra("outputFilePath",
                            FileUtil.getSaveFile(getApplication(), PERSON_DATABASE).getAbsolutePath());
                    intent2.putExtra("contentType", "IDCardBack");
                    startActivityForResult(intent2, REQUEST_CODE_CAMERA);
                }
            }
        });

        //城市选择器
        String city = initAssets("City.txt");
        //解析数据
        parseJson(city);

        // Receives the selected province, city and district indices and writes the joined region
        // text into select_region.
        options = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                String city = "";
                String district = "";
                //返回的分别是三个级别的选中位置
                String province = "";
                if (provinceBeanList.size() > 0){
                    province = provinceBeanList.get(options1).getPickerViewText();
                }
                if (cityList.size() > 0 && cityList.get(options1).size() > 0){
                    city = cityList.get(options1).get(options2);
                }

                if (districtList.size() > 0&& districtList.get(options1).size() > 0
                        && districtList.get(options1).get(options2).size() > 0){
                    district = districtList.get(options1).get(options2).get(options3);
                }
                String tx = "";
                String provinces = provinceBeanList.get(options1).getPickerViewText();
                // For 北京市, 上海市, 天津市, 重庆市, 澳门 and 香港 the city level is left out of the text.
                // Picking 北京市 with district 朝阳区 gives 北京市朝阳区, while 广东省, 深圳市, 南山区 gives 广东省深圳市南山区.
                if ("北京市".equals(provinces)||"上海市".equals(provinces)||
                 "天津市".equals(provinces)||"重庆市".equals(provinces)||
                        "澳门".equals(provinces)||"香港".equals(provinces)){
                    tx = provinceBeanList.get(options1).getPickerViewText()
                            + districtList.get(options1).get(options2).get(options3);
                }else {
                    tx = provinceBeanList.get(options1).getPickerViewText()
                            + cityList.get(options1).get(options2)
                            + districtList.get(options1).get(options2).get(options3);
                }
                // Overwrites any region filled in from the OCR address. selectRegion is not
                // updated here.
                select_region.setText(tx);
            }
        }).setDividerColor(Color.BLACK)
                .isDialog(true)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).build();
        //设置三级联动效果
        options.setPicker(provinceBeanList, cityList, districtList);

        // The arrow next to the region field opens the same picker as tapping the field.
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                options.show();
            }
        });
        //重新填写
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the success panel to the form and resets the step indicators to
                // their pending look. idCardInfo keeps what was recognized earlier.
                layout_success.setVisibility(View.GONE);
                id_layout.setVisibility(View.VISIBLE);
                modify.setVisibility(View.VISIBLE);
                view_line_first.setBackgroundResource(R.drawable.shape_inner_line);
                view_line_second.setBackgroundResource(R.drawable.shape_inner_line);
                text_face.setTextColor(Color.parseColor("#333333"));
                text_success.setTextColor(Color.parseColor("#333333"));
                two_layout.setBackgroundResource(R.drawable.shape_inner_auth_non);
                three.setVisibility(View.VISIBLE);
                three_layout.setBackgroundResource(R.drawable.shape_inner_auth_non);
            }
        });
        //选择地区
        select_region.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                options.show();
            }
        });

        // Checks run in this order: ID format, non-empty fields, front OCR data, back OCR data,
        // connectivity, then agreement with the recognized name and number. Because the format
        // check comes first, an empty number is reported as a bad format rather than as missing
        // input.
        confirm.setOnClickListener(v -> {
            String realName = name.getText().toString();
            String idNum = id_number.getText().toString();
            String area = select_region.getText().toString();
            String detail = detail_address.getText().toString();
            Pattern pattern = Pattern.compile(number_regex);
            Matcher matcher = pattern.matcher(idNum);
            if (!matcher.matches()) {
                ToastUtils.showCustomToast("身份证格式不正确");
                return;
            }

            if (realName.equals("") || idNum.equals("") ||
                    area.equals("") || detail.equals("")) {
                ToastUtils.showCustomToast("请填写身份信息");
                return;
            }

            // The front counts as uploaded when all four front fields are set. Name and number are
            // compared with the form further down.
            if (!TextUtils.isEmpty(idCardInfo.getName()) && !TextUtils.isEmpty(idCardInfo.getNumber())
                    && !TextUtils.isEmpty(idCardInfo.getBase64()) && !TextUtils.isEmpty(idCardInfo.getLocation())) {

                if (!TextUtils.isEmpty(idCardInfo.getIssue_date())
                        && !TextUtils.isEmpty(idCardInfo.getInvalid_date())
                        && !TextUtils.isEmpty(idCardInfo.getIssue_office())) {
                    if (!isNetwork()) {
                        ToastUtils.showCustomToast("网络异常，请检查网络");
                        return;
                    }
                    // The number is compared ignoring case, so a typed x matches a recognized X.
                    // The name must match exactly, so even a trailing space fails.
                    if (!idNum.equalsIgnoreCase(idCardInfo.getNumber()) || !realName.equals(idCardInfo.getName())) {
                        ToastUtils.showCustomToast("姓名和身份证号不一致");
                        return;
                    }
                    // Form values replace the OCR values, so the rest of the flow and saveDatas
                    // use what the user confirmed.
                    idCardInfo.setNumber(idNum);
                    idCardInfo.setName(realName);
                    // The uploaded location becomes the picked region followed by the detail text,
                    // replacing the address read from the card.
                    String address = area + detail;
                    idCardInfo.setLocation(address);
                    // checkBind's callbacks dismiss the dialog whichever way the call ends.
                    mWaitDialog.show();
                    checkBind(idNum);
                } else {
                    // If all three back fields are empty, the back was never read. If only some
                    // are empty, the OCR result was incomplete.
                    if (TextUtils.isEmpty(idCardInfo.getIssue_date())
                            && TextUtils.isEmpty(idCardInfo.getInvalid_date())
                            && TextUtils.isEmpty(idCardInfo.getIssue_office())) {
                        ToastUtils.showCustomToast("身份证反面未上传");
                    } else {
                        ToastUtils.showCustomToast("身份证反面不清晰，请重新上传");
                    }
                }

            } else {
                // Same split for the front: all four empty means no upload, some empty means an
                // unclear photo.
                if (TextUtils.isEmpty(idCardInfo.getName()) && TextUtils.isEmpty(idCardInfo.getNumber())
                        && TextUtils.isEmpty(idCardInfo.getBase64()) && TextUtils.isEmpty(idCardInfo.getLocation())) {
                    ToastUtils.showCustomToast("身份证正面未上传");
                } else {
                    ToastUtils.showCustomToast("身份证正面不清晰，请重新上传");
                }
            }
        });
    }

    /**
     * Asks the app server whether this ID number is already bound. The flow continues only when
     * the HTTP status is 200 and the JSON body's code is 200. It then moves on to matchIdentity
     * with the current access_token and the confirmed name.
     */
    private void checkBind(String idNumber) {
        phoneService.isBindingUser(token.getJWT(), new IdNumberReq(idNumber)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int code = response.code();
                LogUtils.iTag(TAG,"查询绑定结果"+code);
                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
                // A 200 with a null body ends with no toast and no next step.
                if (code == 200) {
                    try {
                        if (response.body() != null) {
                            //未绑定
                            LogUtils.iTag(TAG,"未被绑定");
                            // bytes() reads and consumes the body stream, so it is read once here.
                            byte[] bytes = response.body().bytes();
                            String s = new String(bytes);
                            JSONObject object = new JSONObject(s);
                            int code1 = object.getInt("code");
                            // Any body code other than 200 is reported as already bound, whatever
                            // the reason.
                            if (code1 != 200) {
                                ToastUtils.showCustomToast("该用户已被绑定");
                            }else {
                                LogUtils.eTag(TAG,"没有绑定");
                                // matchIdentity posts its work to handler, so the chain continues
                                // on the background thread.
                                matchIdentity(access_token, idNumber, idCardInfo.getName());
                            }
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        LogUtils.eTag(TAG,"查询异常"+e.getMessage());
                        ToastUtils.showCustomToast("网络异常，请检查网络");
                    }
                } else {
                    // Any HTTP status other than 200 lands here.
                    ToastUtils.showCustomToast("服务器异常，请联系管理员");
                }
            }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtils.eTag(TAG,  "服务器异常");
                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
                ToastUtils.showCustomToast("服务器异常，请联系管理员");
            }
        });
    }

    /**
     * Initializes the face SDK singleton with a license id and the license file name. Both
     * callbacks post to the UI thread before writing mIsInitSuccess, so that field is only written
     * there.
     */
    private void initLicense() {
        FaceSDKManager.getInstance().initialize(getApplicationContext(), "YOUR_LICENSE_ID",
                "idl-license.face-android", new IInitCallback() {
                    @Override
                    public void initSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "初始化成功");
                                mIsInitSuccess = true;
                            }
                        });
                    }

                    @Override
                    public void initFailure(final int errCode, final String errMsg) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "初始化失败 = " + errCode + " " + errMsg);
                                mIsInitSuccess = false;
                            }
                        });
                    }
                });
    }

    //读取assets文件
    public String initAssets(String file) {
        // Reads a whole asset as UTF-8 text, adding a newline after each line. It returns null
        // when the file cannot be opened or read; try-with-resources closes the streams either
        // way.
        String result = null;
        try (InputStream is = getAssets().open(file);
             InputStreamReader isr = new InputStreamReader(is, "UTF-8");
             BufferedReader br = new BufferedReader(isr)) {
            StringBuffer sb = new StringBuffer("");
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            result = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 身份证和名字比对
     */
    private void matchIdentity(final String acc_token, final String idNumber, final String name) {
        // Checks the ID number against the name on the remote service, from the background thread.
        // error_code 0 moves on to randomCheck on the same thread. Other codes end the chain here.
        final String param = "id_card_number=" + idNumber + "&name=" + name;
        matchRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String json = HttpUtil.post("https://aip.baidubce.com/rest/2.0/face/v3/person/idmatch",
                            acc_token, param);
                    // A reply containing No address is treated as a connection failure and stops
                    // before JSON parsing.
                    if (checkResult(json)) {
                        ToastUtils.showCustomToast("网络异常，请检测网络");
                        return;
                    }
                    LogUtils.e(TAG, " 身份证和名字比对返回 code:" + json);
                    JSONObject object = new JSONObject(json);
                    final int errcode = object.getInt("error_code");
                    if (errcode == 0) {
                        LogUtils.eTag(TAG, "信息比对正确");
                        randomCheck(acc_token);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 222355, 222350 and 222361 are only logged, so the user sees no
                                // message for them. Codes not listed here fall through silently as
                                // well.
                                switch (errcode) {
                                    case 222351:
                                        ToastUtils.showCustomToast("身份证号与姓名不匹配");
                                        break;
                                    case 222352:
                                    case 222353:
                                    case 222022:
                                        ToastUtils.showCustomToast("姓名或者身份证号码错误");
                                        break;
                                    case 222354:
                                        ToastUtils.showCustomToast("不存在此身份证号");
                                        break;
                                    case 222355:
                                    case 222350:
                                        LogUtils.e(TAG, "公安库里没有对应的照片");
                                        break;
                                    case 222361:
                                        LogUtils.e(TAG, "公安服务连接失败");
                                        break;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception, including a missing error_code key, ends the chain with a
                    // network toast.
                    e.printStackTrace();
                    ToastUtils.showCustomToast("网络异常，请检查网络");
                }
            }
        };
        handler.post(matchRunnable);
    }

    //解析数据
    public void parseJson(String str) {
        // Expects a JSON array of provinces. Each has a name and a city array whose entries have a
        // name and an area array of district strings. It appends to the three picker lists, so a
        // second call duplicates every entry. A JSONException stops parsing and leaves whatever
        // was already appended.
        try {
            //获取json中的数组
            JSONArray jsonArray = new JSONArray(str);

            for (int i = 0; i < jsonArray.length(); i++) {
                //循环获取省
                JSONObject provinceObject = jsonArray.optJSONObject(i);

                //添加省
                String name = provinceObject.getString("name");
                // The province is added before its cities are parsed. Index i lines up across the
                // three lists only once its city loop finishes.
                provinceBeanList.add(new ProvinceBean(name));

                //添加城市
                JSONArray cityArray = provinceObject.optJSONArray("city");

                cities = new ArrayList<>();
                districts = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    //循环获取城市
                    JSONObject cityObject = cityArray.optJSONObject(j);

                    String cityName = cityObject.optString("name");
                    cities.add(cityName);

                    // One district list per city, so districts[j] belongs to cities[j].
                    district = new ArrayList<>();
                    //循环获取区县
                    JSONArray districtArray = cityObject.optJSONArray("area");
                    for (int k = 0; k < districtArray.length(); k++) {
                        district.add(districtArray.getString(k));
                    }
                    districts.add(district);
                }
                districtList.add(districts);
                cityList.add(cities);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 活体检测
     */
    private void randomCheck(final String acc_token) {
        // Requests a liveness session code of exactly three characters (type=1) on the background
        // thread. On error_code 0, the code in result.code drives addActionLive and then
        // startCollect opens the liveness screen. Any other code or an exception ends with a
        // toast.
        faceCompareRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String r = HttpUtil.post("https://aip.baidubce.com/rest/2.0/face/v1/faceliveness/sessioncode",
                            acc_token, "type=1&min_code_length=3&max_code_length=3");

                    if (checkResult(r)) {
                        ToastUtils.showCustomToast("网络异常，请检测网络");
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(r);
                    LogUtils.iTag(TAG, "jsonObject" + jsonObject);
                    int error_code = jsonObject.getInt("error_code");
                    if (error_code == 0) {
                        JSONObject newJsonObject = jsonObject.getJSONObject("result");
                        String code = newJsonObject.getString("code");
                        LogUtils.iTag(TAG, "活体随机校验码为:" + code);
                        addActionLive(code);
                        startCollect();
                    } else {
                        LogUtils.eTag(TAG, "获取失败");
                        ToastUtils.showCustomToast("活体检测失败，请检查网络");
                    }
                } catch (Exception e) {
                    LogUtils.eTag(TAG, "network error:" + e.getMessage());
                    ToastUtils.showCustomToast("网络异常，请检查网络");
                }
            }
        };
        handler.post(faceCompareRunnable);
    }

    /**
     * Turns the session code into the shared ExampleApplication.livenessList that startCollect
     * hands to the SDK. Each recognized digit adds one action, in a fixed order whatever its
     * position: 045 and 540 both give Eye, HeadUp, Mouth. Digits other than 0, 4, 5 and 7 are
     * ignored, and a repeated digit adds its action once.
     */
    private void addActionLive(String action) {
        // Cleared first, so actions from an earlier attempt are not carried over.
        ExampleApplication.livenessList.clear();
        if (action.contains("0")) {
            ExampleApplication.livenessList.add(LivenessTypeEnum.Eye);
        }
        if (action.contains("4")) {
            ExampleApplication.livenessList.add(LivenessTypeEnum.HeadUp);
        }
        if (action.contains("5")) {
            ExampleApplication.livenessList.add(LivenessTypeEnum.Mouth);
        }
        if (action.contains("7")) {
            // 随机左右摇头
            if (new Random().nextInt() % 2 == 0) {
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadRight);
            } else {
                ExampleApplication.livenessList.add(LivenessTypeEnum.HeadLeft);
            }
        }
    }

    // 活体检测
    private void startCollect() {
        // Copies thresholds from quality level 2 into the SDK's FaceConfig and adds fixed
        // detection settings and the action list. It then stores the config and opens
        // FaceLiveNessExpActivity for REQUEST_CODE_LIVENESS. addActionLive must run first, because
        // the list it fills is read here.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        QualityConfigManager manager = QualityConfigManager.getInstance();
        manager.readQualityFile(getApplicationContext(), 2);
        QualityConfig qualityConfig = manager.getConfig();
        // Without a quality config the method returns before the liveness screen opens, so the
        // flow stops with no message.
        if (qualityConfig == null) {
            return;
        }
        // 设置模糊度阀值
        config.setBlurnessValue(qualityConfig.getBlur());
        // 设置最小光照阀值
        config.setBrightnessValue(qualityConfig.getMinIllum());
        // 设置最大光照阀值
        config.setBrightnessMaxValue(qualityConfig.getMaxIllum());
        // 设置左眼遮挡阀值
        config.setOcclusionLeftEyeValue(qualityConfig.getLeftEyeOcclusion());
        // 设置右眼遮挡阀值
        config.setOcclusionRightEyeValue(qualityConfig.getRightEyeOcclusion());
        // 设置鼻子遮挡阀值
        config.setOcclusionNoseValue(qualityConfig.getNoseOcclusion());
        // 设置嘴巴遮挡阀值
        config.setOcclusionMouthValue(qualityConfig.getMouseOcclusion());
        // 设置左脸颊遮挡阀值
        config.setOcclusionLeftContourValue(qualityConfig.getLeftContourOcclusion());
        // 设置右脸颊遮挡阀值
        config.setOcclusionRightContourValue(qualityConfig.getRightContourOcclusion());
        // 设置下巴遮挡阀值
        config.setOcclusionChinValue(qualityConfig.getChinOcclusion());
        // 设置人脸姿态角阀值
        config.setHeadPitchValue(qualityConfig.getPitch());
        config.setHeadYawValue(qualityConfig.getYaw());
        config.setHeadRollValue(qualityConfig.getRoll());
        // 最小检测人脸
        config.setMinFaceSize(200);
        // 人脸检测阀值
        config.setNotFaceValue(0.6f);

        // 设置闭眼阀值
        config.setEyeClosedValue(0.7f);
        // 设置每帧检测并发数
        config.setCacheImageNum(3);
        // The static list filled by addActionLive from the session code.
        config.setLivenessTypeList(ExampleApplication.livenessList);
        config.setLivenessRandom(ExampleApplication.isLivenessRandom);
        config.setSound(ExampleApplication.isOpenSound);
        config.setScale(1.0f);
        config.setCropHeight(640);
        config.setCropWidth(480);
        config.setEnlargeRatio(1.5f);
        config.setTimeDetectModule(150000);
        config.setFaceFarRatio(0.4f);
        config.setFaceClosedRatio(1.0f);

        // The config is written back before the liveness screen is launched.
        FaceSDKManager.getInstance().setFaceConfig(config);
        // 活体检测
        Intent liveness = new Intent(getApplicationContext(), FaceLiveNessExpActivity.class);
        startActivityForResult(liveness, REQUEST_CODE_LIVENESS);
    }

    //人脸比对
    private void combinationWitness(final String acc_token, final String base64, final int model) {
        // Compares two faces on the remote match endpoint: the live capture, sent with HIGH
        // liveness control, against the card photo in idCardInfo when model is 1, or against
        // existingInfo otherwise. error_code 0 with error_msg SUCCESS is required before the score
        // is read, and a score of 70 or more passes. Example: 85.3 passes and, for model 1, shows
        // the success panel; 69.9 shows the face-mismatch toast.
        liveNessRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> mapImage = new HashMap<>();
                    Map<String, String> mapImage1 = new HashMap<>();
                    List<Map<String, String>> list = new ArrayList<>();
                    if (model == 1) {
                        mapImage.put("image", base64);
                        mapImage.put("image_type", "BASE64");
                        mapImage.put("liveness_control","HIGH");
                        mapImage1.put("image", idCardInfo.getBase64());
                        mapImage1.put("image_type", "BASE64");
                    } else {
                        mapImage.put("image", base64);
                        mapImage.put("image_type", "BASE64");
                        mapImage.put("liveness_control","HIGH");
                        mapImage1.put("image", existingInfo.getBase64());
                        mapImage1.put("image_type", "BASE64");
                    }
                    // The live image is first and the reference image second in the JSON array
                    // sent as the body.
                    list.add(mapImage);
                    list.add(mapImage1);
                    String images = new Gson().toJson(list);
                    Log.i(TAG, "params" + images);
                    String s = HttpUtil.post("https://aip.baidubce.com/rest/2.0/face/v3/match", acc_token, images);
                    LogUtils.iTag(TAG, "人脸比对：" + s);

                    if (checkResult(s)) {
                        ToastUtils.showCustomToast("网络异常，请检查网络");
                        return;
                    }

                    JSONObject object = new JSONObject(s);
                    final int errcode = object.getInt("error_code");
                    final String error_msg = object.getString("error_msg");

                    // Both conditions must hold to continue. Only 223120 gets a toast; other
                    // failures are just logged.
                    if (errcode != 0 || !error_msg.equals("SUCCESS")) {
                        if (errcode == 223120) {
                            ToastUtils.showCustomToast("活体检测未通过，请重新检测");
                        }
                        LogUtils.eTag("err_code:" + errcode + " err_msg:" + error_msg);
                        return;
                    }

                    JSONObject newObject = object.getJSONObject("result");

                    double score = newObject.getDouble("score");
                    if (score >= 70) {
                        LogUtils.iTag("身份证照片和人脸对比成功");
                        if (model == 1) {
                            ToastUtils.showCustomToast("实名认证成功");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    validationSuccess(true);
                                }
                            });
                        } else {
                            // For a model other than 1, existingInfo must also have a number and
                            // match idCardInfo on both number and name. With no number the flow
                            // ends without any message.
                            if (!TextUtils.isEmpty(existingInfo.getNumber())){
                                if (existingInfo.getNumber().equals(idCardInfo.getNumber())
                                        && existingInfo.getName().equals(idCardInfo.getName())) {
                                    ToastUtils.showCustomToast("实名认证成功");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            validationSuccess(true);
                                        }
                                    });
                                } else {
                                    ToastUtils.showCustomToast("姓名和身份证号不一致");
                                }
                            }
                        }
                    } else {
                        ToastUtils.showCustomToast("身份证照片与当前人脸不一致");
                    }
                } catch (Exception e) {
                    LogUtils.eTag(TAG, "人脸对比异常：" + Log.getStackTraceString(e));
                    ToastUtils.showCustomToast("网络异常，请检查网络");
                }
            }
        };
        handler.post(liveNessRunnable);
    }


    /**
     * True when the text contains No address. Callers treat this as a failed connection rather
     * than a service reply.
     */
    private boolean checkResult(String result) {
        return result.contains("No address");
    }

    /**
     * 人脸与公安比对
     */
    private void policeyComparison(final String accessToken, final String base64) {
        // Sends number, name and the live face image, with NORMAL liveness control, to the remote
        // verify endpoint. When the reply has a result object, verify_status 0 with a score of 80
        // or more passes: 85 succeeds and 79 asks for a new shot. Status 1 reports a name/number
        // mismatch and status 2 a low-quality picture; any other status does nothing.
        matchRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("id_card_number", idCardInfo.getNumber());
                    map.put("name", idCardInfo.getName());
                    map.put("image", base64);
                    map.put("liveness_control", "NORMAL");
                    String params = new Gson().toJson(map);
                    final String s = HttpUtil.post("https://aip.baidubce.com/rest/2.0/face/v4/mingjing/verify",
                            accessToken, params);
                    if (checkResult(s)) {
                        ToastUtils.showCustomToast("网络异常，请检查网络");
                        return;
                    }
                    LogUtils.iTag(TAG, "公安对比 " + s);
                    JSONObject jsonObject = new JSONObject(s);
                    // The check is on the raw text, so any occurrence of the word result in the
                    // reply takes this branch.
                    if (s.contains("result")) {
                        JSONObject newJsonObject = jsonObject.getJSONObject("result");
                        final double score = newJsonObject.getDouble("score");
                        final int status = newJsonObject.getInt("verify_status");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (status == 0) {
                                    if (score >= 80) {
                                        LogUtils.e(TAG, "人脸识别通过 ");
                                        validationSuccess(true);
                                    } else {
                                        LogUtils.e(TAG, "人脸识别不通过 ");
                                        ToastUtils.showCustomToast("身份认证失败，请重新拍摄");
                                    }
                                } else if (status == 1) {
                                    LogUtils.e(TAG, "身份证号与姓名不匹配或该身份证号不存在 ");
                                    ToastUtils.showCustomToast("身份证号与姓名不匹配");
                                } else if (status == 2) {
                                    LogUtils.e(TAG, "公安网图片不存在或质量过低");
                                    ToastUtils.showCustomToast("图片质量过低，请重新拍摄");
                                }
                            }
                        });
                    } else {
                        // Throws when error_code is absent, which sends the flow to the catch
                        // block and its different toast. Otherwise the value is ignored.
                        jsonObject.getInt("error_code");
                        ToastUtils.showCustomToast("实名认证失败，请检查上传信息");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.eTag(TAG, "公安对比异常：" + e.getMessage());
                    ToastUtils.showCustomToast("实名认证失败，请重新上传");
                }
            }
        };
        handler.post(matchRunnable);
    }


    /**
     * Switches to the success panel and paints both step lines and labels orange. With isStatus
     * true, the masked name and number come from idCardInfo, the time is the current time, and
     * saveDatas uploads the record. With false, the panel is filled from the intent's idUser_info
     * Parcelable, which must be present.
     */
    private void validationSuccess(boolean isStatus) {
        // Touches views, so it must run on the UI thread. The background steps reach it through
        // runOnUiThread.
        id_layout.setVisibility(View.GONE);
        layout_success.setVisibility(View.VISIBLE);
        view_line_first.setBackgroundColor(Color.parseColor("#FF770D"));
        view_line_second.setBackgroundColor(Color.parseColor("#FF770D"));
        text_face.setTextColor(Color.parseColor("#FF770D"));
        text_success.setTextColor(Color.parseColor("#FF770D"));
        two_layout.setBackgroundResource(R.drawable.shape_inner_auth);
        three.setVisibility(View.GONE);
        three_layout.setBackgroundResource(R.mipmap.check_finish);
        if (isStatus){
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formats in a fixed GMT+08 zone, independent of the device's zone.
            sf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            String date = sf.format(new Date(System.currentTimeMillis()));
            realName.setText(noPassByName(idCardInfo.getName()));
            idCard_number.setText(noPassByNumber(idCardInfo.getNumber()));
            time.setText(date);
            saveDatas();
        }else {
            IdCardInfo extra = getIntent().getParcelableExtra("idUser_info");
            realName.setText(noPassByName(extra.getName()));
            idCard_number.setText(noPassByNumber(extra.getNumber()));
            time.setText(extra.getAuthTime());
        }
    }

    //将认证信息上传到数据库
    private void saveDatas() {

        // Uploads idCardInfo to the app server with the stored JWT. Only HTTP 200 with a body code
        // of 200 marks the user as bound in preferences. The success panel is already showing, so
        // a failure here only produces a toast.
        phoneService.updateRealUser(token.getJWT(), idCardInfo).enqueue(new Callback<ResponseCode>() {
            @Override
            public void onResponse(Call<ResponseCode> call, Response<ResponseCode> response) {
                int codes = response.code();
                if (response.body() != null) {
                    LogUtils.iTag(TAG, "更新用户信息成功" + codes);
                    if (codes == 200) {
                        int code = response.body().getCode();
                        if (code == 200) {
                            LogUtils.iTag("实名认证成功");
                            PreferenceUtil.saveBind(PhoneApp.getAppContext(), true);
                        } else {
                            LogUtils.eTag(TAG, "实名认证失败");
                            ToastUtils.showCustomToast("实名认证失败");
                        }
                    } else {
                        LogUtils.eTag(TAG, "服务器异常");
                        ToastUtils.showCustomToast("服务器异常");
                    }
                } else {
                    LogUtils.eTag(TAG, "服务器异常");
                    ToastUtils.showCustomToast("服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseCode> call, Throwable t) {
                LogUtils.eTag(TAG, "网络异常" + t.getMessage());
                ToastUtils.showCustomToast("网络异常");
            }
        });
    }

    /**
     * Keeps the first character and masks the rest. Names longer than two characters get exactly
     * two asterisks (张三丰 gives 张**); one- or two-character names get one (李四 gives 李*).
     * "".replace("", x) simply yields x. An empty name throws at substring.
     */
    private String noPassByName(String name) {
        String lastName = name.substring(0, 1);
        String firstName = name.substring(1, name.length());

        if (name.length() > 2) {
            name = "".replace("", lastName + firstName.replace(firstName, "**"));
        } else {
            name = "".replace("", lastName + "*");
        }
        return name;
    }

    /**
     * Keeps the first four characters and the last one, with eight asterisks between:
     * 123456789012345678 gives 1234********8. Input shorter than four characters throws.
     */
    private String noPassByNumber(String idNumber) {
        return idNumber.substring(0, 4) + "********" +
                idNumber.substring(idNumber.length() - 1, idNumber.length());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result goes to uploadPic according to its contentType extra, using the same
        // file path built at launch. A successful liveness result goes to combinationWitness with
        // model 1. Non-OK results and a null camera intent are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            // 识别成功回调，身份证识别
            if (data != null) {
                if (!isNetwork()) {
                    ToastUtils.showCustomToast("网络异常，请检查网络");
                    return;
                }

                String contentType = data.getStringExtra("contentType");
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        String path = FileUtil.getSaveFile(getApplicationContext(), PERSON_ID_CARD).getAbsolutePath();
                        uploadPic(path, "front");
                    } else if ("IDCardBack".equals(contentType)) {
                        String path = FileUtil.getSaveFile(getApplicationContext(), PERSON_DATABASE).getAbsolutePath();
                        uploadPic(path, "back");
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_LIVENESS && resultCode == RESULT_OK) {
            if (!isNetwork()) {
                ToastUtils.showCustomToast("网络异常，请检查网络");
                return;
            }

            //人脸比对
            String faceComparison = IntentUtils.getInstance().getBitmap();
            // The string from IntentUtils is sent as the BASE64 live image of the comparison.
            combinationWitness(access_token, faceComparison, 1);
            // Closes the liveness screen through ExampleApplication after the comparison has been
            // posted.
            ExampleApplication.destroyActivity("FaceLiveNessExpActivity");
        }
    }

    /**
     * Reads the photo file, encodes it and posts it to the remote ID card OCR on the background
     * thread, then parses the reply on the UI thread. The front fills name, nation, address,
     * number, birth, sex and the card's face photo into idCardInfo and the form. The back fills
     * the two dates and the issuing office. An invalid reply resets that side's image and clears
     * its fields.
     */
    private void uploadPic(final String path, final String idCardSide) {
        uploadRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = FileUtil.readFileByBytes(path);
                    // DEFAULT Base64 inserts line breaks. The URL encoding that follows escapes
                    // them along with plus, slash and equals signs, so the value fits the form
                    // body.
                    String base64 = android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
                    base64 = URLEncoder.encode(base64, "UTF-8");

                    String parmas = "id_card_side=" + idCardSide + "&image=" + base64 + "&detect_photo=true";
                    result = HttpUtil.post("https://aip.baidubce.com/rest/2.0/ocr/v1/idcard",
                            access_token, parmas);
                } catch (Exception e) {
                    // A null result makes the UI step do nothing, with no toast.
                    result = null;
                    LogUtils.e(TAG, "解析异常" + e.getMessage());
                }

                Log.i(TAG, " 2424 " + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any side other than front is handled as the back.
                        if (idCardSide.equals("front")) {
                            if (!TextUtils.isEmpty(result)) {
                                // Labels are checked on the raw text first. A reply missing any of
                                // the six front labels counts as invalid.
                                boolean info = checkIdCard(result);
                                if (!info) {
                                    font.setImageResource(R.mipmap.per_card);
                                    boolean jsonStatus = checkResult(result);
                                    if (jsonStatus) {
                                        ToastUtils.showCustomToast("网络异常，请检查网络");
                                    } else {
                                        ToastUtils.showCustomToast("上传身份证有误，请重新上传");
                                    }
                                    // Clearing all front fields makes confirm report the front as
                                    // not uploaded.
                                    idCardInfo.setName("");
                                    idCardInfo.setNumber("");
                                    idCardInfo.setBase64("");
                                    idCardInfo.setSex("");
                                    idCardInfo.setLocation("");
                                    idCardInfo.setBirth("");
                                    idCardInfo.setNation("");
                                } else {
                                    try {
                                        // A missing label here throws JSONException. The catch
                                        // only logs, so fields set before the failure remain and
                                        // the photo is still shown.
                                        JSONObject object = new JSONObject(result);
                                        String s = object.getString("words_result");
                                        LogUtils.iTag(TAG, "身份证信息获取成功" + s);
                                        JSONObject object1 = new JSONObject(s);
                                        JSONObject obj = object1.getJSONObject("姓名");
                                        idCardInfo.setName(obj.getString("words"));
                                        JSONObject people = object1.getJSONObject("民族");
                                        idCardInfo.setNation(people.getString("words"));
                                        JSONObject home = object1.getJSONObject("住址");
                                        idCardInfo.setLocation(home.getString("words"));
                                        JSONObject identify = object1.getJSONObject("公民身份号码");
                                        idCardInfo.setNumber(identify.getString("words"));
                                        JSONObject birth = object1.getJSONObject("出生");
                                        idCardInfo.setBirth(birth.getString("words"));
                                        JSONObject sex = object1.getJSONObject("性别");
                                        idCardInfo.setSex(sex.getString("words"));
                                        // The card's face photo from the reply. combinationWitness
                                        // later uses it as the reference image.
                                        idCardInfo.setBase64(object.getString("photo"));
                                        idCardInfo.setUserid(userId);
                                        // The return skips filling the form and showing the photo,
                                        // but the partly filled idCardInfo stays.
                                        boolean status = checkFront(idCardInfo);
                                        if (status) {
                                            ToastUtils.showCustomToast("上传身份证有误，请重新上传");
                                            return;
                                        }
                                        name.setText(idCardInfo.getName());
                                        id_number.setText(idCardInfo.getNumber());
                                        String location = idCardInfo.getLocation();
                                        // Example: 广东省深圳市南山区科技园路1号 puts 广东省深圳市南山区 into the region
                                        // field and 科技园路1号 into the detail field.
                                        Pattern pattern = Pattern.compile(regex);
                                        Matcher matcher = pattern.matcher(location);
                                        while (matcher.find()) {
                                            String select_region_content =
                                                    matcher.group(1) + matcher.group(2) + matcher.group(3);
                                            // An unmatched optional group concatenates as the text
                                            // null, which is stripped here. With no county,
                                            // 广东省深圳市null is shown as 广东省深圳市.
                                            String szChange = select_region_content.replaceAll("null","");
                                            selectRegion = szChange;
                                            select_region.setText(szChange);
                                            // If find matches more than once, the last match wins
                                            // for both fields.
                                            detailAddress = matcher.group(4);
                                            detail_address.setText(matcher.group(4));
                                        }

                                    } catch (JSONException e) {
                                        LogUtils.eTag(TAG, "json解析失败" + e.getMessage());
                                        e.printStackTrace();
                                    }
                                    // The same file path is reused for every shot of this side, so
                                    // caching is off to avoid showing the previous photo.
                                    Glide.with(getApplicationContext())
                                            .load(path)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true)
                                            .into(font);
                                }
                            }
                        } else {

                            if (!TextUtils.isEmpty(result)) {
                                // Same raw-text check, for the three back labels.
                                boolean check = checkIdBackCard(result);
                                if (!check) {
                                    boolean jsonStatus = checkResult(result);
                                    if (jsonStatus) {
                                        ToastUtils.showCustomToast("网络异常，请检查网络");
                                    } else {
                                        ToastUtils.showCustomToast("上传身份证有误，请重新上传");
                                    }
                                    back_view.setImageResource(R.mipmap.per_card_back);
                                    // Clearing all three lets confirm report the back as not
                                    // uploaded.
                                    idCardInfo.setInvalid_date("");
                                    idCardInfo.setIssue_date("");
                                    idCardInfo.setIssue_office("");
                                } else {
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        String s = object.getString("words_result");
                                        JSONObject object1 = new JSONObject(s);
                                        JSONObject obj2 = object1.getJSONObject("失效日期");
                                        idCardInfo.setInvalid_date(obj2.getString("words"));
                                        JSONObject obj3 = object1.getJSONObject("签发日期");
                                        idCardInfo.setIssue_date(obj3.getString("words"));
                                        JSONObject obj4 = object1.getJSONObject("签发机关");
                                        idCardInfo.setIssue_office(obj4.getString("words"));

                                        // True means a field is empty. The return skips showing
                                        // the photo, but the other dates stay in idCardInfo, so
                                        // confirm reports the back as unclear.
                                        boolean status = checkBack(idCardInfo);
                                        if (status) {
                                            ToastUtils.showCustomToast("上传身份证有误，请重新上传");
                                            return;
                                        }
                                    } catch (JsonSyntaxException | JSONException e) {
                                        LogUtils.eTag(TAG, "json解析失败" + e.getMessage());
                                    }
                                    Glide.with(getApplicationContext())
                                            .load(path)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true)
                                            .into(back_view);
                                }
                            }
                        }
                    }
                });
            }
        };
        handler.post(uploadRunnable);
    }

    /**
     * Substring test on the whole reply, not on parsed fields, so a label appearing anywhere in
     * the text counts.
     */
    private boolean checkIdCard(String result) {
        return result.contains("公民身份号码") && result.contains("姓名")
                && result.contains("性别") && result.contains("民族")
                && result.contains("住址") && result.contains("出生");
    }

    /**
     * Same test for the three back-side labels.
     */
    private boolean checkIdBackCard(String result) {
        return result.contains("失效日期") && result.contains("签发机关")
                && result.contains("签发日期");
    }


    /**
     * True when the text contains no error substring.
     */
    private boolean isCorrect(String resultJson) {
        return !resultJson.contains("error");
    }

    /**
     * 检测身份证正面图片提取的信息是否存在错误
     * return false代表无错误
     */
    private boolean checkFront(IdCardInfo idCardInfo) {
        // True when any of the seven front fields is an empty string. Callers treat true as a
        // failed read.
        return idCardInfo.getName().equals("") || idCardInfo.getNumber().equals("") ||
                idCardInfo.getBirth().equals("") || idCardInfo.getLocation().equals("") ||
                idCardInfo.getSex().equals("") || idCardInfo.getBase64().equals("") ||
                idCardInfo.getNation().equals("");
    }

    /**
     * 检测身份证反面图片提取的信息是否存在错误
     * return false 代表无错误
     */
    private boolean checkBack(IdCardInfo idCardInfo) {
        // Same rule for the three back fields.
        return idCardInfo.getIssue_office().equals("") || idCardInfo.getIssue_date().equals("")
                || idCardInfo.getInvalid_date().equals("");
    }

    private void getAccessToken() {

        // Requests a token from the OAuth endpoint with the client-credentials grant, through
        // OkhttpClientUtils. On success the access_token field is replaced. A parse error, an
        // error reply or a network failure is only logged, leaving the previous value, null before
        // the first success, in place.
        String tokens = "https://aip.baidubce.com/oauth/2.0/token?grant_type=client_credentials" +
                "&client_id=YOUR_API_KEY&client_secret=YOUR_SECRET_KEY";

        // 调 API
        okhttpClientUtils.httpClient(tokens, new OkhttpClientUtils.ApiCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    access_token = object.getString("access_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "json解析失败 " + e.getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {
                Log.i(TAG, "认证失败：errorCode " + code + "errmsg " + msg);
            }

            @Override
            public void onFailure(IOException e) {
                Log.e(TAG, "网络异常:" + e.getMessage());
            }
        });
    }

    private void initView() {
        // Binds every view used above. two_layout and view_two share an id, as do three_layout and
        // view_three.
        font = findViewById(R.id.per_card_front);
        back_view = findViewById(R.id.per_card_back);
        name = findViewById(R.id.name);
        id_number = findViewById(R.id.card_num);
        select_region = findViewById(R.id.select_area);
        detail_address = findViewById(R.id.detail_address);
        confirm = findViewById(R.id.auth_confirm);
        realName = findViewById(R.id.text_real_name);
        idCard_number = findViewById(R.id.id_number);
        time = findViewById(R.id.auth_time);
        layout_success = findViewById(R.id.auth_third);
        id_layout = findViewById(R.id.id_layout);
        view_line_first = findViewById(R.id.line_one);
        view_line_second = findViewById(R.id.line_two);
        view_two = findViewById(R.id.two_layout);
        view_three = findViewById(R.id.three_layout);
        text_face = findViewById(R.id.text_face);
        text_success = findViewById(R.id.text_success);
        two_layout = findViewById(R.id.two_layout);
        three_layout = findViewById(R.id.three_layout);
        down = findViewById(R.id.down);
        three = findViewById(R.id.test_three);
        modify = findViewById(R.id.auth_modify);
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
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds SD-root/image/frameName.jpg, creating the image directory if it is missing. Returns
     * null when FileUtils reports no SD root.
     */
    private String getFrameSavePath(String frameName) {
        File rootFile = FileUtils.getSDRootFile();
        if (rootFile == null) {
            return null;
        }
        File file = new File(rootFile.toString() + "/image");
        if (!file.exists()) {
            file.mkdir();
        }
        return file + "/" + frameName + ".jpg";
    }

    /**
     * Static and based on the application context, so no activity instance is needed. True only
     * when there is an active network that reports itself available.
     */
    public static boolean isNetwork(){
        ConnectivityManager manager = (ConnectivityManager) PhoneApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isAvailable());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A checkBind reply arriving later finds the dialog not showing and skips its own dismiss.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the background looper. Runnables not yet started are discarded, along with the UI
        // work they would have posted.
        handlerThread.quit();
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }
}
