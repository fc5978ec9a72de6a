// Stand-in for the app's own HTTP server (its maker's, which can't be had): a small working replacement on 127.0.0.1:18080.
package stubs.server;

import com.bradavan.beautyinstrument.util.AES256Cipher;
import com.bradavan.lib_common.constant.AppConst;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the app's API ({@link StubApi}: form-encoded POSTs answered with {errcode, errmsg, data}), the web pages and
 * files ({@link StubPages}) and the WeChat sign-in lookups, from state kept in memory while it runs. A new user starts
 * from seed.json beside this file. Verification codes are printed to stdout ("SMS to ...") and tests read them with
 * {@link #lastCode(String)}. Other stand-ins add their paths with one {@link #route} line in {@link #start()}.
 */
public final class StubServer {
    public static final int PORT = 18080;
    private static final String RUNNING = "stubs.server.running";
    private static final String CODE_PROPERTY = "stubs.server.vcode.";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<>();
    private static HttpServer server;
    static JsonObject seed;

    private StubServer() {
    }

    /** Starts the server once per JVM (Robolectric sandboxes share the one that started first). */
    public static synchronized void start() {
        if (server != null || System.getProperty(RUNNING) != null) {
            return;
        }
        byte[] seedFile = file("seed.json");
        if (seedFile == null) {
            throw new IllegalStateException("seed.json not found: start from the project directory or set -Dstubs.server.dir");
        }
        seed = GSON.fromJson(new String(seedFile, StandardCharsets.UTF_8), JsonObject.class);
        // Other stand-ins' paths, one line each: route("/prefix/", handler);
        route("/dtcloud/", new DtCloudApi());
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            System.out.println("[StubServer] port " + PORT + " is taken: using the server already running there");
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", StubServer::serve);
        for (Map.Entry<String, HttpHandler> r : ROUTES.entrySet()) {
            server.createContext(r.getKey(), r.getValue());
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.setProperty(RUNNING, "true");
        System.out.println("[StubServer] listening on http://127.0.0.1:" + PORT + "/");
    }

    /** Adds a handler for every path under prefix (e.g. "/index.php/"); the longest matching prefix wins. */
    public static synchronized void route(String prefix, HttpHandler handler) {
        ROUTES.put(prefix, handler);
        if (server != null) {
            server.createContext(prefix, handler);
        }
    }

    /** The last verification code sent to this phone number (plain digits), or null. */
    public static String lastCode(String phone) {
        return System.getProperty(CODE_PROPERTY + phone);
    }

    public static void main(String[] args) {
        start();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (StubServer.class) {
                if (StubApi.has(path)) {
                    StubApi.handle(ex, path);
                } else {
                    StubPages.handle(ex, path);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- state kept while it runs ----

    static final Map<Integer, User> USERS = new LinkedHashMap<>();
    static final Map<String, Device> DEVICES = new HashMap<>();
    static final Map<String, Order> ORDERS = new HashMap<>();
    private static final Map<String, String[]> CODES = new HashMap<>();
    static final Map<String, byte[]> UPLOADS = new HashMap<>();
    private static int nextId = 1;

    static String newId() {
        return String.valueOf(nextId++);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static class User {
        int uid;
        String phone, password, token, openid, userFrom, jpushId;
        String nickname = "", birthday = "", image = "";
        int sex;
        long since = now(), firstBind;
        final List<Device> devices = new ArrayList<>();
        final List<Msg> messages = new ArrayList<>();
        final List<Points> points = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final Set<String> joined = new LinkedHashSet<>(), finished = new LinkedHashSet<>();

        int totalPoints() {
            int sum = 0;
            for (Points p : points) {
                sum += p.points;
            }
            return sum;
        }

        String query() {
            return "uid=" + uid + "&token=" + token;
        }
    }

    static class Device {
        String id, mac, imei, name;
        User owner;
        long bound = now(), headChanged = now();
        String useTime = "0", workMode = "0", battery = "100";
    }

    static class Msg {
        String id = newId(), title, content, type, taskId;
        long ctime = now();
    }

    static class Points {
        String id = newId(), from, descr;
        int points;
        long ctime = now();
    }

    static class Order {
        String id = newId(), code, goodsId, goodsName, payWay = "", status = "0";
        User owner;
        int count = 1;
        BigDecimal price, postage = BigDecimal.ZERO, couponMinus = BigDecimal.ZERO;
        long ctime = now();

        BigDecimal total() {
            return price.multiply(new BigDecimal(count));
        }

        BigDecimal realPrice() {
            return total().add(postage).subtract(couponMinus).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
        }
    }

    /** A new account gets what seed.json's "new_user" lists: welcome messages, points and an order to pay. */
    static User newUser(String phone) {
        User u = new User();
        u.uid = Integer.parseInt(newId());
        u.phone = phone;
        JsonObject s = seed.getAsJsonObject("new_user");
        u.nickname = s.get("nickname").getAsString() + u.uid;
        for (com.google.gson.JsonElement e : s.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            addMessage(u, m.get("title").getAsString(), m.get("content").getAsString(), m.get("type").getAsString(),
                    m.has("task_id") ? m.get("task_id").getAsString() : "");
        }
        for (com.google.gson.JsonElement e : s.getAsJsonArray("points")) {
            addPoints(u, e.getAsJsonObject().get("points").getAsInt(), e.getAsJsonObject().get("from").getAsString(),
                    e.getAsJsonObject().get("from_descr").getAsString());
        }
        for (com.google.gson.JsonElement e : s.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            Order order = newOrder(u, o.get("goods_id").getAsString(), o.get("goods_count").getAsInt());
            order.couponMinus = new BigDecimal(o.get("coupon_minus").getAsString());
        }
        USERS.put(u.uid, u);
        return u;
    }

    static void addMessage(User u, String title, String content, String type, String taskId) {
        Msg m = new Msg();
        m.title = title;
        m.content = content;
        m.type = type;
        m.taskId = taskId;
        u.messages.add(0, m);
    }

    static void addPoints(User u, int points, String from, String descr) {
        Points p = new Points();
        p.points = points;
        p.from = from;
        p.descr = descr;
        u.points.add(0, p);
    }

    static Order newOrder(User u, String goodsId, int count) {
        JsonObject goods = find("goods", goodsId);
        if (goods == null || count < 1) {
            return null;
        }
        Order o = new Order();
        o.owner = u;
        o.code = String.format("SO%d%04d", o.ctime, Integer.parseInt(o.id));
        o.goodsId = goodsId;
        o.goodsName = goods.get("goods_name").getAsString();
        o.price = new BigDecimal(goods.get("goods_price").getAsString());
        o.postage = new BigDecimal(goods.get("postage").getAsString());
        o.count = count;
        ORDERS.put(o.id, o);
        u.orders.add(0, o);
        return o;
    }

    /** The seed entry with this id in the named list ("goods", "tasks", "medals"), or null. */
    static JsonObject find(String list, String id) {
        for (com.google.gson.JsonElement e : seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Makes a six-digit code for phone and type, valid for ten minutes, and "sends" it to stdout. */
    static void sendCode(String phone, String type) {
        String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
        CODES.put(phone + "/" + type, new String[]{code, String.valueOf(now() + 600)});
        System.setProperty(CODE_PROPERTY + phone, code);
        System.out.println("[StubServer] SMS to " + phone + ": your verification code is " + code);
    }

    /** True once for the code last sent to phone for type, within its ten minutes. */
    static boolean useCode(String phone, String type, String code) {
        String[] c = CODES.get(phone + "/" + type);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < now()) {
            return false;
        }
        CODES.remove(phone + "/" + type);
        return true;
    }

    // ---- plumbing ----

    /** The app's sign: sorted k=v joined by &amp;, then "&amp;key=" + SIGN_EXTRA, MD5 in lowercase hex. */
    static boolean signOk(Map<String, String> form) {
        List<String> keys = new ArrayList<>(form.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(form.get(k));
        }
        sb.append("&key=").append(AppConst.SIGN_EXTRA);
        return md5(sb.toString()).equals(form.get("sign"));
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverses AES256Cipher.AES_Encode; null when the text is missing or not one of its outputs. */
    static String decrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES256Cipher.KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Fields of a URL query or a form-encoded body. */
    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    /** Text parts of a multipart/form-data body go to fields, file parts (with a filename) to files. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A data file beside this class: from the class path, else from stubs/server/stubs/server/ under the working directory. */
    static byte[] file(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in != null) {
                return readAll(in);
            }
        } catch (IOException ignored) {
        }
        File f = new File(System.getProperty("stubs.server.dir", "stubs/server/stubs/server"), name);
        try (InputStream in = new FileInputStream(f)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The user named by the uid and token fields, or null. */
    static User user(Map<String, String> fields) {
        try {
            User u = USERS.get(Integer.valueOf(fields.get("uid")));
            return u != null && u.token != null && u.token.equals(fields.get("token")) ? u : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }
}
