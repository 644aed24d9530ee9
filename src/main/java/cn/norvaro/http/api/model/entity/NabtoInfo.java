/*
 * Lombok @Data holder for two strings, nabtoId and nabtoCode.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

@Data
public class NabtoInfo {
    private String nabtoId;
    private String nabtoCode;
}
