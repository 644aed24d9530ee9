/*
 * Lombok @Data holder for a start time and an end time, both strings.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

@Data
public class ExpireInfo {
    private String startTime;
    private String endTime;

}
