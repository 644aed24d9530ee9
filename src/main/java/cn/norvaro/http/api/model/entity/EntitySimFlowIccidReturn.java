/*
 * Result that simFlowIccidGet emits for one ICCID; Lombok generates getters and setters only, with
 * no equals or toString.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户ICCID绑定
 */
@Getter
@Setter
public class EntitySimFlowIccidReturn {

    private String iccid;
    private String userCode;
    private String totalFlow;
    private String unuse;
    private int operator;
    private int cardStatus;
}
