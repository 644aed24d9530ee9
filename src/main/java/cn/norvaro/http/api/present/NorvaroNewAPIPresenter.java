/*
 * Declares the actions a presenter offers for the same API calls as the model, grouped as
 * authentication, device, user, vehicle, sharing, SIM and platform calls. Every method returns
 * void, so results do not come back to the caller through these signatures and must reach it by
 * some other path in the implementation.
 */
package cn.norvaro.http.api.present;

import cn.norvaro.http.api.model.entity.EntityUsersNotificationRegister;
import cn.norvaro.http.api.model.entity.EntityUsersPut;
import cn.norvaro.http.api.model.entity.EntityVehiclesBind;
import cn.norvaro.http.api.model.entity.EntityVehiclesPut;
import cn.norvaro.http.api.model.entity.EntityVehiclesShare;
import cn.norvaro.http.api.model.entity.EntityVehiclesUnshare;

/**
 * 小车NEW API相关接口
 */
public interface NorvaroNewAPIPresenter {
    //-----------认证相关接口---------
    void postCaptcha(String mobile);

    void captchaEffective(String mobile,String captcha);

    void mobileExist(String mobile);

    void authRegister(String mobile,String password,String captcha);

    void authLogin(String mobile,String password);

    void authLogout();
    void passwordReset(String mobile, String newPassword, String captcha);
    void passwordChange(String oldPassword,String newPassword);



    //-----------设备相关接口---------
    void getDeviceSettingChangeID();

    void getDeviceSettings();

    //-----------用户相关接口---------
    void userGet();

    void userPut(EntityUsersPut entityUsersPut);

    void userHead(String filePath);

    void userTokenEffective(String token);

    void userNotificationRegister(EntityUsersNotificationRegister entity);

    //-----------车辆相关接口---------
    void vehicleBind(EntityVehiclesBind bindBody);

    void vehicleGet(String deviceId);

    void vehiclePut(String deviceId, EntityVehiclesPut putBody);

    void vehicleUnbind(String deviceId);

    void vehicleLocation(String deviceId);

    //-----------车辆共享相关接口---------
    void vehicleShare(String deviceId, EntityVehiclesShare vehiclesShare);

    void vehicleShared();

    void vehicleShares(String deviceId);

    void vehicleUnshare(String deviceId, EntityVehiclesUnshare vehiclesUnshare);

    /**
     * The argument here is named deviceId, while the model's userUnshare takes a share code, so an
     * implementation passes this value where the model expects that code.
     */
    void userUnshare(String deviceId);

    void userVehicleShares();

    void vehicleBinds();
    //-----------sim卡相关接口---------

    void simFlowIccidGet(String deviceId);

    void simFlowPackageGet(String deviceId);

    /**
     * This is named dataPackageId here, while the model's simFlowPackageRecharge takes it as
     * productPackageId in the first position.
     */
    void simFlowPackageRecharge(int dataPackageId,String iccid, int payFlag);
    //--------------JAVAPLATFORM------------------

    void getDeviceLastGps(String deviceId,String productvg);

    void getNabtoInfo(String deviceSn);

    void getDeviceExpireInfo(String deviceSn);


}
