/*
 * Builds a process-wide list of the user's vehicles from two chained server requests and looks
 * cars up in it. A get-car-list intent runs on the IntentService worker and asks the presenter for
 * bound vehicles. The presenter reports back through the APIView callbacks, and operateSuccess
 * tells the replies apart by their API signature. The binds reply resets the static
 * vehicleInfoList, fills it with cars tagged as bound and then requests shared vehicles, whose
 * reply appends cars tagged as shared. getCar reads that static list, and copyVehicleInfos makes
 * tagged copies of vehicle entries into a caller's list.
 */
package com.norvaro.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.model.entity.EntityVehiclesBinds;
import cn.norvaro.http.api.model.entity.EntityVehiclesShared;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.model.entity.VehicleInfo;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import java.util.List;

import org.brirazo.utils.DeviceUtil;

public class CarListIntentService extends IntentService implements APIView{
    private static String   TAG = "CarListIntentService";
    private static final String ACTION_GET_CAR_LIST = "com.norvaro.service.action.GET_CAR_LIST";
    private static final String ACTION_ACK_USER_ALARM = "com.norvaro.service.action.ACK_USER_ALARM";

    /**
     * Static so the result outlives the service instance and getCar can read it from elsewhere. It
     * stays null until a reply with cars arrives, and a binds reply with no cars leaves it null
     * until a shared reply fills it.
     */
    public  static List<VehicleInfo> vehicleInfoList = null;
    private boolean  mGetShareCarList = true;

