/*
 * Lombok @Data holder for one share entry: user id, mobile, nickname and share time.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

@Data
public class VehiclesShareUserInfo {
    private String userId;
    private String mobile;
    private String nickname;
    private String shareTime;
}
