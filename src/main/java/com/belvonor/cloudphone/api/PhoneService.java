/*
 * Declares the backend's HTTP endpoints as a Retrofit interface.
 * ApiClient.getClient().create(PhoneService.class) turns each method into a request, writes @Body
 * objects and maps as JSON through Gson, and parses responses into the declared types. Most
 * methods return a Call that the caller runs with execute() or enqueue(). The upload methods
 * return an Observable of the full Response, which the synchronous RxJava3 adapter runs on the
 * subscribing thread. Most calls take the token as an explicit Authorization header, which
 * CheckTokenInterceptor replaces with a fresh token when it retries after a 401.
 */
package com.belvonor.cloudphone.api;

import com.belvonor.cloudphone.baidu.net.PhoneImageObj;
import com.belvonor.cloudphone.baidu.net.PhoneImageReq;
import com.belvonor.cloudphone.data.Action;
import com.belvonor.cloudphone.data.ApkBindUserReq;
import com.belvonor.cloudphone.data.ApkIsUploadReq;
import com.belvonor.cloudphone.data.ApkIsUploadRes;
import com.belvonor.cloudphone.data.BatchOperationPhoneRes;
import com.belvonor.cloudphone.data.BatchOperationReq;
import com.belvonor.cloudphone.data.BatchRootReq;
import com.belvonor.cloudphone.data.CloudPhone;
import com.belvonor.cloudphone.data.CloudPhoneCmd;
import com.belvonor.cloudphone.data.CloudPhoneList;
import com.belvonor.cloudphone.data.ContactInformation;
import com.belvonor.cloudphone.data.EmailReq;
import com.belvonor.cloudphone.data.EmailUserReq;
import com.belvonor.cloudphone.data.FeedBackContent;
import com.belvonor.cloudphone.data.ForgetPwdReq;
import com.belvonor.cloudphone.data.GraphicVerCodeReq;
import com.belvonor.cloudphone.data.GroupingPhoneListRes;
import com.belvonor.cloudphone.data.GroupingRes;
import com.belvonor.cloudphone.data.IdCardInfo;
import com.belvonor.cloudphone.data.InstalledApkRes;
import com.belvonor.cloudphone.data.InstalledAppReq;
import com.belvonor.cloudphone.data.LoginReq;
import com.belvonor.cloudphone.data.LoginRes;
import com.belvonor.cloudphone.data.MachineInfo;
import com.belvonor.cloudphone.data.Mobile;
import com.belvonor.cloudphone.data.MobileCheckReq;
import com.belvonor.cloudphone.data.Phone;
import com.belvonor.cloudphone.data.RegisterUser;
import com.belvonor.cloudphone.data.RenamePhoneReq;
import com.belvonor.cloudphone.data.RenewalReq;
import com.belvonor.cloudphone.data.ReportScreenShotReq;
import com.belvonor.cloudphone.data.RequestUserId;
import com.belvonor.cloudphone.data.ResponseCode;
import com.belvonor.cloudphone.data.SmsVerReq;
import com.belvonor.cloudphone.data.Token;
import com.belvonor.cloudphone.data.UpdatePassword;
import com.belvonor.cloudphone.data.UploadModelReq;
import com.belvonor.cloudphone.data.UserInfoRes;
import com.belvonor.cloudphone.data.VersionUpdateReq;
import com.belvonor.cloudphone.data.VersionUpdateRes;
import com.belvonor.cloudphone.data.phone.UserPermission;
import com.belvonor.cloudphone.data.upload.IdNumberReq;
import com.belvonor.cloudphone.data.upload.UploadResponse;
import com.belvonor.cloudphone.net.BaseObj;
import com.belvonor.cloudphone.net.ConnectTokenObj;
import com.belvonor.cloudphone.net.GroupingBaseObj;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface PhoneService {
    /**
     * 个人登录
     *
     * @param loginReq
     * @return
     */
    @POST("/api/tunny/beta_token/get")
    Call<LoginRes> individualLogin(@Body LoginReq loginReq);

    /**
     * 获取验证码
     *
     * @param
     * @return
     */
    @GET("/api/mule/version/captcha")
    Call<GraphicVerCodeReq> pictureConfirm();

    /**
     * 校验手机号码是否存在
     *
     * @param
     * @return
     */
    @POST("/api/tunny/users/check_mobile_exist")
    Call<MobileCheckReq> checkMobile(@Body Mobile mobile);

    /**
     * 发送短信验证码
     *
     * @param
     * @return
     */
    @POST("/api/mule/version/send_sms")
    Call<ResponseCode> requestSmsSend(@Header("Authorization") String token, @Body SmsVerReq smsVerReq);


    /**
     * 发送邮箱验证码
     *
     * @param
     * @return
     */
    @POST("/api/mule/version/send_mail")
    Call<ResponseCode> requestEmailsend(@Body EmailReq emailReq);

    /**
     * 注册账号
     *
     * @param
     * @return
     */
    @POST("/api/tunny/external_users")
    Call<ResponseCode> register(@Body RegisterUser registerUser);

    /**
     * 个人短信登陆
     *
     * @param params
     * @return
     */
    @POST("api/tunny/users/sms_login")
    Call<LoginRes> individualSmsLogin(@Body HashMap<String, Object> params);

    /**
     * 登录
     *
     * @param loginReq
     * @return
     */
    @POST("/api/tunny/token/get")
    Call<Token> login(@Body LoginReq loginReq);

    /**
     * 验证码 找回密码
     *
     * @param forgetPwdReq
     * @return
     */
    @POST("/api/mule/version/verify_phone")
    Call<ResponseCode> verifyPhone(@Header("Authorization") String token, @Body ForgetPwdReq forgetPwdReq);

    /**
     * 新老用户获取手机验证码
     *
     * @param params
     * @return
     */
    @POST("api/tunny/users/sms_captcha")
    Call<ResponseCode> requestSmsSend(@Body HashMap<String, Object> params);


    /**
     * 忘记密码
     *
     * @param forgetPwdReq
     * @return
     */
    @POST("/api/tunny/client_update_password")
    Call<ResponseCode> forgetPassword(@Body ForgetPwdReq forgetPwdReq);

    /**
     * 退出登录
     *
     * @return
     */
    @POST("/api/tunny/logout")
    Call<Token> logout(@Body String str);

    /**
     * 刷新token
     *
     * @return
     */
    @POST("/api/tunny/token/refresh")
    Call<Token> refreshToken(@Header("Authorization") String token, @Body Token oldToken);

    /**
     * 修改手机号时的请求
     *
     * @param forgetPwdReq
     * @return
     */
    @POST("/api/tunny/change_user_phone")
    Call<ResponseBody> modifyPhone(@Header("Authorization") String token, @Body ForgetPwdReq forgetPwdReq);

    /**
     * 修改邮箱时的请求
     *
     * @param emailUserReq
     * @return
     */
    @POST("/api/tunny/change_user_email")
    Call<ResponseCode> modifyEmail(@Header("Authorization") String token, @Body EmailUserReq emailUserReq);

    /**
     * 修改密码
     *
     * @param updatePassword
     * @return
     */
    @PATCH("/api/tunny/users/update_password")
    Call<Void> modifyPassword(@Header("Authorization") String token, @Body UpdatePassword updatePassword);


    /**
     * 最新修改密码
     *
     * @return
     */
    @PATCH("/api/tunny/users/update_password_v2")
    Call<Void> modifyPassword(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * 个人查询号码列表
     *
     * @return
     */
    @GET("/api/mule/all_phones")
    Call<CloudPhoneList> getPhoneList(@Header("Authorization") String token);

    /**
     * 旧版查询号码列表
     *
     * @return
     */
    @GET("/api/donkey/my_phones")
    Call<List<Phone>> getPhoneList_deprecated(@Header("Authorization") String token);


    /**
     * 任务代理
     *
     * @param action
     * @return
     */
    @POST("/api/mule/my_phones/{id}/action")
    Call<ResponseBody> reportStatus(@Header("Authorization") String token, @Path("id") String id, @Body Action action);

    /**
     * 监测容器是否就绪
     *
     * @param id
     * @return
     */
    @GET("/api/mule/phones/{id}/status/check")
    Call<CloudPhone> restartCheckPhone(@Header("Authorization") String token, @Path("id") String id);


    /**
     * 用户获取信息
     *
     * @param
     * @return
     */
    @GET("/api/tunny/users/self")
    Call<UserInfoRes> getUserInfo(@Header("Authorization") String token);

    /**
     * 云机批量重新安装、初始化、重启、重启并重装操作
     *
     * @return
     */
    @POST("/api/astutephone/UpdNotice/send")
    Call<ResponseBody> batchOperation(@Header("Authorization") String token, @Body BatchOperationReq batchOperationReq);

    /**
     * 恢复出厂设置
     */
    @POST("/api/mule/phones/reset")
    Call<ResponseBody> resetPhone(@Header("Authorization") String token, @Body BatchOperationPhoneRes batchOperationPhoneRes);

    /**
     * 重启云手机
     */
    @POST("/api/mule/phones/rebuild")
    Call<ResponseBody> rebuildPhone(@Header("Authorization") String token, @Body BatchOperationPhoneRes batchOperationPhoneRes);

    /**
     * 打开或关闭root
     */
    @POST("/api/mule/phones/root")
    Call<ResponseBody> openOrCloseRoot(@Header("Authorization") String token, @Body BatchRootReq batchRootReq);

    /**
     * 云机重命名接口
     *
     * @return
     */
    @PATCH("/api/mule/private_phones/{id}")
    Call<ResponseBody> renamePhone(@Header("Authorization") String token, @Path("id") String id, @Body RenamePhoneReq renamePhoneReq);

    /**
     * 客户端上传操作数据的申明前提
     *
     * @param feedBackContent 提交反馈的实体类
     * @return
     */
    @POST("/api/mule/beta_feedback")
    Call<Void> feedBack(@Header("Authorization") String token, @Body FeedBackContent feedBackContent);

    /**
     * 系统提供联系我们内容接口
     *
     * @return
     */
    @GET("/api/mule/get_contact_information")
    Call<ContactInformation> getContactInformation();

    /**
     * 版本升级
     *
     * @param versionUpdateReq
     * @return
     */
    @POST("/api/mule/check_version")
    Call<VersionUpdateRes> versionUpdate(@Header("Authorization") String token, @Body VersionUpdateReq versionUpdateReq);

    /** The new version's installer, from the link that check_version gives. */
    @GET
    @Streaming
    Call<ResponseBody> downloadApk(@Url String url);


    /**
     * 存储上传文件的md5
     */
    @POST("/api/astutephone/files/create")
    Call<ResponseBody> filesBindUser(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * 无GMS版本上传云机
     *
     * @param modelReq
     * @return
     */
    @POST("api/astutephone/phone_models/add")
    Call<ResponseBody> addModel(@Body UploadModelReq modelReq);


    /**
     * 新上传APK接口
     */
    @Multipart
    @PUT("/api/whale/fileserver/{filename}/user_upload")
    Observable<retrofit2.Response<UploadResponse>> uploadApkFile(@Header("Authorization") String token, @Header("Md5") String md5, @Header("Size") long size,
                                                                 @Header("Type") int type, @Header("uuid") String uuid,
                                                                 @Path("filename") String filename, @Part MultipartBody.Part face);

    /**
     * 上传APK接口
     */
    @Multipart
    @POST("/api/astutephone/file/upload")
    Observable<retrofit2.Response<UploadResponse>> uploadApkFile(@Header("Authorization") String token,
                                                                 @PartMap HashMap<String, RequestBody> requestData,
                                                                 @Part MultipartBody.Part face);

    /**
     * 新上传文件到ceph存储
     *
     * @return
     */
    @Multipart
    @PUT("/api/whale/fileserver/{filename}/upload")
    Observable<retrofit2.Response<UploadResponse>> uploadFile(@Header("Authorization") String token, @Header("Md5") String md5, @Header("Size") long size,
                                                              @Header("Type") int type, @Header("uuid") String uuid,
                                                              @Path("filename") String filename, @Part MultipartBody.Part face);


    /**
     * APK绑定用户
     *
     * @param params
     * @return
     */
    @POST("/api/astutephone/apps/bind_user")
    Call<BaseObj<ApkIsUploadRes>> isApkUpload(@Header("Authorization") String token, @Body ApkIsUploadReq params);

    /**
     * apk绑定用户
     *
     * @param params
     * @return
     */
    @POST("/api/astutephone/apps/create_bind")
    Call<BaseObj<ApkIsUploadRes>> bindApk(@Header("Authorization") String token, @Body ApkBindUserReq params);

    /**
     * 获取用户权限接口
     *
     * @return
     */
    @GET("/api/mule/user_action_permissions/client")
    Call<UserPermission> checkUserPermissions(@Header("Authorization") String token);

    /** 删除用户
     * @param id 用户id
     * @return
     */
    @DELETE("/api/tunny/users/{id}")
    Call<ResponseBody> deleteUser(@Header("Authorization") String token, @Path("id") int id);

    /**
     * 上报截屏日志
     *
     * @return
     */
    @POST("/api/eagle/reportscreenshotlog")
    Call<Void> screenShotLog(@Header("Authorization") String token, @Body ReportScreenShotReq reportScreenShotReq);

    /**
     * 是否上传了APK
     *
     * @return
     */
    @POST("/api/astutephone/apps/list")
    Call<ResponseBody> getCloudAppsList(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * 是否安装了APK
     *
     * @return
     */
    @POST("/api/astutephone/apps/install_list")
    Call<BaseObj<InstalledApkRes>> getInstalledApp(@Header("Authorization") String token, @Body InstalledAppReq installedAppReq);

    /**
     * 文件分发
     *
     * @return
     */
    @POST("/api/astutephone/files/list")
    Call<ResponseBody> getCloudFilesList(@Header("Authorization") String token, @Body HashMap<String, Object> params);


    /**
     * 是否实名
     *
     * @return
     */
    @POST("/api/astutephone/user/search_idcard")
    Call<ResponseBody> selectRealUser(@Header("Authorization") String token, @Body IdCardInfo idCardInfo);

    /**
     * 是否实名修改
     *
     * @return
     */
    @POST("api/astutephone/user/update_idcard")
    Call<ResponseCode> updateRealUser(@Header("Authorization") String token, @Body IdCardInfo idCardInfo);

    /**
     * 保存真机信息
     *
     * @return
     */
    @POST("/api/astutephone/realphone/save_info")
    Call<ResponseBody> save_info(@Body HashMap<String, Object> params);


    /**
     * 云机推送TOKEN
     *
     * @return
     */
    @POST("/api/mule/notification_push/machine_token")
    Call<ResponseBody> uploadPushToken(@Header("Authorization") String token, @Body MachineInfo machineInfo);

    /**
     * 解绑云机推送TOKEN
     *
     * @return
     */
    @POST("/api/mule/notification_push/cancel_machine_token")
    Call<ResponseBody> cancelPushToken(@Header("Authorization") String token, @Body MachineInfo machineInfo);

    /**
     * 根据id判断用户是否是绑定过的用户
     *
     * @param params
     * @return
     */
    @POST("api/astutephone/user/idcardexist")
    Call<ResponseBody> isBindingUser(@Header("Authorization") String token, @Body IdNumberReq params);

    /**
     * 创建手机组
     *
     * @return
     */
    @POST("/api/astutephone/phone_group/create")
    Call<GroupingBaseObj<GroupingRes>> createGrouping(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * 创建手机组(百度)
     *
     * @return
     */
    @POST("/api/partnerphone/baidu_phone_group/create")
    Call<GroupingBaseObj<GroupingRes>> createGroupingBaidu(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * 手机组列表
     *
     * @return
     */
    @POST("/api/astutephone/phone_group/search")
    Call<GroupingBaseObj<List<GroupingRes>>> getGroupingList(@Header("Authorization") String token, @Body GroupingRes groupingRes);


    /**
     * 分组下手机列表
     *
     * @return
     */
    @POST("/api/astutephone/phone_group/list")
    Call<GroupingBaseObj<GroupingPhoneListRes>> getGroupingPhoneList(@Header("Authorization") String token, @Body HashMap<String, Object> params);


    /**
     * 删除手机组
     *
     * @return
     */
    @POST("/api/astutephone/phone_group/delete")
    Call<GroupingBaseObj> deleteGrouping(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * 删除手机组(百度)
     *
     * @return
     */
    @POST("/api/partnerphone/baidu_phone_group/delete")
    Call<GroupingBaseObj> deleteGroupingBaidu(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * 更新手机组
     *
     * @return
     */
    @POST("/api/astutephone/phone_group/update")
    Call<GroupingBaseObj> updateGrouping(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * 更新手机组(百度)
     *
     * @return
     */
    @POST("/api/partnerphone/baidu_phone_group/update")
    Call<GroupingBaseObj> updateGroupingBaidu(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * 移动手机组
     *
     * @return
     */
    @POST("/api/astutephone/phone_group/move")
    Call<GroupingBaseObj> moveGrouping(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * 移动手机组（百度）
     *
     * @return
     */
    @POST("/api/partnerphone/baidu_phone_group/move")
    Call<GroupingBaseObj> moveGroupingBaidu(@Header("Authorization") String token, @Body HashMap<String, Object> params);


    /**
     * 是否下载安装续费
     *
     * @return
     */
    @POST("/api/astutephone/goods_upgrade/list")
    Call<ResponseBody> checkIsRenewal(@Header("Authorization") String token, @Body RenewalReq renewalReq);


    /**
     * 向云机发送指令
     *
     * @param
     */
    @POST("/api/astutephone/upd_notice/forward")
    Call<ResponseBody> sendActionToCloudPhone(@Header("Authorization") String token, @Body CloudPhoneCmd cloudPhoneCmd);

    /**
     * 向云机发送指令(百度)
     *
     * @param
     */
    @POST("/api/partnerphone/batch_distribute")
    Call<ResponseBody> sendActionToCloudPhoneBaidu(@Header("Authorization") String token, @Body HashMap<String, Object> params);


    /**
     * 申请免费试用手机
     *
     * @param requestUserId
     * @return
     */
    @POST("/api/astutephone/personalTrialPhone/applyTrial")
    Call<ResponseBody> getFreeTrialPhone(@Header("Authorization") String token, @Body RequestUserId requestUserId);

    /**
     * 手机组管理
     *
     * @param params
     * @return
     */
    @POST("/api/partnerphone/console/batch_operation")
    Call<ResponseBody> batchOperationBaidu(@Header("Authorization") String token, @Body HashMap<String, Object> params);


    /**
     * 百度云机任务提交
     *
     * @return
     */
    @POST("/api/partnerphone/console/task/commitV2")
    Call<ConnectTokenObj> baiduPhoneOperation(@Header("Authorization") String token, @Body HashMap<String, Object> params);


    /**
     * Posts the map as a JSON object with the caller's token and parses the reply into
     * ConnectTokenObj, the same type that baiduPhoneOperation, modifyBaiduPhoneInfo and
     * videoUpload return. The map's keys and value types are set by the caller and are not checked
     * here.
     */
    @POST("/api/partnerphone/console/vm/connectToken")
    Call<ConnectTokenObj> connectToken(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * Same shape as connectToken: a caller-built map sent as JSON with an explicit Authorization
     * header. When the call comes from the shared client, a 401 reply is retried once by
     * CheckTokenInterceptor.
     */
    @POST("/api/partnerphone/console/ChangePhoneInfo")
    Call<ConnectTokenObj> modifyBaiduPhoneInfo(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * 获取可拉流的ip和port   百度云机视频流
     *
     * @return
     */
    @POST("/api/partnerphone/console/proxy/vmProxyAuthInfo")
    Call<BaseObj<String>> vmProxyAuthInfo(@Header("Authorization") String token, @Body HashMap<String, Object> params);

    /**
     * 获取视频流  --- base64位    百度云机视频流
     *
     * @return
     */
    @POST
    Call<PhoneImageObj> getBaiduPhoneImage(@Url String url, @Body PhoneImageReq imageReq);

    /**
     * 以下是视频流相关
     */


    @POST("/api/astutephone/files/takevideo")
    Call<ConnectTokenObj> videoUpload(@Header("Authorization") String token, @Body HashMap<String, Object> params);

}
