/*
 * Lombok @Data holder for a vehicle's identifiers, bind and share details, and an int vehicleType
 * that getVehicleTypeString turns into a display label through the nested enum.
 */
package cn.norvaro.http.api.model.entity;

import lombok.Data;

@Data
public class VehicleInfo {
    public static int VEHICLE_TYPE_BIND = 0;
    public static int VEHICLE_TYPE_SHARE = 1;

    private String vehicleName;
    private String licensePlate;
    private String vehicleId;
    private String clientId;
    private String vin;
    private String ein;
    private String bindTime;
    private String shareTime;
    private String shareUsers;
    private String iccid;
    private int vehicleType;

    /**
     * Only a vehicleType equal to VEHICLE_TYPE_BIND (0) gives the bind label; any other value,
     * such as 1 or 5, gives the share label.
     */
    public String getVehicleTypeString() {
        return (vehicleType == VEHICLE_TYPE_BIND)? enumVehicleType.TYPE_BIND.getText(): enumVehicleType.TYPE_SHARE.getText();
    }

    public enum enumVehicleType {
        TYPE_BIND("绑定"),
        TYPE_SHARE("共享");

        private final String text;

        enumVehicleType(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }


    }
}
