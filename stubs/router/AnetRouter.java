// Stand-in for the "anet" mesh router binary (a cjdroute-like daemon) that the app copies from its
// assets and runs through sh (assets anet.<abi> exec this file with the JDK's source launcher; JDK
// classes only). `--genconf` prints a new config, one JSON key per line. Run with a config on stdin
// it serves the bencoded admin protocol over UDP on admin.bind,
// takes the tun descriptor offer on the unix socket router.interface.tunDevice, and keeps the
// UDPInterface peer of connectTo alive; a loopback peer is answered in-process (the wormhole or
// stargate inbound), a non-loopback one is never contacted. It exits on Core_exit, on kill, or when
// the process that started its shell ends.
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.channels.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;

/**
 * main reads the JSON config from stdin into the static fields, then starts daemon threads before
 * looping on the admin socket. One thread watches the process two levels above this one, one runs
 * tunSocket and one runs peer. Each admin datagram is decoded by Bencode, answered by answer, and
 * encoded back to its sender. peer and answer share peerBytes, locked on the array itself, and the
 * volatile peerSeen. Every thread ends when the JVM exits, which happens when the watched process
 * dies or after the reply to Core_exit is sent.
 */
@SuppressWarnings("unchecked")
public class AnetRouter {
    static final java.nio.charset.Charset L1 = StandardCharsets.ISO_8859_1;
    static String password, tunPath, peerAddr, peerName = "", peerKey = "", myKey = "";
    static final long[] peerBytes = new long[2]; // {in, out}
    static volatile long peerSeen;
    static List<Object> tunnels = new ArrayList<>();
    /**
     * cjdroute exposes many more admin functions; this stub knows only these six, and any other
     * authenticated call gets the no-match error.
     */
    static final String[][] FUNCTIONS = { // name, then argument name:type:required
        {"Admin_availableFunctions", "page:Int:0"}, {"Core_exit"}, {"Core_pid"},
        {"InterfaceController_peerStats", "page:Int:0"}, {"RouteGen_getGeneratedRoutes", "page:Int:0"}, {"ping"}};

