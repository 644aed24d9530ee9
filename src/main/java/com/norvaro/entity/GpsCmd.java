package com.norvaro.entity;

import lombok.Data;

/**
 * 发给设备的 GPS 命令, 如 {"cmd":"get"}
 */
@Data
public class GpsCmd {
    /**
     * This is the only field, so a GPS command carries no parameter.
     */
    private String cmd;
}
