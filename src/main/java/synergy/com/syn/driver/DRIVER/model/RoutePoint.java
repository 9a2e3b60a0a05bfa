/*
 * Holds one route point as strings fixed at construction. Only the route code, name, address and
 * remarks have getters; RoutePointAdapter shows these and filters on them.
 */
package synergy.com.syn.driver.DRIVER.model;

/**
 * One point of the driver's route. name is the sub point code, address the location and remarks
 * the RF tag id.
 */
public class RoutePoint {
    private String routeCode;
    private String name;
    /**
     * Coordinates are kept as the text received, not as numbers.
     */
    private String latitude;
    private String longitude;
    private String address;
    /**
     * RoutePointAdapter.filter matches the search text against this as well as against the
     * address.
     */
    private String remarks;
    private String image;

    public RoutePoint(String routeCode, String name, String latitude, String longitude, String address, String remarks, String image) {
        this.routeCode = routeCode;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.remarks = remarks;
        this.image = image;
    }

    public String getRouteCode() {
        return routeCode;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getRemarks() {
        return remarks;
    }
}
