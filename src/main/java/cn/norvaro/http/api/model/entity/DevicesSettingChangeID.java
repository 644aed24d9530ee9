/*
 * Lombok bean holding a single long change ID for device settings.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 设备配置变更号
 */
@Data
public class DevicesSettingChangeID {
    private long changeId;
}
