/*
 * A map tab that shows the current vehicle's latitude, longitude and time as text. Positions come
 * from two paths that share showPosition: device pushes arrive as MapUIMessage on the main thread,
 * and a cloud request for the last GPS fix is sent from showView when logged in, with the reply
 * landing in operateSuccess. Views exist only between onCreateView and onDestroyView, and the
 * EventBus subscription is tied to that same span.
 */
package com.norvaro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvaro.http.api.base.HttpDataStruct;
import cn.norvaro.http.api.model.entity.DeviceGpsInfo;
import cn.norvaro.http.api.model.entity.GeneralReturn;
import cn.norvaro.http.api.present.impl.NorvaroNewAPIPresenterImpl;
import cn.norvaro.http.api.view.APIView;

import com.alibaba.fastjson.JSONObject;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.message.eventbus.MapUIMessage;
import com.norvaro.service.NorvaroNabtoService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 地图页: 显示当前车辆的位置和时间. 位置来自设备 (DeviceInfoThread 发出的 MapUIMessage),
 * 登陆时也从云端取当前车辆最后的 GPS. 没有地图 SDK, 以坐标文字显示
 */
public class TabMapFragment extends Fragment implements APIView {
    private TextView tvPosition;
    private TextView tvTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        tvPosition = (TextView) view.findViewById(R.id.tv_map_position);
        tvTime = (TextView) view.findViewById(R.id.tv_map_time);
        // Registration here is paired with unregister in onDestroyView, so events never reach a
        // fragment whose views are gone.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 显示本页时向云端要当前车辆最后的位置; 页面还没有建立时什么也不做
     */
    public void showView() {
        String clientId = NorvaroNabtoService.norvaroNabtoGetCurrentClientID();
        // The request is skipped when the views are not built yet, when no device client is
        // current, or when the app is not in login mode, since the cloud lookup needs a logged-in
        // account.
        if (tvPosition == null || TextUtils.isEmpty(clientId)
                || NorvaroRunTime.currentAppMode != NorvaroRunTime.AppMode.APP_MODE_LOGIN) {
            return;
        }
        // A new presenter is made on each call, and the result comes back asynchronously to
        // operateSuccess on this fragment.
        new NorvaroNewAPIPresenterImpl(this).getDeviceLastGps(clientId, "gps");
    }

    public void hideView() {
    }

    private void showPosition(String lat, String lng, String time) {
        // The guard covers replies or events that arrive before onCreateView; tvTime is set in the
        // same step, so checking one is enough.
        if (tvPosition == null) {
            return;
        }
        tvPosition.setText("纬度: " + lat + "\n经度: " + lng);
        tvTime.setText("时间: " + time);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapUIMessage(MapUIMessage message) {
        // The position fields are read from the message's "data" object. A message without it is
        // ignored, and missing fields show as "null".
        JSONObject data = message.getJsonObject().getJSONObject("data");
        if (data != null) {
            showPosition(data.getString("lat"), data.getString("lng"), data.getString("time"));
        }
    }

    @Override
    public void operateSuccess(GeneralReturn<?> br) {
        // Every API reply reaches this one callback, so only the last-GPS signature is handled and
        // the rest are ignored.
        if (br.getApi_signature() == HttpDataStruct.NORVARO_API_SIGNATTURE.API_SIGNATTURE_GET_DEVICE_LAST_GPS.ordinal()) {
            // The data is cast to DeviceGpsInfo based only on that signature.
            DeviceGpsInfo gps = (DeviceGpsInfo) br.getData();
            showPosition(gps.getLat(), gps.getLng(), gps.getTime());
        }
    }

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
