// Stand-in for the app's backend API and its blog's WordPress API: a small in-memory HTTP server seeded from data.json beside it.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Serves the paths that in.syvolix.app.services.SyvolixService.MobileAPI names, each answer computed from the
 * request and the state held in memory. Authorization is HTTP Basic with the user id and a token from login or
 * signup, as SyvolixService.getAuthString builds it.
 */
public class StubServer {

    public static final String DEFAULT_DATA = "stubs/server/data.json";

    /** One account; fields as in data.json. */
    static class User {
        int id;
        String name, email, password, phone_no, course, avatar;
        boolean phone_verified, email_verified;
        Set<String> fcm_keys = new HashSet<>();
    }

    static class Course {
        String slug, name;
    }

    static class Data {
        float latest_version;
        List<Course> courses = new ArrayList<>();
        List<User> users = new ArrayList<>();
    }

    /** Ends a request with an HTTP error code and {"success": false, "message": ...} plus any extra fields. */
    static class HttpError extends RuntimeException {
        final int code;
        final JsonObject extra = new JsonObject();

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer that is not JSON: bytes with their content type, status and headers. */
    static class Raw {
        final int status;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new HashMap<>();

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A request as the handlers see it. */
    class Req {
        final Map<String, String> path = new HashMap<>();
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        JsonObject body = new JsonObject();
        User authUser;

        /** The signed-in user; 401 without a valid Authorization header. */
        User user() {
            if (authUser == null)
                throw new HttpError(401, "Authentication required.");
            return authUser;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString().trim();
        }

        int num(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        }

        int pathInt(String key) {
            try {
                return Integer.parseInt(path.get(key));
            } catch (NumberFormatException e) {
                throw new HttpError(404, "No such " + key + ": " + path.get(key));
            }
        }

