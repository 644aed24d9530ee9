/*
 * Bound-vehicle list that vehicleBinds emits, with accessors generated by Lombok's @Data.
 */
package cn.norvaro.http.api.model.entity;

import java.util.List;

import lombok.Data;

/**
 * 查看绑定车辆
 */
@Data
public class EntityVehiclesBinds {

    /**
     * count : 2
     * items : [{"partNo":"S10275","secDevice":{"pTime":"2017-10-17 15:59:02","mCode":"M30000001","pWay":"运单","sCode":["M00000001"],"partNo":"S10275","pId":"P0000001"}},{"partNo":"S10274","secDevice":{"pTime":"2017-10-17 09:32:21","mCode":"M30000001","pWay":"运单","partNo":"S10274","pId":"P0000001"}}]
     */

    private int count;
    /**
     * count arrives as its own key. In the sample above it is 2, matching two items, but nothing
     * here ties it to items.size().
     */
    private List<VehicleInfo> items;
}
