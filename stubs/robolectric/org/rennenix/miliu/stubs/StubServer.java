/*
 * Stand-in for the maker's HTTP servers, run in-process on this machine (port 80, and 443 for https):
 * the update JSON and APKs (release.updates.example), the usage-stats POST (release/stats.updates.example),
 * the tools list, recommended APKs and icons (release.vendor.example), the mesh check address's /time
 * and the mesh tunnel gateways' /info and /gate. The run's JVM settings send the app's hosts and literal
 * IPs here (hosts file, http.proxyHost), so proxy requests (absolute URI) and direct ones (Host header)
 * both arrive. Files come from the data folder -Dstub.data (default stubs/data): <host>/<path> is served
 * as is (Range, If-Match); <host>/pub/<channel>/release.json describes a release, from which the update
 * JSON is computed (md5 and time of its APK); tunnel/gateway.json describes the tunnel gateway.
 * -Dstub.rate (bytes a second, read on each request) sends bodies as a slow link would; unset, at once.
 * Each request's scheme://host/path is kept in served, in the order they came.
 */
package org.rennenix.miliu.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final Pattern UPDATE_JSON = Pattern.compile("/pub/([^/]+)/[^/]+\\.ipv6\\.json");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Pattern PUBKEY = Pattern.compile("[0-9a-z]{52}\\.k");
    private static final Map<String, Integer> tunnels = new HashMap<>();
    public static final List<String> served = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer http;
    private static HttpsServer https;
    private static File data;

    /**
     * Starts both servers; a call while they run does nothing, also from another Robolectric sandbox
     * (each has its own copy of this class, so the JVM-wide property "stub.running" marks them).
     */
    public static synchronized void start() throws Exception {
        if (http != null || System.getProperty("stub.running") != null) return;
        data = new File(System.getProperty("stub.data", "stubs/data"));
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        serve(http);
        String ks = System.getProperty("stub.keystore");
        if (ks != null) { // the build's keytool: PKCS12, alias stub, password changeit
            char[] pw = "changeit".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) { store.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pw);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            // sets up the JDK's TLS tables now: once Robolectric puts Conscrypt first they fail to load
            tls.createSSLEngine();
            https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            serve(https);
        }
        System.setProperty("stub.running", "true");
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        if (https != null) https.stop(0);
        System.clearProperty("stub.running");
        http = null;
        https = null;
        tunnels.clear();
    }

    private static void serve(HttpServer server) {
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; }));
        server.start();
    }

    private static void handle(HttpExchange ex) {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = uri.getPath(), method = ex.getRequestMethod();
            String origin = (ex instanceof HttpsExchange ? "https://" : "http://") + host;
            served.add(origin + path);
            byte[] body = readAll(ex.getRequestBody());
            Matcher m = UPDATE_JSON.matcher(path);
            File file = new File(data, host + path).getCanonicalFile();
            if (path.equals("/time") && host.matches("[\\d.]+") && method.equals("GET")) {
                send(ex, 200, "text/plain", (System.currentTimeMillis() / 1000 + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (host.startsWith("[") && path.equals("/info") && method.equals("GET") && gatewayFile().isFile()) {
                JsonObject info = new JsonObject();
                info.add("tunnel", gateway().get("tunnel"));
                json(ex, 200, info);
            } else if (host.startsWith("[") && path.equals("/gate") && method.equals("POST") && gatewayFile().isFile()) {
                gate(ex, body);
            } else if (host.endsWith("updates.example") && path.equals("/stats/app") && method.equals("POST")) {
                stats(ex, body);
            } else if (m.matches() && new File(data, host + "/pub/" + m.group(1) + "/release.json").isFile() && method.equals("GET")) {
                update(ex, origin, host, m.group(1));
            } else if (!file.toPath().startsWith(data.getCanonicalFile().toPath()) || !file.isFile()) {
                send(ex, 404, "text/plain", ("no " + host + path + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") || method.equals("HEAD") || method.equals("POST") && path.startsWith("/pub/anetfire/ex_config/")) {
                file(ex, file);
            } else {
                send(ex, 405, "text/plain", (method + " not allowed\n").getBytes(StandardCharsets.UTF_8));
            }
            System.err.println("stub: " + method + " " + host + path + " -> " + ex.getResponseCode());
        } catch (Exception e) {
            System.err.println("stub: " + ex.getRequestURI() + " failed: " + e);
        } finally {
            ex.close();
        }
    }

    /** Update JSON: name, version, versionCode, changelog from release.json; url, md5, updatetime from its APK. */
    private static void update(HttpExchange ex, String origin, String host, String channel) throws Exception {
        JsonObject release = read(new File(data, host + "/pub/" + channel + "/release.json")).getAsJsonObject();
        String apk = release.remove("apk").getAsString();
        File file = new File(data, host + "/pub/" + channel + "/" + apk);
        release.addProperty("updatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified())));
        release.addProperty("url", origin + "/pub/" + channel + "/" + apk);
        release.addProperty("md5", md5(file));
        json(ex, 200, release);
    }

    /** Usage stats as UseCountUtils posts them: ok, or the first missing or malformed field (user.id may be left out). */
    private static void stats(HttpExchange ex, byte[] body) throws Exception {
        JsonElement root = parse(body);
        String bad = null;
        for (String field : new String[]{"app", "user.device", "user.os", "user.id", "stat.action", "stat.time"}) {
            JsonElement e = root;
            for (String key : field.split("\\.")) e = e != null && e.isJsonObject() ? e.getAsJsonObject().get(key) : null;
            if (e == null && field.equals("user.id")) continue; // no device id on Android 10 and later
            String v = e != null && e.isJsonPrimitive() ? e.getAsString() : "";
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            time.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            if (v.isEmpty() || field.equals("stat.action") && !v.matches("install|active")
                    || field.equals("stat.time") && (time.parse(v, pos) == null || pos.getIndex() != v.length())) {
                bad = field;
                break;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", bad == null ? "ok" : "error");
        if (bad != null) result.addProperty("error", "missing or malformed " + bad);
        json(ex, bad == null ? 200 : 400, result);
    }

    /** Tunnel request {"type":"request","mypub":key}: accepts a well-formed key with one IPv4 address per key. */
    private static void gate(HttpExchange ex, byte[] body) throws Exception {
        JsonObject gw = gateway(), res = new JsonObject();
        JsonElement req = parse(body);
        String type = text(req, "type"), pub = text(req, "mypub");
        res.addProperty("type", "response");
        if (!type.equals("request") || !PUBKEY.matcher(pub).matches()) {
            res.addProperty("result", "reject");
            res.addProperty("reason", "bad type or mypub");
        } else {
            int n;
            synchronized (tunnels) {
                if (!tunnels.containsKey(pub)) tunnels.put(pub, tunnels.size() + 2);
                n = tunnels.get(pub);
            }
            int a = ByteBuffer.wrap(InetAddress.getByName(gw.get("ip4Network").getAsString()).getAddress()).getInt() + n;
            res.addProperty("result", "accept");
            res.addProperty("ip4Address", InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(a).array()).getHostAddress());
            res.add("ip4Prefix", gw.get("ip4Prefix"));
            res.add("ip4Alloc", gw.get("ip4Alloc"));
            res.add("publicKey", gw.get("publicKey"));
        }
        json(ex, 200, res);
    }

    /** A data file with its real length, part of it for a Range, 412 when If-Match names another version. */
    private static void file(HttpExchange ex, File file) throws Exception {
        long len = file.length(), from = 0, to = len - 1;
        String etag = "\"" + md5(file) + "\"", range = ex.getRequestHeaders().getFirst("Range");
        String ifMatch = ex.getRequestHeaders().getFirst("If-Match");
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (ifMatch != null && !ifMatch.equals("*") && !ifMatch.contains(etag)) {
            send(ex, 412, "text/plain", "changed\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int code = 200;
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (!m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
                from = len; // unsatisfiable
            } else if (m.group(1).isEmpty()) {
                from = Math.max(0, len - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            code = 206;
        }
        byte[] part = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            in.readFully(part);
        }
        String name = file.getName();
        send(ex, code, name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", part);
    }

    private static JsonElement parse(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonElement json, String key) {
        JsonElement e = json != null && json.isJsonObject() ? json.getAsJsonObject().get(key) : null;
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static JsonObject gateway() throws IOException {
        return read(gatewayFile()).getAsJsonObject();
    }

    /** A mesh host without it runs no tunnel gateway: /info and /gate are then not found. */
    private static File gatewayFile() {
        return new File(data, "tunnel/gateway.json");
    }

    private static JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static String md5(File file) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder s = new StringBuilder();
        for (byte b : d) s.append(String.format("%02x", b));
        return s.toString();
    }

    private static void json(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            long rate = Long.getLong("stub.rate", 0);
            for (int off = 0, n; off < body.length; off += n) {
                n = rate > 0 ? (int) Math.min(body.length - off, Math.max(1, rate / 10)) : body.length;
                out.write(body, off, n);
                out.flush();
                if (rate > 0) try { Thread.sleep(100); } catch (InterruptedException e) { throw new IOException(e); }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
