/*
 * Declares the app's HTTP endpoints as a Retrofit interface: each method's annotation gives the
 * verb and a path relative to the Retrofit base URL, and Retrofit generates the implementation.
 * Returning Observable requires an RxJava 2 call adapter on the Retrofit builder; the request goes
 * out when the Observable is subscribed. Methods typed ResponseBody hand back the raw, undecoded
 * body for the caller to read, while the other return types are decoded by the registered
 * converter. @Query arguments always travel in the URL, even on POST and PUT, so none of them end
 * up in a request body.
 */
package cn.norvaro.http.api.service;

import cn.norvaro.http.api.model.entity.DeviceGpsInfo;
import cn.norvaro.http.api.model.entity.DeviceSettingsData;
import cn.norvaro.http.api.model.entity.DevicesSettingChangeID;
import cn.norvaro.http.api.model.entity.EntitySimFlowIccidReturn;
import cn.norvaro.http.api.model.entity.EntitySimFlowPackageRechargeReturn;
import cn.norvaro.http.api.model.entity.EntitySimFlowPackageReturn;
import cn.norvaro.http.api.model.entity.EntityUsersGet;
import cn.norvaro.http.api.model.entity.EntityUsersHead;
import cn.norvaro.http.api.model.entity.EntityUsersNotificationLogout;
import cn.norvaro.http.api.model.entity.EntityUsersNotificationRegister;
import cn.norvaro.http.api.model.entity.EntityUsersPut;
import cn.norvaro.http.api.model.entity.EntityUsersTokenEffectiveReturn;
import cn.norvaro.http.api.model.entity.EntityUsersVehiclesShares;
import cn.norvaro.http.api.model.entity.EntityVehiclesBind;
import cn.norvaro.http.api.model.entity.EntityVehiclesBinds;
import cn.norvaro.http.api.model.entity.EntityVehiclesGetReturn;
import cn.norvaro.http.api.model.entity.EntityVehiclesLocationReturn;
import cn.norvaro.http.api.model.entity.EntityVehiclesPut;
import cn.norvaro.http.api.model.entity.EntityVehiclesShare;
import cn.norvaro.http.api.model.entity.EntityVehiclesShared;
import cn.norvaro.http.api.model.entity.EntityVehiclesShares;
import cn.norvaro.http.api.model.entity.EntityVehiclesUnshare;
import cn.norvaro.http.api.model.entity.ExpireInfo;
import cn.norvaro.http.api.model.entity.MobileExist;
import cn.norvaro.http.api.model.entity.MsgCodeReturn;
import cn.norvaro.http.api.model.entity.NabtoInfo;
import cn.norvaro.http.api.model.entity.SimpleMsgReturn;
import cn.norvaro.http.api.model.entity.UsersLoginToken;
import cn.norvaro.http.api.model.entity.UsersRegister;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 依据Retrofit库的要求创建接口列表
 */
public interface NorvaroNewAPIService {


    /*************************************设备登陆与注册(/auth)************************************/
    @POST("auth/app")
    Observable<UsersLoginToken> authLogin(@Query("username") String mobile,
                                          @Query("password") String password);

    /**
     * Mobile, password and code are sent as query parameters with no body, and the outcome comes
     * back as a raw body the caller must parse.
     */
    @POST("auth/register")
    Observable<ResponseBody> authRegister(@Query("mobile") String mobile,
                                  @Query("password") String password,
                                  @Query("code") String code);

    /**
     * Takes no arguments, and the reply is not decoded.
     */
    @GET("logout")
    Observable<ResponseBody> authLogout();

    /**
     * 验证验证码是否有效
     *
     * @param mobile 注册手机号
     * @param caption 验证码
     * @return
     */
    @POST("validatecode/sms")
    Observable<ResponseBody> captchaEffective(@Query("mobile") String mobile,
                                      @Query("code") String caption);

    /**
     * 手机号码是否注册
     *
     * @param mobile 手机号
     * @return
     */
    @POST("auth/mobile/exist")
    Observable<MobileExist> mobileExist(@Query("mobile") String mobile);

