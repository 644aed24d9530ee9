/*
 * Lombok bean for a flow package, holding its ID and name.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 流量包
 */
@Data
public class EntitySimFlowPackage {
    private String packageId;
    private String packageName;
}