    private NorvaroNewAPIPresenter mNorvaroAPIPresenter;
    public CarListIntentService() {
        super("CarListIntentService");
        // The presenter is given this service as its APIView, so request results arrive at
        // operateSuccess and operateError below.
        mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);
    }

    public static void startActionGetCarList(Context context) {
        Log.d(TAG, "startActionGetCarList");
        Intent intent = new Intent(context, CarListIntentService.class);
        intent.setAction(ACTION_GET_CAR_LIST);
        context.startService(intent);
    }

    /**
     * Both values travel as string extras under the keys msg_id and message_status.
     */
    public static void startActionAckUserAlarm(Context context, String param1,String param2) {
        Log.d(TAG, "startActionAckUserAlarm");
        Intent intent = new Intent(context, CarListIntentService.class);
        intent.setAction(ACTION_ACK_USER_ALARM);
        intent.putExtra("msg_id", param1);
        intent.putExtra("message_status", param2);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        // A null intent, or an action other than the two constants, is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_GET_CAR_LIST.equals(action)) {
                handleActionGetCarList();
            } else if (ACTION_ACK_USER_ALARM.equals(action)) {
                handleActionAckUserAlarm(intent);
            }
        }
    }

    private void handleActionGetCarList() {
        Log.d(TAG, "handleActionGetCarList");
        mGetShareCarList = true;
        // Only the binds request starts here; the shared request is issued from operateSuccess
        // once the binds reply arrives, so the shared reply follows it. When
        // DeviceUtil.isInternalUser() returns true, no request is made and the list keeps its
        // previous content.
        if(!DeviceUtil.isInternalUser()) {
            mNorvaroAPIPresenter.vehicleBinds();
        }
    }

    private void handleActionAckUserAlarm(Intent intent) {
        Log.d(TAG, "handleActionAckUserAlarm");
    }

    /**
     * Returns the first bound car whose client id equals eMID, skipping shared cars with the same
     * id. It returns null when the list is not loaded or nothing matches. For example, with a
     * shared car A listed before a bound car A, the bound one is returned.
     */
    public static VehicleInfo getCar(String eMID) {
        if(vehicleInfoList != null) {
            for(VehicleInfo carInfo: vehicleInfoList) {
                if((carInfo.getClientId().equals(eMID)) &&
                        (carInfo.getVehicleType() == VehicleInfo.VEHICLE_TYPE_BIND)){
                    return carInfo;
                }
            }
        }
        return null;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Errors are dropped, so a failed binds request neither clears the list nor starts the shared
     * request, and getCar keeps reading the previous list.
     */
    @Override
    public void operateError(String info) {

    }

    @Override
    public void operateSuccess(GeneralReturn<?> data) {
        Log.d(TAG, "br: " + data.getMessage() + " signature:" + data.getApi_signature());
        // Replies are matched by comparing the returned signature with the enum constant's
        // ordinal.
        if(data.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_BINDS.ordinal()) {
            EntityVehiclesBinds entityVehiclesBinds = (EntityVehiclesBinds)data.getData();
            Log.d(TAG, "count:" + (entityVehiclesBinds != null ? entityVehiclesBinds.getCount() : 0));
            // The binds reply starts a new pass, so cars removed since the last one are dropped.
            vehicleInfoList = null;
            if(entityVehiclesBinds != null) {
                // A count of zero leaves no bound cars.
                if (entityVehiclesBinds.getCount() > 0) {
                    List<VehicleInfo> tmpCarList = entityVehiclesBinds.getItems();
                    // save bind type
                    for(VehicleInfo vehicleInfo: tmpCarList) {
                        vehicleInfo.setVehicleType(VehicleInfo.VEHICLE_TYPE_BIND);
                    }

                    // The first non-empty reply of a pass becomes the list object itself; the shared
                    // reply is appended to it.
                    if(vehicleInfoList == null) {
                        vehicleInfoList = tmpCarList;
                    } else {
                        vehicleInfoList.addAll(tmpCarList);
                    }
                }
            }
            // Issued even when the binds reply is null or empty, so shared cars still load for a
            // user with no bound cars.
            mNorvaroAPIPresenter.vehicleShared();

        } else if(data.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARED.ordinal()) {
            EntityVehiclesShared entityVehiclesShared = (EntityVehiclesShared)data.getData();
            Log.d(TAG, "count:" + (entityVehiclesShared != null ? entityVehiclesShared.getCount() : 0));
            if(entityVehiclesShared != null) {
                if (entityVehiclesShared.getCount() > 0) {
                    List<VehicleInfo> tmpCarList = entityVehiclesShared.getItems();

                    // save share type
                    for(VehicleInfo vehicleInfo: tmpCarList) {
                        vehicleInfo.setVehicleType(VehicleInfo.VEHICLE_TYPE_SHARE);
                    }

                    // Unlike the binds branch, nothing is reset here. With two bound cars and one
                    // shared car the list ends as three entries, bound ones first; with no bound
                    // cars the shared list itself becomes vehicleInfoList.
                    if(vehicleInfoList == null) {
                        vehicleInfoList = tmpCarList;
                    } else {
                        vehicleInfoList.addAll(tmpCarList);
                    }
                }
            }
        }

    }

    /**
     * Appends a fresh VehicleInfo to dstVehicleInfo for each source entry, copying the listed
     * fields. srcVehicleInfo is cast unchecked, so its elements must really be VehicleInfo objects
     * or the loop throws ClassCastException. A null source leaves dstVehicleInfo untouched.
     */
    public static  <T> void copyVehicleInfos(List<VehicleInfo> dstVehicleInfo, List<T> srcVehicleInfo, int type) {
        List<VehicleInfo> tmpList = (List<VehicleInfo>) srcVehicleInfo;
        if(tmpList == null) {
            return;
        }

        for(VehicleInfo vehicleInfo: tmpList) {
            VehicleInfo tmpVehicleInfo =  new VehicleInfo();
            tmpVehicleInfo.setVehicleId(vehicleInfo.getVehicleId());
            tmpVehicleInfo.setClientId(vehicleInfo.getClientId());
            tmpVehicleInfo.setVehicleName(vehicleInfo.getVehicleName());
            tmpVehicleInfo.setLicensePlate(vehicleInfo.getLicensePlate());
            tmpVehicleInfo.setVin(vehicleInfo.getVin());
            tmpVehicleInfo.setEin(vehicleInfo.getEin());
            tmpVehicleInfo.setBindTime(vehicleInfo.getBindTime());
            tmpVehicleInfo.setShareTime(vehicleInfo.getShareTime());
            tmpVehicleInfo.setShareUsers(vehicleInfo.getShareUsers());
            tmpVehicleInfo.setIccid(vehicleInfo.getIccid());

            // A type other than the bind or share constant leaves the copy's vehicle type at
            // whatever a new VehicleInfo starts with.
            if(type == VehicleInfo.VEHICLE_TYPE_BIND) {
                tmpVehicleInfo.setVehicleType(VehicleInfo.VEHICLE_TYPE_BIND);
            } else if(type == VehicleInfo.VEHICLE_TYPE_SHARE) {
                tmpVehicleInfo.setVehicleType(VehicleInfo.VEHICLE_TYPE_SHARE);
            }
            dstVehicleInfo.add(tmpVehicleInfo);
        }

    }
}
