package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's server (not a rebuild of it): a small JDK HTTP server on 127.0.0.1.
 * Each API path answers the envelope {"rCode":0,"msg":"","result":...} with the result read from
 * stubs/backend/data/PATH.json (a file that already holds an "rCode" is sent as it is; no file, no result); /static/...
 * answers a small placeholder image. A request without a session cookie gets one. GET and POST alike. The app's fixed hosts reach it through
 * the JVM proxy settings that start() sets. Each request is printed and kept for tests.
 */
public class StandInBackend {
    private static StandInBackend running;

    private final HttpServer server;
    private final File dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private volatile String lastCookie;
    private int sessions;

    private StandInBackend(File dataDir) throws IOException {
        this.dataDir = dataDir;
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

    /** Answers PATH with this JSON (a result, or a whole envelope holding "rCode") until reset(). */
    public void answer(String path, String json) {
        answers.put(path, json);
    }

    /** Forgets the answers set by answer() and the requests seen. */
    public void reset() {
        answers.clear();
        requests.clear();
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

    private synchronized int nextSession() {
        return ++sessions;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String line = exchange.getRequestMethod() + " " + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        requests.add(line);
        System.out.println("[backend] " + exchange.getRequestHeaders().getFirst("Host") + " " + line);
        lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (lastCookie == null || !lastCookie.contains("sid=")) {
            // A session cookie on first contact, as a server keeps its sessions.
            exchange.getResponseHeaders().add("Set-Cookie", "sid=s" + nextSession() + "; Path=/");
        }
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        byte[] body;
        if (path.startsWith("/static/")) {
            body = placeholderPng();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            body = envelope(path).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String envelope(String path) throws IOException {
        String data = answers.get(path);
        if (data == null) {
            File file = new File(dataDir, path.endsWith(".json") ? path : path + ".json");
            if (!file.isFile()) {
                return "{\"rCode\":0,\"msg\":\"\"}";
            }
            data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        }
        if (data.startsWith("{") && data.contains("\"rCode\"")) {
            return data;
        }
        return "{\"rCode\":0,\"msg\":\"\",\"result\":" + data + "}";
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
