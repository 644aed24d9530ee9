/*
 * Lists the cars the signed-in user can connect to, bound ones and then shared ones from the
 * server, and opens a Nabto tunnel to a car when its connect button is tapped. On resume, if
 * NorvaroRunTime.gHostListNeedRefresh is set, the list is cleared and vehicleBinds is requested,
 * except for internal users. The binds callback tags and appends its cars and then requests
 * vehicleShared, whose callback tags and appends shared cars. The adapter and nabtoHost are
 * static, so they are shared by every instance of this fragment.
 */
package com.norvaro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.model.entity.EntityVehiclesBinds;
import cn.norvaro.http.api.model.entity.EntityVehiclesShared;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.model.entity.VehicleInfo;
import cn.norvaro.http.api.present.NorvaroNewAPIPresenter;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.norvaro.activity.MainActivity;
import com.norvaro.adapter.BindShareCarAdapter;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.help.DividerItemDecoration;
import com.norvaro.service.NorvaroNabtoService;

import java.util.List;

import org.brirazo.utils.DeviceUtil;

public class HostListFragment extends Fragment implements View.OnClickListener, APIView {
    private static String TAG = "HostListFragment";

    /**
     * The click listener and both API callbacks read and fill this adapter's mItems.
     */
    private static BindShareCarAdapter mAllAdapter;     // 列举可用vehicles host
    private RecyclerView mRecyclerView;

    private View view;
    /**
     * The client id of the car last connected from this list, read as "" until the first connect.
     */
    public static String nabtoHost = "";

    private boolean mGetShareCarList = true;


    /**
     * Runs for any click reported by a row, but acts only when the clicked view is the row's
     * connect button.
     */
    private AdapterView.OnItemClickListener mBindRecyclerViewListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // deviceId and nabtoId are read here but only the client id is used: it becomes the
            // current car and the tunnel's target.
            String deviceId = String.valueOf(mAllAdapter.mItems.get(position).getVehicleId());
            String nabtoId = mAllAdapter.mItems.get(position).getClientId();
            if(view.getId() == R.id.btn_connect_single){
                Log.d(TAG,"mRecyclerViewListener  position:" + position + " tag:" + (String)view.getTag());
                // position indexes mItems directly, so the adapter's rows must be in the same
                // order as that list.
                nabtoHost = mAllAdapter.mItems.get(position).getClientId();
                NorvaroNabtoService.norvaroNabtoSetCurrentClientID(nabtoHost);
                NorvaroNabtoService.norvaroNabtoOpenTunnel(getActivity(), nabtoHost, false);
                // The list closes the way the main screen's car icon closes it: the support manager
                // hides it and shows the last tab again.
                ((MainActivity) getActivity()).switchFragment(R.id.ImageView_wifi);
            }
        }
    };

    /**
     * Created in initView, which runs from onCreateView and so before the onResume that uses it.
     */
    private NorvaroNewAPIPresenter mNorvaroAPIPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_car_list, container, false);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCarList();
    }

    private void updateCarList(){

        // A server fetch happens only when the flag asks for one, and otherwise the current items
        // are just redrawn.
        if(NorvaroRunTime.gHostListNeedRefresh){
            if(mAllAdapter.mItems != null && mAllAdapter.mItems.size() != 0)
                mAllAdapter.mItems.clear();
            mAllAdapter.notifyDataSetChanged();
            //TODO get car list form norvaro server
            if(!DeviceUtil.isInternalUser())
                mNorvaroAPIPresenter.vehicleBinds();
            mGetShareCarList = true;
            // Cleared at once, so the next resume only redraws even if the requests below have not
            // answered yet.
            NorvaroRunTime.gHostListNeedRefresh = false;
        }else {
            //just refresh
            mAllAdapter.notifyDataSetChanged();
        }

    }

    private void initView() {

        // Each view gets an adapter on its own context; the cars listed so far are kept.
        BindShareCarAdapter earlier = mAllAdapter;
        mAllAdapter = new BindShareCarAdapter(getContext(), BindShareCarAdapter.ADAPTER_TYPE_LIST);
        if (earlier != null)
            mAllAdapter.mItems = earlier.mItems;
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_all_car_list);
        mRecyclerView.setAdapter(mAllAdapter);
        mAllAdapter.setOnClick(mBindRecyclerViewListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), null));

        // The presenter reports back to this fragment through the APIView methods below.
        mNorvaroAPIPresenter = new NorvaroNewAPIPresenterImpl(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void operateSuccess(GeneralReturn<?> br) {
        Log.d(TAG, "br: " + br.getMessage() + " signature:" + br.getApi_signature());
        // Responses are told apart by comparing api_signature with the enum's ordinal, so the
        // presenter must use the same enum order.
        if(br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_BINDS.ordinal()){
            EntityVehiclesBinds Vehiclesbinds = (EntityVehiclesBinds)br.getData();
            // A null or empty result adds nothing, and the shared request below is still made.
            if(Vehiclesbinds != null && Vehiclesbinds.getCount() > 0){
                //将type加入在VehicleInfo里面
                List<VehicleInfo> listVehicleInfo = Vehiclesbinds.getItems();
                for (VehicleInfo vi: listVehicleInfo){
                    vi.setVehicleType(VehicleInfo.VEHICLE_TYPE_BIND);
                }
                // The first non-empty result becomes the adapter's list itself, and later ones are
                // appended. For example, 2 bound cars and then 3 shared cars give 5 rows, with the
                // bound cars at positions 0 and 1.
                if(mAllAdapter.mItems == null)
                    mAllAdapter.mItems = listVehicleInfo;
                else
                    mAllAdapter.mItems.addAll(listVehicleInfo);
                mAllAdapter.notifyDataSetChanged();
            }
            // Chained here so the shared cars are asked for only after a bound response and come
            // after the bound cars.
            mNorvaroAPIPresenter.vehicleShared();
        }else if(br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_VEHICLES_SHARED.ordinal()){
            EntityVehiclesShared vs = (EntityVehiclesShared)br.getData();
            if(vs != null && vs.getCount() > 0){
                //将type加入在VehicleInfo里面
                List<VehicleInfo> listVehicleInfo = vs.getItems();
                // Each shared car is marked VEHICLE_TYPE_SHARE, so the adapter can tell it apart
                // from the bound ones added earlier.
                for(VehicleInfo vi: listVehicleInfo){
                    vi.setVehicleType(VehicleInfo.VEHICLE_TYPE_SHARE);
                }
                if(mAllAdapter.mItems == null)
                    mAllAdapter.mItems = listVehicleInfo;
                else
                    mAllAdapter.mItems.addAll(listVehicleInfo);
                mAllAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * An error changes nothing, and the refresh flag, already cleared, is not set again here.
     */
    @Override
    public void operateError(String error) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

}
