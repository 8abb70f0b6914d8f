/*
 * Stand-in for two outside services that the account screens call by fixed host names and that can't be had here:
 * Baidu's AI service (aip.baidubce.com: access token, ID-card OCR, ID/name match, liveness session code, face match)
 * and WeChat's sign-in API (api.weixin.qq.com/sns: access token, token check and refresh, user info).
 * One HTTPS server on 127.0.0.1:443; the tests' JVM resolves both names to it (jdk.net.hosts.file) and trusts its key,
 * the keystore named by javax.net.ssl.trustStore (made by the build). State is in memory.
 * - OCR reads the ID card held up to the camera (heldCard, the first registered person): the camera is a
 *   device and sends a placeholder photo, so the stand-in checks that an image came and crops its portrait area.
 * - ID match checks number and name against the registered persons (the identity register).
 * - Face match scores two images by how alike their grey levels are (0-100).
 * - WeChat codes come from authorize(nickname), as the WeChat app on the device would hand them out.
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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AipWeChatStandIn {
    private static final String PASS = "standin";
    private static AipWeChatStandIn instance;

    /** An ID card: front (name ... address) and back (office, issue and expiry dates). */
    private static class Card {
        public final String name, sex, nation, birth, address, number, office, issued, expires;

        Card(String name, String sex, String nation, String birth, String address, String number, String office,
                    String issued, String expires) {
            this.name = name; this.sex = sex; this.nation = nation; this.birth = birth; this.address = address;
            this.number = number; this.office = office; this.issued = issued; this.expires = expires;
        }
    }

    /** The identity register that ID match consults. */
    private final List<Card> persons = new ArrayList<>();
    /** The card that the user holds up to the camera. */
    private final Card heldCard;

    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<String> aipTokens = new ArrayList<>();
    private final Map<String, String> wxCodes = new HashMap<>(), wxTokens = new HashMap<>(), wxRefresh = new HashMap<>();
    private final Map<String, String> wxNames = new HashMap<>();

    /** The one server of this JVM (port 443 can be bound once). */
    public static synchronized AipWeChatStandIn get() throws Exception {
        if (instance == null) instance = new AipWeChatStandIn();
        return instance;
    }

    private AipWeChatStandIn() throws Exception {
        persons.add(new Card("张三", "男", "汉", "19900307", "北京市东城区景山前街4号", "110101199003070019",
                "北京市公安局东城分局", "20150101", "20350101"));
        heldCard = persons.get(0);
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, PASS.toCharArray());
        }
        // Default providers only (under Robolectric Conscrypt comes first).
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", this::serve);
        server.start();
    }

    /** A WeChat sign-in code for a WeChat user with this nickname. */
    public synchronized String authorize(String nickname) {
        String code = UUID.randomUUID().toString().replace("-", "");
        wxCodes.put(code, nickname);
        return code;
    }

    private void serve(HttpExchange ex) {
        String out;
        int status = 200;
        try {
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                out = ex.getRequestURI().getPath().startsWith("/sns/") ? weChat(ex.getRequestURI().getPath(), q).toString()
                        : aip(ex.getRequestURI().getPath(), q, body);
                if (out == null) { status = 404; out = "{\"error\":\"not found\"}"; }
            }
        } catch (Exception e) {
            status = 500;
            out = "{\"error_code\":282000,\"error_msg\":\"" + e + "\"}";
        }
        System.out.println("[aip/wx] " + ex.getRequestURI().getPath() + " -> " + status);
        try {
            byte[] b = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], new Gson().toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject words(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add(kv[i], obj("words", kv[i + 1]));
        return o;
    }

    private static JsonObject error(int code, String msg) {
        return obj("error_code", code, "error_msg", msg);
    }

    // ---- Baidu AI ----

    private String aip(String path, Map<String, String> q, String body) throws Exception {
        if (path.equals("/oauth/2.0/token")) {
            if (!"client_credentials".equals(q.get("grant_type")) || q.getOrDefault("client_id", "").isEmpty())
                return obj("error", "invalid_client").toString();
            String t = "24." + UUID.randomUUID().toString().replace("-", "");
            aipTokens.add(t);
            return obj("access_token", t, "expires_in", 2592000).toString();
        }
        if (!path.startsWith("/rest/2.0/")) return null;
        if (!aipTokens.contains(q.get("access_token"))) return error(110, "Access token invalid or no longer valid").toString();
        Map<String, String> f = body.startsWith("[") ? new HashMap<>() : form(body);
        switch (path) {
            case "/rest/2.0/ocr/v1/idcard": {
                BufferedImage img = image(f.get("image"));
                if (img == null) return error(216201, "image format error").toString();
                Card c = heldCard;
                JsonObject o = obj("log_id", random.nextLong(), "image_status", "normal");
                if ("front".equals(f.get("id_card_side"))) {
                    o.add("words_result", words("姓名", c.name, "民族", c.nation, "住址", c.address, "公民身份号码", c.number,
                            "出生", c.birth, "性别", c.sex));
                    if ("true".equals(f.get("detect_photo"))) {
                        o.addProperty("photo", jpeg(img.getSubimage(img.getWidth() * 2 / 3, 0, img.getWidth() / 3, img.getHeight())));
                    }
                } else if ("back".equals(f.get("id_card_side"))) {
                    o.add("words_result", words("签发机关", c.office, "签发日期", c.issued, "失效日期", c.expires));
                } else {
                    return error(216100, "invalid param").toString();
                }
                return o.toString();
            }
            case "/rest/2.0/face/v3/person/idmatch": {
                for (Card c : persons) {
                    if (c.number.equals(f.get("id_card_number"))) {
                        return (c.name.equals(f.get("name")) ? error(0, "SUCCESS") : error(222351, "id number and name not match")).toString();
                    }
                }
                return error(222354, "id number not exist").toString();
            }
            case "/rest/2.0/face/v1/faceliveness/sessioncode": {
                int min = Integer.parseInt(f.getOrDefault("min_code_length", "1"));
                int max = Integer.parseInt(f.getOrDefault("max_code_length", "3"));
                StringBuilder code = new StringBuilder();
                for (int i = min + random.nextInt(max - min + 1); i > 0; i--) code.append("0457".charAt(random.nextInt(4)));
                JsonObject o = error(0, "SUCCESS");
                o.add("result", obj("session_id", UUID.randomUUID().toString(), "code", code.toString()));
                return o.toString();
            }
            case "/rest/2.0/face/v3/match": {
                JsonArray pair = JsonParser.parseString(body).getAsJsonArray();
                if (pair.size() != 2) return error(222200, "request body should be json format").toString();
                BufferedImage a = image(s(pair.get(0))), b = image(s(pair.get(1)));
                if (a == null || b == null) return error(222203, "image check fail").toString();
                JsonObject o = error(0, "SUCCESS");
                o.add("result", obj("score", 100 * (1 - Math.abs(grey(a) - grey(b)) / 255)));
                return o.toString();
            }
            default:
                return null;
        }
    }

    private static String s(JsonElement e) {
        JsonElement v = e.getAsJsonObject().get("image");
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static BufferedImage image(String base64) {
        try {
            return base64 == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    private static String jpeg(BufferedImage img) throws Exception {
        BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(img, 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(rgb, "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The mean grey level (0-255) of an image. */
    private static double grey(BufferedImage img) {
        double sum = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y);
                sum += (((p >> 16) & 255) + ((p >> 8) & 255) + (p & 255)) / 3.0;
            }
        }
        return sum / ((double) img.getWidth() * img.getHeight());
    }

    // ---- WeChat ----

    private JsonObject weChat(String path, Map<String, String> q) {
        switch (path) {
            case "/sns/oauth2/access_token": {
                String nickname = wxCodes.remove(q.getOrDefault("code", ""));
                return nickname == null ? obj("errcode", 40029, "errmsg", "invalid code") : wxToken("o" + Integer.toHexString(nickname.hashCode()), nickname);
            }
            case "/sns/oauth2/refresh_token": {
                String openid = wxRefresh.get(q.getOrDefault("refresh_token", ""));
                return openid == null ? obj("errcode", 40030, "errmsg", "invalid refresh_token") : wxToken(openid, wxNames.get(openid));
            }
            case "/sns/auth":
                return q.getOrDefault("openid", "").equals(wxTokens.get(q.getOrDefault("access_token", "")))
                        ? obj("errcode", 0, "errmsg", "ok") : obj("errcode", 40001, "errmsg", "invalid credential");
            case "/sns/userinfo": {
                String openid = wxTokens.get(q.getOrDefault("access_token", ""));
                return openid == null || !openid.equals(q.get("openid")) ? obj("errcode", 40001, "errmsg", "invalid credential")
                        : obj("openid", openid, "nickname", wxNames.get(openid), "sex", 0);
            }
            default:
                return obj("errcode", 40066, "errmsg", "invalid url");
        }
    }

    private JsonObject wxToken(String openid, String nickname) {
        String token = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        wxTokens.put(token, openid);
        wxRefresh.put(refresh, openid);
        wxNames.put(openid, nickname);
        return obj("access_token", token, "expires_in", 7200, "refresh_token", refresh, "openid", openid, "scope", "snsapi_userinfo");
    }
}
