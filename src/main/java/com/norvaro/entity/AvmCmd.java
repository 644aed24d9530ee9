package com.norvaro.entity;

import lombok.Data;

/**
 * 发给设备的 AVM 命令, 如 {"cmd":"query","param":""}
 */
@Data
public class AvmCmd {
    private String cmd;
    /**
     * This is the empty string when the command takes no parameter, as with query.
     */
    private String param;
}
