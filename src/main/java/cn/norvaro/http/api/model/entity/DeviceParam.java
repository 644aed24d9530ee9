/*
 * Lombok bean pairing a setting name with an integer value.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 配置项: 名称与取值
 */
@Data
public class DeviceParam {
    private String name;
    private int value;
}
