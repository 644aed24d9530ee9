/*
 * Holds the option lists, the per-device setting entries and an md5 string, which the key notes
 * below tie to configuration changes. It reaches callers as the data member of DeviceSettingsData
 * from getDeviceSettings. checkValid is the only method that does more than read or write a field.
 */
package cn.norvaro.http.api.model.entity;

import java.util.List;

/**
 * desc 压缩文件配置信息
 */

public class DeviceSettings {
    /**
     * md5	配置相应变更
     * can_type	车型列表
     * skin	皮肤列表
     * front_back	前后距离列表
     * left_right	左右距离列表
     * trace_type	轨迹类型列表
     * settings	设备配置列表
     */

    private List<DeviceParam> can_type;
    private List<DeviceParam> skin;
    private List<DeviceParam> front_back;
    private List<DeviceParam> left_right;
    private List<DeviceParam> trace_type;
    /**
     * camera_num is absent from the key notes above, and checkValid does not check it.
     */
    private List<DeviceParam> camera_num;
    private List<DeviceSetting> settings;
    private String md5;

    public List<DeviceParam> getCan_type() {
        return can_type;
    }

    public void setCan_type(List<DeviceParam> can_type) {
        this.can_type = can_type;
    }

    public List<DeviceParam> getSkin() {
        return skin;
    }

    public void setSkin(List<DeviceParam> skin) {
        this.skin = skin;
    }

    public List<DeviceParam> getFront_back() {
        return front_back;
    }

    public void setFront_back(List<DeviceParam> front_back) {
        this.front_back = front_back;
    }

    public List<DeviceParam> getLeft_right() {
        return left_right;
    }

    public void setLeft_right(List<DeviceParam> left_right) {
        this.left_right = left_right;
    }

    public List<DeviceParam> getTrace_type() {
        return trace_type;
    }

    public void setTrace_type(List<DeviceParam> trace_type) {
        this.trace_type = trace_type;
    }

    public List<DeviceSetting> getSettings() {
        return settings;
    }

    public void setSettings(List<DeviceSetting> settings) {
        this.settings = settings;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public List<DeviceParam> getCamera_num() {
        return camera_num;
    }

    public void setCamera_num(List<DeviceParam> camera_num) {
        this.camera_num = camera_num;
    }

    /**
     * Judges the DeviceSettings passed in, not this instance. It needs at least one settings entry
     * and at least two items in each of can_type, skin, front_back, left_right and trace_type, and
     * it never looks at camera_num or md5. For example, one setting plus two entries in every list
     * gives true, while a can_type with one entry gives false. The && chain stops at the first
     * failing test. A null argument, or a null list that the chain reaches, throws
     * NullPointerException.
     */
    public boolean checkValid(DeviceSettings deviceSettings) {
        return deviceSettings.getSettings().size() >= 1
                && deviceSettings.getCan_type().size() >= 2
                && deviceSettings.getSkin().size() >= 2
                && deviceSettings.getFront_back().size() >= 2
                && deviceSettings.getLeft_right().size() >= 2
                && deviceSettings.getTrace_type().size() >= 2;
    }
}
