/*
 * Holds one weighing record as strings fixed at construction and read through getters;
 * VehicleAdapter shows everything except the two images. The three weights are kept separately as
 * received, so nothing here checks that net equals gross minus vehicle weight.
 */
package synergy.com.syn.driver.util;

/**
 * One weighing record of the driver's vehicle. The two images are Base64 text.
 */
public class Vehicle {
    private String vehicleName;
    private String location;
    private String remarks;
    /**
     * Kept as text and never parsed here, so any value passes through unchanged.
     */
    private String vehicleWeight;
    private String grossWeight;
    private String netWeight;
    /**
     * Shown as is by the adapter; not parsed as a date.
     */
    private String postTime;
    /**
     * Neither image is decoded here; callers of the getters receive the raw text.
     */
    private String machineImage;
    private String vehicleImage;

    public Vehicle(String vehicleName, String location, String remarks, String vehicleWeight, String grossWeight,
                   String netWeight, String postTime, String machineImage, String vehicleImage) {
        this.vehicleName = vehicleName;
        this.location = location;
        this.remarks = remarks;
        this.vehicleWeight = vehicleWeight;
        this.grossWeight = grossWeight;
        this.netWeight = netWeight;
        this.postTime = postTime;
        this.machineImage = machineImage;
        this.vehicleImage = vehicleImage;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getLocation() {
        return location;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getVehicleWeight() {
        return vehicleWeight;
    }

    public String getGrossWeight() {
        return grossWeight;
    }

    public String getNetWeight() {
        return netWeight;
    }

    public String getPostTime() {
        return postTime;
    }

    public String getMachineImage() {
        return machineImage;
    }

    public String getVehicleImage() {
        return vehicleImage;
    }
}
