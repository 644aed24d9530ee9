/*
 * Bridges a view and a network model: each request method calls the view's showProgress, gets an
 * RxJava Observable from the model, subscribes it on the io scheduler and delivers callbacks on
 * the Android main thread. Every request subscribes a fresh observer from getGeneralObserver,
 * stamped with the ordinal of one NORVARO_API_SIGNATTURE constant. This lets the single view
 * receive all outcomes through operateSuccess or operateError and tell them apart by that number.
 * The observer hides progress before reporting either outcome, and turns failures into a display
 * string.
 */
package cn.norvaro.http.api.present.impl;

import android.util.Log;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.http.NorvaroHttpConstant;
import cn.norvaro.http.api.model.NorvaroNewAPIModel;
import cn.norvaro.http.api.model.entity.EntityUsersNotificationRegister;
import cn.norvaro.http.api.model.entity.EntityUsersPut;
import cn.norvaro.http.api.model.entity.EntityVehiclesBind;
import cn.norvaro.http.api.model.entity.EntityVehiclesPut;
import cn.norvaro.http.api.model.entity.EntityVehiclesShare;
import cn.norvaro.http.api.model.entity.EntityVehiclesUnshare;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.model.impl.NorvaroNewAPIModelImpl;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.view.APIView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * The view and model are fixed for the presenter's lifetime, and every request method uses the
 * same subscribe chain. Adding an endpoint means a model call plus a new signature constant passed
 * to getGeneralObserver.
 */
public class NorvaroNewAPIPresenterImpl implements NorvaroNewAPIPresenter {
    /**
     * Tag for the verbose log lines written by the shared observer.
     */
    private final static String TAG = "NorvaroAPIPresenterImpl";
    /**
     * Receives showProgress before each request, then from the observer hideProgress followed by
     * operateSuccess or operateError, all on the main thread.
     */
    private APIView mView;
    /**
     * Built in the constructor as NorvaroNewAPIModelImpl, so this presenter always talks to that
     * concrete model.
     */
    private NorvaroNewAPIModel model;
    /**
     * The view must be non-null, because every request method calls it before anything else.
     */
    public NorvaroNewAPIPresenterImpl(APIView mView) {
        this.mView = mView;
        model = new NorvaroNewAPIModelImpl();
    }

