package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 注册推送: appId 1 通用版 2 其他, clientId 推送注册ID, clientType 0
 */
@Data
public class EntityUsersNotificationRegister {
    /**
     * Unset int fields default to 0, which matches clientType 0.
     */
    private int appId;
    private String clientId;
    private int clientType;
}