    /*****************************************车辆绑定(/vehicles)*******************************************/
    @POST("vehicles/bind")
    Observable<ResponseBody> vehicleBind(@Body EntityVehiclesBind bean);

    /**
     * Retrofit URL-encodes the vehicleId into the path, so a "/" inside it is escaped rather than
     * creating an extra path segment.
     */
    @POST("vehicles/{vehicleId}/unbind")
    Observable<SimpleMsgReturn> vehicleUnbind(@Path("vehicleId") String vehicleId);

    /**
     * Takes no parameters and returns every binding the server reports, decoded as
     * EntityVehiclesBinds.
     */
    @GET("vehicles/bindings")
    Observable<EntityVehiclesBinds> vehicleBinds();

    /*****************************************车辆信息(/vehicles)*******************************************/
    @GET("vehicles/{vehicleId}")
    Observable<EntityVehiclesGetReturn> vehicleGet(@Path("vehicleId") String vehicleId);

    /**
     * Uses the same path as vehicleGet but with PUT, so the converter serializes the
     * EntityVehiclesPut body.
     */
    @PUT("vehicles/{vehicleId}")
    Observable<ResponseBody> vehiclePut(@Path("vehicleId") String vehicleId,
                                @Body EntityVehiclesPut bean);

    /*****************************************车辆共享(/vehicles)*******************************************/
    @GET("vehicles/shared")
    Observable<EntityVehiclesShared> vehicleShared();

    @PUT("users/{vehicleId}/unshare")
    Observable<ResponseBody> userShare(@Path("vehicleId") String vehicleId);

    /**
     * Overloaded with the vehicleShare at 190, and Java picks the overload from the body
     * argument's static type: an EntityVehiclesUnshare goes to vehicles/{id}/unshare, and an
     * EntityVehiclesShare goes to vehicles/{id}/share.
     */
    @POST("vehicles/{vehicleId}/unshare")
    Observable<SimpleMsgReturn> vehicleShare(@Path("vehicleId") String vehicleId,
                                             @Body EntityVehiclesUnshare bean);

    /**
     * Lists the shares of a single vehicle, decoded as EntityVehiclesShares.
     */
    @GET("users/{vehicleId}/shared")
    Observable<EntityVehiclesShares> vehicleShares(@Path("vehicleId") String vehicleId);

    /*****************************************用户个人信息(/user)*******************************************/
    @GET("user/personal-details")
    Observable<EntityUsersGet> userGet();

    /**
     * Posts a UsersRegister body to users/mobile, and the result is left as a raw body.
     */
    @POST("users/mobile")
    Observable<ResponseBody> userMobile(@Body UsersRegister bean);

    /**
     * A MultipartBody is already an OkHttp RequestBody, so it is sent as built, boundary and
     * content type included, without going through the converter; the caller must assemble every
     * part.
     */
    @POST("users/head")
    Observable<EntityUsersHead> userHead(@Body MultipartBody part);

    /**
     * 用户修改密码
     *
     * @param username
     * @param password
     * @return
     */
    @PUT("password/change")
    Observable<ResponseBody> passwordChagge(@Query("oldPassword") String username,
                                    @Query("newPassword") String password);

    /**
     * 用户找回密码
     *
     * @param mobile
     * @param password
     * @param captcha
     * @return
     */
    @PUT("password/reset")
    Observable<ResponseBody> passwordReset(@Query("mobile") String mobile,
                                   @Query("password") String password,
                                   @Query("code") String captcha);

    /**
     * Sends the EntityUsersPut body as the whole update, and the reply is not decoded.
     */
    @PUT("users")
    Observable<ResponseBody> userPut(@Body EntityUsersPut bean);

    /**
     * The token to check is passed as a query parameter, so it appears in the request URL.
     */
    @GET("users/token/effective")
    Observable<EntityUsersTokenEffectiveReturn> userTokenEffective(@Query("token") String token);

