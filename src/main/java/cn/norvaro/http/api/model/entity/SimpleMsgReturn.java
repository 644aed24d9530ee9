package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 用于那些不需要根据 code 给出各种情况的提示 Msg , 同时也没有相应 data 的返回
 */
@Data
public class SimpleMsgReturn {
    /**
     * Carries only a message; there is no code or data field.
     */
    private String msg;
}
