/*
 * Lombok bean wrapping a list of flow packages under items.
 */
package cn.norvaro.http.api.model.entity;

import java.util.List;

import lombok.Data;

/**
 * 流量卡可用流量包列表
 */
@Data
public class EntitySimFlowPackageReturn {
    private List<EntitySimFlowPackage> items;
}
