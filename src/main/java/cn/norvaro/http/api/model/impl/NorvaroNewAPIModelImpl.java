/*
 * Wraps four Retrofit service proxies of the same NorvaroNewAPIService interface, each bound to a
 * different base URI, and sends every model call to one of them. Apart from userHead, which first
 * builds a multipart body, each method passes its arguments to a proxy and returns that proxy's
 * Observable as is. Nothing is subscribed, mapped or scheduled here, so the caller chooses threads
 * and handles errors. Authentication calls go to the auth host. User, vehicle, sharing, settings
 * and SIM calls go to the main host, the last-GPS call goes to the device host, and the Nabto and
 * expiry lookups go to the third host.
 */
package cn.norvaro.http.api.model.impl;

import cn.norvaro.http.api.help.RetrofitFunctions;
import cn.norvaro.http.api.help.RetrofitHelperImpl;
import cn.norvaro.http.api.http.NorvaroHttpConstant;
import cn.norvaro.http.api.model.NorvaroNewAPIModel;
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
import cn.norvaro.http.api.service.NorvaroNewAPIService;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * 小车New API模型
 */
public class NorvaroNewAPIModelImpl implements NorvaroNewAPIModel {
    private static final String TAG = NorvaroNewAPIModelImpl.class.getSimpleName();
    /**
     * These are built when each instance is constructed, so every new model creates its own four
     * proxies. All four share one interface, so the field a method picks below is the only thing
     * that decides which server answers.
     */
    NorvaroNewAPIService mAuthService = new RetrofitHelperImpl<NorvaroNewAPIService>().getService(NorvaroHttpConstant.NORVARO_API_PRODUCT_AUTH_SERVER_URI, NorvaroNewAPIService.class);
    NorvaroNewAPIService mService = new RetrofitHelperImpl<NorvaroNewAPIService>().getService(NorvaroHttpConstant.NORVARO_API_PRODUCT_NEW_SERVER_URI, NorvaroNewAPIService.class);
    NorvaroNewAPIService mWxzfService = new RetrofitHelperImpl<NorvaroNewAPIService>().getService(NorvaroHttpConstant.NORVARO_API_PRODUCT_WXZF_SERVER_URI, NorvaroNewAPIService.class);
    NorvaroNewAPIService mDeviceService = new RetrofitHelperImpl<NorvaroNewAPIService>().getService(NorvaroHttpConstant.NORVARO_API_PRODUCT_DEVICE_SERVER_URI, NorvaroNewAPIService.class);
    //-----------认证相关接口---------
    @Override
    public Observable<SimpleMsgReturn> postCaptcha(String mobile) {
        // Authentication calls all use the auth server; a ResponseBody result means only success or
        // failure matters, not a response body.
        return mAuthService.postCaptcha(mobile);
    }

    /**
     * This sends the same mobile and captcha pair that authRegister later sends together with a
     * password; here the pair only goes to the auth host.
     */
    @Override
    public Observable<ResponseBody> captchaEffective(String mobile, String captcha) {
        return mAuthService.captchaEffective(mobile,captcha);
    }

    @Override
    public Observable<MobileExist> mobileExist(String mobile) {
        return mAuthService.mobileExist(mobile);
    }

    @Override
    public Observable<ResponseBody> authRegister(String mobile, String password, String captcha) {
        return mAuthService.authRegister(mobile,password,captcha);
    }

    @Override
    public Observable<UsersLoginToken> authLogin(String mobile, String password) {
        return mAuthService.authLogin(mobile,password);
    }

    @Override
    public Observable<ResponseBody> authLogout() {
        return mAuthService.authLogout();
    }

    @Override
    public Observable<ResponseBody> passwordReset(String mobile, String newPassword, String captcha) {
        return mAuthService.passwordReset(mobile,newPassword,captcha);
    }

    @Override
    public Observable<ResponseBody> passwordChange(String oldPassword, String newPassword) {
        // This forwards to the service method spelled passwordChagge, so renaming either side must
        // keep this mapping intact.
        return mAuthService.passwordChagge(oldPassword,newPassword);
    }

    /**
     * Device settings and their change ID come from the main host, not the device host used by
     * getDeviceLastGps.
     */
    @Override
    public Observable<DevicesSettingChangeID> getDeviceSettingChangeID() {
        return mService.getDeviceSettingChangeID();
    }

    @Override
    public Observable<DeviceSettingsData> getDeviceSettings() {
        return mService.getDeviceSettings();
    }

    @Override
    public Observable<ResponseBody> userMobile(UsersRegister userRegister) {
        // The whole UsersRegister object is handed on as the request argument, and the raw
        // ResponseBody comes back.
        return mService.userMobile(userRegister);
    }

    @Override
    public Observable<ResponseBody> userNotificationRegister(EntityUsersNotificationRegister requestBody) {
        return mService.userNotificationRegister(requestBody);
    }

