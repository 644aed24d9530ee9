/*
 * Wraps the DeviceSettings payload that getDeviceSettings emits; only the data key is mapped, not
 * respCode or respDesc.
 */
package cn.norvaro.http.api.model.entity;

/**
 * desc 车辆配置信息
 */

public class DeviceSettingsData {
    /**
     * data : {}
     * respCode : 200
     * respDesc : ok
     */

    private DeviceSettings data;

    public DeviceSettings getData() {
        return data;
    }

    public void setData(DeviceSettings data) {
        this.data = data;
    }
}
