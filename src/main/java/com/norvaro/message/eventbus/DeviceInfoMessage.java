/*
 * Wraps one JSON object. Lombok adds accessors and a one-argument constructor, and fastjson uses
 * snake_case names.
 */
package com.norvaro.message.eventbus;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
@JSONType(naming = PropertyNamingStrategy.SnakeCase)
public class DeviceInfoMessage {
    private JSONObject jsonObject;
}