    public static void main(String[] args) throws Exception {
        if (Arrays.asList(args).contains("--genconf")) { genconf(); return; }
        Map<String, Object> conf = (Map<String, Object>) new Json(new String(System.in.readAllBytes(), StandardCharsets.UTF_8)).value();
        Map<String, Object> admin = (Map<String, Object>) conf.get("admin");
        String bind = (String) admin.get("bind");
        password = (String) admin.get("password");
        myKey = String.valueOf(conf.get("publicKey"));
        Map<String, Object> router = (Map<String, Object>) conf.get("router");
        Map<String, Object> tun = router == null ? null : (Map<String, Object>) router.get("interface");
        tunPath = tun == null ? null : (String) tun.get("tunDevice");
        Map<String, Object> ipTunnel = router == null ? null : (Map<String, Object>) router.get("ipTunnel");
        if (ipTunnel != null && ipTunnel.get("outgoingConnections") != null) tunnels = (List<Object>) ipTunnel.get("outgoingConnections");
        // Only admin, publicKey, router and interfaces are read. The security and noBackground
        // entries are ignored, so unlike cjdroute no user switch or seccomp filter is applied.
        Map<String, Object> ifs = (Map<String, Object>) conf.get("interfaces");
        List<Object> udp = ifs == null ? null : (List<Object>) ifs.get("UDPInterface");
        Map<String, Object> connectTo = udp == null || udp.isEmpty() ? null : (Map<String, Object>) ((Map<String, Object>) udp.get(0)).get("connectTo");
        if (connectTo != null && !connectTo.isEmpty()) {
            // Only the first connectTo entry of the first UDPInterface is used, whereas cjdroute
            // connects to every listed peer; peerStats therefore reports at most this one.
            peerAddr = connectTo.keySet().iterator().next();
            Map<String, Object> p = (Map<String, Object>) connectTo.get(peerAddr);
            peerName = String.valueOf(p.getOrDefault("name", ""));
            peerKey = String.valueOf(p.getOrDefault("publicKey", ""));
        }
        int c = bind.lastIndexOf(':');
        DatagramSocket adminSock = new DatagramSocket(new InetSocketAddress(bind.substring(0, c), Integer.parseInt(bind.substring(c + 1))));
        System.out.println("anet: admin " + bind + " pid " + ProcessHandle.current().pid() + " peer " + peerAddr);
        Optional<ProcessHandle> starter = ProcessHandle.current().parent().flatMap(ProcessHandle::parent);
        daemon(() -> { while (starter.map(ProcessHandle::isAlive).orElse(true)) sleep(2000); System.exit(0); });
        if (tunPath != null) daemon(AnetRouter::tunSocket);
        if (peerAddr != null) daemon(AnetRouter::peer);
        byte[] buf = new byte[65536];
        while (true) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            adminSock.receive(in);
            String req = new String(buf, 0, in.getLength(), L1);
            Map<String, Object> reply = new TreeMap<>(Map.of("txid", ""));
            boolean exit = false;
            try {
                Map<String, Object> m = (Map<String, Object>) new Bencode(req).value();
                reply.put("txid", m.getOrDefault("txid", ""));
                exit = answer(req, m, reply);
            } catch (RuntimeException e) {
                reply.put("error", "Malformed request: " + e);
            }
            byte[] out = Bencode.encode(reply).getBytes(L1);
            adminSock.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            if (exit) { System.out.println("anet: Core_exit"); System.exit(0); }
        }
    }

    /** Fills the reply of one admin request; returns true when the router must exit after sending it. */
    static boolean answer(String raw, Map<String, Object> m, Map<String, Object> reply) {
        String q = (String) m.get("q"), fn = q;
        if ("cookie".equals(q)) { reply.put("cookie", String.valueOf(System.currentTimeMillis() / 1000)); return false; }
        if ("auth".equals(q)) {
            fn = (String) m.get("aq");
            String cookie = String.valueOf(m.get("cookie")), hash = String.valueOf(m.get("hash"));
            int at = raw.indexOf("4:hash64:") + 9;
            boolean fresh = cookie.matches("\\d{1,18}") && Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(cookie)) <= 60;
            if (at < 9 || !fresh || !hash.equals(sha256(raw.substring(0, at) + sha256(password + cookie) + raw.substring(at + 64)))) {
                reply.put("error", "Auth failed."); return false;
            }
        } else if (!"ping".equals(q) && !"Admin_availableFunctions".equals(q)) {
            reply.put("error", "Auth failed."); return false;
        }
        Map<String, Object> args = m.get("args") instanceof Map ? (Map<String, Object>) m.get("args") : Map.of();
        int page = args.get("page") instanceof Long ? ((Long) args.get("page")).intValue() : 0;
        if ("ping".equals(fn)) reply.put("q", "pong");
        else if ("Core_pid".equals(fn)) reply.put("pid", ProcessHandle.current().pid());
        else if ("Core_exit".equals(fn)) { reply.put("q", "Core_exit"); return true; }
        else if ("Admin_availableFunctions".equals(fn)) {
            Map<String, Object> fns = new TreeMap<>();
            for (int i = page * 4; i < Math.min(FUNCTIONS.length, page * 4 + 4); i++) {
                Map<String, Object> fa = new TreeMap<>();
                for (int j = 1; j < FUNCTIONS[i].length; j++) {
                    String[] a = FUNCTIONS[i][j].split(":");
                    fa.put(a[0], new TreeMap<>(Map.of("type", a[1], "required", Long.parseLong(a[2]))));
                }
                fns.put(FUNCTIONS[i][0], fa);
            }
            reply.put("availableFunctions", fns);
            reply.put("more", FUNCTIONS.length > page * 4 + 4 ? 1 : 0);
        } else if ("InterfaceController_peerStats".equals(fn)) {
            Map<String, Object> peers = new TreeMap<>();
            if (peerAddr != null && page == 0) synchronized (peerBytes) {
                boolean up = System.currentTimeMillis() - peerSeen < 10000;
                peers.put(peerAddr, new TreeMap<>(Map.of("bytesIn", peerBytes[0], "bytesOut", peerBytes[1],
                        "state", up ? "ESTABLISHED" : "UNRESPONSIVE", "user", peerName, "publicKey", peerKey)));
            }
            reply.put("peers", peers);
        } else if ("RouteGen_getGeneratedRoutes".equals(fn)) {
            // fc00::/8 is the mesh itself; an ipTunnel outgoing connection carries everything else.
            List<String> routes = new ArrayList<>(List.of("fc00::/8"));
            if (!tunnels.isEmpty()) routes.addAll(List.of("0.0.0.0/0", "::/0"));
            reply.put("routes", page == 0 ? routes : List.of());
            reply.put("more", 0);
        } else reply.put("error", "No functions matched your request, try Admin_availableFunctions()");
        return false;
    }

    /** Accepts the tun descriptor offers (Java cannot take the SCM_RIGHTS fd itself, only the data). */
    static void tunSocket() throws Exception {
        Path path = Path.of(tunPath);
        Files.deleteIfExists(path);
        ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        if (tunPath.getBytes().length < 100) server.bind(UnixDomainSocketAddress.of(path));
        else { // too long for a socket address (a test run's data dir): bound through a short link to its folder
            Path link = Files.createSymbolicLink(Path.of("/tmp/anet-" + ProcessHandle.current().pid()), path.getParent());
            server.bind(UnixDomainSocketAddress.of(link.resolve(path.getFileName())));
            Files.delete(link);
        }
        while (true) try (SocketChannel ch = server.accept()) {
            ByteBuffer b = ByteBuffer.allocate(64);
            int n = 0;
            // Unlike the real router, the offered bytes are only counted and logged, so no tun
            // device is ever read or written and no packets are routed.
            for (int r; (r = ch.read(b)) > 0; b.clear()) n += r;
            System.out.println("anet: tun descriptor offered on " + tunPath + " (" + n + " byte)");
        }
    }

    /** Keeps the connectTo peer alive every second and counts the bytes both ways; a loopback peer is simulated. */
    static void peer() throws Exception {
        int c = peerAddr.lastIndexOf(':');
        InetSocketAddress to = new InetSocketAddress(peerAddr.substring(0, c), Integer.parseInt(peerAddr.substring(c + 1)));
        // Unlike cjdroute, which would handshake with any peer, this stub skips a non-loopback
        // peer here. Its peerSeen stays 0, so peerStats reports it UNRESPONSIVE with zero bytes
        // both ways.
        if (!to.getAddress().isLoopbackAddress()) return; // a real inbound is never contacted from here
        try {
            DatagramSocket remote = new DatagramSocket(to);
            daemon(() -> { // the remote node answers each keepalive with its own
                byte[] b = new byte[1500];
                while (true) {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    remote.receive(p);
                    byte[] r = ("anet-keepalive " + peerKey).getBytes(L1);
                    remote.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            });
        } catch (SocketException inUse) { /* another router answers as that peer */ }
        DatagramSocket sock = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        sock.setSoTimeout(1000);
        byte[] b = new byte[1500];
        while (true) {
            // The keepalive is a plain text line carrying the public key, not cjdns' encrypted
            // CryptoAuth handshake, so only this stub's simulated remote can answer it.
            byte[] hello = ("anet-keepalive " + myKey).getBytes(L1);
            sock.send(new DatagramPacket(hello, hello.length, to));
            synchronized (peerBytes) { peerBytes[1] += hello.length; }
            long until = System.currentTimeMillis() + 1000;
            try {
                while (System.currentTimeMillis() < until) {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    sock.receive(p);
                    if (!p.getSocketAddress().equals(to)) continue;
                    synchronized (peerBytes) { peerBytes[0] += p.getLength(); }
                    peerSeen = System.currentTimeMillis();
                }
            } catch (SocketTimeoutException e) { /* next keepalive */ }
        }
    }

    /** Prints a new config the way cjdroute --genconf does: one key per line, comments, trailing commas. */
    static void genconf() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("X25519");
        byte[] pub, priv, addr;
        do { // the address is the first half of sha512(sha512(publicKey)) and must start with fc
            KeyPair kp = gen.generateKeyPair();
            pub = tail(kp.getPublic().getEncoded());
            priv = tail(kp.getPrivate().getEncoded());
            MessageDigest sha = MessageDigest.getInstance("SHA-512");
            addr = sha.digest(sha.digest(pub));
        } while ((addr[0] & 0xff) != 0xfc);
        StringBuilder ip = new StringBuilder();
        for (int i = 0; i < 16; i += 2) ip.append(i == 0 ? "" : ":").append(String.format("%02x%02x", addr[i], addr[i + 1]));
        int port;
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) { port = s.getLocalPort(); }
        String pw = new java.math.BigInteger(130, new SecureRandom()).toString(32);
        System.out.println(String.join("\n",
            "{",
            "    // Private key: keep this secret.",
            "    \"privateKey\": \"" + hex(priv) + "\",",
            "    \"publicKey\": \"" + base32(pub) + ".k\",",
            "    \"ipv6\": \"" + ip + "\",",
            "    // The admin interface, bencoded over UDP.",
            "    \"admin\": { \"bind\": \"127.0.0.1:" + port + "\", \"password\": \"" + pw + "\" },",
            "    \"interfaces\": { \"UDPInterface\": [ { \"bind\": \"0.0.0.0:0\", \"connectTo\": {} } ] },",
            "    \"router\": { \"interface\": { \"type\": \"TUNInterface\" }, \"ipTunnel\": { \"allowedConnections\": [], \"outgoingConnections\": [] } },",
            "    \"security\": [",
            "        { \"setuser\": \"cjdns\", \"keepNetAdmin\": 1 },",
            "        { \"seccomp\": 1 }",
            "    ],",
            "    \"logging\": { \"logTo\": \"stdout\" },",
            "    \"noBackground\": 1,",
            "}"));
    }

    static byte[] tail(byte[] enc) { return Arrays.copyOfRange(enc, enc.length - 32, enc.length); }

    static String hex(byte[] b) { StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }

    static String sha256(String s) {
        try { return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(L1))); } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    /** cjdns' base32: alphabet without a/e/i/o, least significant bits first. */
    static String base32(byte[] in) {
        String abc = "0123456789bcdfghjklmnpqrstuvwxyz";
        StringBuilder s = new StringBuilder();
        int work = 0, bits = 0;
        for (byte b : in) {
            work |= (b & 0xff) << bits; bits += 8;
            for (; bits >= 5; bits -= 5, work >>>= 5) s.append(abc.charAt(work & 31));
        }
        if (bits > 0) s.append(abc.charAt(work & 31));
        return s.toString();
    }

    interface Task { void run() throws Exception; }

    static void daemon(Task t) {
        Thread th = new Thread(() -> { try { t.run(); } catch (Exception e) { System.out.println("anet: " + e); } });
        th.setDaemon(true);
        th.start();
    }

    static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { throw new IllegalStateException(e); } }

    /** Bencode: dict = TreeMap (keys ascending), string = String (one char per byte), int = Long, list = List. */
    static class Bencode {
        final String s; int i;
        Bencode(String s) { this.s = s; }
        Object value() {
            char c = s.charAt(i);
            if (c == 'i') { int e = s.indexOf('e', i); long v = Long.parseLong(s.substring(i + 1, e)); i = e + 1; return v; }
            if (c == 'l' || c == 'd') {
                i++;
                List<Object> l = new ArrayList<>();
                Map<String, Object> d = new TreeMap<>();
                while (s.charAt(i) != 'e') if (c == 'l') l.add(value()); else d.put((String) value(), value());
                i++;
                return c == 'l' ? l : d;
            }
            int colon = s.indexOf(':', i), len = Integer.parseInt(s.substring(i, colon));
            i = colon + 1 + len;
            return s.substring(colon + 1, i);
        }
        static String encode(Object o) {
            if (o instanceof Number) return "i" + o + "e";
            if (o instanceof String) return ((String) o).length() + ":" + o;
            StringBuilder b = new StringBuilder();
            if (o instanceof List) { b.append('l'); for (Object x : (List<?>) o) b.append(encode(x)); }
            else { b.append('d'); for (Map.Entry<?, ?> e : new TreeMap<>((Map<?, ?>) o).entrySet()) b.append(encode(e.getKey())).append(encode(e.getValue())); }
            return b.append('e').toString();
        }
    }

    /** JSON reader for the config on stdin: object = LinkedHashMap, array = List, number = Long/Double. */
    static class Json {
        final String s; int i;
        Json(String s) { this.s = s; }
        char next() { while (Character.isWhitespace(s.charAt(i))) i++; return s.charAt(i); }
        Object value() {
            char c = next();
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                while (next() != (c == '{' ? '}' : ']')) {
                    if (c == '{') { String k = (String) value(); next(); i++; m.put(k, value()); } else l.add(value());
                    if (next() == ',') i++;
                }
                i++;
                return c == '{' ? m : l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char x = s.charAt(i);
                    if (x == '\\') {
                        x = s.charAt(++i);
                        if (x == 'u') { x = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
                        else x = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(x));
                    }
                    b.append(x);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String w = s.substring(start, i);
            if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
            if (w.equals("null")) return null;
            return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : Double.valueOf(w);
        }
    }
}
