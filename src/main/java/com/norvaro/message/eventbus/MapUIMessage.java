/*
 * Wraps one JSON object. Lombok adds accessors plus empty and one-argument constructors, and
 * fastjson uses snake_case property names.
 */
package com.norvaro.message.eventbus;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JSONType(naming = PropertyNamingStrategy.SnakeCase)
public class MapUIMessage {
    private JSONObject jsonObject;
}
