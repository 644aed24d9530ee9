/*
 * A settings tab that opens one activity per row. It attaches one click handler to all rows, and
 * that handler maps each row id to an activity class. Row visibility is recomputed on each resume
 * from the current app mode: account rows show only when logged in, and device parameter and IP
 * rows only in internal mode. The SIM flow row first looks up the current car and passes its ICCID
 * on.
 */
package com.norvaro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.norvaro.http.api.model.entity.VehicleInfo;

import com.norvaro.activity.AboutActivity;
import com.norvaro.activity.CarManagementActivity;
import com.norvaro.activity.DeviceAllSettingActivity;
import com.norvaro.activity.DeviceIPSettingActivity;
import com.norvaro.activity.DeviceParameterSettingActivity;
import com.norvaro.activity.NabtoTunnelManagerActivity;
import com.norvaro.activity.PasswordMangeActivity;
import com.norvaro.activity.SimFlowManagementActivity;
import com.norvaro.activity.SoftwareVersionActivity;
import com.norvaro.activity.UserManagementActivity;
import com.norvaro.base.NorvaroRunTime;
import com.norvaro.car.R;
import com.norvaro.service.CarListIntentService;
import com.norvaro.service.NorvaroNabtoService;

/**
 * 设置页: 其他界面进不去的各个设置界面的入口. 与云端账号有关的行只在登陆时显示,
 * 设备参数和 IP 设置只对内部机器显示 (与 DeviceAllSettingActivity 的做法一致)
 */
public class TabSettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Rows that need a cloud account are shown only in login mode.
     */
    private static final int[] LOGIN_ROWS = {R.id.row_user_management, R.id.row_car_management,
            R.id.row_sim_flow, R.id.row_password_manage};
    /**
     * These rows are shown only in internal mode.
     */
    private static final int[] INTERNAL_ROWS = {R.id.row_device_parameter, R.id.row_device_ip};
    /**
     * Every row gets the click handler. Rows that are in neither list above stay visible in every
     * mode.
     */
    private static final int[] ALL_ROWS = {R.id.row_user_management, R.id.row_car_management, R.id.row_device_setting,
            R.id.row_sim_flow, R.id.row_tunnel_manager, R.id.row_password_manage, R.id.row_software_version,
            R.id.row_about, R.id.row_device_parameter, R.id.row_device_ip};

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        for (int id : ALL_ROWS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Doing this in onResume makes a mode change made on another screen show up when the user
        // comes back to this tab.
        for (int id : LOGIN_ROWS) {
            view.findViewById(id).setVisibility(NorvaroRunTime.currentAppMode == NorvaroRunTime.AppMode.APP_MODE_LOGIN
                    ? View.VISIBLE : View.GONE);
        }
        for (int id : INTERNAL_ROWS) {
            view.findViewById(id).setVisibility(NorvaroRunTime.currentAppMode == NorvaroRunTime.AppMode.APP_MODE_INTERNAL
                    ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> screen = null;
        // The intent is built before the switch so the SIM flow case can add its extra; the class
        // is filled in at the end.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.row_user_management:
                screen = UserManagementActivity.class;
                break;
            case R.id.row_car_management:
                screen = CarManagementActivity.class;
                break;
            case R.id.row_device_setting:
                screen = DeviceAllSettingActivity.class;
                break;
            case R.id.row_sim_flow:
                // The car is found by the current device client id. It is null when no car
                // matches, so the toast asks the user to connect first and nothing opens.
                VehicleInfo car = CarListIntentService.getCar(NorvaroNabtoService.norvaroNabtoGetCurrentClientID());
                if (car == null) {
                    Toast.makeText(getContext(), "请先连接车辆", Toast.LENGTH_SHORT).show();
                    return;
                }
                // SimFlowManagementActivity receives the SIM's ICCID under the key "iccid".
                intent.putExtra("iccid", car.getIccid());
                screen = SimFlowManagementActivity.class;
                break;
            case R.id.row_tunnel_manager:
                screen = NabtoTunnelManagerActivity.class;
                break;
            case R.id.row_password_manage:
                screen = PasswordMangeActivity.class;
                break;
            case R.id.row_software_version:
                screen = SoftwareVersionActivity.class;
                break;
            case R.id.row_about:
                screen = AboutActivity.class;
                break;
            case R.id.row_device_parameter:
                screen = DeviceParameterSettingActivity.class;
                break;
            case R.id.row_device_ip:
                screen = DeviceIPSettingActivity.class;
                break;
            // An unknown id returns here, so screen is never null when the activity is started
            // below.
            default:
                return;
        }
        // setClass returns the same intent, so the "iccid" extra added above goes with it.
        startActivity(intent.setClass(getContext(), screen));
    }
}
