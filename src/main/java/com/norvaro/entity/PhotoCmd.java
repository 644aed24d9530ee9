/*
 * A photo command for one device, which fastjson writes with snake_case keys and for which Lombok
 * generates the accessors.
 */
package com.norvaro.entity;

import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

import lombok.Data;

@JSONType(naming = PropertyNamingStrategy.SnakeCase)
@Data
public class PhotoCmd {

    public static final String topic = "photo_cmd";

    private String deviceId;
    private String cmd;
    private String file;

}
