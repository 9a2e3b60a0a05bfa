/*
 * Collects the server endpoint addresses the driver app calls. Each one is made by appending a
 * fixed path to one base address, which the driver.api.url system property can override. All
 * fields are computed once, when the class is first initialized, so the property has to be set
 * before any code reads ApiUrls. LoginRequest, for one, posts to loginUrl from here.
 */
package synergy.com.syn.driver.util;

/**
 * Each endpoint string is concatenated from baseUrl during static initialization, in declaration
 * order, so the endpoints reflect baseUrl only as it stood then. Assigning a new value to baseUrl
 * afterwards changes baseUrl alone and leaves every other field pointing at the old server. The
 * default base ends in a slash, which is why each appended path starts without one, and a value
 * given through the property needs the same trailing slash.
 */
public class ApiUrls {

    // Server URL
    public static String baseUrl = System.getProperty("driver.api.url", "http://203.0.113.10/Apis/Api/");

    // Api List
    // Login API
    public static String loginUrl = baseUrl + "Driver_Login/DriverLogin";

    // Supervisor Tracking
    public static String supTrackingUrl = baseUrl + "SupTracking/SupTracking";

    // Driver Notification List
    public static String notificationListUrl = baseUrl + "NotificationList/NotificationList";

    // Driver RootList
    public static String driverRootListUrl = baseUrl + "Driver_RootList/DriverRootList";

    // Route Wise Vehicle Location
    public static String routeWiseVehicleLocationUrl = baseUrl + "RouteWiseVehicleLocation/RouteWiseVehicleLocation";

    // Driver Attendance Check
    public static String driverAttendanceCheckUrl = baseUrl + "DriverAttendanceCheck/DriverAttendanceCheck";

    // Driver Attendance
    public static String driverAttendanceUrl = baseUrl + "Driver_Attendance/DriverAttendance";

    // Get Vehicle Status
    public static String vehicleStatusUrl = baseUrl + "GetVehicleStatus/GetVehicleStatus";

    // Update GsmId
    public static String updateGsmIdUrl = baseUrl + "UpdateGSMID/UpdateGSMID";

    // Command Response
    public static String commandResponseUrl = baseUrl + "CommandResponse/CommandResponse";

    // Update Vehicle Status
    public static String updateVehicleStatusUrl = baseUrl + "UpdateVehicleStatus/UpdateVehicleStatus";

    // Driver Today Report
    public static String driverTodayReportUrl = baseUrl + "Driver_TodayReport/DriverTodayReport";

    // Driver Date Wise Report
    public static String driverDateWiseReportUrl = baseUrl + "DriverDateWiseReport/DriverDateWiseReport";

    // Point Driver Action
    public static String pointDriverActionUrl = baseUrl + "PointDriverAction/PointDriverAction";

    // Dustbin Image
    public static String dustbinImageUrl = baseUrl + "DustbinImage/DustbinImage";

    // Driver UR Alert
    public static String driverUrAlertUrl = baseUrl + "DriverURAlert/DriverURAlert";

    // Driver Update UR Commands
    public static String driverUpdateUrCmdsUrl = baseUrl + "DriverUpdateURCmds/DriverUpdateURCmds";

    // Emergency Contacts
    public static String emergencyContactsUrl = baseUrl + "EmergencyContacts/EmergencyContacts";

    // Send Driver SOS Alert
    public static String driverSosAlertUrl = baseUrl + "DriverSOSAlert/DriverSOSAlert";

    // Reply Notification List
    public static String replyNotiListUrl = baseUrl + "ReplyNotiList/ReplyNotiList";

    // Update Reply Notification Status
    public static String updateReplyNotiStatusUrl = baseUrl + "UpdateReplyNotiStatus/UpdateReplyNotiStatus";

    // Vehicle Bind
    public static String bindVehicleUrl = baseUrl + "BindVehicle/BindVehicle";

    // Push Vehicle Weight
    public static String postVehicleWeightUrl = baseUrl + "PostVehicleWeight/PostVehicleWeight";

    // Vehicle Weight List
    public static String vehicleWeightListUrl = baseUrl + "VehicleWeightList/VehicleWeightList";

}