    /**
     * Takes no arguments, and the server picks which shares to return.
     */
    @GET("vehicles/shares")
    Observable<EntityUsersVehiclesShares> userVehicleShares();

    /**
     * 注册极光推送
     *
     * @param bean
     * @return
     */
    @POST("users/notification/register")
    Observable<ResponseBody> userNotificationRegister(@Body EntityUsersNotificationRegister bean);

    /**
     * 注销极光推送
     *
     * @param bean
     * @return
     */
    @POST("users/notification/logout")
    Observable<ResponseBody> userNotificationLogout(@Body EntityUsersNotificationLogout bean);

    /***************************************车辆地理位置(/vehicles/x)***********************************************/
    /**
     * 获取车辆位置信息
     *
     * @param clientId
     * @param datatype
     * @return
     */
    @GET("shadow/gps")
    Observable<DeviceGpsInfo> getDeviceLastGps(@Query("clientId") String clientId,
                                               @Query("datatype") String datatype);

    /**
     * Shares the method name with the unshare call at 110; only the EntityVehiclesShare body type
     * selects this share path.
     */
    @POST("vehicles/{vehicleId}/share")
    Observable<SimpleMsgReturn> vehicleShare(@Path("vehicleId") String vehicleId,
                                             @Body EntityVehiclesShare bean);

    /**
     * Asks for a vehicle's location by id, decoded as EntityVehiclesLocationReturn.
     */
    @GET("vehicles/{vehicleId}/location")
    Observable<EntityVehiclesLocationReturn> vehicleLocation(@Path("vehicleId") String vehicleId);

    /*****************************************华友宝(/sim)***********************************************/
    @GET("sim/flow/packages/{iccid}")
    Observable<EntitySimFlowPackageReturn> simFlowPackageGet(@Path("iccid") String iccid);

    /**
     * Shares the sim/flow prefix with simFlowPackageGet, which lists the packages for the same
     * iccid under sim/flow/packages.
     */
    @GET("sim/flow/{iccid}")
    Observable<EntitySimFlowIccidReturn> simFlowIccidGet(@Path("iccid") String iccid);

    /**
     * The int arguments are converted to text in the path; for example packageId 3, iccid "A" and
     * appId 1 produce sim/flow/packages/3/recharge/A/1, all sent as a GET.
     */
    @GET("sim/flow/packages/{packageId}/recharge/{iccid}/{appId}")
    Observable<EntitySimFlowPackageRechargeReturn> simFlowPackageRecharge(@Path("packageId") int packageId,
                                                                          @Path("iccid") String iccid,
                                                                          @Path("appId") int appId);

    /**
     * 【Rmon】获取设备的Nabto连接信息
     *
     * @param deviceId 设备ID
     * @return
     */
    @POST("rmon/nabto")
    Observable<MsgCodeReturn<NabtoInfo>> getNabtoInfo(@Query("deviceId") String deviceId);

    /*******************************************Rmon***********************************************/
    /**
     * 获取短信验证码
     *
     * @param mobile 手机号码
     * @return
     */
    @GET("validatecode/sms")
    Observable<SimpleMsgReturn> postCaptcha(@Query("mobile") String mobile);

    /**
     * Like getNabtoInfo, the result arrives in the generic MsgCodeReturn wrapper, here carrying an
     * ExpireInfo.
     */
    @POST("rmon/verify/expire")
    Observable<MsgCodeReturn<ExpireInfo>> getDeviceExpireInfo(@Query("deviceId") String deviceId);

    /**
     * Takes no device argument, and returns the settings decoded as DeviceSettingsData.
     */
    @GET("devices/setting/settings")
    Observable<DeviceSettingsData> getDeviceSettings();

    /**
     * Takes no arguments, and returns a DevicesSettingChangeID from the same devices/setting
     * prefix as getDeviceSettings.
     */
    @GET("devices/setting/changeId")
    Observable<DevicesSettingChangeID> getDeviceSettingChangeID();

}
