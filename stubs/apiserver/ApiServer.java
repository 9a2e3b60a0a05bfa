// A stand-in for the driver API server, which can't be had: it serves the endpoints the app
// calls from the seed data in stubs/apiserver/seed.json, keeps in memory what the app posts and
// answers from that state. Every answer is a JSON array of objects.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    interface Handler {
        JSONArray answer(JSONObject body) throws JSONException;
    }

    private static final String ROOT = "/Apis/Api/";
    private static final String ATTENDANCE = "Driver_Attendance/DriverAttendance", TRACKING = "SupTracking/SupTracking",
            ACTION = "PointDriverAction/PointDriverAction", UR_CMDS = "DriverUpdateURCmds/DriverUpdateURCmds",
            SOS = "DriverSOSAlert/DriverSOSAlert", WEIGHT = "PostVehicleWeight/PostVehicleWeight";
    // The app sends no token header to UpdateGSMID and UpdateReplyNotiStatus.
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("Driver_Login/DriverLogin",
            "UpdateGSMID/UpdateGSMID", "UpdateReplyNotiStatus/UpdateReplyNotiStatus"));
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final HttpServer http;
    private final JSONObject seed;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, List<JSONObject>> posted = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, JSONArray> next = new HashMap<>();

    public static ApiServer start(int port) throws IOException, JSONException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getBaseUrl());
    }

    private ApiServer(int port) throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/apiserver/seed.json")), StandardCharsets.UTF_8));
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext(ROOT, this::handle);
        http.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets every token and post, back to the seed alone. */
    public synchronized void reset() {
        tokens.clear();
        posted.clear();
        next.clear();
    }

    /** Answers the next request to a path below the base URL with these rows, as the real server may (e.g. none at all). */
    public synchronized void answerNext(String path, JSONArray rows) {
        next.put(path, rows);
    }

    /** Issues a token the server accepts, as a login does. */
    public synchronized String newToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    /**
     * The bodies posted to a path below the base URL (e.g. "PointDriverAction/PointDriverAction"),
     * oldest first, each with "_day" (yyyy-MM-dd) and "_time" (dd/MM/yyyy HH:mm) added.
     */
    public synchronized List<JSONObject> posted(String path) {
        return new ArrayList<>(list(path));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        Handler handler = handlers.get(path);
        int status = 200;
        String answer;
        if (handler == null) {
            status = 404;
            answer = "[]";
        } else if (!OPEN.contains(path) && !tokens.contains(exchange.getRequestHeaders().getFirst("token"))) {
            answer = "{\"Message\":\"Failed to authenticate token\"}";
        } else {
            try {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                LocalDateTime now = LocalDateTime.now();
                body.put("_day", now.toLocalDate().toString()).put("_time", now.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
                answer = (next.containsKey(path) ? next.remove(path) : handler.answer(body)).toString();
                list(path).add(body);
            } catch (JSONException | RuntimeException e) {
                status = 500;
                answer = JSONObject.quote(e.toString());
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void routes() {
        handlers.put("Driver_Login/DriverLogin", b -> {
            String code = b.optString("sDriverCode", b.optString("sUid"));
            List<JSONObject> found = where(seed("drivers"), "sDriverCode", code);
            boolean ok = !found.isEmpty() && found.get(0).getString("sPassword").equals(b.optString("sPassword", b.optString("sPwd")));
            JSONObject r = new JSONObject();
            for (String k : new String[]{"sDriverName", "sContactNo", "sVehicleCode", "sRouteCode", "sRfTagCode", "sRouteName", "sDeviceName"}) {
                r.put(k, ok ? found.get(0).getString(k) : "");
            }
            r.put("sDriverCode", ok ? code : "0").put("Token", ok ? newToken() : "")
                    .put("sVehicleName", ok ? vehicle(r.getString("sVehicleCode")).getString("sVehicleName") : "");
            return new JSONArray().put(r);
        });
        handlers.put("DriverAttendanceCheck/DriverAttendanceCheck", b -> msg(today(ATTENDANCE, "sDriverCode", b.getString("sDriverCode")).isEmpty() ? "0" : "1"));
        handlers.put(ATTENDANCE, b -> msg("1"));
        handlers.put("UpdateGSMID/UpdateGSMID", b -> msg("1"));
        handlers.put(TRACKING, b -> msg("1"));
        handlers.put("RouteWiseVehicleLocation/RouteWiseVehicleLocation", b -> {
            JSONArray out = new JSONArray();
            for (JSONObject driver : where(seed("drivers"), "sRouteCode", b.getString("sRouteCode"))) {
                List<JSONObject> fixes = where(list(TRACKING), "sSupCode", driver.getString("sDriverCode"));
                if (!fixes.isEmpty()) {
                    JSONObject last = fixes.get(fixes.size() - 1);
                    out.put(row("fBusLat", last.getString("fLatitude"), "fBusLong", last.getString("fLongitude"), "BusLocation", last.optString("sLocation")));
                }
            }
            return out;
        });
        handlers.put("Driver_RootList/DriverRootList", b -> new JSONArray(where(seed("points"), "sRouteCode", b.getString("sRouteCode"))));
        handlers.put("DustbinImage/DustbinImage", b -> {
            JSONArray out = new JSONArray();
            for (JSONObject point : where(seed("points"), "sSubPointCode", b.getString("sPointCode"))) {
                out.put(row("sRefImage", point.getString("sRefImage")));
            }
            return out;
        });
        handlers.put(ACTION, b -> msg("Action has been taken"));
        handlers.put("Driver_TodayReport/DriverTodayReport", b -> {
            int[] c = counts(b.getString("sRouteCode"), LocalDate.now());
            return new JSONArray().put(row("Total", "" + c[0], "Served", "" + c[1], "Pending", "" + (c[0] - c[1])));
        });
        handlers.put("DriverDateWiseReport/DriverDateWiseReport", b -> {
            JSONArray out = new JSONArray();
            for (LocalDate d = LocalDate.parse(b.getString("dFromDate")); !d.isAfter(LocalDate.parse(b.getString("dToDate"))); d = d.plusDays(1)) {
                int[] c = counts(b.getString("sRouteCode"), d);
                out.put(row("sDriverCode", b.getString("sDriverCode"), "sRouteCode", b.getString("sRouteCode"), "dDate", d.format(DAY),
                        "iTotal", "" + c[0], "iServed", "" + c[1], "iPending", "" + (c[0] - c[1])));
            }
            return out;
        });
        handlers.put("GetVehicleStatus/GetVehicleStatus", b -> new JSONArray(seed("statuses")));
        handlers.put("UpdateVehicleStatus/UpdateVehicleStatus", b -> msg("1"));
        handlers.put("NotificationList/NotificationList", b -> new JSONArray(where(seed("notifications"), "sUserId", b.getString("sUserId"))));
        handlers.put("DriverURAlert/DriverURAlert", b -> {
            JSONArray out = new JSONArray();
            for (JSONObject request : where(seed("requests"), "sDriverCode", b.getString("sDriverCode"))) {
                if (where(list(UR_CMDS), "iTranId", request.getString("iTranId")).isEmpty()) {
                    out.put(request);
                }
            }
            return out.length() > 0 ? out : new JSONArray().put(row("iTranId", "0", "sContactNo", "", "sUserName", "",
                    "sUserRemarks", "", "sAddress", "", "dRequestTime", "", "sImage", "NA"));
        });
        handlers.put(UR_CMDS, b -> msg("1"));
        handlers.put("EmergencyContacts/EmergencyContacts", b -> new JSONArray(where(seed("contacts"), "sDistCode", b.getString("sDistCode"))));
        handlers.put(SOS, b -> msg(today(SOS, "sDriverCode", b.getString("sDriverCode")).isEmpty() ? "1" : "2"));
        handlers.put("UpdateReplyNotiStatus/UpdateReplyNotiStatus", b -> msg("1"));
        handlers.put(WEIGHT, b -> msg("1"));
        handlers.put("VehicleWeightList/VehicleWeightList", b -> {
            JSONArray out = new JSONArray();
            for (JSONObject w : where(list(WEIGHT), "sUid", b.getString("sUid"))) {
                JSONObject v = vehicle(w.getString("sVehicleCode"));
                String net = new BigDecimal(w.getString("GrossWeight").trim()).subtract(new BigDecimal(v.getString("VehicleWeight"))).toPlainString();
                out.put(row("sVehicleName", v.getString("sVehicleName"), "sLocation", w.optString("sLocation", "NA"), "sReMarks", w.optString("sReMarks"),
                        "VehicleWeight", v.getString("VehicleWeight"), "GrossWeight", w.getString("GrossWeight"), "NetWeight", net,
                        "dPostTime", w.getString("_time"), "sMtrImg", w.optString("sMtrImg", "NA"), "fVehicleImg", v.getString("fVehicleImg")));
            }
            return out;
        });
    }

    /** Points of the route and, of them, those with an action on the day. */
    private int[] counts(String route, LocalDate day) throws JSONException {
        Set<String> points = new HashSet<>(), served = new HashSet<>();
        for (JSONObject point : where(seed("points"), "sRouteCode", route)) {
            points.add(point.getString("sSubPointCode"));
        }
        for (JSONObject action : where(list(ACTION), "_day", day.toString())) {
            if (points.contains(action.optString("sPointCode"))) {
                served.add(action.optString("sPointCode"));
            }
        }
        return new int[]{points.size(), served.size()};
    }

    private List<JSONObject> list(String path) {
        return posted.computeIfAbsent(path, k -> new ArrayList<>());
    }

    private List<JSONObject> today(String path, String key, String value) {
        return where(where(list(path), "_day", LocalDate.now().toString()), key, value);
    }

    private List<JSONObject> seed(String name) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = seed.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    private JSONObject vehicle(String code) throws JSONException {
        return where(seed("vehicles"), "sVehicleCode", code).get(0);
    }

    private static List<JSONObject> where(List<JSONObject> rows, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows) {
            if (row.optString(key).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }

    private static JSONObject row(String... pairs) throws JSONException {
        JSONObject row = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }

    private static JSONArray msg(String text) throws JSONException {
        return new JSONArray().put(row("Msg", text));
    }
}
