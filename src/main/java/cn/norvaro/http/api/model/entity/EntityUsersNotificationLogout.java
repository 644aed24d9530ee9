/*
 * Lombok bean with appId, clientId and clientType naming a push registration to cancel.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 注销推送
 */
@Data
public class EntityUsersNotificationLogout {
    private int appId;
    private String clientId;
    private int clientType;
}
