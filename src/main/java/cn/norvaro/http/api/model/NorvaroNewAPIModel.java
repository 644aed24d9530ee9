package cn.norvaro.http.api.model;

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

import okhttp3.ResponseBody;

/**
 * Every call returns an RxJava Observable, so no request runs until something subscribes. The
 * ResponseBody-typed calls carry no data: the body is emitted only so that success reaches onNext.
 * The interface names no credential parameter for the user calls, so how the session token
 * reaches the server is left to the implementation. Only getDeviceLastGps and userTokenEffective
 * take a token explicitly.
 */
public interface NorvaroNewAPIModel {

    /**
     * 手机号码是否已注册
     * @param mobile 手机号码
     */
    Observable<MobileExist> mobileExist(String mobile);

    /**
     * 用户注册
     * @param mobile 手机号码
     * @param password 密码
     * @param captcha 短信验证码
     */
    Observable<ResponseBody> authRegister(String mobile, String password, String captcha);

    /**
     * 获取短信验证码
     * @param mobile 手机号码
     */
    Observable<SimpleMsgReturn> postCaptcha(String mobile);

    /**
     * 短信验证码有效性校验
     * @param mobile 目标手机
     * @param captcha 验证码
     */
    Observable<ResponseBody> captchaEffective(String mobile, String captcha);


    /**
     * 用户登录
     * @param mobile 手机号码
     * @param password 密码
     */
    Observable<UsersLoginToken> authLogin(String mobile, String password);

    /**
     * 用户登出
     */
    Observable<ResponseBody> authLogout();

    /**
     * 重置密码
     * @param captcha 短信验证码
     * @param mobile 手机号码
     * @param newPassword 新密码
     */
    Observable<ResponseBody> passwordReset(String mobile, String captcha, String newPassword);

    /**
     * 修改密码
     * @param oldPassword 旧密码 md5
     * @param newPassword 新密码 md5
     */
    Observable<ResponseBody> passwordChange(String oldPassword, String newPassword);

    /**
     * 查看用户
     */
    Observable<EntityUsersGet> userGet();

    /**
     * 查看手机
     * @param mobile 手机号码
     */
    Observable<EntityUsersHead> userHead(String mobile);

    /**
     * 更新用户
     */
    Observable<ResponseBody> userPut(EntityUsersPut entityUsersPut);

    /**
     * token 有效性校验
     */
    Observable<EntityUsersTokenEffectiveReturn> userTokenEffective(String token);

    /**
     * 查看用户车辆分享
     */
    Observable<EntityUsersVehiclesShares> userVehicleShares();

    /**
     * 取消分享
     */
    Observable<ResponseBody> userUnshare(String unshare);

    /**
     * 注册推送
     */
    Observable<ResponseBody> userNotificationRegister(EntityUsersNotificationRegister entityUsersNotificationRegister);

    /**
     * 注销推送
     */
    Observable<ResponseBody> userNotificationLogout(EntityUsersNotificationLogout entityUsersNotificationLogout);

    /**
     * 更换手机
     */
    Observable<ResponseBody> userMobile(UsersRegister usersRegister);

    /**
     * 车辆信息
     */
    Observable<EntityVehiclesGetReturn> vehicleGet(String partNo);

    /**
     * 修改车辆信息
     */
    Observable<ResponseBody> vehiclePut(String iccid, EntityVehiclesPut entityVehiclesPut);

    /**
     * 车辆绑定
     */
    Observable<ResponseBody> vehicleBind(EntityVehiclesBind entityVehiclesBind);

    /**
     * 车辆解绑
     */
    Observable<SimpleMsgReturn> vehicleUnbind(String partNo);

    /**
     * 车辆分享
     */
    Observable<SimpleMsgReturn> vehicleShare(String partNo, EntityVehiclesShare entityVehiclesShare);

    /**
     * 车辆分享取消
     */
    Observable<SimpleMsgReturn> vehicleUnshare(String partNo, EntityVehiclesUnshare entityVehiclesUnshare);

    /**
     * 查看车辆被谁分享
     */
    Observable<EntityVehiclesShares> vehicleShares(String partNo);

    /**
     * 车辆位置
     */
    Observable<EntityVehiclesLocationReturn> vehicleLocation(String partNo);

    /**
     * 查看绑定车辆
     */
    Observable<EntityVehiclesBinds> vehicleBinds();

    /**
     * 随眼接收
     */
    Observable<EntityVehiclesShared> vehicleShared();

    /**
     * 获得设备配置变更标识
     */
    Observable<DevicesSettingChangeID> getDeviceSettingChangeID();

    /**
     * 获得设备配置项
     */
    Observable<DeviceSettingsData> getDeviceSettings();

    /**
     * 获得车辆位置
     */
    Observable<DeviceGpsInfo> getDeviceLastGps(String sn, String token);

    /**
     * 用户流量查询
     */
    Observable<EntitySimFlowPackageReturn> simFlowPackageGet(String packageId);

    /**
     * 用户ICCID流量包充值
     */
    Observable<EntitySimFlowPackageRechargeReturn> simFlowPackageRecharge(int packageNum, String iccid, int dataBalanceId);

    /**
     * 用户ICCID绑定
     */
    Observable<EntitySimFlowIccidReturn> simFlowIccidGet(String iccid);

    /**
     * 根据SN获取设备到期信息
     */
    Observable<MsgCodeReturn<ExpireInfo>> getDeviceExpireInfo(String sn);

    /**
     * 根据SN获取设备nabto信息
     */
    Observable<MsgCodeReturn<NabtoInfo>> getNabtoInfo(String sn);
}
