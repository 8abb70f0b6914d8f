/*
 * Stand-in for the cloud-phone service's HTTPS API (api/PhoneService, net/ApiService), which can't be had here:
 * accounts and JWT tokens, the SMS and mail gateway (codes are printed on the console), phones, groups, files,
 * apps, the file server, the Baidu partner console with its screenshot proxy (device/cap), and the order and
 * announcement pages. State lives in memory, seeded from seed.json beside this file. It runs no phones: the
 * phone list points at the remote-phone stand-in's ports on 127.0.0.1.
 * Start alone: java ... com.belvonor.standin.ApiStandIn <port> <control port> <data port>
 */
package com.belvonor.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiStandIn {
    private static final Gson GSON = new Gson();
    private static final String PASS = "standin";
    private static File keyFile;

    /** Token lifetime in seconds. */
    private final long tokenTtl = 7200;
    /** How long a restart, reset or root change keeps a phone busy before it is usable again. */
    private final long busyMillis = 3000;

    private final HttpsServer server;
    private final int controlPort, dataPort;
    private final byte[] secret = new byte[32];
    private final SecureRandom random = new SecureRandom();
    private final JsonObject db;
    private final Map<String, String> smsCodes = new HashMap<>(), mailCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> proxyAuth = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private int nextId = 1000;

    private interface Handler { Object handle(Req r) throws Exception; }

    private static class Route {
        final String method; final Pattern path; final boolean auth; final Handler handler;
        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method; this.path = Pattern.compile(path); this.auth = auth; this.handler = handler;
        }
    }

    private static class Req {
        HttpExchange ex; Matcher m; byte[] body; JsonObject user; JsonObject json;
        String header(String name) { String v = ex.getRequestHeaders().getFirst(name); return v == null ? "" : v; }
        String query(String key) {
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) if (kv.startsWith(key + "=")) return kv.substring(key.length() + 1);
            return "";
        }
    }

    private static class Resp {
        final int code; final String type; final byte[] body;
        Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    public static ApiStandIn start(int port) throws Exception {
        return start(port, 0, 0);
    }

    /** Starts on 127.0.0.1:port (0 = a free port); controlPort/dataPort are the remote-phone stand-in's. */
    public static ApiStandIn start(int port, int controlPort, int dataPort) throws Exception {
        return new ApiStandIn(port, controlPort, dataPort);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        ApiStandIn s = start(port, args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("API stand-in on https://127.0.0.1:" + s.port());
    }

    private ApiStandIn(int port, int controlPort, int dataPort) throws Exception {
        this.controlPort = controlPort;
        this.dataPort = dataPort;
        random.nextBytes(secret);
        try (InputStream in = ApiStandIn.class.getResourceAsStream("seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        db.add("files", new JsonArray());
        db.add("apps", new JsonArray());
        routes();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String smsCode(String mobile) { return smsCodes.get(mobile); }

    /** The last mail code sent to this address, or null. */
    public synchronized String mailCode(String email) { return mailCodes.get(email); }

    /** The live record of a user (by username), own phone (by id) or Baidu phone (by code); null if none. */
    public synchronized JsonObject user(String username) { return find("users", "username", username); }

    public synchronized JsonObject phone(String id) { return find("phones", "id", id); }

    public synchronized JsonObject baiduPhone(String code) { return find("baidu_phones", "code", code); }

    /** The bytes of an upload, by its MD5 (lower case hex). */
    public synchronized byte[] upload(String md5) { return files.get(md5); }

    /** Publishes a new app version, which check_version then answers with the link its file server serves the installer at. */
    public synchronized void publishVersion(int code, String name, byte[] apk) throws Exception {
        files.put(md5(apk), apk);
        String url = "https://127.0.0.1:" + port() + "/fileserver/files/" + md5(apk) + "/app.apk";
        db.add("latest_version", obj("version_code", code, "version_name", name, "url", url, "content", ""));
    }

    /** One line per operation the stand-in carried out, e.g. "rebuild 101", "batch 3 [101] ...". */
    public synchronized List<String> log() { return new ArrayList<>(log); }

    // ---- HTTP plumbing ----

    private static synchronized SSLContext sslContext() throws Exception {
        if (keyFile == null) {
            File dir = Files.createTempDirectory("standin").toFile();
            File f = new File(dir, "key.p12");
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", f.getPath(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
            f.deleteOnExit();
            dir.deleteOnExit();
            keyFile = f;
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            ks.load(in, PASS.toCharArray());
        }
        // Default providers only: under Robolectric Conscrypt comes first, and asking for SunJSSE by name breaks TLS.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void serve(HttpExchange ex) {
        Resp resp;
        try {
            Req r = new Req();
            r.ex = ex;
            r.body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            resp = new Resp(404, "application/json", "{\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            for (Route route : routes) {
                Matcher m = route.path.matcher(path);
                if (!route.method.equals(ex.getRequestMethod()) || !m.matches()) continue;
                r.m = m;
                synchronized (this) {
                    if (route.auth && (r.user = userOf(r.header("Authorization"))) == null) {
                        resp = json(401, obj("detail", "Signature has expired or is invalid."));
                    } else {
                        Object out = route.handler.handle(r);
                        resp = out instanceof Resp ? (Resp) out : json(200, out);
                    }
                }
                break;
            }
            System.out.println("[api] " + ex.getRequestMethod() + " " + path + " -> " + resp.code);
        } catch (Exception e) {
            e.printStackTrace();
            resp = json(500, obj("msg", String.valueOf(e)));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
            if (resp.body.length > 0) ex.getResponseBody().write(resp.body);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private void on(String method, String path, boolean auth, Handler h) { routes.add(new Route(method, path, auth, h)); }

    private static Resp json(int code, Object o) {
        return new Resp(code, "application/json; charset=utf-8", (o instanceof String ? (String) o : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject body(Req r) {
        if (r.json == null) {
            JsonElement e = r.body.length == 0 ? null : JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8));
            r.json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
        return r.json;
    }

    private static String s(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    private static int i(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0; }

    /** A list of ids given as a JSON array or a comma-separated string ("a,b,", "[c1, c2]"). */
    private static List<String> ids(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.addAll(ids(x));
        } else {
            for (String p : e.getAsString().replace("[", "").replace("]", "").replace("\"", "").split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        }
        return out;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement e : db.getAsJsonArray(table)) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private List<JsonObject> all(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) if (value == null || s(e.getAsJsonObject(), key).equals(value)) out.add(e.getAsJsonObject());
        return out;
    }

    private static String now(long offsetMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    private String code(Map<String, String> store, String to, String kind) {
        String c = String.format("%06d", random.nextInt(1000000));
        store.put(to, c);
        System.out.println("[api] " + kind + " code for " + to + ": " + c);
        return c;
    }

    // ---- tokens ----

    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    private String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private String jwt(JsonObject u, long origIat) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JsonObject p = obj("username", s(u, "username"), "user_id", i(u, "id"), "email", s(u, "email"),
                "exp", now + tokenTtl, "orig_iat", origIat == 0 ? now : origIat);
        String data = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + b64(p.toString().getBytes(StandardCharsets.UTF_8));
        return data + "." + sign(data);
    }

    /** The payload of a well-signed, unexpired token ("JWT x", "Bearer x" or bare), or null. */
    private JsonObject claims(String header) {
        try {
            String t = header.trim().substring(header.trim().lastIndexOf(' ') + 1);
            String[] p = t.split("\\.");
            if (p.length != 3 || !sign(p[0] + "." + p[1]).equals(p[2])) return null;
            JsonObject c = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            return c.get("exp").getAsLong() > System.currentTimeMillis() / 1000 ? c : null;
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject userOf(String header) {
        JsonObject c = claims(header);
        return c == null ? null : find("users", "id", s(c, "user_id"));
    }

    private JsonObject loginRes(JsonObject u) throws Exception {
        return obj("token", jwt(u, 0), "user_type", i(u, "user_type"), "trial_start_date", s(u, "trial_start_date"),
                "trial_end_date", s(u, "trial_end_date"), "user_id", i(u, "id"), "flag", i(u, "flag"), "msg", "ok");
    }

    private JsonObject byLogin(String name) {
        for (JsonObject u : all("users", null, null))
            if (!name.isEmpty() && (name.equals(s(u, "username")) || name.equals(s(u, "mobile")) || name.equals(s(u, "email")))) return u;
        return null;
    }

    private JsonObject checkPassword(Req r) {
        JsonObject u = byLogin(s(body(r), "username"));
        return u != null && s(u, "password").equals(s(body(r), "password")) ? u : null;
    }

    // ---- phones ----

    private boolean busy(JsonObject p) { return p.has("busy_until") && p.get("busy_until").getAsLong() > System.currentTimeMillis(); }

    private int status(JsonObject p) {
        if (p.has("busy_until") && !busy(p)) {
            p.remove("busy_until");
            p.addProperty("phone_status", 8);
        }
        return i(p, "phone_status");
    }

    private JsonObject ownPhone(Req r, String id) {
        JsonObject p = phone(id);
        return p != null && i(p, "owner") == i(r.user, "id") ? p : null;
    }

    private JsonObject listEntry(JsonObject p) {
        JsonObject o = p.deepCopy();
        o.addProperty("phone_status", status(p));
        o.addProperty("intranet_ip", "127.0.0.1");
        o.addProperty("control_extranet_ip", "127.0.0.1");
        o.addProperty("control_extranet_port", controlPort);
        o.addProperty("data_extranet_port", dataPort);
        o.addProperty("gateway_address", s(p, "gateway_address"));
        o.addProperty("gateway_port", i(p, "gateway_port"));
        o.addProperty("last_trial_end_time", s(p, "trial_end_date"));
        o.addProperty("current_connection_status", p.has("connected") ? "connected" : "waiting");
        o.remove("installed");
        o.remove("pushed");
        return o;
    }

    /** Own phones of the user among the ids, or a refusal when any id is not the user's. */
    private Object operate(Req r, String what, List<String> phoneIds, int busyStatus) {
        if (phoneIds.isEmpty()) return json(400, obj("code", 400, "msg", "no phones"));
        for (String id : phoneIds) if (ownPhone(r, id) == null) return json(404, obj("code", 404, "msg", "no phone " + id));
        for (String id : phoneIds) {
            JsonObject p = phone(id);
            if (busyStatus > 0) {
                p.addProperty("phone_status", busyStatus);
                p.addProperty("busy_until", System.currentTimeMillis() + busyMillis);
            }
        }
        log.add(what + " " + String.join(",", phoneIds));
        return obj("code", 200, "msg", "ok");
    }

    private void addTo(JsonObject p, String key, JsonElement item) {
        if (!p.has(key)) p.add(key, new JsonArray());
        p.getAsJsonArray(key).add(item);
    }

    private static byte[] png(int seed, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | ((seed * 0x9E3779B1) & 0x3F3F3F) << 1;
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, y < h / 10 ? 0x202020 : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- groups ----

    private Object groupList(Req r, int type) {
        JsonArray out = new JsonArray();
        for (JsonObject g : all("groups", "user_id", s(r.user, "id"))) {
            if (type != 0 && i(g, "phone_type") != type) continue;
            JsonObject o = g.deepCopy();
            o.addProperty("total", members(g).size());
            out.add(o);
        }
        return obj("code", 200, "message", "ok", "data", out);
    }

    private List<JsonObject> members(JsonObject g) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : all(i(g, "phone_type") == 1 ? "phones" : "baidu_phones", "group_id", s(g, "id")))
            if (i(p, "owner") == i(g, "user_id")) out.add(p);
        return out;
    }

    private JsonObject ownGroup(Req r, int id, int type) {
        JsonObject g = find("groups", "id", String.valueOf(id));
        return g != null && i(g, "user_id") == i(r.user, "id") && i(g, "phone_type") == type ? g : null;
    }

    private void groupRoutes(String base, int type) {
        on("POST", base + "/create", true, r -> {
            String name = s(body(r), "group_name").trim();
            if (name.isEmpty()) return obj("code", 400, "message", "group_name is empty");
            JsonObject g = obj("id", nextId++, "user_id", i(r.user, "id"), "group_name", name, "phone_type", type);
            db.getAsJsonArray("groups").add(g);
            return obj("code", 200, "message", "ok", "data", g);
        });
        on("POST", base + "/update", true, r -> {
            JsonObject g = ownGroup(r, i(body(r), "id"), type);
            if (g == null) return obj("code", 404, "message", "no such group");
            g.addProperty("group_name", s(body(r), "group_name"));
            return obj("code", 200, "message", "ok");
        });
        on("POST", base + "/delete", true, r -> {
            for (String id : ids(body(r).get("ids"))) {
                JsonObject g = ownGroup(r, Integer.parseInt(id), type);
                if (g == null) return obj("code", 404, "message", "no such group " + id);
                for (JsonObject p : members(g)) p.addProperty("group_id", 0);
                db.getAsJsonArray("groups").remove(g);
            }
            return obj("code", 200, "message", "ok");
        });
        on("POST", base + "/move", true, r -> {
            int gid = i(body(r), "group_id");
            if (ownGroup(r, gid, type) == null) return obj("code", 404, "message", "no such group");
            for (String id : ids(body(r).get("phoneids"))) {
                JsonObject p = find(type == 1 ? "phones" : "baidu_phones", "id", id);
                if (p == null || i(p, "owner") != i(r.user, "id")) return obj("code", 404, "message", "no such phone " + id);
                p.addProperty("group_id", gid);
            }
            return obj("code", 200, "message", "ok");
        });
    }

    // ---- files and apps ----

    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The first part's content of a multipart/form-data body. */
    private static byte[] firstPart(Req r) {
        String ct = r.header("Content-Type");
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return r.body;
        byte[] delim = ("--" + ct.substring(bi + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        String d = new String(delim, StandardCharsets.ISO_8859_1);
        int start = all.indexOf("\r\n\r\n", all.indexOf(d)) + 4;
        int end = all.indexOf("\r\n" + d, start);
        return all.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private Object upload(Req r, boolean apk) throws Exception {
        byte[] data = firstPart(r);
        String md5 = md5(data);
        if (!r.header("Md5").isEmpty() && !r.header("Md5").equalsIgnoreCase(md5)) return json(400, obj("msg", "md5 mismatch"));
        String name = r.m.group(1);
        files.put(md5, data);
        String link = "https://127.0.0.1:" + port() + "/fileserver/files/" + md5 + "/" + name;
        log.add("upload " + name + " " + md5 + " " + data.length);
        JsonObject res = obj("uuid", r.header("uuid").isEmpty() ? UUID.randomUUID().toString() : r.header("uuid"),
                "file_md5", md5, "download_link", link, "fileName", name, "size", data.length);
        if (apk || name.endsWith(".apk")) res.add("apk_info", apkInfo(data, name));
        return res;
    }

    /** package, versionName, versionCode and label read from an APK's binary manifest. */
    private static JsonObject apkInfo(byte[] apk, String name) {
        JsonObject info = obj("package_name", name.replaceAll("\\.apk$", ""), "version_name", "1.0", "version_code", "1",
                "application", name.replaceAll("\\.apk$", ""), "icon_path", "");
        try (ZipInputStream zin = new ZipInputStream(new java.io.ByteArrayInputStream(apk))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (!e.getName().equals("AndroidManifest.xml")) continue;
                ByteBuffer b = ByteBuffer.wrap(zin.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
                List<String> strings = new ArrayList<>();
                for (int o = 8; o + 8 <= b.limit(); o += b.getInt(o + 4)) {
                    int type = b.getShort(o) & 0xffff;
                    if (type == 0x0001) {
                        int n = b.getInt(o + 8), start = o + b.getInt(o + 20);
                        boolean utf8 = (b.getInt(o + 16) & 0x100) != 0;
                        for (int k = 0; k < n; k++) {
                            int p = start + b.getInt(o + b.getShort(o + 2) + 4 * k);
                            if (utf8) {
                                p += (b.get(p) & 0x80) != 0 ? 2 : 1;
                                int len = b.get(p) & 0x7f;
                                if ((b.get(p) & 0x80) != 0) len = (len << 8) | (b.get(++p) & 0xff);
                                strings.add(new String(slice(b, p + 1, len), StandardCharsets.UTF_8));
                            } else {
                                int len = b.getShort(p) & 0xffff;
                                strings.add(new String(slice(b, p + 2, len * 2), StandardCharsets.UTF_16LE));
                            }
                        }
                    } else if (type == 0x0102) {
                        String el = strings.get(b.getInt(o + 20));
                        int at = o + 16 + (b.getShort(o + 24) & 0xffff), size = b.getShort(o + 26) & 0xffff, count = b.getShort(o + 28) & 0xffff;
                        for (int k = 0; k < count; k++, at += size) {
                            String attr = strings.get(b.getInt(at + 4));
                            int raw = b.getInt(at + 8), dataType = b.get(at + 15) & 0xff, val = b.getInt(at + 16);
                            String v = raw != -1 ? strings.get(raw) : dataType == 3 ? strings.get(val) : dataType == 0x10 || dataType == 0x11 ? String.valueOf(val) : null;
                            if (v == null) continue;
                            if (el.equals("manifest") && attr.equals("package")) info.addProperty("package_name", v);
                            if (el.equals("manifest") && attr.equals("versionName")) info.addProperty("version_name", v);
                            if (el.equals("manifest") && attr.equals("versionCode")) info.addProperty("version_code", v);
                            if (el.equals("application") && attr.equals("label")) info.addProperty("application", v);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("[api] not a readable APK: " + name + " (" + e + ")");
        }
        return info;
    }

    private static byte[] slice(ByteBuffer b, int from, int len) {
        byte[] out = new byte[len];
        for (int k = 0; k < len; k++) out[k] = b.get(from + k);
        return out;
    }

    private JsonObject appOf(int user, String md5) {
        for (JsonObject a : all("apps", "user_id", String.valueOf(user))) if (s(a, "md5").equalsIgnoreCase(md5)) return a;
        return null;
    }

    private JsonObject appByFile(String fileName) {
        for (JsonObject a : all("apps", null, null)) if (s(a, "fileserver_url").endsWith("/" + fileName) || s(a, "baidu_file_name").equals(fileName)) return a;
        return null;
    }

    private void install(JsonObject phone, JsonObject app) {
        for (JsonElement e : phone.has("installed") ? phone.getAsJsonArray("installed") : new JsonArray())
            if (s(e.getAsJsonObject(), "package_name").equals(s(app, "package_name"))) return;
        addTo(phone, "installed", obj("package_name", s(app, "package_name"), "app_name", s(app, "app_name"), "icon_url", s(app, "icon_url")));
    }

    /** The user's Baidu phones named by their codes, or null when one is not the user's. */
    private List<JsonObject> baiduOf(Req r, List<String> codes) {
        List<JsonObject> out = new ArrayList<>();
        for (String c : codes) {
            JsonObject p = baiduPhone(c);
            if (p == null || i(p, "owner") != i(r.user, "id")) return null;
            out.add(p);
        }
        return out.isEmpty() ? null : out;
    }

    private static Object baiduReply(int code, String info) { return obj("code", code, "msg", code == 200 ? "ok" : info, "resultInfo", info); }

    // ---- pages ----

    private static final String BRIDGE = "<script>function bridge(f){if(window.WebViewJavascriptBridge)f(window.WebViewJavascriptBridge);"
            + "else document.addEventListener('WebViewJavascriptBridgeReady',function(){f(window.WebViewJavascriptBridge)},false);}"
            + "function el(id){return document.getElementById(id);}</script>";

    private static final String ORDER_PAGE = "<!doctype html><html><head><meta charset='utf-8'><title>Order</title>" + BRIDGE + "</head><body>"
            + "<h3>Order</h3><p id='info'>Loading...</p><p id='result'></p>"
            + "<button id='pay' onclick='pay()'>Pay with WeChat</button> <button onclick='bridge(function(b){b.callHandler(\"finish\",\"\",function(){})})'>Close</button>"
            + "<script>var ctx={};"
            + "bridge(function(b){b.registerHandler&&b.registerHandler('pay_result',function(d,cb){var r=JSON.parse(atob(d));"
            + "el('result').innerText='Payment: '+r.status;cb('ok');});"
            + "b.callHandler('init','',function(d){ctx=JSON.parse(atob(d));el('info').innerText='User '+ctx.userid+', '+ctx.type"
            + "+(ctx.phone_ids?(' for phones '+ctx.phone_ids):'');});});"
            + "function pay(){bridge(function(b){b.callHandler('showDialog','',function(){});var x=new XMLHttpRequest();x.open('POST','/api/order/wxpay');"
            + "x.setRequestHeader('Authorization',ctx.token);x.setRequestHeader('Content-Type','application/json');"
            + "x.onload=function(){b.callHandler('hideDialog','',function(){});if(x.status==401){b.callHandler('finish','',function(){});return;}"
            + "b.callHandler('pay',btoa(x.responseText),function(){});};"
            + "x.send(JSON.stringify({type:ctx.type,phone_ids:ctx.phone_ids||''}));});}</script></body></html>";

    private static final String ANNOUNCEMENT_PAGE = "<!doctype html><html><head><meta charset='utf-8'><title>Announcement</title>" + BRIDGE + "</head><body>"
            + "<h3>Announcements</h3><div id='list'>Loading...</div><button onclick='bridge(function(b){b.callHandler(\"finish\",\"\",function(){})})'>Close</button>"
            + "<script>bridge(function(b){b.callHandler('getApplicationInfo','Announcement',function(t){var x=new XMLHttpRequest();"
            + "x.open('GET','/client/api/announcements');x.setRequestHeader('Authorization',t);x.onload=function(){"
            + "if(x.status==401){b.callHandler('jumpLogin','',function(){});return;}"
            + "el('list').innerHTML=JSON.parse(x.responseText).data.map(function(a){return '<h4>'+a.title+'</h4><p>'+a.content+'</p>';}).join('');};x.send();});});"
            + "</script></body></html>";

    private static Resp html(String page) { return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)); }

    // ---- routes ----

    private void routes() {
        // accounts
        on("POST", "/api/tunny/beta_token/get", false, r -> {
            JsonObject u = checkPassword(r);
            return u == null ? json(400, obj("msg", "wrong username or password")) : loginRes(u);
        });
        on("POST", "/api/tunny/token/get", false, r -> {
            JsonObject u = checkPassword(r);
            return u == null ? json(400, obj("msg", "wrong username or password")) : obj("token", jwt(u, 0));
        });
        on("POST", "/api/tunny/token/refresh", false, r -> {
            String old = s(body(r), "token").isEmpty() ? r.header("Authorization") : s(body(r), "token");
            JsonObject c = old == null ? null : claims(old), u = userOf(old);
            if (c == null || u == null) return json(401, obj("msg", "bad token"));
            return obj("token", jwt(u, c.get("orig_iat").getAsLong()));
        });
        on("POST", "/api/tunny/users/sms_captcha", false, r -> {
            String mobile = s(body(r), "mobile");
            if (!mobile.matches("1\\d{10}")) return obj("code", 400, "msg", "手机号码格式错误");
            code(smsCodes, mobile, "SMS");
            return obj("code", 200, "msg", "ok");
        });
        on("POST", "/api/tunny/users/sms_login", false, r -> {
            String mobile = s(body(r), "mobile");
            String c = smsCodes.get(mobile);
            if (c == null || !c.equals(s(body(r), "captcha"))) return json(400, obj("msg", "验证码错误或已失效"));
            smsCodes.remove(mobile);
            JsonObject u = byLogin(mobile);
            if (u == null) {
                u = obj("id", nextId++, "username", mobile, "password", UUID.randomUUID().toString(), "mobile", mobile, "email", "", "user_type", 4, "flag", 0);
                db.getAsJsonArray("users").add(u);
                log.add("new user " + mobile);
            }
            return loginRes(u);
        });
        on("GET", "/api/mule/version/captcha", false, r -> {
            String uuid = UUID.randomUUID().toString(), text = "";
            for (int k = 0; k < 4; k++) text += "abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31));
            captchas.put(uuid, text);
            return obj("image_path", "/fileserver/captcha/" + uuid + "/" + text + ".png", "captcha_uuid", uuid);
        });
        on("GET", "/fileserver/captcha/([^/]+)/(\\w{4})\\.png", false, r -> r.m.group(2).equals(captchas.get(r.m.group(1)))
                ? new Resp(200, "image/png", png(r.m.group(2).hashCode(), 120, 48)) : json(404, obj("msg", "no captcha")));
        on("POST", "/api/tunny/users/check_mobile_exist", false, r -> obj("result", byLogin(s(body(r), "mobile")) != null));
        on("POST", "/api/mule/version/send_sms", false, r -> {
            String phone = s(body(r), "phone");
            if (!phone.matches("1\\d{10}")) return obj("code", 400, "msg", "手机号码格式错误");
            code(smsCodes, phone, "SMS");
            return obj("code", 200, "msg", "ok");
        });
        on("POST", "/api/mule/version/send_mail", false, r -> {
            String email = s(body(r), "email");
            if (!email.contains("@")) return obj("code", 400, "msg", "邮箱格式错误");
            code(mailCodes, email, "mail");
            return obj("code", 200, "msg", "ok");
        });
        on("POST", "/api/tunny/external_users", false, r -> {
            JsonObject b = body(r);
            if (byLogin(s(b, "username")) != null || byLogin(s(b, "mobile")) != null) return json(409, obj("msg", "user exists"));
            if (!s(b, "validate_code").equals(smsCodes.get(s(b, "mobile")))) return obj("code", 6667, "msg", "手机验证码错误");
            if (s(b, "password").length() < 6) return json(400, obj("msg", "password too short"));
            smsCodes.remove(s(b, "mobile"));
            JsonObject u = obj("id", nextId++, "username", s(b, "username"), "password", s(b, "password"), "mobile", s(b, "mobile"),
                    "email", s(b, "email"), "user_type", i(b, "user_type"), "flag", 0);
            db.getAsJsonArray("users").add(u);
            log.add("register " + s(b, "username"));
            return json(201, obj("code", 201, "msg", "created", "id", i(u, "id")));
        });
        on("PATCH", "/api/tunny/users/update_password(_v2)?", true, r -> {
            String pwd = s(body(r), "password").isEmpty() ? s(body(r), "new_password") : s(body(r), "password");
            if (pwd.length() < 6) return json(400, obj("msg", "password too short"));
            r.user.addProperty("password", pwd);
            r.user.addProperty("password_reset", false);
            return json(200, "");
        });
        on("POST", "/api/tunny/logout", false, r -> obj("msg", "ok"));
        on("GET", "/api/tunny/users/self", true, r -> {
            JsonObject o = r.user.deepCopy();
            o.remove("password");
            o.remove("real_name");
            o.remove("permission");
            o.addProperty("idcard", o.has("idcard") && o.get("idcard").getAsBoolean());
            o.addProperty("password_reset", o.has("password_reset") && o.get("password_reset").getAsBoolean());
            return o;
        });
        on("DELETE", "/api/tunny/users/(\\d+)", true, r -> {
            if (i(r.user, "id") != Integer.parseInt(r.m.group(1))) return json(403, obj("msg", "not yourself"));
            db.getAsJsonArray("users").remove(r.user);
            log.add("delete user " + s(r.user, "username"));
            return json(204, "");
        });
        on("POST", "/api/mule/beta_feedback", true, r -> {
            if (s(body(r), "content").trim().isEmpty()) return json(400, obj("msg", "empty content"));
            log.add("feedback " + s(r.user, "username") + " " + body(r));
            return json(201, body(r));
        });
        on("POST", "/api/tunny/change_user_email", true, r -> {
            String email = s(body(r), "email");
            if (!s(body(r), "validate_code").equals(mailCodes.get(email))) return obj("code", 6667, "msg", "验证码错误");
            mailCodes.remove(email);
            r.user.addProperty("email", email);
            return obj("code", 200, "msg", "ok");
        });
        on("POST", "/api/mule/version/verify_phone", true, r -> {
            String mobile = s(body(r), "mobile");
            return s(body(r), "validate_code").equals(smsCodes.get(mobile)) && mobile.equals(s(r.user, "mobile"))
                    ? obj("code", 6666, "msg", "ok") : obj("code", 6667, "msg", "验证码错误");
        });
        on("POST", "/api/tunny/change_user_phone", true, r -> {
            String mobile = s(body(r), "mobile");
            if (!s(body(r), "validate_code").equals(smsCodes.get(mobile))) return obj("code", 6667, "msg", "验证码错误");
            if (byLogin(mobile) != null) return json(409, obj("msg", "mobile in use"));
            smsCodes.remove(mobile);
            r.user.addProperty("mobile", mobile);
            return json(200, "");
        });
        on("POST", "/api/astutephone/user/search_idcard", true, r -> r.user.has("real_name")
                ? obj("code", 200, "userInfo", r.user.get("real_name")) : obj("code", 404, "msg", "not verified"));
        on("POST", "/api/astutephone/user/idcardexist", true, r -> {
            String number = "";
            for (Map.Entry<String, JsonElement> e : body(r).entrySet()) if (e.getValue().isJsonPrimitive()) number = e.getValue().getAsString();
            for (JsonObject u : all("users", null, null))
                if (u.has("real_name") && s(u.getAsJsonObject("real_name"), "idcard").equals(number) && u != r.user) return obj("code", 201, "msg", "已被绑定");
            return obj("code", 200, "msg", "ok");
        });
        on("POST", "/api/astutephone/user/update_idcard", true, r -> {
            JsonObject b = body(r);
            if (s(b, "name").isEmpty() || s(b, "idcard").isEmpty()) return obj("code", 400, "msg", "name and idcard needed");
            r.user.add("real_name", obj("name", s(b, "name"), "idcard", s(b, "idcard"), "auth_time", s(b, "auth_time").isEmpty() ? now(0) : s(b, "auth_time")));
            r.user.addProperty("idcard", true);
            return obj("code", 200, "msg", "ok");
        });
        on("POST", "/api/mule/check_version", true, r -> {
            JsonObject o = db.getAsJsonObject("latest_version").deepCopy();
            o.addProperty("code", 200);
            return o;
        });
        on("GET", "/api/mule/get_contact_information", false, r -> db.get("contact"));
        on("POST", "/api/mule/notification_push/(cancel_)?machine_token", true, r -> {
            if (r.m.group(1) == null) r.user.add("push_token", body(r)); else r.user.remove("push_token");
            return obj("msg", "ok");
        });
        on("POST", "/api/astutephone/phone_models/add", false, r -> {
            log.add("model " + body(r));
            return obj("code", 200, "msg", "ok");
        });
        on("GET", "/api/mule/user_action_permissions/client", true, r -> r.user.has("permission") ? r.user.get("permission") : db.get("default_permission"));

        // own phones
        on("GET", "/api/mule/all_phones", true, r -> {
            JsonArray own = new JsonArray(), baidu = new JsonArray();
            for (JsonObject p : all("phones", "owner", s(r.user, "id"))) own.add(listEntry(p));
            for (JsonObject p : all("baidu_phones", "owner", s(r.user, "id"))) baidu.add(p.deepCopy());
            return own.size() + baidu.size() == 0 ? json(204, "") : obj("old_phones", own, "new_phones", baidu);
        });
        on("GET", "/api/mule/phones/([^/]+)/status/check", true, r -> {
            JsonObject p = phone(r.m.group(1));
            if (p == null) return json(404, obj("detail", "Not found."));
            if (i(p, "owner") != i(r.user, "id")) return json(403, obj("detail", "Permission denied."));
            return obj("id", Integer.parseInt(s(p, "id")), "status", status(p), "current_connection_status", p.has("connected") ? "connected" : "waiting",
                    "extranet_ip", "127.0.0.1", "control_port", controlPort, "data_port", dataPort, "name", s(p, "phone_name"),
                    "gateway_address", s(p, "gateway_address"), "gateway_port", i(p, "gateway_port"), "enable_root", i(p, "enable_root"),
                    "width", i(p, "width"), "height", i(p, "height"), "inside", i(p, "inside"));
        });
        on("POST", "/api/mule/my_phones/([^/]+)/action", true, r -> {
            JsonObject p = ownPhone(r, r.m.group(1));
            if (p == null) return json(404, obj("detail", "Not found."));
            String a = new String(r.body, StandardCharsets.UTF_8).toUpperCase();
            String action = a.contains("DISCONNECT") ? "DISCONNECT" : a.contains("HEARTBEAT") ? "HEARTBEAT" : a.contains("CONNECT") ? "CONNECT" : "";
            if (action.isEmpty()) return json(400, obj("detail", "unknown action"));
            if (action.equals("CONNECT")) p.addProperty("connected", true);
            if (action.equals("DISCONNECT")) p.remove("connected");
            if (!action.equals("HEARTBEAT")) log.add(action.toLowerCase() + " " + s(p, "id"));
            return obj("action", action, "permission", r.user.has("permission") ? r.user.get("permission") : db.get("default_permission"),
                    "today_expire_time", s(p, "trial_end_date"));
        });
        on("PATCH", "/api/mule/private_phones/([^/]+)", true, r -> {
            JsonObject p = ownPhone(r, r.m.group(1));
            if (p == null) return json(404, obj("detail", "Not found."));
            if (s(body(r), "name").trim().isEmpty()) return json(400, obj("detail", "name is empty"));
            p.addProperty("phone_name", s(body(r), "name").trim());
            return obj("id", s(p, "id"), "name", s(p, "phone_name"));
        });
        on("POST", "/api/mule/phones/rebuild", true, r -> operate(r, "rebuild", ids(body(r).get("phone_id_list")), 4));
        on("POST", "/api/mule/phones/reset", true, r -> operate(r, "reset", ids(body(r).get("phone_id_list")), 10));
        on("POST", "/api/mule/phones/root", true, r -> {
            boolean root = body(r).has("root") && body(r).get("root").getAsBoolean();
            Object out = operate(r, root ? "root on" : "root off", ids(body(r).get("phone_id_list")), root ? 5 : 6);
            if (!(out instanceof Resp)) for (String id : ids(body(r).get("phone_id_list"))) phone(id).addProperty("enable_root", root ? 1 : 0);
            return out;
        });
        on("POST", "/api/astutephone/UpdNotice/send", true, r -> {
            JsonObject b = body(r);
            int type = i(b, "type");
            List<String> phoneIds = ids(b.get("ids"));
            Object out = operate(r, "batch " + type + " apps=" + ids(b.get("app_pns")) + " refresh=" + i(b, "refrush_time")
                    + " size=" + i(b, "width") + "x" + i(b, "height"), phoneIds, 0);
            if (out instanceof Resp) return out;
            for (String id : phoneIds) {
                JsonObject p = phone(id);
                if (type == 7) p.addProperty("monitor", true);
                if (type == 8) p.remove("monitor");
                if (type == 9 && i(b, "width") > 0) { p.addProperty("width", i(b, "width")); p.addProperty("height", i(b, "height")); }
                if (type == 6 && p.has("installed")) {
                    List<String> pns = ids(b.get("app_pns"));
                    JsonArray keep = new JsonArray();
                    for (JsonElement e : p.getAsJsonArray("installed")) if (!pns.contains(s(e.getAsJsonObject(), "package_name"))) keep.add(e);
                    p.add("installed", keep);
                }
            }
            return out;
        });
        on("GET", "/fileserver/files/(\\w+)/[^/]+", false, r -> files.containsKey(r.m.group(1))
                ? new Resp(200, "application/octet-stream", files.get(r.m.group(1))) : json(404, obj("msg", "no file")));
        on("GET", "/fileserver/screen_monitoring/(\\d+)/(\\d+)\\.png", false, r -> {
            JsonObject p = phone(r.m.group(2));
            if (p == null || !p.has("monitor") || Integer.parseInt(r.m.group(2)) / 300 != Integer.parseInt(r.m.group(1))) return json(404, obj("msg", "no screenshot"));
            return new Resp(200, "image/png", png(Integer.parseInt(r.m.group(2)) + status(p), 90, 160));
        });
        on("POST", "/api/astutephone/upd_notice/forward", true, r -> {
            String content = s(body(r), "content");
            int brace = content.indexOf('{');
            if (brace < 0) return obj("code", 400, "msg", "bad content");
            List<String> phoneIds = ids(new com.google.gson.JsonPrimitive(content.substring(0, brace)));
            JsonObject cmd = JsonParser.parseString(content.substring(brace)).getAsJsonObject();
            Object out = operate(r, "forward " + cmd, phoneIds, 0);
            if (out instanceof Resp) return obj("code", 400, "msg", "bad phones");
            for (String id : phoneIds) {
                if (i(cmd, "type") == 11) addTo(phone(id), "pushed", obj("url", s(cmd, "url"), "filename", s(cmd, "filename"), "filepath", s(cmd, "filepath")));
                if (i(cmd, "type") == 5) for (String f : ids(cmd.get("apkfile"))) {
                    JsonObject app = appByFile(f);
                    if (app == null) return obj("code", 404, "msg", "no app " + f);
                    install(phone(id), app);
                }
            }
            return out;
        });
        on("POST", "/api/astutephone/personalTrialPhone/applyTrial", true, r -> {
            if (i(body(r), "userid") != i(r.user, "id")) return obj("code", 502, "msg", "用户不匹配");
            int type = i(r.user, "user_type");
            if (type == 0 || type == 3) return obj("code", 502, "msg", "企业用户不能申请试用");
            if (r.user.has("trial_applied")) return obj("code", 201, "msg", "已申请过试用");
            if (db.get("trial_pool").getAsInt() <= 0) return obj("code", 400, "msg", "试用资源不足");
            db.addProperty("trial_pool", db.get("trial_pool").getAsInt() - 1);
            String id = String.valueOf(nextId++);
            db.getAsJsonArray("phones").add(obj("id", id, "owner", i(r.user, "id"), "phone_name", "Trial " + id, "phone_status", 8,
                    "trial_end_date", now(2 * 3600 * 1000L), "enable_root", 0, "width", 720, "height", 1280, "inside", 0,
                    "city", "Beijing", "country", "CN", "kbox_name", "kbox-t", "host_type", "x86", "group_id", 0));
            r.user.addProperty("trial_applied", true);
            r.user.addProperty("trial_start_date", now(0).substring(0, 10));
            r.user.addProperty("trial_end_date", now(2 * 3600 * 1000L).substring(0, 10));
            log.add("trial " + id + " for " + s(r.user, "username"));
            return obj("code", 200, "msg", "ok");
        });

        // groups
        on("POST", "/api/astutephone/phone_group/search", true, r -> groupList(r, 0));
        on("POST", "/api/astutephone/phone_group/list", true, r -> {
            int type = i(body(r), "phone_type") == 0 ? 1 : i(body(r), "phone_type");
            JsonObject g = ownGroup(r, i(body(r), "group_id"), type);
            if (g == null) return obj("code", 404, "message", "no such group");
            JsonArray rows = new JsonArray();
            for (JsonObject p : members(g))
                rows.add(obj("id", i(p, "id"), "name", s(p, "phone_name"), "phone_name", s(p, "phone_name"), "code", s(p, "code"),
                        "invalid_time", s(p, "trial_end_date"), "group_id", i(g, "id"), "group_name", s(g, "group_name"), "phone_type", String.valueOf(type)));
            return obj("code", 200, "message", "ok", "data", obj("total", rows.size(), "rows", rows, "gateway_address", "", "gateway_switch", ""));
        });
        groupRoutes("/api/astutephone/phone_group", 1);
        groupRoutes("/api/partnerphone/baidu_phone_group", 2);

        // files and apps
        on("PUT", "/api/whale/fileserver/([^/]+)/upload", true, r -> upload(r, false));
        on("PUT", "/api/whale/fileserver/([^/]+)/user_upload", true, r -> upload(r, true));
        on("POST", "/api/astutephone/file/upload", true, r -> {
            byte[] data = firstPart(r);
            files.put(md5(data), data);
            return obj("file_md5", md5(data), "uuid", UUID.randomUUID().toString());
        });
        on("POST", "/api/astutephone/files/create", true, r -> {
            JsonObject b = body(r);
            if (!files.containsKey(s(b, "md5").toLowerCase())) return obj("code", 404, "msg", "file not uploaded");
            JsonObject f = obj("id", nextId++, "file_name", s(b, "file_name"), "fileserver_url", s(b, "fileserver_url"), "file_path", s(b, "fileserver_url"),
                    "file_type", i(b, "file_type"), "user_id", i(r.user, "id"), "file_size", b.has("file_size") ? b.get("file_size").getAsLong() : 0,
                    "md5", s(b, "md5"), "distribute_path", s(b, "distribute_path"));
            db.getAsJsonArray("files").add(f);
            return obj("code", 200, "msg", "ok", "data", f);
        });
        on("POST", "/api/astutephone/files/list", true, r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject f : all("files", "user_id", s(r.user, "id"))) rows.add(f);
            return obj("code", 200, "data", obj("total", rows.size(), "rows", rows));
        });
        on("POST", "/api/astutephone/files/takevideo", true, r -> {
            JsonObject b = body(r);
            if (s(b, "src_guid").isEmpty()) return obj("code", 400, "msg", "src_guid needed");
            List<String> phoneIds = ids(b.get("ids"));
            if (i(b, "type") == 2 ? baiduOf(r, phoneIds) == null : operate(r, "takevideo", phoneIds, 0) instanceof Resp) return obj("code", 404, "msg", "bad phones");
            db.getAsJsonArray("files").add(obj("id", nextId++, "file_name", s(b, "src_guid") + ".mp4", "file_type", 2, "user_id", i(r.user, "id"),
                    "fileserver_url", "", "file_path", "", "distribute_path", "/sdcard/DCIM/Camera/", "md5", "", "video_for", String.join(",", phoneIds)));
            log.add("takevideo " + s(b, "src_guid") + " " + phoneIds);
            return obj("code", 200, "msg", "ok");
        });
        on("POST", "/api/astutephone/apps/list", true, r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject a : all("apps", "user_id", s(r.user, "id"))) rows.add(a);
            return obj("code", 200, "data", obj("total", rows.size(), "rows", rows));
        });
        on("POST", "/api/astutephone/apps/install_list", true, r -> {
            JsonArray list = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject p : all("phones", "owner", s(r.user, "id")))
                for (JsonElement e : p.has("installed") ? p.getAsJsonArray("installed") : new JsonArray())
                    if (!seen.contains(s(e.getAsJsonObject(), "package_name"))) { seen.add(s(e.getAsJsonObject(), "package_name")); list.add(e); }
            return obj("code", 200, "msg", "ok", "data", obj("list", list));
        });
        on("POST", "/api/astutephone/apps/bind_user", true, r -> {
            String md5 = s(body(r), "md5");
            JsonObject mine = appOf(i(r.user, "id"), md5);
            if (mine != null) return obj("code", 201, "msg", "exists", "data", mine);
            for (JsonObject a : all("apps", null, null)) if (s(a, "md5").equalsIgnoreCase(md5)) {
                JsonObject copy = a.deepCopy();
                copy.addProperty("id", nextId++);
                copy.addProperty("user_id", i(r.user, "id"));
                db.getAsJsonArray("apps").add(copy);
                return obj("code", 201, "msg", "bound", "data", copy);
            }
            return obj("code", 202, "msg", "not uploaded");
        });
        on("POST", "/api/astutephone/apps/create_bind", true, r -> {
            JsonObject b = body(r);
            JsonObject mine = appOf(i(r.user, "id"), s(b, "md5"));
            if (mine != null) return obj("code", 201, "msg", "exists", "data", mine);
            if (!files.containsKey(s(b, "md5").toLowerCase())) return obj("code", 404, "msg", "file not uploaded");
            String url = s(b, "fileserver_url");
            JsonObject a = obj("id", nextId++, "user_id", i(r.user, "id"), "is_inside", i(b, "is_inside"), "package_name", s(b, "package_name"),
                    "app_name", s(b, "app_name"), "version", s(b, "version"), "icon_url", s(b, "icon_url"), "md5", s(b, "md5"),
                    "fileserver_url", url, "version_code", i(b, "version_code"), "file_size", b.has("file_size") ? b.get("file_size").getAsDouble() : 0,
                    "baidu_file_uid", "bf-" + s(b, "md5"), "baidu_file_name", url.substring(url.lastIndexOf('/') + 1));
            db.getAsJsonArray("apps").add(a);
            log.add("bind app " + s(b, "package_name") + " " + s(b, "md5"));
            return obj("code", 200, "msg", "ok", "data", a);
        });

        // Baidu partner console and its screenshot proxy
        on("POST", "/api/partnerphone/console/vm/connectToken", true, r -> {
            List<JsonObject> ps = baiduOf(r, ids(body(r).get("code")));
            if (ps == null) return json(404, baiduReply(404, "no such phone"));
            // The cloud-phone SDK (stand-in) reads its device token as a JSON object naming the phone.
            String t = obj("padCode", s(ps.get(0), "code"), "session", UUID.randomUUID().toString()).toString();
            ps.get(0).addProperty("connect_token", t);
            return baiduReply(200, t);
        });
        on("POST", "/api/partnerphone/console/task/commitV2", true, r -> {
            JsonObject b = body(r);
            List<JsonObject> ps = baiduOf(r, ids(b.get("codes")));
            if (ps == null) return baiduReply(404, "no such phone");
            String script = s(b, "scriptCode");
            for (JsonObject p : ps) {
                if (script.equals("appInstall")) {
                    JsonObject app = null;
                    for (JsonObject a : all("apps", "baidu_file_uid", s(b, "fileUid"))) app = a;
                    if (app == null) return baiduReply(404, "no such file");
                    install(p, app);
                } else if (!script.equals("restart") && !script.equals("vmReset")) {
                    return baiduReply(400, "unknown script " + script);
                }
            }
            log.add(script + " " + ids(b.get("codes")));
            return baiduReply(200, UUID.randomUUID().toString());
        });
        on("POST", "/api/partnerphone/console/ChangePhoneInfo", true, r -> {
            List<JsonObject> ps = baiduOf(r, ids(body(r).get("code")));
            String name = body(r).has("changeinfo") ? s(body(r).getAsJsonObject("changeinfo"), "phonename").trim() : "";
            if (ps == null || name.isEmpty()) return baiduReply(400, "bad request");
            ps.get(0).addProperty("phone_name", name);
            return baiduReply(200, "ok");
        });
        on("POST", "/api/partnerphone/console/batch_operation", true, r -> {
            List<JsonObject> ps = baiduOf(r, ids(body(r).get("codes")));
            JsonObject cmds = body(r).has("cmds") ? body(r).getAsJsonObject("cmds") : new JsonObject();
            int type = i(cmds, "type");
            if (ps == null || (type != 21 && type != 25 && type != 26)) return obj("code", 400, "msg", "bad request");
            for (JsonObject p : ps) if (type == 26) p.add("location", cmds);
            log.add("baidu op " + type + " " + ids(body(r).get("codes")) + (type == 26 ? " " + cmds : ""));
            return obj("code", 200, "msg", "ok");
        });
        on("POST", "/api/partnerphone/batch_distribute", true, r -> {
            JsonObject b = body(r);
            List<JsonObject> ps = baiduOf(r, ids(b.get("codes")));
            if (ps == null || i(b, "type") != 11) return obj("code", 400, "msg", "bad request");
            for (String fid : ids(b.get("file_ids"))) {
                JsonObject f = find("files", "id", fid);
                if (f == null || i(f, "user_id") != i(r.user, "id")) return obj("code", 404, "msg", "no file " + fid);
                for (JsonObject p : ps) addTo(p, "pushed", obj("file_id", i(f, "id"), "filename", s(f, "file_name"), "filepath", s(b, "path")));
            }
            log.add("distribute " + ids(b.get("file_ids")) + " " + ids(b.get("codes")) + " " + s(b, "path"));
            return obj("code", 200, "msg", "ok");
        });
        on("POST", "/api/partnerphone/console/proxy/vmProxyAuthInfo", true, r -> {
            if (baiduOf(r, ids(body(r).get("codes"))) == null) return obj("code", 404, "msg", "no such phone");
            String user = "u" + i(r.user, "id"), pwd = UUID.randomUUID().toString().substring(0, 8);
            proxyAuth.put(user, pwd);
            JsonObject data = obj("proxy", obj("enableHttps", true, "hostOut", "127.0.0.1", "portHttpOut", port()), "auth", obj("username", user, "password", pwd));
            return obj("code", 200, "msg", "ok", "data", data.toString());
        });
        on("POST", "/device/cap", false, r -> {
            String user = r.query("username");
            if (!proxyAuth.containsKey(user) || !proxyAuth.get(user).equals(r.query("password"))) return obj("httpStatus", 401, "message", "auth failed");
            JsonObject b = body(r);
            JsonObject cp = b.has("captureParams") && b.get("captureParams").isJsonObject() ? b.getAsJsonObject("captureParams") : obj("width", 270, "height", 480);
            JsonArray data = new JsonArray();
            for (JsonElement e : b.has("vms") ? b.getAsJsonArray("vms") : new JsonArray()) {
                JsonObject vm = e.getAsJsonObject(), p = find("baidu_phones", "sn", s(vm, "sn"));
                boolean ok = p != null && ("u" + s(p, "owner")).equals(user);
                data.add(obj("sn", s(vm, "sn"), "deviceIp", s(vm, "deviceIp"), "captureOk", ok, "captureErrorMessage", ok ? "" : "unknown device",
                        "captureBase64", ok ? Base64.getEncoder().encodeToString(png(s(vm, "sn").hashCode(), Math.max(i(cp, "width"), 1), Math.max(i(cp, "height"), 1))) : ""));
            }
            return obj("code", 200, "httpStatus", 200, "message", "ok", "data", data);
        });

        // pages and what they call
        on("GET", "/order/", false, r -> html(ORDER_PAGE));
        on("GET", "/client/", false, r -> html(ANNOUNCEMENT_PAGE));
        on("GET", "/client/api/announcements", true, r -> obj("code", 200, "data", db.get("announcements")));
        on("POST", "/api/order/wxpay", true, r -> {
            String trade = "T" + System.currentTimeMillis() + random.nextInt(1000);
            log.add("order " + trade + " " + s(r.user, "username") + " " + body(r));
            return obj("code", 200, "out_trade_no", trade, "mchId", "standin", "nonceStr", UUID.randomUUID().toString().replace("-", ""),
                    "prepay_id", "wx" + trade, "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", sign(trade));
        });
    }
}
