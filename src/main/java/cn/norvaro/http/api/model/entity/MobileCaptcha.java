package cn.norvaro.http.api.model.entity;

import lombok.Data;

/**
 * 获取验证码: bizType 如 register
 */
@Data
public class MobileCaptcha {
    private String mobile;
    /**
     * Free text. Nothing here limits it to known values.
     */
    private String bizType;
}