    @Override
    public Observable<ResponseBody> userNotificationLogout(EntityUsersNotificationLogout requestBody) {
        return mService.userNotificationLogout(requestBody);
    }

    @Override
    public Observable<EntityUsersGet> userGet() {
        return mService.userGet();
    }

    @Override
    public Observable<ResponseBody> userPut(EntityUsersPut entityUsersPut) {
        return mService.userPut(entityUsersPut);
    }

    @Override
    public Observable<EntityUsersTokenEffectiveReturn> userTokenEffective(String token) {
        // The token to check is supplied by the caller and is not read or stored by this class.
        return mService.userTokenEffective(token);
    }

    @Override
    public Observable<EntityUsersHead> userHead(String filePath) {
        // The path is converted before the request: RetrofitFunctions.fileToMultipartBody wraps
        // the file as a part under the form field name "file", with media type
        // multipart/form-data. The service receives that built body, not the path string.
        return mService.userHead(RetrofitFunctions.fileToMultipartBody ("file",filePath,MediaType.parse("multipart/form-data")));
    }

    @Override
    public Observable<EntityVehiclesLocationReturn> vehicleLocation(String vehicleId) {
        return mService.vehicleLocation(vehicleId);
    }

    @Override
    public Observable<EntityVehiclesGetReturn> vehicleGet(String vehicleId) {
        return mService.vehicleGet(vehicleId);
    }

    @Override
    public Observable<ResponseBody> vehiclePut(String vehicleId, EntityVehiclesPut entityVehiclesPut) {
        return mService.vehiclePut(vehicleId,entityVehiclesPut);
    }

    @Override
    public Observable<ResponseBody> vehicleBind(EntityVehiclesBind entityVehiclesBind) {
        return mService.vehicleBind(entityVehiclesBind);
    }

    @Override
    public Observable<SimpleMsgReturn> vehicleUnbind(String vehicleId) {
        // Unbind takes only the vehicle ID and returns a SimpleMsgReturn, while vehicleBind sends
        // a full EntityVehiclesBind body and returns a raw ResponseBody.
        return mService.vehicleUnbind(vehicleId);
    }

    @Override
    public Observable<EntityVehiclesBinds> vehicleBinds() {
        return mService.vehicleBinds();
    }

    @Override
    public Observable<SimpleMsgReturn> vehicleShare(String vehicleId, EntityVehiclesShare entityVehiclesShare) {
        return mService.vehicleShare(vehicleId,entityVehiclesShare);
    }

    @Override
    public Observable<SimpleMsgReturn> vehicleUnshare(String vehicleId, EntityVehiclesUnshare entityVehiclesUnshare) {
        // This delegates to the service's vehicleShare method with the unshare entity, so the
        // service interface fixes which endpoint the call reaches.
        return mService.vehicleShare(vehicleId,entityVehiclesUnshare);
    }

    @Override
    public Observable<ResponseBody> userUnshare(String shareCode) {
        // The share code is forwarded unchanged to the service's userShare method.
        return mService.userShare(shareCode);
    }

    @Override
    public Observable<EntityUsersVehiclesShares> userVehicleShares() {
        return mService.userVehicleShares();
    }

    @Override
    public Observable<EntityVehiclesShares> vehicleShares(String vehicleId) {
        return mService.vehicleShares(vehicleId);
    }

    @Override
    public Observable<EntityVehiclesShared> vehicleShared() {
        return mService.vehicleShared();
    }

    @Override
    public Observable<EntitySimFlowIccidReturn> simFlowIccidGet(String deviceId) {
        return mService.simFlowIccidGet(deviceId);
    }

    @Override
    public Observable<EntitySimFlowPackageReturn> simFlowPackageGet(String deviceId) {
        return mService.simFlowPackageGet(deviceId);
    }

    @Override
    public Observable<EntitySimFlowPackageRechargeReturn> simFlowPackageRecharge(int productPackageId,String iccid,int payFlag) {
        // The package ID and pay flag are passed through as ints with no range check here, so only
        // the server validates them.
        return mService.simFlowPackageRecharge(productPackageId,iccid,payFlag);
    }

    @Override
    public Observable<DeviceGpsInfo> getDeviceLastGps(String token, String productvg) {
        // Unlike the main-host calls, this one takes the token as an explicit argument and sends
        // it to the device host together with productvg.
        return mDeviceService.getDeviceLastGps(token,productvg);
    }

    @Override
    public Observable<MsgCodeReturn<NabtoInfo>> getNabtoInfo(String deviceSn) {
        // The Nabto and expiry lookups go to the third host, keyed by device serial number. Each
        // result is wrapped in MsgCodeReturn, so the payload sits inside that envelope rather than
        // at the top level.
        return mWxzfService.getNabtoInfo(deviceSn);
    }

    @Override
    public Observable<MsgCodeReturn<ExpireInfo>> getDeviceExpireInfo(String deviceSn) {
        return mWxzfService.getDeviceExpireInfo(deviceSn);
    }
}