        int queryInt(String key) {
            try {
                return Integer.parseInt(query.getOrDefault(key, "0"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String required(String key) {
            String value = str(key);
            if (value == null || value.isEmpty())
                throw new HttpError(400, key + " is required.");
            return value;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final Data data;
    /** Everything in data.json besides users and courses, and what the server stores as it runs (scores, posts...). */
    final JsonObject db;
    /** The realtime database tree that live mocks and classrooms read and write (see Realtime). */
    Realtime realtime = new Realtime.Memory();
    /** This server's address as the last request named it (Host header), for the absolute media addresses it hands out. */
    String selfUrl = "http://127.0.0.1/";
    private final Map<String, Integer> tokens = new HashMap<>();
    final Set<String> anonymousFcmKeys = new HashSet<>();
    private final Map<String, String> passwordResets = new HashMap<>();
    final Map<String, Handler> routes = new HashMap<>();
    /** Signs the tokens the server hands out (getJWT, a mock's realtime token). */
    final byte[] secret = new byte[32];
    final Accounts accounts;
    final Scoring scoring;
    final Content content;
    final Social social;
    private final HttpServer http;

    public StubServer(int port, Path dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            db = new JsonParser().parse(in).getAsJsonObject();
        }
        data = gson.fromJson(db, Data.class);
        for (User u : data.users)
            if (u.fcm_keys == null)
                u.fcm_keys = new HashSet<>();
        random.nextBytes(secret);
        routes();
        accounts = new Accounts(this);
        scoring = new Scoring(this);
        content = new Content(this);
        social = new Social(this);
        new Commerce(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Plugs in the realtime database that the app's live screens use, so the server reads and seeds the same tree. */
    public void setRealtime(Realtime realtime) {
        this.realtime = realtime;
    }

    /** The verification code last sent to a user by "phone" or "email", or null: for tests; no answer carries it. */
    public String verificationCode(int userId, String kind) {
        return accounts.codes.get(kind + ":" + userId);
    }

    /** What the server holds or has stored under a name of data.json (scores, doubts, transactions...), for tests to read. */
    public JsonArray state(String name) {
        return arr(name);
    }

    /** The push keys the server holds for a user, or for devices not signed in (userId 0), for tests to read. */
    public Set<String> fcmKeys(int userId) {
        return userId == 0 ? anonymousFcmKeys : data.users.stream().filter(u -> u.id == userId).findFirst().get().fcm_keys;
    }

    private void routes() {
        routes.put("POST app/version", this::updateAppVersion);
        routes.put("POST auth/signup", this::signup);
        routes.put("POST auth/login", this::login);
        routes.put("POST auth/forgot-password", this::forgotPassword);
        routes.put("POST fcm/user", this::fcmKey);
        routes.put("POST fcm/anonymous", this::anonymousFcmKey);
        routes.put("POST course/selected/{slug}", this::courseSelected);
    }

    // --- start path ---

    private Object updateAppVersion(Req r) {
        User u = r.authUser != null ? r.authUser : byEmail(r.str("email"));
        JsonObject o = new JsonObject();
        o.addProperty("latest_version", data.latest_version);
        o.addProperty("isUser", u != null);
        if (u != null) {
            o.addProperty("email_verified", u.email_verified);
            o.addProperty("phone_verified", u.phone_verified);
            o.addProperty("phone_no", u.phone_no);
            o.addProperty("course", u.course);
        }
        return o;
    }

    private Object signup(Req r) {
        String email = r.required("email").toLowerCase();
        String name = r.required("full_name");
        String password = r.required("password");
        if (!email.contains("@"))
            return base(false, "Enter a valid email address.");
        if (byEmail(email) != null)
            return base(false, "An account with this email already exists.");
        User u = new User();
        u.id = data.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.name = name;
        u.email = email;
        u.password = password;
        String phone = r.str("phone_no");
        u.phone_no = phone == null || phone.isEmpty() ? null : phone;
        u.avatar = "";
        data.users.add(u);
        return loginAnswer(u, "Signed up.", true);
    }

    private Object login(Req r) {
        User u = byEmail(r.required("email"));
        if (u == null || !u.password.equals(r.required("password")))
            return base(false, "Wrong email or password.");
        return loginAnswer(u, "Logged in.", false);
    }

    private Object forgotPassword(Req r) {
        User u = byEmail(r.required("email"));
        if (u == null)
            return base(false, "No account with this email.");
        passwordResets.put(u.email, newToken());
        return base(true, "A link to reset your password was sent to " + u.email + ".");
    }

    private Object fcmKey(Req r) {
        User u = r.user();
        String key = r.required("fcm_key");
        anonymousFcmKeys.remove(key);
        u.fcm_keys.add(key);
        return base(true, "Key stored.");
    }

    private Object anonymousFcmKey(Req r) {
        anonymousFcmKeys.add(r.required("fcm_key"));
        return base(true, "Key stored.");
    }

    private Object courseSelected(Req r) {
        User u = r.user();
        String slug = r.path.get("slug");
        if (data.courses.stream().noneMatch(c -> c.slug.equals(slug)))
            throw new HttpError(404, "No course " + slug + ".");
        u.course = slug;
        return base(true, "Course selected.");
    }

    // --- helpers shared by the areas ---

    /** The list stored under a name of db, made empty if data.json has none. */
    JsonArray arr(String name) {
        if (!db.has(name) || !db.get(name).isJsonArray())
            db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        if (a != null)
            for (JsonElement e : a)
                list.add(e.getAsJsonObject());
        return list;
    }

    /** The entries of a list whose field holds the value (compared as text). */
    List<JsonObject> where(String name, String field, Object value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : objects(arr(name)))
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value)))
                list.add(o);
        return list;
    }

    JsonObject find(String name, String field, Object value) {
        List<JsonObject> found = where(name, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The entry of a list with the given id; 404 without one. */
    JsonObject need(String name, String field, Object value) {
        JsonObject o = find(name, field, value);
        if (o == null)
            throw new HttpError(404, "No " + name + " " + field + "=" + value + ".");
        return o;
    }

    /** A new id for a list: one more than the largest there. */
    int nextId(String name, String field) {
        int max = 0;
        for (JsonObject o : objects(arr(name)))
            if (o.has(field))
                max = Math.max(max, o.get(field).getAsInt());
        return max + 1;
    }

    /** A copy holding only the named fields of o (those it has). */
    static JsonObject pick(JsonObject o, String... fields) {
        JsonObject c = new JsonObject();
        for (String f : fields)
            if (o.has(f))
                c.add(f, o.get(f).deepCopy());
        return c;
    }

    static int num(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
    }

    static double dbl(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsDouble() : 0;
    }

    static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    static boolean flag(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsBoolean();
    }

    /** A time as ISO 8601, which the app's Gson reads into a Date. */
    static String iso(long millis) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(millis));
    }

    static String now() {
        return iso(System.currentTimeMillis());
    }

    static long millis(String iso) {
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            return f.parse(iso).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    User userById(int id) {
        for (User u : data.users)
            if (u.id == id)
                return u;
        return null;
    }

    /** Whether the user holds a captured payment for a package of the course, or a pass. Nothing else unlocks. */
    boolean paid(User u, String course) {
        for (JsonObject t : where("transactions", "user", u.id)) {
            if (!"captured".equals(text(t, "status")))
                continue;
            if (t.has("pass_id") && num(t, "pass_id") > 0)
                return true;
            JsonObject p = find("packages", "id", num(t, "package_id"));
            if (p != null && (course == null || course.equals(text(p, "course"))))
                return true;
        }
        return false;
    }

    /** Free content is open; other content needs paid(); 402 with the pricing message otherwise. */
    void checkAccess(User u, JsonObject item, String course) {
        if (!flag(item, "is_free") && !paid(u, course))
            throw new HttpError(402, "This is premium content. Buy a package of " + course + " to open it.");
    }

    /** Content that starts later answers 403, the early-access dialog. */
    static void checkStarted(JsonObject item) {
        String start = text(item, "start_time");
        if (start != null && millis(start) > System.currentTimeMillis()) {
            HttpError e = new HttpError(403, "This opens on " + start.substring(0, 10) + ".");
            e.extra.addProperty("close_activity", true);
            throw e;
        }
    }

    // --- helpers ---

    User byEmail(String email) {
        if (email == null)
            return null;
        for (User u : data.users)
            if (u.email.equalsIgnoreCase(email.trim()))
                return u;
        return null;
    }

    String newToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x));
        return s.toString();
    }

