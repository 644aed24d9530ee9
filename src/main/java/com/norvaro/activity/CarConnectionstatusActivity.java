/*
 * Lists the user's bound and shared vehicles in one RecyclerView and lets the user unbind,
 * unshare, share or connect to each one. Each resume clears the list and requests bound vehicles.
 * The bound-vehicles reply then requests shared vehicles, so bound rows come first and shared rows
 * are appended after them. operateSuccess dispatches every server reply by its API signature, and
 * any reply it does not match reloads the whole list. Connecting stores the row's client and
 * vehicle IDs and requests connection info, then waits for an EventBus NabtoMessage whose tunnel
 * host equals the stored mNabtoId.
 */
package com.norvaro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.model.entity.EntityVehiclesBinds;
import cn.norvaro.http.api.model.entity.EntityVehiclesShared;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.model.entity.MsgCodeReturn;
import cn.norvaro.http.api.model.entity.NabtoInfo;
import cn.norvaro.http.api.model.entity.VehicleInfo;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.adapter.BindShareCarAdapter;
import com.norvaro.base.BaseActivity;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.help.DividerItemDecoration;
import com.norvaro.message.NabtoMessage;
import com.norvaro.service.NorvaroNabtoService;
import com.norvaro.ui.CarDialog;
import com.norvaro.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.brirazo.utils.DeviceUtil;

/**
 * Acts as its own APIView, so every presenter request made here reports back through showProgress,
 * hideProgress, operateSuccess or operateError.
 */
public class CarConnectionstatusActivity extends BaseActivity implements View.OnClickListener, APIView {
    private static final String TAG = CarConnectionstatusActivity.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private BindShareCarAdapter mBindAdapter;
    private BindShareCarAdapter mShareAdapter;
    private BindShareCarAdapter mAllAdapter;
    private ItemTouchHelper mItemTouchHelper;

    List<VehicleInfo> vehicleInfos;
    /**
     * mClientId and mVehicleId are set only when a row's connect button is pressed. The
     * GET_NABTO_INFO reply reads them, because that reply does not say which row asked for it.
     */
    public String mVehicleId = "";
    public String mClientId = "";
    /**
     * Holds what NorvaroRunTime.handleReturnNabtoInfo returned. onReceivedNabtoMessage compares
     * each tunnel host with it, so events from other hosts are ignored.
     */
    public String mNabtoId = "";

