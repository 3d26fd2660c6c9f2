/*
 * One instance runs per JVM: start() builds it on first call, and every call sets http.proxyHost
 * and http.proxyPort again to its ephemeral port. handle() records the request line, reuses the
 * sid cookie or issues a new one, then either serves bytes for a /static/ path or builds a Req
 * from the query and body and passes it to envelope(), where a canned answer() for the path wins
 * over the registered route. Every route runs inside synchronized(this), the lock also taken by
 * table(), nextId(), keep(), reset() and the dismiss methods, so the route classes share the
 * tables, sessions and dismissed keys under that one lock. Tables load from the data folder on
 * their first table() call and stay in memory until reset() calls seed(), which clears them and
 * rebuilds every route class. A Fault from a route becomes its rCode and msg, and any other
 * exception becomes rCode 500. find, where and page compare ids as strings, so the number 12 and
 * the string "12" match.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's server (not a rebuild of it): a small JDK HTTP server on 127.0.0.1 that
 * keeps its state in memory. The tables (members, goods, notes...) are seeded from
 * stubs/backend/data/NAME.json at start and on reset(); the route classes beside this one compute
 * each answer from the request and that state, in the envelope {"rCode":0,"msg":"","result":...}.
 * It reads GET queries, url-encoded and multipart POST bodies, serves uploads back under /static/
 * (a small placeholder image for any other /static/ path) and ties a session cookie to the member
 * that logged in with it. The app's fixed hosts reach it through the JVM proxy settings that
 * start() sets. Each request is printed and kept for tests.
 */
public class StandInBackend {
    private static StandInBackend running;
    static final Gson GSON = new Gson();

    /** One API path's answer: the result, computed from the request and the state. */
    public interface Route {
        JsonElement answer(Req req) throws Exception;
    }

    /** Thrown by a route to answer with a non-zero rCode. */
    public static class Fault extends RuntimeException {
        final int code;

