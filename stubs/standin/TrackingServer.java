// Stand-in for the tracking server and its companion hosts (mall, version check, upload, file downloads), which
// can't be had: a plain JVM program answering every call the app makes, with its state in memory, loaded from
// stubs/seed.json and changed by the calls as the real server would. stubs/hosts points the host names here.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class TrackingServer {
    static final String API = "www.tracking-server.example";
    static final String FILES = "http://" + API + "/files/";
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** what the server holds; public so that a test can look */
    public final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    public final Map<String, JsonObject> cars = new LinkedHashMap<String, JsonObject>();
    public final Map<String, List<JsonObject>> tracks = new HashMap<String, List<JsonObject>>();
    public final List<JsonObject> media = new ArrayList<JsonObject>();
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final Map<String, JsonObject> geozones = new HashMap<String, JsonObject>();
    public final List<JsonObject> fences = new ArrayList<JsonObject>();
    public final Map<String, JsonObject> switches = new HashMap<String, JsonObject>();
    public final List<JsonObject> alarms = new ArrayList<JsonObject>();
    public final List<JsonObject> firmware = new ArrayList<JsonObject>();
    public final JsonObject flow;
    public final JsonObject app;
    public final Map<String, String> codes = new HashMap<String, String>();
    public final List<String> commandLog = new ArrayList<String>();
    private final Map<String, JsonObject> commands = new HashMap<String, JsonObject>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Random random = new Random();
    private final String desKey;
    /** the key RechargeFragment encrypts the mall's userinfo header with */
    private static final String MALL_KEY = "DES_KEY_PLACEHOLDER";
    private int nextId = 100;
    private java.net.ServerSocket http;

    public TrackingServer(String seedPath, String desKey) throws IOException {
        this.desKey = desKey;
        JsonObject seed;
        InputStreamReader in = new InputStreamReader(new java.io.FileInputStream(seedPath), StandardCharsets.UTF_8);
        try {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            in.close();
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("id").getAsString(), u.getAsJsonObject());
        }
        for (JsonElement c : seed.getAsJsonArray("cars")) {
            cars.put(c.getAsJsonObject().get("imei").getAsString(), c.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tracks").entrySet()) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonElement p : e.getValue().getAsJsonArray()) {
                JsonArray a = p.getAsJsonArray();
                list.add(point(a.get(0).getAsString(), a.get(1).getAsDouble(), a.get(2).getAsDouble(), a.get(3).getAsDouble(), a.get(4).getAsInt()));
            }
            tracks.put(e.getKey(), list);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("geozones").entrySet()) {
            geozones.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        for (JsonElement f : seed.getAsJsonArray("fences")) {
            fences.add(f.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("switches").entrySet()) {
            switches.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        JsonObject a = seed.getAsJsonObject("alarms");
        long first = parse(a.get("first").getAsString());
        for (int i = 0; i < a.get("count").getAsInt(); i++) {
            JsonObject m = new JsonObject();
            int t = i % a.getAsJsonArray("types").size();
            m.addProperty("id", "" + (i + 1));
            m.addProperty("imei", a.get("imei").getAsString());
            m.addProperty("alarmType", a.getAsJsonArray("types").get(t).getAsString());
            m.addProperty("statusName", a.getAsJsonArray("statusNames").get(t).getAsString());
            m.addProperty("pushTime", format(first + i * 3600000L));
            m.addProperty("devName", cars.get(a.get("imei").getAsString()).get("deviceName").getAsString());
            alarms.add(m);
        }
        for (JsonElement m : seed.getAsJsonArray("media")) {
            JsonObject o = m.getAsJsonObject();
            addMedia(o.get("imei").getAsString(), o.get("shootType").getAsInt(), o.get("camera").getAsInt(),
                    o.has("shootTime") ? o.get("shootTime").getAsInt() : 0, o.get("createAt").getAsString());
        }
        for (JsonElement f : seed.getAsJsonArray("firmware")) {
            JsonObject o = f.getAsJsonObject();
            String name = o.get("mcType").getAsString() + "@" + o.get("lastVersion").getAsString() + ".bin";
            files.put(name, bytes(name, o.get("size").getAsInt()));
            o.addProperty("filePath", FILES + name);
            firmware.add(o);
        }
        flow = seed.getAsJsonObject("flow");
        app = seed.getAsJsonObject("app");
        files.put(app.get("fileName").getAsString(), bytes("apk", app.get("apkSize").getAsInt()));
    }

    public void start(int port) throws IOException {
        http = new java.net.ServerSocket();
        http.setReuseAddress(true);
        http.bind(new InetSocketAddress(port), 50);
        java.util.concurrent.ExecutorService pool = Executors.newCachedThreadPool();
        Thread accept = new Thread(() -> {
            while (!http.isClosed()) {
                try {
                    java.net.Socket s = http.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        try {
            http.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---------------------------------------------------------------- helpers

    static String format(long ms) {
        return new SimpleDateFormat(TIME).format(new Date(ms));
    }

    static long parse(String s) {
        try {
            return new SimpleDateFormat(s.length() == 10 ? "yyyy-MM-dd" : TIME).parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static JsonObject point(String time, double lat, double lng, double speed, int direction) {
        JsonObject p = new JsonObject();
        p.addProperty("gpsTime", time);
        p.addProperty("lat", lat);
        p.addProperty("lng", lng);
        p.addProperty("gpsSpeed", speed);
        p.addProperty("direction", direction);
        return p;
    }

    /** content of a generated file: a picture for .jpg, bytes made from the name otherwise */
    static byte[] bytes(String name, int size) {
        if (name.endsWith(".jpg")) {
            return png(64, 48, name.hashCode());
        }
        byte[] b = new byte[size];
        new Random(name.hashCode()).nextBytes(b);
        return b;
    }

    /** a one-colour PNG (every image decoder reads PNG whatever the file is called) */
    static byte[] png(int w, int h, int seed) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(seed);
                    raw.write(seed >> 8);
                    raw.write(seed >> 16);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            byte[] buf = new byte[65536];
            int n = d.deflate(buf);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the app's DES (ECB, PKCS5, Base64) undone */
    String decrypt(String s) {
        return decrypt(s, desKey);
    }

    private static String decrypt(String s, String desKey) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(desKey.getBytes(StandardCharsets.UTF_8))));
            return new String(c.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    synchronized JsonObject addMedia(String imei, int shootType, int camera, int shootTime, String createAt) {
        String id = "" + nextId++;
        String name = "m" + id + (shootType == 1 ? ".jpg" : ".mp4");
        byte[] content = bytes(name, shootType == 1 ? 0 : 20000 + shootTime * 4000);
        files.put(name, content);
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("imei", imei);
        m.addProperty("shootType", shootType);
        m.addProperty("camera", camera);
        m.addProperty("shootTime", shootTime);
        m.addProperty("createAt", createAt);
        m.addProperty("url", FILES + name);
        if (shootType == 2) {
            String thumb = "t" + id + ".jpg";
            files.put(thumb, bytes(thumb, 0));
            m.addProperty("thumbnail", FILES + thumb);
        }
        m.addProperty("fsize", content.length);
        m.addProperty("fileMd5", md5(content));
        m.addProperty("qiliuIs", 1);
        m.addProperty("status", 0);
        media.add(m);
        return m;
    }

    static boolean expired(JsonObject car) {
        return car.get("expiry").getAsString().compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    JsonObject carJson(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.remove("owner");
        o.remove("expiry");
        o.addProperty("expirationStr", !expired(c));
        return o;
    }

    static JsonObject reply(int code, Object data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", code == 0 ? "ok" : "error " + code);
        if (data instanceof JsonElement) {
            r.add("data", (JsonElement) data);
        } else if (data != null) {
            r.add("data", new Gson().toJsonTree(data));
        }
        return r;
    }

    static String p(Map<String, String> q, String k) {
        String v = q.get(k);
        return v == null ? "" : v;
    }

    // ---------------------------------------------------------------- HTTP

    /** one HTTP request and its answer (one request a connection, which the answer closes) */
    static class Exchange {
        String target;
        final Map<String, List<String>> in = new HashMap<String, List<String>>();
        byte[] body;
        final Map<String, String> out = new LinkedHashMap<String, String>();
        OutputStream response;

        String header(String name) {
            List<String> v = in.get(name.toLowerCase());
            return v == null ? null : v.get(0);
        }

        void respond(int status, byte[] b) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + (status < 300 ? "OK" : "Status") + "\r\n");
            for (Map.Entry<String, String> h : out.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            head.append("Content-Length: ").append(b.length).append("\r\nConnection: close\r\n\r\n");
            response.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            // at a mobile network's pace, about 400 KB/s, so that a download can be paused midway
            for (int i = 0; i < b.length; i += 8192) {
                response.write(b, i, Math.min(8192, b.length - i));
                response.flush();
                if (i + 8192 < b.length) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            response.flush();
        }
    }

    private void serve(java.net.Socket socket) {
        try (java.net.Socket s = socket) {
            java.io.BufferedInputStream in = new java.io.BufferedInputStream(s.getInputStream());
            Exchange ex = new Exchange();
            String line = readLine(in);
            if (line == null || line.split(" ").length < 2) {
                return;
            }
            ex.target = line.split(" ")[1];
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int i = line.indexOf(':');
                ex.in.computeIfAbsent(line.substring(0, i).trim().toLowerCase(), k -> new ArrayList<String>()).add(line.substring(i + 1).trim());
            }
            int length = ex.header("Content-Length") == null ? 0 : Integer.parseInt(ex.header("Content-Length"));
            ex.body = new byte[length];
            new java.io.DataInputStream(in).readFully(ex.body);
            ex.response = s.getOutputStream();
            handle(ex);
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return c < 0 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private void handle(Exchange ex) throws IOException {
        try {
            String host = ex.header("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = ex.target.split("\\?")[0];
            byte[] body = ex.body;
            Map<String, String> q = new HashMap<String, String>();
            form(ex.target.contains("?") ? ex.target.substring(ex.target.indexOf('?') + 1) : null, q);
            String type = ex.header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), q);
            }
            if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
            } else if (host.startsWith("mall.")) {
                mall(ex, path, q);
            } else if (host.startsWith("download.") && path.endsWith("/check")) {
                json(ex, versionCheck(q), null);
            } else if (host.startsWith("download.") && path.equals("/getVersion")) {
                JsonElement notes = app.getAsJsonObject("notes").get(p(q, "versionCode"));
                json(ex, notes == null ? reply(1002, null) : reply(0, notes), null);
            } else if (host.startsWith("resource.") && path.equals("/upload")) {
                String name = "u" + (nextId++) + ".jpg";
                files.put(name, body);
                json(ex, reply(0, FILES + name), null);
            } else if (path.equals("/api") || path.equals("/api/reg")) {
                String[] cookie = new String[1];
                JsonObject r = api(p(q, "method"), q, session(ex), cookie);
                json(ex, r, cookie[0]);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void form(String s, Map<String, String> q) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    private String session(Exchange ex) {
        List<String> cookies = ex.in.get("cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String c : line.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("SESSIONID") && sessions.containsKey(kv[1])) {
                        return sessions.get(kv[1]);
                    }
                }
            }
        }
        return null;
    }

    private static void json(Exchange ex, JsonObject r, String cookie) throws IOException {
        if (cookie != null) {
            ex.out.put("Set-Cookie", "SESSIONID=" + cookie + "; Path=/");
        }
        send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Exchange ex, int status, String type, byte[] b) throws IOException {
        ex.out.put("Content-Type", type);
        ex.respond(status, b);
    }

    /** a file, with Range support for resumed downloads */
    private void file(Exchange ex, String name) throws IOException {
        byte[] b = files.get(name);
        if (b == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String range = ex.header("Range");
        ex.out.put("Accept-Ranges", "bytes");
        String type = name.endsWith(".jpg") ? "image/png" : "application/octet-stream";
        if (range != null && range.startsWith("bytes=")) {
            // Only the first number of a byte range is read, and the answer always runs from there
            // to the end of the file. Standard HTTP range handling differs: a request for
            // bytes=0-99 would get just the first 100 bytes, but here it gets everything from byte
            // 0 with status 206. A suffix range such as bytes=-500 would get the last 500 bytes,
            // but here its empty start fails to parse and the request ends in a 500.
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from >= b.length) {
                ex.out.put("Content-Range", "bytes */" + b.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            ex.out.put("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
            send(ex, 206, type, java.util.Arrays.copyOfRange(b, from, b.length));
        } else {
            send(ex, 200, type, b);
        }
    }

    private void mall(Exchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("/queryImeiFlow2")) {
            JsonElement packages = flow.get(p(q, "simNo"));
            json(ex, reply(0, packages == null ? new JsonArray() : packages), null);
            return;
        }
        // the app's userinfo header, in DES with the key RechargeFragment uses, says who is shopping; a header
        // that holds no user of this server gets a guest's page
        String user = "游客";
        String info = ex.header("userinfo") == null ? null : decrypt(ex.header("userinfo"), MALL_KEY);
        try {
            JsonObject shopper = info == null ? null : JsonParser.parseString(info).getAsJsonObject();
            if (shopper != null && users.containsKey(shopper.get("id").getAsString())) {
                user = "会员 " + shopper.get("name").getAsString();
            }
        } catch (RuntimeException e) {
            // not the app's user JSON
        }
        String page = path.startsWith("/orderCenter")
                ? "<html><body><h3>订单中心</h3><p id=\"status\">支付结果：" + p(q, "status") + "</p></body></html>"
                : "<html><body><h3>商城</h3><p>" + user + "</p>"
                + "<button onclick=\"JimiApi.openQrCode('onScan')\">扫码</button>"
                + "<button onclick=\"JimiApi.wechatpay(JSON.stringify({partnerid:'1',prepayid:'p1',package:'Sign=WXPay',noncestr:'n',timestamp:'1',sign:'s'}))\">支付</button>"
                + "<script>function onScan(t){document.body.append(t)}</script></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject versionCheck(Map<String, String> q) {
        JsonObject d = new JsonObject();
        d.addProperty("appName", p(q, "appName"));
        d.addProperty("creationDate", app.get("creationDate").getAsString());
        d.addProperty("newContent", app.get("newContent").getAsString());
        d.addProperty("fileName", app.get("fileName").getAsString());
        d.addProperty("versionNo", app.get("versionNo").getAsString());
        d.addProperty("versionCode", app.get("versionCode").getAsString());
        d.addProperty("downUrl", FILES + app.get("fileName").getAsString());
        return reply(0, d);
    }

    // ---------------------------------------------------------------- API

    synchronized JsonObject api(String method, Map<String, String> q, String sessionUser, String[] cookie) {
        String imei = q.containsKey("imeis") ? p(q, "imeis") : p(q, "imei");
        JsonObject car = cars.get(imei);
        switch (method) {
            case "login2": {
                String account = decrypt(p(q, "account")), password = decrypt(p(q, "password"));
                for (JsonObject u : users.values()) {
                    if (u.get("account").getAsString().equals(account) && u.get("password").getAsString().equals(password)) {
                        cookie[0] = UUID.randomUUID().toString();
                        sessions.put(cookie[0], u.get("id").getAsString());
                        JsonObject o = u.deepCopy();
                        o.remove("password");
                        return reply(0, o);
                    }
                }
                return reply(1001, null);
            }
            case "getRegisterValidCode":
            case "sendEmailOrPhoneValidCode": {
                String account = p(q, "phone");
                boolean known = userByAccount(account) != null;
                if (method.equals("getRegisterValidCode") == known) {
                    return reply(known ? 200 : 208, null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(account, code);
                System.out.println("[tracking server] verification code for " + account + ": " + code);
                return reply(0, null);
            }
            case "registerReview":
                return reply(p(q, "validCode").equals(codes.get(p(q, "phone"))) && !p(q, "validCode").isEmpty() ? 0 : 206, null);
            case "registerPhone": {
                if (userByAccount(p(q, "phone")) != null) {
                    return reply(200, null);
                }
                JsonObject u = new JsonObject();
                String id = "" + nextId++;
                u.addProperty("id", id);
                u.addProperty("account", p(q, "phone"));
                u.addProperty("phone", p(q, "phone"));
                u.addProperty("name", p(q, "phone"));
                u.addProperty("password", p(q, "password"));
                users.put(id, u);
                return reply(0, null);
            }
            case "resetPassword":
            case "resetPassword2": {
                String account = method.equals("resetPassword") ? p(q, "phone") : p(q, "email");
                JsonObject u = userByAccount(account);
                if (u == null) {
                    return reply(208, null);
                }
                if (!p(q, "validCode").equals(codes.get(account))) {
                    return reply(206, null);
                }
                String pwd = method.equals("resetPassword") ? p(q, "password") : decrypt(p(q, "password"));
                u.addProperty("password", pwd);
                codes.remove(account);
                return reply(0, null);
            }
            case "getEmailByPhone": {
                JsonObject u = userByAccount(p(q, "phone"));
                if (u == null) {
                    return reply(208, null);
                }
                if (!u.has("email")) {
                    return reply(213, null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("email", u.get("email").getAsString());
                return reply(0, d);
            }
            case "resetOldPassword": {
                JsonObject u = sessionUser == null ? null : users.get(sessionUser);
                if (u == null) {
                    return reply(405, null);
                }
                if (!u.get("password").getAsString().equals(decrypt(p(q, "oldPwd")))) {
                    return reply(2005, null);
                }
                u.addProperty("password", decrypt(p(q, "newPwd")));
                return reply(0, null);
            }
            case "editUser": {
                JsonObject u = sessionUser == null ? null : users.get(sessionUser);
                if (u == null) {
                    return reply(405, null);
                }
                u.addProperty("name", p(q, "name"));
                return reply(0, null);
            }
            case "getCarList": {
                JsonArray list = new JsonArray();
                for (JsonObject c : cars.values()) {
                    if (c.has("owner") && !c.get("owner").isJsonNull() && c.get("owner").getAsString().equals(p(q, "userId"))) {
                        list.add(carJson(c));
                    }
                }
                return reply(list.size() == 0 ? 12003 : 0, list);
            }
            case "getOneLevelType":
                return reply(0, new JsonArray());
            case "getAlertInfo":
                return alertInfo(q);
            case "setImeiSime":
                if (car == null) {
                    return reply(2001, null);
                }
                car.addProperty("sim", p(q, "sim"));
                return reply(0, null);
            case "deleteGeozone":
                for (JsonObject f : fences) {
                    if (f.get("id").getAsString().equals(p(q, "id"))) {
                        fences.remove(f);
                        return reply(0, null);
                    }
                }
                return reply(3001, null);
            case "getResult":
                return result(p(q, "id"));
        }
        if (car == null) {
            return reply(2001, null);
        }
        switch (method) {
            case "getLocation":
                return reply(0, carJson(car));
            case "unbindDevice":
                car.add("owner", null);
                return reply(0, null);
            case "validateDevice":
                return reply(car.has("owner") && !car.get("owner").isJsonNull() ? 2002 : 0, null);
            case "addDeviceToUser":
                if (car.has("owner") && !car.get("owner").isJsonNull()) {
                    return reply(2002, null);
                }
                car.addProperty("owner", p(q, "userId"));
                return reply(0, null);
            case "setCarEdit":
                for (String k : new String[] {"plateNum", "deviceName", "carModels"}) {
                    if (q.containsKey(k)) {
                        car.addProperty(k, q.get(k));
                    }
                }
                return reply(0, null);
            case "segmentPage":
            case "segmentByTime":
                return segments(imei, q);
            case "trackByTime":
                return trackByTime(imei, car, q);
            case "getGeozoneInfo": {
                JsonObject z = geozones.get(imei);
                if (z == null) {
                    return reply(0, null);
                }
                JsonObject geom = new JsonObject(), pt = new JsonObject();
                pt.add("lat", z.get("lat"));
                pt.add("lng", z.get("lng"));
                JsonArray pts = new JsonArray();
                pts.add(pt);
                geom.add("point", pts);
                geom.addProperty("type", "circle");
                geom.add("radius", z.get("radius"));
                JsonObject d = new JsonObject();
                d.add("geom", geom);
                return reply(0, d);
            }
            case "geozoneSave": {
                double[] ll = latLng(p(q, "geom"));
                JsonObject z = new JsonObject();
                z.addProperty("lat", ll[0]);
                z.addProperty("lng", ll[1]);
                z.addProperty("radius", p(q, "radius"));
                geozones.put(imei, z);
                return reply(0, null);
            }
            case "editGeozone": {
                JsonObject f = null;
                if (q.containsKey("id")) {
                    for (JsonObject x : fences) {
                        if (x.get("id").getAsString().equals(q.get("id"))) {
                            f = x;
                        }
                    }
                    if (f == null) {
                        return reply(3001, null);
                    }
                } else {
                    f = new JsonObject();
                    f.addProperty("id", "" + nextId++);
                    f.addProperty("imei", imei);
                    fences.add(f);
                }
                double[] ll = latLng(p(q, "geom"));
                f.addProperty("geoname", p(q, "geoname"));
                f.addProperty("lat", ll[0]);
                f.addProperty("lng", ll[1]);
                f.addProperty("radius", p(q, "radius"));
                f.addProperty("type", p(q, "type"));
                return reply(0, null);
            }
            case "queryPageGeozoneInfos": {
                JsonArray list = new JsonArray();
                for (JsonObject f : fences) {
                    if (f.get("imei").getAsString().equals(imei)) {
                        list.add(f);
                    }
                }
                return reply(0, list);
            }
            case "getDeviceInfoVersion": {
                JsonArray list = new JsonArray();
                for (JsonObject f : firmware) {
                    if (f.get("imei").getAsString().equals(imei)) {
                        JsonObject o = f.deepCopy();
                        o.remove("size");
                        o.addProperty("fileSize", files.get(o.get("mcType").getAsString() + "@" + o.get("lastVersion").getAsString() + ".bin").length);
                        o.addProperty("needUpdateVersion", !o.get("currentVersion").equals(o.get("lastVersion")));
                        list.add(o);
                    }
                }
                return reply(0, list);
            }
            case "sendNavigation":
            case "commandChannel":
                if (car.get("status").getAsInt() == 0) {
                    return reply(1, "2004");
                }
                commandLog.add(imei + " " + (method.equals("sendNavigation") ? "NAVI," + p(q, "lat") + "," + p(q, "lng") : p(q, "commd")));
                return reply(0, method.equals("sendNavigation") ? "" : p(q, "commd"));
            case "sendCommand": {
                if (car.get("status").getAsInt() == 0) {
                    return reply(1, "2004");
                }
                JsonObject c = new JsonObject();
                String id = "" + nextId++;
                c.addProperty("imei", imei);
                c.addProperty("camera", Integer.parseInt(p(q, "camera")));
                c.addProperty("shootType", Integer.parseInt(p(q, "shootType")));
                c.addProperty("shootTime", p(q, "shootTime").isEmpty() ? 0 : Integer.parseInt(p(q, "shootTime")));
                c.addProperty("polls", 0);
                commands.put(id, c);
                return reply(0, id);
            }
            case "getFileList":
                return fileList(imei, q);
            case "deleteFiles": {
                List<String> ids = java.util.Arrays.asList(p(q, "ids").split(","));
                media.removeIf(m -> m.get("imei").getAsString().equals(imei) && ids.contains(m.get("id").getAsString()));
                return reply(0, null);
            }
            case "enabledGeozone":
                sw(imei).addProperty("geozoneAlarm", Integer.parseInt(p(q, "enable")));
                return reply(0, null);
            case "getGeozoneAlarmStatus":
                return reply(0, sw(imei).get("geozoneAlarm").getAsInt() != 0 ? 1 : 0);
            case "getAlarmAndVideoStatus":
                return reply(0, sw(imei));
            case "enabledAlarmOrVideo": {
                JsonObject s = sw(imei);
                if (q.containsKey("enable")) {
                    String type = p(q, "alarmType");
                    int on = Integer.parseInt(p(q, "enable"));
                    if (type.equals("uploadVideo") && on == 1 && s.get("rearviewMirrorAlarm").getAsInt() == 0) {
                        return reply(5021, null);
                    }
                    s.addProperty(type, on);
                    return reply(0, null);
                }
                s.addProperty("rearviewMirrorAlarm", Integer.parseInt(p(q, "alarmType")) != 0 ? 1 : 0);
                s.addProperty("geozoneAlarm", Integer.parseInt(p(q, "geozoneType")) != 0 ? 1 : 0);
                return reply(0, s);
            }
        }
        return reply(1002, null);
    }

    private JsonObject userByAccount(String account) {
        for (JsonObject u : users.values()) {
            if (u.get("account").getAsString().equals(account) || (u.has("email") && u.get("email").getAsString().equals(account))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject sw(String imei) {
        JsonObject s = switches.get(imei);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("geozoneAlarm", 0);
            s.addProperty("rearviewMirrorAlarm", 0);
            s.addProperty("uploadVideo", 0);
            switches.put(imei, s);
        }
        return s;
    }

    /** "(lat,lng)" */
    static double[] latLng(String geom) {
        String[] p = geom.replace("(", "").replace(")", "").split(",");
        return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private JsonObject alertInfo(Map<String, String> q) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject m : alarms) {
            JsonObject c = cars.get(m.get("imei").getAsString());
            if (c != null && !c.get("owner").isJsonNull() && c.get("owner").getAsString().equals(p(q, "userId"))
                    && (p(q, "imei").isEmpty() || p(q, "imei").equals(m.get("imei").getAsString()))) {
                mine.add(m);
            }
        }
        Collections.reverse(mine);
        JsonArray page = page(mine, q);
        JsonObject d = new JsonObject();
        d.add("result", page);
        d.addProperty("pageSize", page.size());
        return reply(0, d);
    }

    private static JsonArray page(List<JsonObject> all, Map<String, String> q) {
        int no = Integer.parseInt(p(q, "pageNo")), size = Integer.parseInt(p(q, "pageSize"));
        JsonArray page = new JsonArray();
        for (int i = (no - 1) * size; i >= 0 && i < Math.min(all.size(), no * size); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private JsonObject fileList(String imei, Map<String, String> q) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject m : media) {
            if (m.get("imei").getAsString().equals(imei) && m.get("shootType").getAsString().equals(p(q, "shootType"))) {
                mine.add(m);
            }
        }
        mine.sort((a, b) -> b.get("createAt").getAsString().compareTo(a.get("createAt").getAsString()));
        JsonObject d = new JsonObject();
        d.add("result", page(mine, q));
        return reply(0, d);
    }

    /** a command is done on the third poll: the device has taken the photo or video by then */
    private JsonObject result(String id) {
        JsonObject c = commands.get(id);
        if (c == null) {
            return reply(1002, null);
        }
        int polls = c.get("polls").getAsInt() + 1;
        c.addProperty("polls", polls);
        JsonObject r = new JsonObject();
        if (polls < 3) {
            r.addProperty("status", 1);
        } else {
            if (!c.has("media")) {
                c.add("media", addMedia(c.get("imei").getAsString(), c.get("shootType").getAsInt(), c.get("camera").getAsInt(),
                        c.get("shootTime").getAsInt(), format(System.currentTimeMillis())));
            }
            r.addProperty("status", 0);
            r.add("url", c.getAsJsonObject("media").get("url"));
            r.add("createAt", c.getAsJsonObject("media").get("createAt"));
        }
        return reply(0, r);
    }

    private JsonObject trackByTime(String imei, JsonObject car, Map<String, String> q) {
        List<JsonObject> list = tracks.get(imei);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            tracks.put(imei, list);
        }
        long from = q.containsKey("startTime") ? parse(p(q, "startTime")) : 0, to = parse(p(q, "endTime"));
        if (to > System.currentTimeMillis() && car.get("status").getAsInt() != 0) {
            // a live trace: the moving car has sent a new fix since the last poll
            JsonObject last = list.isEmpty() ? point(car.get("time").getAsString(), car.get("lat").getAsDouble(), car.get("lng").getAsDouble(), 0, 0) : list.get(list.size() - 1);
            int dir = car.get("direction").getAsInt();
            double lat = last.get("lat").getAsDouble() + 0.0005 * Math.cos(Math.toRadians(dir));
            double lng = last.get("lng").getAsDouble() + 0.0005 * Math.sin(Math.toRadians(dir));
            String now = format(Math.max(System.currentTimeMillis(), parse(last.get("gpsTime").getAsString()) + 1000));
            list.add(point(now, lat, lng, car.get("gpsSpeed").getAsDouble(), dir));
            car.addProperty("lat", lat);
            car.addProperty("lng", lng);
            car.addProperty("time", now);
            car.addProperty("lastTime", now);
        }
        JsonArray out = new JsonArray();
        for (JsonObject p : list) {
            long t = parse(p.get("gpsTime").getAsString());
            if (t >= from && t <= to) {
                out.add(p);
            }
        }
        return reply(0, out);
    }

    /** trips: runs of fixes less than ten minutes apart */
    private JsonObject segments(String imei, Map<String, String> q) {
        List<JsonObject> trips = new ArrayList<JsonObject>();
        List<JsonObject> list = tracks.get(imei) == null ? new ArrayList<JsonObject>() : tracks.get(imei);
        int start = 0;
        for (int i = 1; i <= list.size(); i++) {
            if (i == list.size() || parse(list.get(i).get("gpsTime").getAsString()) - parse(list.get(i - 1).get("gpsTime").getAsString()) > 600000) {
                if (i - start > 1) {
                    trips.add(trip(list.subList(start, i)));
                }
                start = i;
            }
        }
        Collections.reverse(trips);
        JsonArray out;
        if (q.containsKey("pageNo")) {
            out = page(trips, q);
        } else {
            out = new JsonArray();
            for (JsonObject t : trips) {
                if (t.get("startTime").getAsString().startsWith(p(q, "startTime"))) {
                    out.add(t);
                }
            }
        }
        JsonObject d = new JsonObject();
        d.add("segment", out);
        return reply(0, d);
    }

    private static JsonObject trip(List<JsonObject> pts) {
        JsonObject a = pts.get(0), b = pts.get(pts.size() - 1);
        double dist = 0;
        for (int i = 1; i < pts.size(); i++) {
            dist += metres(pts.get(i - 1), pts.get(i));
        }
        JsonObject t = new JsonObject();
        t.add("startTime", a.get("gpsTime"));
        t.add("endTime", b.get("gpsTime"));
        t.addProperty("startLat", a.get("lat").getAsString());
        t.addProperty("startLng", a.get("lng").getAsString());
        t.addProperty("endLat", b.get("lat").getAsString());
        t.addProperty("endLng", b.get("lng").getAsString());
        t.addProperty("startAddr", "");
        t.addProperty("endAddr", "");
        t.addProperty("distance", Math.round(dist));
        t.addProperty("runTimeSecond", (parse(b.get("gpsTime").getAsString()) - parse(a.get("gpsTime").getAsString())) / 1000);
        return t;
    }

    static double metres(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(a.get("lat").getAsDouble()), la2 = Math.toRadians(b.get("lat").getAsDouble());
        double dl = Math.toRadians(b.get("lng").getAsDouble() - a.get("lng").getAsDouble());
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