    JsonObject loginAnswer(User u, String message, boolean newUser) {
        String token = newToken();
        tokens.put(token, u.id);
        JsonObject o = base(true, message);
        o.addProperty("token", token);
        o.addProperty("user", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("avatar", u.avatar);
        // A user with no course yet gets "": the app compares the course without a null check.
        o.addProperty("course", u.course == null ? "" : u.course);
        o.addProperty("new_user", newUser);
        o.addProperty("phone_verified", u.phone_verified);
        o.addProperty("email_verified", u.email_verified);
        o.addProperty("phone_no", u.phone_no);
        return o;
    }

    static JsonObject base(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    /** Ends every session of the user: its tokens no longer sign in. */
    void forgetTokens(User u) {
        tokens.values().removeIf(id -> id == u.id);
    }

    /** The user that "Basic base64(id:token)" names, or null. */
    private User authenticate(String header) {
        if (header == null || !header.startsWith("Basic "))
            return null;
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0)
            return null;
        Integer owner = tokens.get(decoded.substring(colon + 1));
        if (owner == null || !decoded.substring(0, colon).equals(String.valueOf(owner)))
            return null;
        for (User u : data.users)
            if (u.id == owner)
                return u;
        return null;
    }

    /** Finds the route whose pattern matches the path, filling the {name} parts into r.path. */
    private Handler route(String method, String path, Req r) {
        String[] parts = path.split("/");
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String[] key = e.getKey().split(" ", 2);
            String[] pattern = key[1].split("/");
            if (!key[0].equals(method) || pattern.length != parts.length)
                continue;
            Map<String, String> found = new HashMap<>();
            boolean match = true;
            for (int i = 0; i < parts.length && match; i++) {
                if (pattern[i].startsWith("{"))
                    found.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
                else
                    match = pattern[i].equals(parts[i]);
            }
            if (match) {
                r.path.putAll(found);
                return e.getValue();
            }
        }
        return null;
    }

    /** Decodes name=value pairs joined by '&' (a query, or a form's body) into put. */
    private static void pairs(String raw, BiConsumer<String, String> put) {
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            put.accept(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            Req r = new Req();
            for (String h : ex.getRequestHeaders().keySet())
                r.headers.put(h.toLowerCase(), ex.getRequestHeaders().getFirst(h));
            String raw = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            StringBuilder path = new StringBuilder();
            for (String part : raw.split("/"))
                path.append(path.length() > 0 ? "/" : "").append(URLDecoder.decode(part, StandardCharsets.UTF_8));
            String q = ex.getRequestURI().getRawQuery();
            if (q != null)
                pairs(q, r.query::put);
            if (r.headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) { // a payment gateway's post
                pairs(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.body::addProperty);
            } else try (Reader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonElement body = new JsonParser().parse(in);
                if (body.isJsonObject())
                    r.body = body.getAsJsonObject();
            } catch (RuntimeException e) {
                throw new HttpError(400, "The body is not JSON.");
            }
            r.authUser = authenticate(ex.getRequestHeaders().getFirst("Authorization"));
            selfUrl = "http://" + r.headers.getOrDefault("host", "127.0.0.1:" + getPort()) + "/";
            Handler h = route(ex.getRequestMethod(), path.toString(), r);
            if (h == null)
                throw new HttpError(404, "No such endpoint: " + ex.getRequestMethod() + " /" + path);
            answer = h.handle(r);
        } catch (HttpError e) {
            code = e.code;
            JsonObject o = base(false, e.getMessage());
            for (Map.Entry<String, JsonElement> x : e.extra.entrySet())
                o.add(x.getKey(), x.getValue());
            answer = o;
        }
        if (answer instanceof Raw) {
            Raw raw = (Raw) answer;
            ex.getResponseHeaders().set("Content-Type", raw.type);
            raw.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.sendResponseHeaders(raw.status, raw.bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.bytes);
            }
            return;
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Arguments: [port, default 8765] [data file, default stubs/server/data.json]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path file = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        StubServer s = new StubServer(port, file);
        System.out.println("Stand-in server on http://127.0.0.1:" + s.getPort() + "/ (data " + file + ")");
    }
}
