/*
 * Carries an AVM UI event type, a model file path and a JSON payload. Lombok generates the
 * accessors and the empty constructor, and fastjson writes the fields under snake_case keys.
 */
package com.norvaro.message.eventbus;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.annotation.JSONType;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JSONType(naming = PropertyNamingStrategy.SnakeCase)
public class AvmUIMessage {
    public enum AvmUIEventType {
        AVM_UI_EVENT_TYPE_UPDATE_AVM_PHOTO,
        AVM_UI_EVENT_TYPE_UPDATE_MODEL_FILE,
        AVM_UI_EVENT_TYPE_UPDATE_CALIB_CONFIG_FILE,
        AVM_UI_EVENT_TYPE_RESET_AVM,
        AVM_UI_EVENT_TYPE_SET_CAR_COLOR
    };

    private AvmUIMessage.AvmUIEventType eventType;
    private String modelBinaryFilePath;
    private JSONObject jsonObject;

    /**
     * Sets only the payload; eventType and modelBinaryFilePath stay null until set.
     */
    public AvmUIMessage(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