        public Fault(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A file part of a multipart body. */
    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** One request: its parameters (query, form or multipart text parts), its files and its member. */
    public class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();
        final String sid;

        Req(String path, String sid) {
            this.path = path;
            this.sid = sid;
        }

        public boolean has(String name) {
            String value = params.get(name);
            return value != null && !value.isEmpty();
        }

        public String str(String name) {
            return params.get(name);
        }

        public int num(String name, int otherwise) {
            try {
                return has(name) ? (int) Double.parseDouble(str(name)) : otherwise;
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        public double dbl(String name, double otherwise) {
            try {
                return has(name) ? Double.parseDouble(str(name)) : otherwise;
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        /** The member of this session, or null when nobody logged in with it. */
        public JsonObject member() {
            Integer id = sessions.get(sid);
            if (id == null) {
                id = actingMember;
            }
            return id == null ? null : memberById(id);
        }

        /** The member of this session; answers rCode 2000 (session invalid) when there is none. */
        public JsonObject me() {
            JsonObject member = member();
            if (member == null) {
                throw new Fault(2000, "请先登录");
            }
            return member;
        }

        public int myId() {
            return me().get("member_id").getAsInt();
        }

        /** Ties this session to the member: later requests act as that member. */
        public void bind(JsonObject member) {
            sessions.put(sid, member.get("member_id").getAsInt());
        }
    }

    private final HttpServer server;
    private final File dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> dismissed = new HashSet<>();
    private volatile String lastCookie;
    private int sessionCount;
    private int lastId;
    private Integer actingMember;
    /** Keeps what each member has read of the lists that the new-message counts cover. */
    MemberRoutes members;

    private StandInBackend(File dataDir) throws IOException {
        this.dataDir = dataDir;
        seed();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in once (data from stubs/backend/data under the working directory) and points the JVM's HTTP proxy at it. */
    public static synchronized StandInBackend start() {
        if (running == null) {
            try {
                running = new StandInBackend(new File(System.getProperty("backend.data", "stubs/backend/data")));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
        return running;
    }

    /** The state as seeded: the tables reloaded, every route class made anew, no sessions. */
    private void seed() {
        tables.clear();
        routes.clear();
        sessions.clear();
        uploads.clear();
        dismissed.clear();
        lastId = 100000;
        new ShopRoutes(this);
        new OrderRoutes(this);
        new NoteRoutes(this);
        members = new MemberRoutes(this);
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Answers PATH with this JSON (a result, or a whole envelope holding "rCode") until reset(). */
    public void answer(String path, String json) {
        answers.put(path, json);
    }

    /** Forgets the answers set by answer() and the requests seen, and goes back to the seeded state (actAs stays). */
    public synchronized void reset() {
        answers.clear();
        requests.clear();
        seed();
    }

    /**
     * A test's stand-in for a login made before the test: requests of a session that no login
     * has tied to a member act as this member.
     */
    public synchronized void actAs(int memberId) {
        actingMember = memberId;
    }

    /** The requests seen so far, each as "METHOD /path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The query of the last request to PATH, or null when none came. */
    public String lastQuery(String path) {
        List<String> seen = requests();
        for (int i = seen.size() - 1; i >= 0; i--) {
            String line = seen.get(i);
            String target = line.substring(line.indexOf(' ') + 1);
            int q = target.indexOf('?');
            if ((q < 0 ? target : target.substring(0, q)).equals(path)) {
                return q < 0 ? "" : target.substring(q + 1);
            }
        }
        return null;
    }

    /** The Cookie header of the last request, or null when it had none. */
    public String lastCookie() {
        return lastCookie;
    }

    // ---- state shared by the route classes ----

    /** The rows of a table, seeded from data/NAME.json (a JSON array; none, an empty table). */
    synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            File file = new File(dataDir, name + ".json");
            if (file.isFile()) {
                try {
                    for (JsonElement row : JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                        rows.add(row.getAsJsonObject());
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row of the table whose KEY reads as VALUE, or null. */
    JsonObject find(String table, String key, Object value) {
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** The first row of the table whose KEY reads as VALUE; with none the route answers rCode CODE and MISSING. */
    JsonObject found(String table, String key, Object value, int code, String missing) {
        JsonObject row = find(table, key, value);
        if (row == null) {
            throw new Fault(code, missing);
        }
        return row;
    }

    /** Every row of the table whose KEY reads as VALUE. */
    List<JsonObject> where(String table, String key, Object value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(String.valueOf(value))) {
                found.add(row);
            }
        }
        return found;
    }

    JsonObject memberById(Object id) {
        return find("members", "member_id", id);
    }

    JsonObject memberByUname(String uname) {
        return find("members", "uname", uname);
    }

    /** What a list shows of a member: id, names, avatar and city. */
    JsonObject brief(JsonObject member) {
        JsonObject brief = new JsonObject();
        for (String key : new String[]{"member_id", "uname", "nickname", "avatar", "city"}) {
            if (member.has(key)) {
                brief.add(key, member.get(key));
            }
        }
        return brief;
    }

    /** A new id, larger than every id handed out before (and than the seed's). */
    synchronized int nextId() {
        return ++lastId;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Keeps an uploaded file under a new name and answers that name: any /static/ path ending in it
     * (the app puts its own folder before a name) serves the file.
     */
    synchronized String keep(Upload upload) {
        String name = nextId() + "-" + upload.fileName;
        uploads.put(name, upload.bytes);
        return name;
    }

    /** A feed card (KIND, ID) that MEMBER has dealt with: it leaves that member's home feed. */
    synchronized void dismiss(int member, String kind, Object id) {
        dismissed.add(member + ":" + kind + ":" + id);
    }

    synchronized boolean isDismissed(int member, String kind, Object id) {
        return dismissed.contains(member + ":" + kind + ":" + id);
    }

    /**
     * One page of ROWS (newest first) by the cursor that the request carries: with LAST (the id
     * of the last row shown) the rows after it, with FIRST the rows before it (newer ones), else
     * from the top; SIZE rows at most.
     */
    static List<JsonObject> page(List<JsonObject> rows, Req req, String idKey, String first, String last, int size) {
        int from = 0;
        int to = rows.size();
        if (last != null && req.has(last)) {
            int at = indexOf(rows, idKey, req.str(last));
            if (at < 0) {
                return new ArrayList<>();
            }
            from = at + 1;
        } else if (first != null && req.has(first)) {
            int at = indexOf(rows, idKey, req.str(first));
            to = at < 0 ? to : at;
        }
        return new ArrayList<>(rows.subList(from, Math.min(to, from + size)));
    }

    private static int indexOf(List<JsonObject> rows, String idKey, String id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).has(idKey) && rows.get(i).get(idKey).getAsString().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    static JsonArray array(List<? extends JsonElement> rows) {
        JsonArray array = new JsonArray();
        for (JsonElement row : rows) {
            array.add(row);
        }
        return array;
    }

    // ---- HTTP ----

    private synchronized int nextSession() {
        return ++sessionCount;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String line = exchange.getRequestMethod() + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        requests.add(line);
        System.out.println("[backend] " + exchange.getRequestHeaders().getFirst("Host") + " " + line);
        lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
        String sid = cookie(lastCookie, "sid");
        if (sid == null) {
            // A session cookie on first contact, as a server keeps its sessions.
            sid = "s" + nextSession();
            exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
        }
        byte[] request;
        try (InputStream in = exchange.getRequestBody()) {
            request = in.readAllBytes();
        }
        byte[] body;
        if (path.startsWith("/static/")) {
            synchronized (this) {
                body = uploads.get(path.substring(path.lastIndexOf('/') + 1));
            }
            if (body == null) {
                body = placeholderPng();
            }
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") || !path.contains(".") ? "image/png" : "application/octet-stream");
        } else {
            Req req = new Req(path, sid);
            readQuery(uri.getRawQuery(), req.params);
            readBody(exchange.getRequestHeaders().getFirst("Content-Type"), request, req);
            body = envelope(req).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String envelope(Req req) {
        String data = answers.get(req.path);
        if (data == null) {
            Route route = routes.get(req.path);
            if (route == null) {
                return "{\"rCode\":404,\"msg\":\"no such path\"}";
            }
            JsonObject envelope = new JsonObject();
            try {
                JsonElement result;
                synchronized (this) {
                    result = route.answer(req);
                }
                envelope.addProperty("rCode", 0);
                envelope.addProperty("msg", "");
                if (result != null) {
                    envelope.add("result", result);
                }
            } catch (Fault fault) {
                System.out.println("[backend]   answers rCode " + fault.code + " " + fault.getMessage());
                envelope.addProperty("rCode", fault.code);
                envelope.addProperty("msg", fault.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                envelope.addProperty("rCode", 500);
                envelope.addProperty("msg", String.valueOf(e));
            }
            return envelope.toString();
        }
        data = data.trim();
        if (data.startsWith("{") && data.contains("\"rCode\"")) {
            return data;
        }
        return "{\"rCode\":0,\"msg\":\"\",\"result\":" + data + "}";
    }

    private static String cookie(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }

    private static void readQuery(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Url-encoded forms and multipart bodies: text parts become parameters, file parts uploads. */
    private static void readBody(String type, byte[] body, Req req) {
        if (type == null || body.length == 0) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            readQuery(new String(body, StandardCharsets.ISO_8859_1), req.params);
            return;
        }
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0) {
            return;
        }
        byte[] delimiter = ("--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersFrom = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersFrom);
            if (next < 0 || headersFrom >= body.length) {
                break;
            }
            if (next == headersFrom) {
                // an empty part: the app closes each part with its own boundary line before the next one opens
                start = next;
                continue;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersFrom);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersFrom, headersEnd - headersFrom, StandardCharsets.UTF_8);
            int contentEnd = next - 2;
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, contentEnd));
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, new Upload(fileName, content));
                } else {
                    req.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A 16x16 solid grey PNG. */
    private static byte[] placeholderPng() throws IOException {
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size * 3; x++) {
                raw[y * (1 + size * 3) + 1 + x] = (byte) 0xB0;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(png, data.length);
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
