/*
 * Stand-in for the bike-share REST server that ApiEndpointInterface describes, which can't be had.
 * A JDK HTTP server on a loopback port that keeps users, tokens, locks, stations, reservations,
 * reports and ratings in memory, seeded from stubs/server-data.json. Every answer is computed from
 * that state; errors are a non-2xx status with an ApiError body {code, value}.
 *
 * Started on its own: mvn -q compile exec:java -Dexec.mainClass=bikeserver.BikeServer [-Dexec.args=PORT]
 */
package bikeserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BikeServer {
    public static final int DEFAULT_PORT = 8080;
    public static final File DEFAULT_DATA = new File("stubs/server-data.json");

    /** ApiError codes; 206 to 208 are the sign-in codes the app knows. */
    static final int NOT_SIGNED_IN = 201;
    static final int EMAIL_TAKEN = 202;
    static final int UNKNOWN_EMAIL = 203;
    static final int BAD_REQUEST = 204;
    static final int BLOCKED = 206;
    static final int NOT_CONFIRMED = 207;
    static final int WRONG_PASSWORD = 208;
    static final int NO_SUCH_LOCK = 209;
    static final int NO_RENTED_BIKE = 210;
    static final int NO_SUCH_RESERVATION = 211;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
    private static final Pattern ROUTE = Pattern.compile("/api/v1/(user|lock)/(?:(\\d+)/)?(\\w+)");

    private final Gson gson = new Gson();
    private final Seed seed;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Reservation> reservations = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private HttpServer http;
    private volatile long answerDelay;

    public BikeServer(File data) throws IOException {
        seed = gson.fromJson(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8), Seed.class);
        for (User user : seed.users) users.put(user.email, user);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BikeServer server = new BikeServer(args.length > 1 ? new File(args[1]) : DEFAULT_DATA).start(port);
        System.out.println("Bike-share server stand-in on http://127.0.0.1:" + server.getPort());
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public BikeServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/v1/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Answers each call this many milliseconds late, as a busy server on a slow network does. */
    public void answerAfter(long millis) {
        answerDelay = millis;
    }

    /* State, as a run or a test looks at it. */

    public synchronized List<String> getLockMacs() {
        List<String> macs = new ArrayList<>();
        for (Lock lock : seed.locks) macs.add(lock.lockMac);
        return macs;
    }

    public synchronized User getUser(String email) {
        return users.get(email);
    }

    public synchronized boolean isSignedIn(String token) {
        return tokens.containsKey(token);
    }

    /** Each call answered, as "METHOD user/call" or "METHOD lock/call". */
    public synchronized List<String> getLog() {
        return new ArrayList<>(log);
    }

    public synchronized List<String> getPasswordResets() {
        return new ArrayList<>(passwordResets);
    }

    public synchronized List<Reservation> getReservations() {
        return new ArrayList<>(reservations);
    }

    public synchronized List<Report> getReports() {
        return new ArrayList<>(reports);
    }

    public synchronized Lock getLock(String mac) {
        for (Lock lock : seed.locks) if (lock.lockMac.equalsIgnoreCase(mac)) return lock;
        return null;
    }

    /** The lock's GPS reports a new position. */
    public synchronized void moveLock(String mac, double latitude, double longitude) {
        Lock lock = getLock(mac);
        lock.latitude = latitude;
        lock.longitude = longitude;
    }

    /* HTTP */

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = route(exchange);
        } catch (RuntimeException e) {
            answer = error(400, BAD_REQUEST, "Bad request");
        }
        try {
            Thread.sleep(answerDelay);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] body = answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Answer route(HttpExchange exchange) throws IOException {
        Matcher m = ROUTE.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) return error(404, BAD_REQUEST, "No such endpoint");
        String call = exchange.getRequestMethod() + " " + m.group(1) + "/" + m.group(3);
        log.add(call);
        JsonObject body = readBody(exchange);

        switch (call) {
            case "POST user/register":
                return register(body);
            case "POST user/login":
                return login(body);
            case "POST user/forgotpassword":
                return forgotPassword(body);
        }

        String email = tokens.get(exchange.getRequestHeaders().getFirst("x-api-token"));
        if (email == null) return error(401, NOT_SIGNED_IN, "Sign in again");
        User user = users.get(email);
        long id = m.group(2) != null ? Long.parseLong(m.group(2)) : 0;

        switch (call) {
            case "GET user/logout":
                tokens.remove(exchange.getRequestHeaders().getFirst("x-api-token"));
                return message("Signed out");
            case "PATCH user/changepassword":
                return changePassword(user, body);
            case "POST lock/locksbymac":
                return locksByMac(body.get("macList").getAsString());
            case "GET lock/rented":
                return rented(user);
            case "POST lock/state":
                return rent(user, id);
            case "PATCH lock/return":
                return giveBack(user, id, body.get("reservationId").getAsLong());
            case "GET lock/station":
                return new Answer(200, gson.toJsonTree(seed.stations));
            case "POST lock/reportproblem":
                return reportProblem(user, id, body.get("message").getAsString());
            case "POST lock/feedback":
                return feedback(user, body);
            case "PATCH lock/changeState":
                return changeState(id, body.get("hardwareState").getAsInt());
            default:
                return error(404, BAD_REQUEST, "No such endpoint");
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement json = JsonParser.parseReader(reader);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    /* Users */

    private Answer register(JsonObject body) {
        User user = new User();
        user.email = body.get("email").getAsString();
        user.password = body.get("password").getAsString();
        user.phone = body.get("phone").getAsString();
        if (users.containsKey(user.email)) return error(409, EMAIL_TAKEN, "This e-mail is already registered");
        users.put(user.email, user);
        return message("Account created: confirm it from the e-mail sent to " + user.email);
    }

    private Answer login(JsonObject body) {
        User user = users.get(body.get("email").getAsString());
        if (user == null) return error(404, UNKNOWN_EMAIL, "No account with this e-mail");
        if (user.blocked) return error(403, BLOCKED, "This account is blocked");
        if (!user.confirmed) return error(403, NOT_CONFIRMED, "This account is not confirmed");
        if (!user.password.equals(body.get("password").getAsString())) {
            return error(401, WRONG_PASSWORD, "Wrong password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.email);
        JsonObject answer = new JsonObject();
        answer.addProperty("accessToken", token);
        return new Answer(200, answer);
    }

    private Answer forgotPassword(JsonObject body) {
        String email = body.get("email").getAsString();
        if (!users.containsKey(email)) return error(404, UNKNOWN_EMAIL, "No account with this e-mail");
        passwordResets.add(email);
        return message("A reset link was sent to " + email);
    }

    private Answer changePassword(User user, JsonObject body) {
        if (!user.password.equals(body.get("oldPassword").getAsString())) {
            return error(401, WRONG_PASSWORD, "The current password is wrong");
        }
        user.password = body.get("newPassword").getAsString();
        return message("Password changed");
    }

    /* Locks */

    private Answer locksByMac(String macList) {
        JsonArray bikes = new JsonArray();
        for (String mac : macList.split(",")) {
            Lock lock = getLock(mac.trim());
            if (lock != null && openReservation(lock) == null) bikes.add(bike(lock, null));
        }
        return new Answer(200, bikes);
    }

    private Answer rented(User user) {
        Reservation reservation = openReservation(user);
        if (reservation == null) return error(404, NO_RENTED_BIKE, "No rented bike");
        Lock lock = lock(reservation.lockId);
        JsonObject location = new JsonObject();
        location.addProperty("latitude", lock.latitude);
        location.addProperty("longitude", lock.longitude);
        JsonObject answer = new JsonObject();
        answer.add("lock", bike(lock, reservation));
        answer.add("lastLocation", location);
        return new Answer(200, answer);
    }

    private Answer rent(User user, long lockId) {
        Lock lock = lock(lockId);
        if (lock == null || openReservation(lock) != null) return error(409, NO_SUCH_LOCK, "This bike can't be rented");
        Reservation reservation = new Reservation();
        reservation.id = reservations.size() + 1;
        reservation.lockId = lockId;
        reservation.email = user.email;
        reservation.start = Instant.now();
        reservation.startLatitude = lock.latitude;
        reservation.startLongitude = lock.longitude;
        reservations.add(reservation);
        JsonObject answer = rentAnswer("Bike rented", reservation);
        answer.addProperty("deviceState", 1);
        answer.addProperty("hardwareState", lock.hardwareState);
        return new Answer(200, answer);
    }

    private Answer giveBack(User user, long lockId, long reservationId) {
        Reservation reservation = reservation(user, reservationId);
        if (reservation == null || reservation.lockId != lockId || reservation.end != null) {
            return error(404, NO_SUCH_RESERVATION, "No such ride to end");
        }
        Lock lock = lock(lockId);
        reservation.end = Instant.now();
        reservation.distance = distance(reservation.startLatitude, reservation.startLongitude, lock.latitude, lock.longitude);
        return new Answer(200, rentAnswer("Bike returned", reservation));
    }

    private Answer reportProblem(User user, long lockId, String text) {
        if (lock(lockId) == null) return error(404, NO_SUCH_LOCK, "No such lock");
        Report report = new Report();
        report.lockId = lockId;
        report.email = user.email;
        report.message = text;
        reports.add(report);
        return message("Problem reported");
    }

    private Answer feedback(User user, JsonObject body) {
        Reservation reservation = reservation(user, body.get("reservationId").getAsLong());
        if (reservation == null) return error(404, NO_SUCH_RESERVATION, "No such ride");
        reservation.rating = body.get("star").getAsInt();
        reservation.feedback = body.has("feedback") ? body.get("feedback").getAsString() : null;
        return message("Thank you for your rating");
    }

    private Answer changeState(long lockId, int hardwareState) {
        Lock lock = lock(lockId);
        if (lock == null) return error(404, NO_SUCH_LOCK, "No such lock");
        lock.hardwareState = hardwareState;
        lock.hardwareStates.add(hardwareState);
        JsonObject answer = message("Lock state changed").body.getAsJsonObject();
        answer.addProperty("hardwareState", hardwareState);
        return new Answer(200, answer);
    }

    private JsonObject rentAnswer(String text, Reservation reservation) {
        JsonObject answer = message(text).body.getAsJsonObject();
        answer.add("reservation", reservationJson(reservation));
        return answer;
    }

    /** A lock with its bike, as the app's Bike reads it. */
    private JsonObject bike(Lock lock, Reservation reservation) {
        JsonObject bike = gson.toJsonTree(lock).getAsJsonObject();
        for (String stateOnly : new String[]{"latitude", "longitude", "hardwareStates"}) bike.remove(stateOnly);
        for (JsonObject type : seed.bikeTypes) {
            if (type.get("id").getAsLong() == lock.bikeType) bike.add("bikeType", type);
        }
        bike.add("station", gson.toJsonTree(seed.stations.get(lock.station)));
        if (reservation != null) bike.add("reservation", reservationJson(reservation));
        return bike;
    }

    private JsonObject reservationJson(Reservation reservation) {
        JsonObject json = new JsonObject();
        json.addProperty("id", reservation.id);
        json.addProperty("startTime", DATE.format(reservation.start));
        if (reservation.end != null) json.addProperty("endTime", DATE.format(reservation.end));
        json.addProperty("distance", reservation.distance);
        return json;
    }

    private Lock lock(long lockId) {
        for (Lock lock : seed.locks) if (lock.lockId == lockId) return lock;
        return null;
    }

    private Reservation openReservation(Lock lock) {
        for (Reservation r : reservations) if (r.lockId == lock.lockId && r.end == null) return r;
        return null;
    }

    private Reservation openReservation(User user) {
        for (Reservation r : reservations) if (r.email.equals(user.email) && r.end == null) return r;
        return null;
    }

    private Reservation reservation(User user, long id) {
        for (Reservation r : reservations) if (r.id == id && r.email.equals(user.email)) return r;
        return null;
    }

    /** Metres along the earth's surface. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static Answer message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return new Answer(200, json);
    }

    private static Answer error(int status, int code, String value) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("value", value);
        return new Answer(status, json);
    }

    private static final class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /* The data file and the state */

    private static final class Seed {
        List<JsonObject> bikeTypes;
        List<JsonObject> stations;
        List<Lock> locks;
        List<User> users;
    }

    public static final class User {
        public String email;
        public String password;
        public String phone;
        public boolean confirmed;
        public boolean blocked;
    }

    public static final class Lock {
        public long lockId;
        public String lockMac;
        public String imei;
        public long bikeId;
        public String name;
        public String serialNumber;
        public int gears;
        public long bikeType;
        public String image;
        public int station;
        public int battery;
        public int range;
        public int hardwareState;
        public double latitude;
        public double longitude;
        /** Each state the app reported, in order. */
        public List<Integer> hardwareStates = new ArrayList<>();
    }

    public static final class Reservation {
        public long id;
        public long lockId;
        public String email;
        public Instant start;
        public Instant end;
        public double startLatitude;
        public double startLongitude;
        public double distance;
        public Integer rating;
        public String feedback;
    }

    public static final class Report {
        public long lockId;
        public String email;
        public String message;
    }
}
