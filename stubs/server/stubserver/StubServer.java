/*
 * Stand-in for the app's own REST server (the Tastypie-style "/internal_v1/" API that ReadingApi,
 * HistogramRepository and AccountService call), which cannot be had here. It does the server's
 * work in memory on 127.0.0.1: accounts (create, log in, retrieve by email, update),
 * readings (create, partial update, list by time range or by limit/offset, newest first), their
 * photos (multipart upload, download, delete) and the BAC histograms computed from the stored
 * readings. Tests start it in-process with StubServer.start(0) and point the app's SERVER_URL
 * setting at url(); main() runs it alone (default port 8765, the app's default server URL).
 *
 * Authentication: account creation and log-in answer with an "api_key"; every call on a user's
 * own data sends the header "Authorization: ApiKey <api_key>". Photo downloads and the world and
 * weekday histograms need no key. Success answers carry a JSON body; failures carry a plain-text
 * body and the status (400 bad request, 401 wrong password or key, 404 not found, 405, 409 username
 * taken).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer
{
    public static final int DEFAULT_PORT = 8765;
    static final String API = "/internal_v1/";
    /** Number of BAC buckets: [0.02*i, 0.02*(i+1)) for i < 10, then 0.20 and above. */
    static final int BUCKETS = 11;

    private static final Pattern TIMESTAMP = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})[ T](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.\\d+)?)?(Z|[+-]\\d{2}:?\\d{2})?");
    private static final DateTimeFormatter TIMESTAMP_OUT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'").withZone(ZoneOffset.UTC);

    private static final class Account
    {
        int id;
        String username, email, password, apiKey;
        boolean allowsCloud, allowsApi;
    }

    private static final class StoredReading
    {
        int id, userId;
        String slug, timezone, note;
        Instant time;
        double lat, lng, bacLevel;
        Double bacGuess;
        boolean verified, isMine;
        List<Map<String, Object>> drinks = new ArrayList<>();
        List<Integer> photoIds = new ArrayList<>();
    }

    private static final class Photo
    {
        int id, readingId;
        byte[] bytes;
    }

    private static final class HttpError extends RuntimeException
    {
        final int status;

        HttpError(int status, String message)
        {
            super(message);
            this.status = status;
        }
    }

    private static final class Reply
    {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body)
        {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, Object value)
        {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private boolean verbose;

    /**
     * Accounts, readings and photos live only in these maps and counters; nothing is written to
     * disk, so a stopped or restarted server starts empty.
     */
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<Integer, StoredReading> readings = new LinkedHashMap<>();
    private final Map<Integer, Photo> photos = new HashMap<>();
    private int nextAccountId = 1, nextReadingId = 1, nextPhotoId = 1;
    private final SecureRandom random = new SecureRandom();

    private StubServer(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static StubServer start(int port) throws IOException
    {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    /** The base URL to put in the app's SERVER_URL setting, e.g. "http://127.0.0.1:8765". */
    public String url()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception
    {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.verbose = true;
        System.out.println("Server stand-in listening at " + server.url() + API + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException
    {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            // Routing and every state change run under this one lock, so requests are handled one
            // at a time although the pool has many threads; the body is read before the lock is
            // taken.
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (HttpError e) {
            reply = new Reply(e.status, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, byte[] body)
    {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (!path.startsWith(API)) {
            throw new HttpError(404, "not found: " + path);
        }
        List<String> p = new ArrayList<>();
        for (String s : path.substring(API.length()).split("/")) {
            if (!s.isEmpty()) p.add(s);
        }
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        int n = p.size();

        if (n == 1 && p.get(0).equals("login")) {
            allow(method, "POST");
            return login(jsonObject(ex, body));
        }
        if (n == 0 || !p.get(0).equals("users")) {
            throw new HttpError(404, "not found: " + path);
        }
        if (n == 1) {
            allow(method, "POST");
            // Only account creation accepts an empty body; every other JSON route answers 400 for
            // one, since Json.parse fails on empty text.
            return createAccount(body.length == 0 ? new HashMap<>() : jsonObject(ex, body));
        }
        if (n == 2 && p.get(1).equals("retrieve")) {
            allow(method, "POST");
            return retrieveAccount(jsonObject(ex, body));
        }
        if (n == 2 && p.get(1).equals("histogram")) {
            allow(method, "GET");
            return worldHistogram(query);
        }
        int uid = id(p.get(1));
        if (n == 2) {
            allow(method, "PUT", "PATCH");
            return updateAccount(authorize(ex, uid), jsonObject(ex, body));
        }
        if (n == 3 && p.get(2).equals("histogram")) {
            allow(method, "GET");
            authorize(ex, uid);
            return userHistogram(uid, query);
        }
        if (!p.get(2).equals("readings")) {
            throw new HttpError(404, "not found: " + path);
        }
        if (n == 3) {
            allow(method, "GET", "POST");
            authorize(ex, uid);
            return method.equals("GET") ? listReadings(uid, query) : createReading(uid, jsonObject(ex, body));
        }
        StoredReading r = readings.get(id(p.get(3)));
        if (r == null || r.userId != uid) {
            throw new HttpError(404, "no such reading: " + path);
        }
        if (n == 4) {
            allow(method, "PUT", "PATCH");
            authorize(ex, uid);
            applyReadingFields(r, jsonObject(ex, body), false);
            return Reply.json(200, readingJson(r));
        }
        if (n == 5 && p.get(4).equals("photos")) {
            allow(method, "POST");
            authorize(ex, uid);
            return uploadPhotos(r, ex.getRequestHeaders().getFirst("Content-Type"), body);
        }
        if (n == 6 && p.get(4).equals("photos") && p.get(5).endsWith(".jpg")) {
            Photo photo = photos.get(id(p.get(5).substring(0, p.get(5).length() - 4)));
            if (photo == null || photo.readingId != r.id) {
                throw new HttpError(404, "no such photo: " + path);
            }
            allow(method, "GET", "DELETE");
            if (method.equals("GET")) {
                return new Reply(200, "image/jpeg", photo.bytes);
            }
            authorize(ex, uid);
            photos.remove(photo.id);
            r.photoIds.remove(Integer.valueOf(photo.id));
            return Reply.json(200, new LinkedHashMap<String, Object>());
        }
        throw new HttpError(404, "not found: " + path);
    }

    // ---------------------------------------------------------------- accounts

    private Reply login(Map<String, Object> body)
    {
        String username = string(body, "username", null);
        String password = string(body, "password", null);
        Account a = findByUsername(username);
        if (a == null || a.password == null || !a.password.equals(password)) {
            throw new HttpError(401, "wrong username or password");
        }
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("limit", 1);
        meta.put("offset", 0);
        meta.put("total_count", 1);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("meta", meta);
        reply.put("objects", new ArrayList<Object>(Arrays.asList(accountJson(a))));
        return Reply.json(200, reply);
    }

    /** Turning cloud storage on: a new account, anonymous ("user<id>") unless a username is sent. */
    private Reply createAccount(Map<String, Object> body)
    {
        String username = string(body, "username", null);
        if (username != null) {
            checkUsername(username, null);
        } else {
            for (int k = nextAccountId; username == null || findByUsername(username) != null; k++) {
                username = "user" + k;
            }
        }
        Account a = new Account();
        a.id = nextAccountId++;
        a.username = username;
        a.password = string(body, "password", null);
        a.email = string(body, "email", null);
        a.allowsCloud = bool(body, "allows_cloud", true);
        a.allowsApi = bool(body, "allows_api", false);
        a.apiKey = randomString("0123456789abcdef", 40);
        accounts.put(a.id, a);
        return Reply.json(201, accountJson(a));
    }

    /** Sends the account's name to its address; here the reply only confirms an account has it. */
    private Reply retrieveAccount(Map<String, Object> body)
    {
        String email = string(body, "email", "");
        for (Account a : accounts.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(email.trim())) {
                Map<String, Object> reply = new LinkedHashMap<>();
                reply.put("email", a.email);
                return Reply.json(200, reply);
            }
        }
        throw new HttpError(404, "no account has that email address");
    }

    /** Partial update: only the fields sent (and not null) change. */
    private Reply updateAccount(Account a, Map<String, Object> body)
    {
        String username = string(body, "username", null);
        if (username != null) {
            checkUsername(username, a);
            a.username = username;
        }
        a.password = string(body, "password", a.password);
        a.email = string(body, "email", a.email);
        a.allowsCloud = bool(body, "allows_cloud", a.allowsCloud);
        a.allowsApi = bool(body, "allows_api", a.allowsApi);
        return Reply.json(200, accountJson(a));
    }

    /** Turning cloud storage off: the account goes, with its readings and photos. */
    private void checkUsername(String username, Account self)
    {
        if (username.trim().isEmpty()) {
            throw new HttpError(400, "username is empty");
        }
        Account other = findByUsername(username);
        if (other != null && other != self) {
            throw new HttpError(409, "username taken");
        }
    }

    private Account findByUsername(String username)
    {
        for (Account a : accounts.values()) {
            if (a.username.equals(username)) return a;
        }
        return null;
    }

    private Account authorize(HttpExchange ex, int uid)
    {
        Account a = accounts.get(uid);
        if (a == null) {
            throw new HttpError(404, "no such user: " + uid);
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("ApiKey ") || !auth.substring(7).trim().equals(a.apiKey)) {
            throw new HttpError(401, "missing or wrong api key");
        }
        return a;
    }

    private static Map<String, Object> accountJson(Account a)
    {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("resource_uri", userUri(a.id));
        m.put("user", userUri(a.id));
        m.put("username", a.username);
        if (a.email != null) {
            m.put("email", a.email);
        }
        m.put("allows_cloud", a.allowsCloud);
        m.put("allows_api", a.allowsApi);
        m.put("api_key", a.apiKey);
        return m;
    }

    private static String userUri(int uid)
    {
        return API + "users/" + uid + "/";
    }

    // ---------------------------------------------------------------- readings

    private Reply createReading(int uid, Map<String, Object> body)
    {
        StoredReading r = new StoredReading();
        r.userId = uid;
        r.timezone = "UTC";
        r.note = "";
        r.isMine = true;
        applyReadingFields(r, body, true);
        r.id = nextReadingId++;
        do {
            r.slug = randomString("abcdefghijklmnopqrstuvwxyz0123456789", 8);
        } while (slugTaken(r.slug));
        readings.put(r.id, r);
        return Reply.json(201, readingJson(r));
    }

    /** Applies the fields present in body; on create, timestamp, location and bac_level are required. */
    private static void applyReadingFields(StoredReading r, Map<String, Object> body, boolean create)
    {
        if (create || body.containsKey("timestamp")) {
            r.time = parseTimestamp(string(body, "timestamp", null));
        }
        if (create || body.containsKey("location")) {
            Object loc = body.get("location");
            if (!(loc instanceof List) || ((List<?>) loc).size() < 2) {
                throw new HttpError(400, "location must be [latitude, longitude]");
            }
            r.lat = number(((List<?>) loc).get(0), "location");
            r.lng = number(((List<?>) loc).get(1), "location");
        }
        if (create || body.containsKey("bac_level")) {
            r.bacLevel = number(body.get("bac_level"), "bac_level");
        }
        if (body.containsKey("bac_guess")) {
            r.bacGuess = body.get("bac_guess") == null ? null : number(body.get("bac_guess"), "bac_guess");
        }
        r.timezone = string(body, "timezone", r.timezone);
        r.verified = bool(body, "bac_level_verified", r.verified);
        r.isMine = bool(body, "is_mine", r.isMine);
        if (body.containsKey("note")) {
            r.note = string(body, "note", "");
        }
        if (body.containsKey("drinks")) {
            if (!(body.get("drinks") instanceof List)) {
                throw new HttpError(400, "drinks must be a list");
            }
            List<Map<String, Object>> drinks = new ArrayList<>();
            for (Object o : (List<?>) body.get("drinks")) {
                if (!(o instanceof Map)) {
                    throw new HttpError(400, "each drink must be an object");
                }
                Map<?, ?> d = (Map<?, ?>) o;
                Map<String, Object> drink = new LinkedHashMap<>();
                drink.put("name", d.get("name") == null ? "" : d.get("name").toString());
                drink.put("calories", (int) Math.round(number(d.get("calories"), "calories")));
                drink.put("serving_size", number(d.get("serving_size"), "serving_size"));
                drinks.add(drink);
            }
            r.drinks = drinks;
        }
    }

    private boolean slugTaken(String slug)
    {
        for (StoredReading r : readings.values()) {
            if (slug.equals(r.slug)) return true;
        }
        return false;
    }

    /** Newest first; timestamp__gte/__lte bound the range (inclusive), offset/limit page it. */
    private Reply listReadings(int uid, Map<String, String> query)
    {
        Instant from = query.containsKey("timestamp__gte") ? parseTimestamp(query.get("timestamp__gte")) : null;
        Instant to = query.containsKey("timestamp__lte") ? parseTimestamp(query.get("timestamp__lte")) : null;
        int offset = nonNegative(query, "offset");
        int limit = nonNegative(query, "limit");

        List<StoredReading> found = new ArrayList<>();
        for (StoredReading r : readings.values()) {
            if (r.userId == uid && (from == null || !r.time.isBefore(from)) && (to == null || !r.time.isAfter(to))) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparing((StoredReading r) -> r.time).thenComparingInt(r -> r.id).reversed());

        List<Object> objects = new ArrayList<>();
        // A limit of 0, which is also what a missing limit gives, returns every reading from
        // offset on, and meta echoes that 0. For example, 5 matching readings with offset 3 and no
        // limit give the last two, with total_count 5.
        for (int k = offset; k < found.size() && (limit == 0 || k < offset + limit); k++) {
            objects.add(readingJson(found.get(k)));
        }
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("limit", limit);
        meta.put("offset", offset);
        meta.put("total_count", found.size());
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("meta", meta);
        reply.put("objects", objects);
        return Reply.json(200, reply);
    }

    private static Map<String, Object> readingJson(StoredReading r)
    {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("resource_uri", userUri(r.userId) + "readings/" + r.id + "/");
        m.put("slug", r.slug);
        // Timestamps always go out in UTC with "+00:00", whatever offset they came in with; the
        // reading's timezone field is stored and returned separately.
        m.put("timestamp", TIMESTAMP_OUT.format(r.time));
        m.put("timezone", r.timezone);
        m.put("location", new ArrayList<Object>(Arrays.asList(r.lat, r.lng)));
        m.put("bac_level", r.bacLevel);
        m.put("bac_guess", r.bacGuess);
        m.put("bac_level_verified", r.verified);
        m.put("is_mine", r.isMine);
        m.put("note", r.note);
        m.put("drinks", new ArrayList<Object>(r.drinks));
        List<Object> paths = new ArrayList<>();
        for (int pid : r.photoIds) {
            paths.add(photoPath(r, pid));
        }
        m.put("photos", paths);
        m.put("person", userUri(r.userId));
        return m;
    }

    private static String photoPath(StoredReading r, int pid)
    {
        return userUri(r.userId) + "readings/" + r.id + "/photos/" + pid + ".jpg";
    }

    // ---------------------------------------------------------------- photos

    /** Stores the multipart file parts in field-name order (file_1, file_2, ...); answers their paths. */
    private Reply uploadPhotos(StoredReading r, String contentType, byte[] body)
    {
        List<Object> paths = new ArrayList<>();
        String boundary = contentType == null ? null : parameter(contentType, "boundary");
        if (boundary == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            // Without a multipart/form-data type and a boundary, the upload stores nothing and
            // answers 200 with an empty list rather than an error.
            return Reply.json(200, paths);
        }
        List<String[]> names = new ArrayList<>();
        List<byte[]> contents = new ArrayList<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int end = indexOf(body, delimiter, start);
            if (end < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                throw new HttpError(400, "bad multipart part");
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            String disposition = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) disposition = line;
            }
            // Parts without a filename, such as plain form fields, are skipped and take no photo
            // id.
            if (disposition != null && parameter(disposition, "filename") != null) {
                names.add(new String[] {parameter(disposition, "name"), String.valueOf(contents.size())});
                contents.add(Arrays.copyOfRange(body, headerEnd + 4, end));
            }
            pos = end + 2;
        }
        // shorter names first, so file_2 comes before file_10
        names.sort(Comparator.comparingInt((String[] a) -> a[0].length()).thenComparing(a -> a[0]));
        for (String[] name : names) {
            Photo photo = new Photo();
            photo.id = nextPhotoId++;
            photo.readingId = r.id;
            photo.bytes = contents.get(Integer.parseInt(name[1]));
            photos.put(photo.id, photo);
            r.photoIds.add(photo.id);
            paths.add(photoPath(r, photo.id));
        }
        return Reply.json(201, paths);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from)
    {
        outer:
        for (int k = Math.max(from, 0); k <= hay.length - needle.length; k++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[k + j] != needle[j]) continue outer;
            }
            return k;
        }
        return -1;
    }

    /** A header parameter such as boundary=... or filename="..." (quotes removed), or null. */
    private static String parameter(String header, String name)
    {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    // ---------------------------------------------------------------- histograms

    /** All readings, or with ?day=N (Calendar.DAY_OF_WEEK, Sunday = 1) those taken on that weekday. */
    private Reply worldHistogram(Map<String, String> query)
    {
        if (!query.containsKey("day")) {
            return histogram(r -> true);
        }
        int day;
        try {
            day = Integer.parseInt(query.get("day"));
        } catch (NumberFormatException e) {
            // A day that is not a number becomes 0, so it gets the same 400 as one outside 1 to 7.
            day = 0;
        }
        if (day < 1 || day > 7) {
            throw new HttpError(400, "day must be 1 (Sunday) to 7 (Saturday)");
        }
        final int wanted = day;
        return histogram(r -> calendarDay(r) == wanted);
    }

    /** The user's own readings (is_mine=true) or their friends' (is_mine=false). */
    private Reply userHistogram(int uid, Map<String, String> query)
    {
        String isMine = query.get("is_mine");
        return histogram(r -> r.userId == uid && (isMine == null || r.isMine == Boolean.parseBoolean(isMine)));
    }

    private Reply histogram(Predicate<StoredReading> which)
    {
        int[] counts = new int[BUCKETS];
        for (StoredReading r : readings.values()) {
            if (which.test(r)) counts[bucket(r.bacLevel)]++;
        }
        List<Object> bins = new ArrayList<>();
        for (int c : counts) bins.add(c);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("bins", bins);
        return Reply.json(200, reply);
    }

    /** Bucket i holds [0.02*i, 0.02*(i+1)), the last one 0.20 and above (as the screens label them). */
    static int bucket(double bac)
    {
        for (int i = 0; i < BUCKETS - 1; i++) {
            // For example, 0.05 fails the tests against 0.02 and 0.04 and passes the one against
            // 0.06, so it lands in bucket 2. Negative values land in bucket 0, and 0.20 or more,
            // or NaN, fall through to bucket 10.
            if (bac < (double) (i + 1) * 0.02) return i;
        }
        return BUCKETS - 1;
    }

    /** The weekday in the reading's own time zone, numbered as Calendar.DAY_OF_WEEK. */
    private static int calendarDay(StoredReading r)
    {
        ZoneId zone;
        try {
            zone = ZoneId.of(r.timezone);
        } catch (RuntimeException e) {
            // A timezone name that ZoneId cannot read falls back to UTC instead of failing the
            // request.
            zone = ZoneOffset.UTC;
        }
        DayOfWeek d = r.time.atZone(zone).getDayOfWeek();
        // DayOfWeek numbers Monday 1 to Sunday 7, so value % 7 + 1 maps Sunday to 1, Monday to 2
        // and Saturday to 7, as Calendar does.
        return d.getValue() % 7 + 1;
    }

    // ---------------------------------------------------------------- parsing helpers

    private static void allow(String method, String... methods)
    {
        if (!Arrays.asList(methods).contains(method)) {
            throw new HttpError(405, "method not allowed: " + method);
        }
    }

    private static int id(String s)
    {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new HttpError(404, "not found: " + s);
        }
    }

    private static Map<String, String> query(String raw)
    {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.put(key, value);
        }
        return q;
    }

    private static int nonNegative(Map<String, String> query, String key)
    {
        if (!query.containsKey(key)) return 0;
        try {
            int v = Integer.parseInt(query.get(key));
            if (v >= 0) return v;
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new HttpError(400, key + " must be a whole number >= 0");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonObject(HttpExchange ex, byte[] body)
    {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String charset = type == null ? null : parameter(type, "charset");
        Object v;
        try {
            v = Json.parse(new String(body, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
        } catch (RuntimeException e) {
            throw new HttpError(400, "body is not JSON: " + e.getMessage());
        }
        if (!(v instanceof Map)) {
            throw new HttpError(400, "body must be a JSON object");
        }
        return (Map<String, Object>) v;
    }

    /** The value under key as a string; fallback when the key is absent or null. */
    private static String string(Map<String, Object> body, String key, String fallback)
    {
        Object v = body.get(key);
        return v == null ? fallback : v.toString();
    }

    private static boolean bool(Map<String, Object> body, String key, boolean fallback)
    {
        Object v = body.get(key);
        if (v == null) return fallback;
        if (!(v instanceof Boolean)) {
            throw new HttpError(400, key + " must be true or false");
        }
        return (Boolean) v;
    }

    private static double number(Object v, String what)
    {
        if (!(v instanceof Number)) {
            throw new HttpError(400, what + " must be a number");
        }
        return ((Number) v).doubleValue();
    }

    /** "YYYY-MM-DD HH:MM[:SS[.f]][Z|+hh:mm]" (or with 'T'); no zone means UTC. */
    static Instant parseTimestamp(String s)
    {
        Matcher m = s == null ? null : TIMESTAMP.matcher(s.trim());
        if (m == null || !m.matches()) {
            throw new HttpError(400, "bad timestamp: " + s);
        }
        try {
            LocalDateTime local = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
                    m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
            String zone = m.group(7);
            ZoneOffset offset = zone == null || zone.equals("Z") ? ZoneOffset.UTC : ZoneOffset.of(zone.length() == 5
                    ? zone.substring(0, 3) + ":" + zone.substring(3) : zone);
            return local.toInstant(offset);
        } catch (DateTimeException e) {
            throw new HttpError(400, "bad timestamp: " + s);
        }
    }

    private String randomString(String alphabet, int length)
    {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < length; k++) {
            b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return b.toString();
    }
}