    private NorvaroNewAPIPresenter mNorvaroAPIPresenter;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(this, R.layout.activity_user_car_list, null);
        addView(contentView);
        setTitle(getString(R.string.car_management));
        mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);
        // One adapter of bind type holds both kinds of row, and each row's vehicle type is set
        // when its reply arrives.
        mAllAdapter = new BindShareCarAdapter(this, BindShareCarAdapter.ADAPTER_TYPE_BIND);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.rv_car_list);
        mRecyclerView.setAdapter(mAllAdapter);
        mAllAdapter.setOnClick(mBindRecyclerViewListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, null));
        findViewById(R.id.btn_bind_car).setOnClickListener(this);
    }


    /**
     * Registering in onStart and unregistering in onStop means NabtoMessage events reach this
     * screen only while it is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reloading on every resume picks up changes made in CarBindActivity, CarShareActivity or
     * CarShareUserListActivity once the user returns here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateCarList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.btn_bind_car:
                startActivity(new Intent(this, CarBindActivity.class));
                break;
            default:
                break;

        }
    }

    private boolean mGetShareCarList = true;

    /**
     * Empties the adapter first so that the two replies that follow rebuild the list from nothing
     * rather than adding to stale rows.
     */
    private void updateCarList() {
        if (mAllAdapter.mItems != null && mAllAdapter.mItems.size() != 0) {
            mAllAdapter.mItems.clear();
        }
        mAllAdapter.notifyDataSetChanged();
        Log.d(TAG, "mNorvaroAPIPresenter.vehicleBinds()");

        // For internal users no bind request is sent, so the shared request chained from its reply
        // never runs either, and the list stays empty.
        if (!DeviceUtil.isInternalUser()) {
            mNorvaroAPIPresenter.vehicleBinds();
        }
        mGetShareCarList = true;
    }

    @Override
    public void showProgress() {
        CarDialog.getInstance(this).showProgressDialog(this);
    }

    @Override
    public void hideProgress() {
        CarDialog.getInstance(this).dismissProgressDialog();
    }

    /**
     * For example, a reply with 2 bound cars followed by a reply with 1 shared car gives 3 rows,
     * with the 2 bound rows first.
     */
    @Override
    public void operateSuccess(GeneralReturn<?> br) {
        Log.d(TAG, "br: " + br.getMessage() + " signature:" + br.getApi_signature());
        // Signatures are compared with enum ordinals, so each reply is told apart only by the
        // number the presenter stores in it.
        if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_BINDS.ordinal()) {
            EntityVehiclesBinds car = (EntityVehiclesBinds) br.getData();
            if (car != null && car.getCount() > 0) {
                Log.d(TAG, "count:" + car.getCount());
                List<VehicleInfo> carList = car.getItems();
                for (int i = 0; i < carList.size(); i++) {
                    carList.get(i).setVehicleType(VehicleInfo.VEHICLE_TYPE_BIND);
                }
                // When the adapter has no list yet, it takes the reply's own list, so later shared
                // rows are appended to that same list object.
                if (mAllAdapter.mItems == null) {
                    mAllAdapter.mItems = carList;
                } else {
                    mAllAdapter.mItems.addAll(carList);
                }
                Log.d(TAG, "size:" + carList.size());
                mAllAdapter.notifyDataSetChanged();
            }
            // The shared request is sent after every successful bind reply, even when it reports
            // no cars or no data.
            mNorvaroAPIPresenter.vehicleShared();
        } else if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARED.ordinal()) {
            EntityVehiclesShared car = (EntityVehiclesShared) br.getData();
            if (car != null && car.getCount() > 0) {
                Log.d(TAG, "count:" + car.getCount());
                List<VehicleInfo> carList = car.getItems();
                for (int i = 0; i < carList.size(); i++) {
                    carList.get(i).setVehicleType(VehicleInfo.VEHICLE_TYPE_SHARE);
                }
                if (mAllAdapter.mItems == null) {
                    mAllAdapter.mItems = carList;
                } else {
                    mAllAdapter.mItems.addAll(carList);
                }
                Log.d(TAG, "add size:" + carList.size() + " total size:" + mAllAdapter.mItems.size());
                mAllAdapter.notifyDataSetChanged();
            } else {
                clearAndCloseConnectedHost();
            }
        } else if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_GET_NABTO_INFO.ordinal()) {
            MsgCodeReturn data = (MsgCodeReturn) br.getData();
            if (data != null) {
                NabtoInfo nabtoInfo = (NabtoInfo) data.getData();
                // Which host to connect to is decided inside NorvaroRunTime.handleReturnNabtoInfo.
                // Its result becomes the host ID that the later tunnel events are matched against.
                if (nabtoInfo != null) {
                    // 连接nabto主机
                    mNabtoId = NorvaroRunTime.handleReturnNabtoInfo(this, mClientId, mVehicleId, data);
                } else {
                    Log.d(TAG, "Unregister clientId:" + mClientId);
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.clientid_not_register), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            updateCarList();
        }
    }

    private AdapterView.OnItemClickListener mBindRecyclerViewListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's IDs are read when the row is clicked and kept in final locals. The dialog
            // callbacks therefore act on that car even if the list is reloaded before the user
            // confirms.
            final String carID = String.valueOf(mAllAdapter.mItems.get(position).getVehicleId());
            final String carSerial = mAllAdapter.mItems.get(position).getClientId();
            switch (view.getId()) {
                case R.id.btn_car_share_user_list:
                    Intent intent = new Intent(CarConnectionstatusActivity.this, CarShareUserListActivity.class);
                    intent.putExtra("car_id", mAllAdapter.mItems.get(position).getVehicleId());
                    startActivity(intent);
                    break;
                case R.id.btn_unbind_car:
                    // Unbinding is refused while the share-user count, parsed from a string, is
                    // above zero. The user has to remove all shares first.
                    if (Integer.parseInt(mAllAdapter.mItems.get(position).getShareUsers()) > 0) {
                        new AlertDialog.Builder(CarConnectionstatusActivity.this).setTitle("提醒").setMessage("此车辆有共享用户，无法解绑，请删除所有共享后删除。")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(CarConnectionstatusActivity.this).setTitle("提醒").setMessage("确定要解除此车辆？")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The unbind request, closing the car's tunnel if it is the
                                // current one, and flagging the global car list for update all
                                // happen together on confirmation.
                                mNorvaroAPIPresenter.vehicleUnbind(carID);
                                closeConnectedHost(carSerial);
                                NorvaroRunTime.setCarListNeedUpdate();
                            }
                        }).show();
                    }

                    break;

                case R.id.btn_unshare_car:
                    new AlertDialog.Builder(CarConnectionstatusActivity.this).setTitle("提醒").setMessage("确定要删除此共享车辆？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mNorvaroAPIPresenter.userUnshare(carID);
                            closeConnectedHost(carSerial);
                            NorvaroRunTime.setCarListNeedUpdate();
                        }
                    }).show();
                    break;

                case R.id.btn_share_car:
                    intent = new Intent(CarConnectionstatusActivity.this, CarShareActivity.class);
                    intent.putExtra("car_id", mAllAdapter.mItems.get(position).getVehicleId());
                    startActivity(intent);
                    break;

                case R.id.btn_connect_car:
                    // This progress dialog is dismissed in onReceivedNabtoMessage when any
                    // non-null message arrives.
                    CarDialog.getInstance(CarConnectionstatusActivity.this).showProgressDialog(CarConnectionstatusActivity.this);
                    mClientId = mAllAdapter.mItems.get(position).getClientId();
                    mVehicleId = mAllAdapter.mItems.get(position).getVehicleId();
                    Log.d(TAG, "clientId:" + mClientId);
                    Log.d(TAG, "vehicleId:" + mVehicleId);
                    // The reply comes back through operateSuccess as GET_NABTO_INFO, which still
                    // needs the mClientId set just above.
                    mNorvaroAPIPresenter.getNabtoInfo(mClientId);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Closes all tunnels only when the service's current client ID equals that of the car being
     * removed, so a connection to a different car stays open.
     */
    private void closeConnectedHost(String clientId) {
        Log.d(TAG, "closeConnectedHost");
        if (NorvaroNabtoService.norvaroNabtoGetCurrentClientID().equals(clientId)) {
            NorvaroNabtoService.norvaroNabtoCloseAllTunnels(this);
        }
    }

    private void clearAndCloseConnectedHost() {
        Log.d(TAG, "clearAndCloseConnectedHost");
        if (mAllAdapter.mItems == null
                || mAllAdapter.mItems.size() == 0) {
            NorvaroNabtoService.norvaroNabtoCloseAllTunnels(this);
        }
    }

    @Override
    public void operateError(String errMsg) {
        NorvaroRunTime.handleHttpErrorMessage(this, errMsg);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, which the Toast and finish calls here
     * need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedNabtoMessage(NabtoMessage msg) {
        if (Utils.isNullOrEmpty(msg)) {
            return;
        }

        Log.d(TAG, "onReceivedNabtoMessage host:" + msg.getTunnelHost() + " msg.getEvent:" + msg.getEvent());
        // The dialog is dismissed for every event, even one that belongs to another host or has an
        // event code not handled below.
        CarDialog.getInstance(this).dismissProgressDialog();
        switch (msg.getEvent()) {
            // Event 1 for the requested host shows a success toast and closes this screen, while
            // event 2 shows the disconnect reason and keeps it open.
            case 1:
                if (msg.getTunnelHost().equals(mNabtoId)) {
                    Toast.makeText(this, "连接成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

            case 2:
                if (msg.getTunnelHost().equals(mNabtoId)) {
                    Toast.makeText(this, getString(R.string.device_disconnect_reason), Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * A linear layout manager that, when there are items, sizes the RecyclerView to one row: the
     * width comes from the width spec, and the height is the first child's measured height.
     */
    class MyLayoutManager extends LinearLayoutManager {

        public MyLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            // With no items there is no first view to measure, so the default measurement is used.
            if (state.getItemCount() == 0) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                return;
            }

            int arrayWidthSpec[] = new int[2];
            // 获取第一个view，并测量它的宽高
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                measureChild(view, widthSpec, heightSpec);
                // Only the size part of the width spec is used, so its mode is ignored.
                arrayWidthSpec[0] = View.MeasureSpec.getSize(widthSpec);
                arrayWidthSpec[1] = view.getMeasuredHeight();
                setMeasuredDimension(arrayWidthSpec[0], arrayWidthSpec[1]);
            }
        }
    }

}
