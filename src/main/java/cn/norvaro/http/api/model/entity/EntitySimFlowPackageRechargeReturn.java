package cn.norvaro.http.api.model.entity;

/**
 * 用户ICCID流量包充值
 */
public class EntitySimFlowPackageRechargeReturn {
}
