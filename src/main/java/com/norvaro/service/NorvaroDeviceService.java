/*
 * Keeps the static gAllDeviceSettings current by calling a remote API in two steps.
 * norvaroUpdateDeviceSettings queues an intent, and onHandleIntent asks the presenter for the
 * settings change ID. The presenter answers through operateSuccess or operateError on this class.
 * A change ID that differs from the one in shared preferences triggers a second request for the
 * full settings, which are stored with their MD5 and the new ID; otherwise the saved JSON is
 * parsed again. Missing, unparsable or invalid settings fall back to the saved copy and then to
 * the built-in default JSON.
 */
package com.norvaro.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.http.NorvaroHttpConstant;
import cn.norvaro.http.api.model.entity.DeviceSettings;
import cn.norvaro.http.api.model.entity.DeviceSettingsData;
import cn.norvaro.http.api.model.entity.DevicesSettingChangeID;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.alibaba.fastjson.JSON;
import com.norvaro.utils.UtilSharedPreference;
import com.norvaro.utils.Utils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class NorvaroDeviceService extends IntentService implements APIView {
    /**
     * Created with this service as the view, so both request results come back through
     * operateSuccess or operateError.
     */
    private NorvaroNewAPIPresenter mNorvaroAPIPresenter;

    private static final String ACTION_UPDATE_DEVICE_SETTINGS = "com.norvaro.service.action.UPDATE_DEVICE_SETTINGS";
    private static final String ACTION_USER_LOGOUT = "com.norvaro.service.action.USER_LOGOUT";

    /**
     * Also used as the worker thread name passed to IntentService.
     */
    private static String TAG = "NorvaroAPIService";

    /**
     * Holds the change ID from the first response until the settings response arrives. It is
     * written to preferences only together with the new settings, so a failed settings request
     * leaves the old ID saved and the next run fetches again.
     */
    private long mNewChangeID = 0;

    /**
     * Static, so the result outlives this service instance; every path replaces the whole object
     * rather than editing it.
     */
    public static DeviceSettings gAllDeviceSettings;

    public NorvaroDeviceService() {
        super(TAG);
        mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);
    }

    /**
     * Only queues the work; the requests run later on the service's worker thread, never on the
     * caller's.
     */
    public static void norvaroUpdateDeviceSettings(Context context) {
        Log.d(TAG, "norvaroUpdateDeviceSettings");
        Intent intent = new Intent(context, NorvaroDeviceService.class);
        intent.setAction(ACTION_UPDATE_DEVICE_SETTINGS);

        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        if (intent != null) {
            final String action = intent.getAction();
            // Any other action, including a null one, is ignored.
            if (ACTION_UPDATE_DEVICE_SETTINGS.equals(action)) {
                handleActionUpdateDeviceSettings();
            }
        }
    }

    /**
     * Starts only the first of the two requests; the rest of the flow continues in operateSuccess.
     */
    private void handleActionUpdateDeviceSettings() {
        Log.d(TAG, "handleActionUpdateDeviceSettings");
        mNorvaroAPIPresenter.getDeviceSettingChangeID();
    }

    @Override
    public void operateSuccess(GeneralReturn<?> br) {
        Log.d(TAG, "br: " + br.getMessage() + " signature:" + br.getApi_signature());

        // Responses are told apart by comparing the signature with the enum ordinal, so reordering
        // NORVARO_API_SIGNATTURE changes which branch runs.
        if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_DEVICES_SETTING_CHANGEID.ordinal()) {
            DevicesSettingChangeID mDevicesSettingChangeID = (DevicesSettingChangeID) br.getData();
            Log.d(TAG, " ChangeID:" + mDevicesSettingChangeID.getChangeId());

            // A missing or empty saved ID counts as 0. With nothing saved, a server ID of 42
            // differs and triggers a fetch, but a server ID of 0 matches and takes the cached
            // path.
            String savedChangeIDString = UtilSharedPreference.getStringValue(this, NorvaroHttpConstant.DEVICE_SETTINGS_CHANGE_ID);
            long savedChangeID = 0;
            if (!Utils.isNullOrEmpty(savedChangeIDString)) {
                savedChangeID = Long.parseLong(savedChangeIDString);
            }
            Log.d(TAG, " savedChangeID:" + savedChangeID);
            mNewChangeID = mDevicesSettingChangeID.getChangeId();
            // Nothing is saved here; the ID is stored only when the settings response is handled.
            if (mNewChangeID != savedChangeID) {
                mNorvaroAPIPresenter.getDeviceSettings();
            } else { //从SP中获取保存的设置信息。
                String settings = UtilSharedPreference.getStringValue(this, NorvaroHttpConstant.DEVICE_SETTINGS);
                if (!Utils.isNullOrEmpty(settings)) {
                    Log.d(TAG, " Old Device Settings1:" + settings);
                    // When the IDs match, the cached JSON becomes the current settings without any
                    // network fetch.
                    gAllDeviceSettings = JSON.parseObject(settings, DeviceSettings.class);
                    Log.d(TAG, " md5:" + gAllDeviceSettings.getMd5());
                } else {
                    Log.d(TAG, " No Old Device Settings");
                    useBaseDeviceSettings();
                }
            }
        } else if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_DEVICES_SETTING_SETTINGS.ordinal()) {
            try {
                DeviceSettingsData mDeviceSettingsData = (DeviceSettingsData) br.getData();
                String savedSetttings = UtilSharedPreference.getStringValue(this, NorvaroHttpConstant.DEVICE_SETTINGS);
                String savedMd5 = UtilSharedPreference.getStringValue(this, NorvaroHttpConstant.DEVICE_SETTINGS_MD5);
                // Serialized before the checks so the exact string logged and stored matches the
                // object published below.
                String settings = JSON.toJSONString(mDeviceSettingsData.getData());
                // When no MD5 has been saved yet, the downloaded settings are always stored and
                // used.
                if (Utils.isNullOrEmpty(savedMd5) || mDeviceSettingsData.getData().getMd5() != savedMd5) {
                    // The ID, the JSON and the MD5 are saved together, so the next matching change
                    // ID reads back this same data.
                    UtilSharedPreference.saveString(this, NorvaroHttpConstant.DEVICE_SETTINGS_CHANGE_ID, Long.toString(mNewChangeID));
                    UtilSharedPreference.saveString(this, NorvaroHttpConstant.DEVICE_SETTINGS, settings);


                    UtilSharedPreference.saveString(this, NorvaroHttpConstant.DEVICE_SETTINGS_MD5, mDeviceSettingsData.getData().getMd5());
                    gAllDeviceSettings = mDeviceSettingsData.getData();
                    Log.d(TAG, " New Device Settings:" + settings);
                } else {
                    // Otherwise the previously saved JSON is reused, or the defaults if none is
                    // stored.
                    if (!Utils.isNullOrEmpty(savedSetttings)) {
                        gAllDeviceSettings = JSON.parseObject(savedSetttings, DeviceSettings.class);
                        Log.d(TAG, " Old Device Settings2:" + savedSetttings);
                    } else {
                        Log.d(TAG, " No Old Device Settings2");
                        useBaseDeviceSettings();
                    }
                }

            } catch (Exception e) {
                // A failed cast or missing data lands here and is only logged; gAllDeviceSettings
                // keeps whatever it held before.
                Log.d(TAG, " exception:" + e.getMessage());
                e.printStackTrace();
            }
        }

        // Runs after either branch: settings that fail their own checkValid are replaced by the
        // defaults. A null value is left as it is.
        if (gAllDeviceSettings != null) {
            if (!gAllDeviceSettings.checkValid(gAllDeviceSettings)) {
                useBaseDeviceSettings();
            }
        }

    }

    @Override
    public void operateError(String msg) {
        // A failure of either request ends in the saved settings, or in the defaults.
        useSavedDeviceSettings();
    }

    /**
     * There is no UI in a service, so the progress callbacks do nothing.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    private void useSavedDeviceSettings() {
        String settings = UtilSharedPreference.getStringValue(this, NorvaroHttpConstant.DEVICE_SETTINGS);
        // Starts true and is cleared only after the saved JSON parses and passes checkValid. Any
        // parse exception restores it, so bad data always ends in the defaults.
        boolean useBaseSettings = true;
        if (!Utils.isNullOrEmpty(settings)) {
            try {
                gAllDeviceSettings = JSON.parseObject(settings, DeviceSettings.class);
                useBaseSettings = false;
                if (!gAllDeviceSettings.checkValid(gAllDeviceSettings)) {
                    useBaseSettings = true;
                } else {
                    Log.d(TAG, "useSavedDeviceSettings: use Old Device");
                }
            } catch (Exception e) {
                useBaseSettings = true;
            }
        }
        if (useBaseSettings) {
            useBaseDeviceSettings();
        }
    }

    private void useBaseDeviceSettings() {
        // The defaults come from a constant JSON string; they are neither validated nor written to
        // preferences.
        gAllDeviceSettings = JSON.parseObject(NorvaroHttpConstant.defaultDeviceSettings, DeviceSettings.class);
        Log.d(TAG, "useBaseDeviceSettings: use Old Device");
    }
}
