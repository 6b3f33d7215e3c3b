/*
 * Stand-in for the bus-portal server that Url.BASE_URL names, which is not to be had here. It
 * answers the app's thirteen endpoints over HTTPS on this machine, POST with JSON bodies, each
 * answer {"error": "0" or "1", "errmsg" on errors, "response"}. The school, its drivers, vehicles,
 * helpers, stoppages, students, sessions, holidays and contacts come from data.json beside this
 * file; tokens, OTPs, pick/drop marks and last locations are kept in memory while it runs. The
 * OTP goes out through a stand-in for the SMS gateway: it is printed to the log.
 *
 * Alone: java busportal.BusPortalServer [port] [data file] [PKCS12 key file] (README.md).
 */
package busportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BusPortalServer {
    private static final String PATH = "/api/public/api/";
    /** Pick/drop steps "1" to "4" in order; a step past the last starts the round afresh. */
    private static final List<String> PHASES = Arrays.asList("homePickUp", "schoolDropUp", "schoolPickUp", "homeDropUp");
    private static final List<String> OPEN = Arrays.asList("bus-driver-login", "driver-login-otp", "driver-otp-verify");

    private final JSONArray schools;
    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    /** "Bearer restoken dbtoken" to the school and driver that signed in. */
    private final Map<String, JSONObject[]> logins = new ConcurrentHashMap<>();
    /** "school code/mobile" to the OTP last sent there, and to the type it was sent for. */
    private final Map<String, String> otps = new ConcurrentHashMap<>(), otpTypes = new ConcurrentHashMap<>();
    /** "vehicle id/phase" to the students marked in that phase. */
    private final Map<String, Set<String>> marks = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> locations = new ConcurrentHashMap<>();

    public BusPortalServer(int port, File data, File keyStore, String password) throws Exception {
        schools = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getJSONArray("schools");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        BusPortalServer server = new BusPortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                new File(args.length > 1 ? args[1] : "stubs/server/busportal/data.json"),
                new File(args.length > 2 ? args[2] : "target/busportal.p12"), "changeit");
        System.out.println("Bus portal stand-in at " + server.url());
    }

    /** The base URL, for the app's busportal.url property. */
    public String url() {
        return "https://localhost:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS gateway's outbox: the OTP last sent to the mobile, or null. */
    public String otpSentTo(String schoolCode, String mobile) {
        return otps.get(schoolCode + "/" + mobile);
    }

    /** The last location posted for the vehicle, or null. */
    public JSONObject location(String vehicleId) {
        return locations.get(vehicleId);
    }

    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String endpoint = exchange.getRequestURI().getPath().substring(PATH.length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            JSONObject[] login = null;
            if (!OPEN.contains(endpoint)) {
                login = logins.get(exchange.getRequestHeaders().getFirst("Authorization") + " " + exchange.getRequestHeaders().getFirst("DBAuth"));
                if (login == null) {
                    throw new Refused(401, "Unauthorized");
                }
            }
            answer = new JSONObject().put("error", "0").put("response", answer(endpoint, request, login)).toString();
        } catch (Refused e) {
            status = e.status;
            answer = error(e.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = error("Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String error(String message) {
        return "{\"error\":\"1\",\"errmsg\":" + JSONObject.quote(message) + ",\"response\":\"\"}";
    }

    private Object answer(String endpoint, JSONObject request, JSONObject[] login) throws Refused, JSONException {
        JSONObject school = login == null ? find(schools, "code", request.optString("code"), "Invalid school code!") : login[0];
        JSONObject driver = login == null ? null : login[1];
        switch (endpoint) {
            case "bus-driver-login": {
                driver = find(school.getJSONArray("drivers"), "mobile_no", request.optString("mobile"), "No driver found with this mobile number!");
                String restoken = UUID.randomUUID().toString();
                String dbtoken = UUID.randomUUID().toString();
                logins.put("Bearer " + restoken + " " + dbtoken, new JSONObject[]{school, driver});
                return new JSONObject().put("restoken", restoken).put("dbtoken", dbtoken);
            }
            case "driver-login-otp": {
                String mobile = find(school.getJSONArray("drivers"), "mobile_no", request.optString("mobile_no"), "No driver found with this mobile number!").getString("mobile_no");
                String otp = String.format("%06d", random.nextInt(1000000));
                String key = school.getString("code") + "/" + mobile;
                otps.put(key, otp);
                otpTypes.put(key, request.optString("type"));
                System.out.println("SMS to " + mobile + ": your OTP is " + otp);
                return "OTP sent to " + mobile;
            }
            case "driver-otp-verify": {
                String key = school.getString("code") + "/" + request.optString("mobile_no");
                if (!request.optString("otp").equals(otps.get(key)) || !request.optString("type").equals(otpTypes.get(key))) {
                    throw new Refused(200, "Invalid OTP!");
                }
                otps.remove(key);
                return new JSONObject().put("mobile_no", request.optString("mobile_no"));
            }
            case "bus-driver-login-info":
                return copy(driver).put("school_name", school.getString("name")).put("school_logo", school.getString("logo"));
            case "get-session":
                if (school.getJSONArray("sessions").length() == 0) {
                    throw new Refused(200, "No session found!");
                }
                return school.getJSONArray("sessions");
            case "bus-driver-profile": {
                JSONObject profile = copy(driver);
                JSONObject vehicle = find(school.getJSONArray("vehicles"), "id", driver.getString("vehicle_id"), "No vehicle assigned!");
                for (Iterator<String> names = vehicle.keys(); names.hasNext(); ) {
                    String name = names.next();
                    if (!name.equals("id")) {
                        profile.put(name, vehicle.get(name));
                    }
                }
                return profile;
            }
            case "bus-stoppage-list":
                return new JSONObject().put("pickup", vehicle(request, driver, school).getJSONArray("stoppages"));
            case "bus-stoppage-student-list":
                return new JSONObject().put("students", select(school.getJSONArray("students"), "stoppage_id", request.optString("stoppage_id")));
            case "get-holiday-list":
                return select(school.getJSONArray("holidays"), "session_code", request.optString("session_code"));
            case "emergency-contact":
                return school.getJSONArray("contacts");
            case "bus-location-update": {
                String vehicleId = vehicle(request, driver, school).getString("id");
                JSONObject location = new JSONObject().put("vehicle_id", vehicleId)
                        .put("latitude", request.getString("latitude")).put("longitude", request.getString("longitude"));
                locations.put(vehicleId, location);
                return location;
            }
            case "convey-student-pick-list":
                return pickList(vehicle(request, driver, school).getString("id"), request.optString("step"), school);
            case "convey-student-pick-drop-update":
            case "convey-student-pick-drop-replace": {
                String vehicleId = vehicle(request, driver, school).getString("id");
                String phase = request.optString("status");
                if (!PHASES.contains(phase)) {
                    throw new Refused(200, "Invalid status!");
                }
                String student = find(select(school.getJSONArray("students"), "vehicle_id", vehicleId), "stu_id", request.optString("std_id"), "Invalid student!").getString("stu_id");
                Set<String> marked = marks.computeIfAbsent(vehicleId + "/" + phase, k -> ConcurrentHashMap.newKeySet());
                if (endpoint.endsWith("update")) {
                    marked.add(student);
                } else {
                    marked.remove(student);
                }
                return new JSONObject().put("std_id", student).put("status", phase);
            }
            default:
                throw new Refused(404, "Unknown endpoint " + endpoint);
        }
    }

    /** The vehicle's students with status "1" where marked in the step's phase, else "0". */
    private JSONObject pickList(String vehicleId, String step, JSONObject school) throws Refused, JSONException {
        int number;
        try {
            number = Integer.parseInt(step);
        } catch (NumberFormatException e) {
            number = 0;
        }
        if (number < 1) {
            throw new Refused(200, "Invalid step!");
        }
        JSONObject list = new JSONObject().put("step", String.valueOf(number)).put("next_step", String.valueOf(number + 1));
        JSONArray students = new JSONArray();
        if (number > PHASES.size()) {
            for (String phase : PHASES) {
                marks.remove(vehicleId + "/" + phase);
            }
            return list.put("status", "").put("next_step", "1").put("studentList", students);
        }
        String phase = PHASES.get(number - 1);
        Set<String> marked = marks.getOrDefault(vehicleId + "/" + phase, new HashSet<>());
        JSONArray all = select(school.getJSONArray("students"), "vehicle_id", vehicleId);
        for (int i = 0; i < all.length(); i++) {
            JSONObject student = copy(all.getJSONObject(i));
            students.put(student.put("status", marked.contains(student.getString("stu_id")) ? "1" : "0"));
        }
        return list.put("status", phase).put("studentList", students);
    }

    /** The vehicle named in the request, which must be the signed-in driver's. */
    private JSONObject vehicle(JSONObject request, JSONObject driver, JSONObject school) throws Refused, JSONException {
        if (!request.optString("vehicle_id").equals(driver.getString("vehicle_id"))) {
            throw new Refused(200, "Invalid vehicle!");
        }
        return find(school.getJSONArray("vehicles"), "id", driver.getString("vehicle_id"), "Invalid vehicle!");
    }

    private static JSONObject find(JSONArray items, String key, String value, String error) throws Refused, JSONException {
        JSONArray found = select(items, key, value);
        if (found.length() == 0) {
            throw new Refused(200, error);
        }
        return found.getJSONObject(0);
    }

    private static JSONArray select(JSONArray items, String key, String value) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (!value.isEmpty() && value.equals(items.getJSONObject(i).optString(key))) {
                found.put(items.getJSONObject(i));
            }
        }
        return found;
    }

    private static JSONObject copy(JSONObject object) throws JSONException {
        return new JSONObject(object.toString());
    }
}