    @Override
    public void postCaptcha(String mobile) {
        // showProgress runs on the caller's thread before subscribing. subscribeOn(io) keeps the
        // model's work off the main thread, and observeOn(main) lets the observer touch the view.
        mView.showProgress();
        model.postCaptcha(mobile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_CAPTCHA.ordinal()));
    }

    @Override
    public void captchaEffective(String mobile, String captcha) {
        // Tagged API_SIGNATTURE_CAPTCHA_EFFECTIVE, so the view can tell a captcha check apart from
        // the captcha request above.
        mView.showProgress();
        model.captchaEffective(mobile, captcha).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_CAPTCHA_EFFECTIVE.ordinal()));
    }

    @Override
    public void mobileExist(String mobile) {
        mView.showProgress();
        model.mobileExist(mobile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_MOBILE_EXIST.ordinal()));
    }

    @Override
    public void authRegister(String mobile, String password, String captcha) {
        // Mobile, password and captcha are handed to the model unchanged; no checks are made here.
        mView.showProgress();
        model.authRegister(mobile, password, captcha).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_AUTH_REGISTER.ordinal()));
    }

    @Override
    public void authLogin(String mobile, String password) {
        mView.showProgress();
        model.authLogin(mobile, password).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_AUTH_LOGIN.ordinal()));
    }

    @Override
    public void authLogout() {
        // Takes no arguments, so whatever identifies the session is left to the model.
        mView.showProgress();
        model.authLogout().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_AUTH_LOGOUT.ordinal()));
    }

    @Override
    public void passwordReset(String mobile, String password, String captcha) {
        // Takes the same three arguments as authRegister, but reports under
        // API_SIGNATTURE_PASSWORD_RESET.
        mView.showProgress();
        model.passwordReset(mobile, password, captcha).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_PASSWORD_RESET.ordinal()));

    }

    @Override
    public void passwordChange(String oldPassword, String newPassword) {
        // Unlike passwordReset this takes no mobile or captcha, only the old and new password.
        mView.showProgress();
        model.passwordChange(oldPassword, newPassword).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_PASSWORD_CHANGE.ordinal()));

    }

    @Override
    public void getDeviceSettingChangeID() {
        mView.showProgress();
        model.getDeviceSettingChangeID()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_DEVICES_SETTING_CHANGEID.ordinal()));
    }

    @Override
    public void getDeviceSettings() {
        mView.showProgress();
        model.getDeviceSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_DEVICES_SETTING_SETTINGS.ordinal()));
    }

    /**
     * The type parameter K lets one factory serve model calls that emit different entity types.
     * The signature is fixed per observer, so each request gets its own observer and its own tag.
     */
    private <K> Observer<K> getGeneralObserver(final int signature) {
        return new Observer<K>() {
            // Per-observer holder for the last wrapped result, replaced on every onNext.
            GeneralReturn<K> newRet;

            @Override
            public void onComplete(){
                // An Observable that completes without emitting reaches only this log line, so for
                // it neither hideProgress nor operateSuccess is called.
                Log.v(TAG, "onCompleted");
            }

            @Override
            public void onSubscribe(Disposable d) {
                // The Disposable is not stored, so requests started here cannot be cancelled from
                // this class.
                Log.v(TAG, "onSubscribe");
            }

            @Override
            public void onError(Throwable e) {
                Log.v(TAG, "onError:" + e.getMessage() + " class:" + e.getClass().toString());
                // Progress is hidden before the error is classified, so every failure path clears
                // it.
                mView.hideProgress();
                // Fallback text for any throwable that matches none of the branches below, and for
                // an IOException while reading the error body.
                String ret = NorvaroHttpConstant.HTTP_ERROR_UNKNOWN_ERROR;
                // Only an HttpException carries a server body. If the body starts with "{", it is
                // parsed as JSON and its "msg" field becomes the text shown. Any other body, JSON
                // without "msg", or a body that fails to parse, is reported as
                // HTTP_ERROR_RETURN_VALUE_NOT_IDENTIFY.
                if (e instanceof HttpException) {
                    HttpException httpException = (HttpException) e;
                    try {
                        // The body is read once into a string and then reused for both the log
                        // line and the parse. Example: {"code":1,"msg":"bad captcha"} shows "bad
                        // captcha", while an HTML error page fails the "{" test.
                        String errBodyString = httpException.response().errorBody().string();
                        Log.v(TAG, "onError1: " + errBodyString);
                        if (errBodyString.startsWith("{")) {
                            JSONObject jobj = JSON.parseObject(errBodyString);
                            if (jobj.containsKey("msg")) {
                                ret = jobj.getString("msg");
                            } else {
                                ret = NorvaroHttpConstant.HTTP_ERROR_RETURN_VALUE_NOT_IDENTIFY;
                            }
                        } else {
                            ret = NorvaroHttpConstant.HTTP_ERROR_RETURN_VALUE_NOT_IDENTIFY;
                        }
                    } catch (IOException e1) {
                        // ret keeps HTTP_ERROR_UNKNOWN_ERROR here, because the body could not be
                        // read at all.
                        e1.printStackTrace();
                    } catch (com.alibaba.fastjson.JSONException e1) {
                        // A body that starts with "{" but is not valid JSON lands here instead of
                        // escaping the handler.
                        ret = NorvaroHttpConstant.HTTP_ERROR_RETURN_VALUE_NOT_IDENTIFY;
                    }
                } else if (e instanceof UnknownHostException
                        || e instanceof ConnectException) {
                    // An unresolved host or a refused connection both map to the single
                    // network-not-working message.
                    ret = NorvaroHttpConstant.HTTP_ERROR_NETWORK_NOT_WORK;
                } else if (e instanceof UnrecognizedPropertyException) {
                    UnrecognizedPropertyException upe = (UnrecognizedPropertyException) e;
                    // A Jackson UnrecognizedPropertyException, raised when the response has a
                    // field the entity does not declare, is shown as the not-logged-in message.
                    ret = NorvaroHttpConstant.HTTP_ERROR_STRING_USER_NOT_LOGIN;
                }
                // Exactly one operateError per failure, carrying a display string rather than the
                // throwable.
                mView.operateError(ret);

            }

            @Override
            public void onNext(K result) {
                Log.v(TAG, "onNext");
                // A new wrapper per emission, so a view holding an earlier result is not changed
                // by a later one.
                newRet = new GeneralReturn<>();
                // "0" is set locally for every emission; nothing from the server body decides it.
                newRet.setRet("0");
                newRet.setData(result);
                // The signature tells the view which request produced this result, since every
                // call shares the same operateSuccess callback. It is the enum ordinal, so
                // reordering NORVARO_API_SIGNATTURE changes the number each view compares against.
                newRet.setApi_signature(signature);

                // Progress is hidden before operateSuccess. If the view starts another request
                // inside that callback, its new showProgress is then not undone by a later
                // hideProgress.
                mView.hideProgress();
                mView.operateSuccess(newRet);
            }

        };

    }

    @Override
    public void userGet() {
        mView.showProgress();
        // Takes no arguments and reports under API_SIGNATTURE_USERS_GET.
        model.userGet().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_GET.ordinal()));
    }

    @Override
    public void userPut(EntityUsersPut entity) {
        mView.showProgress();
        // The entity object is passed to the model as is; building its fields is the caller's job.
        model.userPut(entity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_PUT.ordinal()));
    }

    @Override
    public void userHead(String mobile) {
        mView.showProgress();
        model.userHead(mobile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_HEAD.ordinal()));

    }

    @Override
    public void userTokenEffective(String token) {
        mView.showProgress();
        // The token is supplied by the caller, not read from any state held here.
        model.userTokenEffective(token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_TOKEN_EFFECTIVE.ordinal()));
    }

    @Override
    public void userNotificationRegister(EntityUsersNotificationRegister entity) {
        mView.showProgress();
        // Passes the registration entity through and reports under
        // API_SIGNATTURE_USERS_NOTIFICATION_REGISTER.
        model.userNotificationRegister(entity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_NOTIFICATION_REGISTER.ordinal()));
    }

    @Override
    public void vehicleLocation(String id) {
        mView.showProgress();
        // The vehicle id string is passed straight to the model; an empty or null id is not
        // checked here.
        model.vehicleLocation(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_LOCATION.ordinal()));

    }

    @Override
    public void vehicleGet(String id) {
        mView.showProgress();
        model.vehicleGet(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_GET.ordinal()));

    }

    @Override
    public void vehiclePut(String id, EntityVehiclesPut entity) {
        mView.showProgress();
        // Needs both the id and the entity; only the entity carries the changed fields.
        model.vehiclePut(id, entity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_PUT.ordinal()));

    }

    @Override
    public void vehicleBind(EntityVehiclesBind entity) {

        mView.showProgress();
        // Binding takes only an entity, while vehicleUnbind takes only an id.
        model.vehicleBind(entity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_BIND.ordinal()));

    }

    @Override
    public void vehicleUnbind(String id) {
        mView.showProgress();
        model.vehicleUnbind(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_UNBIND.ordinal()));
    }

    @Override
    public void vehicleBinds() {
        mView.showProgress();
        // The plural call takes no id and reports under API_SIGNATTURE_VEHICLES_BINDS, separate
        // from the single bind.
        model.vehicleBinds().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_BINDS.ordinal()));

    }

    @Override
    public void vehicleShare(String id, EntityVehiclesShare entity) {
        mView.showProgress();
        // Share and unshare each take an id plus their own entity type and report under separate
        // signatures.
        model.vehicleShare(id, entity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARE.ordinal()));
    }

    @Override
    public void vehicleUnshare(String id, EntityVehiclesUnshare entity) {
        mView.showProgress();
        model.vehicleUnshare(id, entity).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_UNSHARE.ordinal()));
    }

    @Override
    public void userUnshare(String id) {
        mView.showProgress();
        // Takes only an id, unlike vehicleUnshare, and reports under the USERS_UNSHARE signature.
        model.userUnshare(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_UNSHARE.ordinal()));

    }

    @Override
    public void userVehicleShares() {
        mView.showProgress();
        // There are three similar share listings: this one with no id, vehicleShares(id) and
        // vehicleShared(). Each reports under its own signature, so the view must check the exact
        // constant.
        model.userVehicleShares()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_USERS_VEHICLES_SHARES.ordinal()));

    }

    @Override
    public void vehicleShares(String id) {
        mView.showProgress();
        model.vehicleShares(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARES.ordinal()));

    }

    @Override
    public void vehicleShared() {
        mView.showProgress();
        model.vehicleShared()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARED.ordinal()));

    }

    @Override
    public void simFlowIccidGet(String iccid) {
        mView.showProgress();
        // The same iccid argument as simFlowPackageGet, but a different signature, so the two
        // results reach the view separately.
        model.simFlowIccidGet(iccid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_SIM_FLOW_ICCID.ordinal()));
    }

    @Override
    public void simFlowPackageGet(String iccid) {
        mView.showProgress();
        model.simFlowPackageGet(iccid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_SIM_FLOW_PACKAGE.ordinal()));

    }

    @Override
    public void simFlowPackageRecharge(int simID, String package_code, int sum) {
        mView.showProgress();
        // simID and sum are ints forwarded without range checks, and package_code is forwarded as
        // given.
        model.simFlowPackageRecharge(simID, package_code, sum).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_SIM_FLOW_PACKAGE_RECHARGE.ordinal()));
    }

    @Override
    public void getDeviceLastGps(String deviceId,String device_type_code) {
        mView.showProgress();
        // Both the device id and the device type code go to the model, in that order.
        model.getDeviceLastGps(deviceId,device_type_code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_GET_DEVICE_LAST_GPS.ordinal()));
    }

    @Override
    public void getNabtoInfo(String deviceId) {
        mView.showProgress();
        // Reports under API_SIGNATTURE_GET_NABTO_INFO; the result type is whatever the model's
        // Observable emits.
        model.getNabtoInfo(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_GET_NABTO_INFO.ordinal()));
    }

    @Override
    public void getDeviceExpireInfo(String deviceId) {
        mView.showProgress();
        // Follows the same pattern as the other device calls and reports under
        // API_SIGNATTURE_GET_DEVICE_EXPIRE_INFO.
        model.getDeviceExpireInfo(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getGeneralObserver(HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_GET_DEVICE_EXPIRE_INFO.ordinal()));
    }
}
