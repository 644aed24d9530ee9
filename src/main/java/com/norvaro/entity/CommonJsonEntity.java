package com.norvaro.entity;

import lombok.Data;

/**
 * avm/photo/gps 设备通道上的 JSON 消息: {"topic":..., "data":{...}}
 */
@Data
public class CommonJsonEntity<T> {
    private String topic;
    /**
     * The payload type depends on the topic and is chosen by the caller when parsing.
     */
    private T data;
}
