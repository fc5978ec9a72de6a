// Stand-in for the app server's API endpoints (the maker's server can't be had): one method per endpoint the app calls.
package stubs.server;

import com.bradavan.lib_common.constant.AppConst;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubs.server.StubServer.Device;
import stubs.server.StubServer.Msg;
import stubs.server.StubServer.Order;
import stubs.server.StubServer.Points;
import stubs.server.StubServer.User;

import static stubs.server.StubServer.now;

/**
 * Each request is a form-encoded POST (the avatar upload is multipart) carrying the app's common fields and its sign;
 * the answer is {errcode, errmsg, data}: errcode 0 on success, a non-zero code and a message when refused.
 */
final class StubApi {
    private static final int PAGE_SIZE = 10;
    private static final int BAD_SIGN = 10001, BAD_PRODUCT = 10002, NOT_SIGNED_IN = 10003, MISSING = 10004,
            BAD_PHONE = 20001, BAD_CODE = 20002, REGISTERED = 20003, NOT_REGISTERED = 20004, BAD_PASSWORD = 20005,
            NO_PASSWORD = 20006, NO_MESSAGE = 30001, BOUND_TO_YOU = 400000, BOUND_ELSEWHERE = 400001,
            NO_DEVICE = 400002, NO_ORDER = 50001, PAID = 50002, BAD_PAY_WAY = 50003;

    private interface Endpoint {
        Map<String, Object> call(Req r);
    }

    private static final class Req {
        final Map<String, String> f = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        User u;

        String need(String name) {
            String v = f.get(name);
            if (v == null || v.trim().isEmpty()) {
                throw new Refused(MISSING, "Missing " + name);
            }
            return v;
        }
    }

    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "/user/login", "/user/thirdlogin", "/user/sendvcode", "/user/register", "/user/resetpwd"));

    static {
        ENDPOINTS.put("/user/login", StubApi::login);
        ENDPOINTS.put("/user/thirdlogin", StubApi::thirdLogin);
        ENDPOINTS.put("/user/sendvcode", StubApi::sendVCode);
        ENDPOINTS.put("/user/register", StubApi::register);
        ENDPOINTS.put("/user/resetpwd", StubApi::resetPwd);
        ENDPOINTS.put("/user/edit", StubApi::edit);
        ENDPOINTS.put("/user/upload-jpush", StubApi::uploadJPush);
        ENDPOINTS.put("/user/detail", StubApi::detail);
        ENDPOINTS.put("/user/editpwd", StubApi::editPwd);
        ENDPOINTS.put("/user/points", StubApi::points);
        ENDPOINTS.put("/user/achieve", StubApi::achieve);
        ENDPOINTS.put("/user/setting", StubApi::setting);
        ENDPOINTS.put("/device/index", StubApi::deviceIndex);
        ENDPOINTS.put("/device/list", StubApi::deviceList);
        ENDPOINTS.put("/device/bind", StubApi::bind);
        ENDPOINTS.put("/device/unbind", StubApi::unbind);
        ENDPOINTS.put("/device/rename", StubApi::rename);
        ENDPOINTS.put("/device/reset", StubApi::reset);
        ENDPOINTS.put("/message/list", StubApi::messages);
        ENDPOINTS.put("/message/delone", StubApi::delOne);
        ENDPOINTS.put("/message/delall", StubApi::delAll);
        ENDPOINTS.put("/order/detail", StubApi::orderDetail);
        ENDPOINTS.put("/order/pay", StubApi::pay);
    }

    private StubApi() {
    }

    static boolean has(String path) {
        return ENDPOINTS.containsKey(path);
    }

    static void handle(HttpExchange ex, String path) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            StubServer.send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Req r = new Req();
        byte[] body = StubServer.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // The app signs its form posts; its multipart upload carries the common fields without a sign.
        boolean multipart = type != null && type.startsWith("multipart/form-data");
        if (multipart) {
            StubServer.parseMultipart(body, type, r.f, r.files);
        } else {
            r.f.putAll(StubServer.parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        Map<String, Object> reply;
        try {
            if (!multipart && !StubServer.signOk(r.f)) {
                throw new Refused(BAD_SIGN, "Sign check failed");
            }
            if (!AppConst.PRODUCT_ID.equals(r.f.get("productId"))) {
                throw new Refused(BAD_PRODUCT, "Unknown product");
            }
            r.u = StubServer.user(r.f);
            if (r.u == null && !OPEN.contains(path)) {
                throw new Refused(NOT_SIGNED_IN, "Please sign in again");
            }
            reply = ENDPOINTS.get(path).call(r);
        } catch (Refused e) {
            reply = m("errcode", e.code, "errmsg", e.getMessage());
        }
        StubServer.sendJson(ex, reply);
    }

    // ---- account ----

    private static Map<String, Object> login(Req r) {
        User u = registered(phone(r));
        if (u.password == null || !u.password.equals(StubServer.decrypt(r.f.get("password")))) {
            throw new Refused(BAD_PASSWORD, "Wrong password");
        }
        return signedIn(u);
    }

    private static Map<String, Object> thirdLogin(Req r) {
        String openid = r.need("openid"), from = r.need("user_from");
        User u = null;
        for (User each : StubServer.USERS.values()) {
            if (openid.equals(each.openid) && from.equals(each.userFrom)) {
                u = each;
            }
        }
        if (u == null) {
            u = StubServer.newUser(null);
            u.openid = openid;
            u.userFrom = from;
            u.nickname = r.f.containsKey("nickname") ? r.f.get("nickname") : u.nickname;
            u.sex = "1".equals(r.f.get("sex")) || "2".equals(r.f.get("sex")) ? Integer.parseInt(r.f.get("sex")) : 0;
            u.image = r.f.containsKey("image") ? r.f.get("image") : "";
        }
        return signedIn(u);
    }

    private static Map<String, Object> sendVCode(Req r) {
        String phone = phone(r), type = r.need("type");
        if ("1".equals(type) && byPhone(phone) != null) {
            throw new Refused(REGISTERED, "This phone number is already registered");
        } else if ("2".equals(type)) {
            registered(phone);
        } else if (!"1".equals(type)) {
            throw new Refused(MISSING, "Unknown code type");
        }
        StubServer.sendCode(phone, type);
        return ok("The verification code has been sent", null);
    }

    private static Map<String, Object> register(Req r) {
        String phone = phone(r), password = password(r, "password");
        if (byPhone(phone) != null) {
            throw new Refused(REGISTERED, "This phone number is already registered");
        }
        code(r, phone, "1");
        StubServer.newUser(phone).password = password;
        return ok("Registered, please sign in", null);
    }

    private static Map<String, Object> resetPwd(Req r) {
        String phone = phone(r), password = password(r, "password");
        User u = registered(phone);
        code(r, phone, "2");
        u.password = password;
        u.token = null;
        return ok("Password reset, please sign in", null);
    }

    private static Map<String, Object> edit(Req r) {
        byte[] image = r.files.get("image");
        if (image != null) {
            boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            String name = "avatar_" + r.u.uid + "_" + StubServer.newId() + (png ? ".png" : ".jpg");
            StubServer.UPLOADS.put(name, image);
            r.u.image = "upload/" + name;
            return ok("Avatar saved", null);
        }
        String sex = r.f.get("sex");
        if (sex != null && !sex.equals("1") && !sex.equals("2")) {
            throw new Refused(MISSING, "Unknown sex");
        }
        if (r.f.get("nickname") == null && sex == null && r.f.get("birthday") == null) {
            throw new Refused(MISSING, "Nothing to change");
        }
        r.u.nickname = r.f.containsKey("nickname") ? r.need("nickname").trim() : r.u.nickname;
        r.u.sex = sex != null ? Integer.parseInt(sex) : r.u.sex;
        r.u.birthday = r.f.containsKey("birthday") ? r.need("birthday") : r.u.birthday;
        return ok("Saved", null);
    }

    private static Map<String, Object> uploadJPush(Req r) {
        r.u.jpushId = r.need("registration_id");
        return ok("Push id saved", null);
    }

    private static Map<String, Object> detail(Req r) {
        User u = r.u;
        return ok("OK", m("image", u.image, "nickname", u.nickname, "birthday", u.birthday, "sex", u.sex,
                "points", u.totalPoints(), "username", u.phone));
    }

    private static Map<String, Object> editPwd(Req r) {
        if (r.u.password == null) {
            throw new Refused(BAD_PASSWORD, "This account signs in without a password");
        }
        if (!r.u.password.equals(StubServer.decrypt(r.f.get("old_password")))) {
            throw new Refused(BAD_PASSWORD, "Wrong old password");
        }
        r.u.password = password(r, "new_password");
        return ok("Password changed", null);
    }

    // ---- points, achievements, settings ----

    private static Map<String, Object> points(Req r) {
        List<Object> all = new ArrayList<>();
        for (Points p : r.u.points) {
            all.add(m("id", p.id, "from", p.from, "ctime", String.valueOf(p.ctime),
                    "points", (p.points < 0 ? "" : "+") + p.points, "from_descr", p.descr));
        }
        Map<String, Object> data = page(all, r.f.get("page_now"));
        data.put("total_points", String.valueOf(r.u.totalPoints()));
        return ok("OK", data);
    }

    private static Map<String, Object> achieve(Req r) {
        List<Object> medals = new ArrayList<>();
        for (JsonElement e : StubServer.seed.getAsJsonArray("medals")) {
            JsonObject medal = e.getAsJsonObject();
            String id = medal.get("id").getAsString();
            medals.add(m("id", id, "medal_name", medal.get("medal_name").getAsString(),
                    "icon_active", AppConst.APP_BASE_URL + "static/medal_on.png",
                    "icon_inactive", AppConst.APP_BASE_URL + "static/medal_off.png",
                    "descr", medal.get("descr").getAsString(), "is_get", earned(r.u, medal) ? "1" : "0",
                    "url", AppConst.APP_BASE_URL + "mission/medal?id=" + id));
        }
        return ok("OK", m("user", m("total_use_day", String.valueOf(useDays(r.u)),
                "join_task_num", String.valueOf(r.u.joined.size()),
                "finish_task_num", String.valueOf(r.u.finished.size())), "medal", medals));
    }

    private static Map<String, Object> setting(Req r) {
        JsonElement content = StubServer.seed.getAsJsonObject("pages").get(r.need("type"));
        if (content == null) {
            throw new Refused(MISSING, "Unknown page type");
        }
        return ok("OK", m("content", content.getAsString()));
    }

    // ---- devices ----

    private static Map<String, Object> deviceIndex(Req r) {
        User u = r.u;
        List<Object> devices = new ArrayList<>();
        for (Device d : u.devices) {
            devices.add(m("id", d.id, "device_name", d.name, "mac", d.mac, "use_time", d.useTime,
                    "work_mode", d.workMode, "battery", d.battery, "remain_life_time", String.valueOf(headDaysLeft(d))));
        }
        JsonObject task = null;
        for (JsonElement e : StubServer.seed.getAsJsonArray("tasks")) {
            if (task == null && !u.finished.contains(e.getAsJsonObject().get("id").getAsString())) {
                task = e.getAsJsonObject();
            }
        }
        String medalName = "";
        for (JsonElement e : StubServer.seed.getAsJsonArray("medals")) {
            medalName = earned(u, e.getAsJsonObject()) ? e.getAsJsonObject().get("medal_name").getAsString() : medalName;
        }
        int percent = u.joined.isEmpty() ? 0 : u.finished.size() * 100 / u.joined.size();
        return ok("OK", m("devices", devices,
                "user_task", m("finished_percent", String.valueOf(percent)),
                "new_task", task == null ? m("id", "", "task_name", "")
                        : m("id", task.get("id").getAsString(), "task_name", task.get("task_name").getAsString()),
                "user_medal", m("medal_name", medalName, "icon_active", AppConst.APP_BASE_URL + "static/medal_on.png")));
    }

    private static Map<String, Object> deviceList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Device d : r.u.devices) {
            list.add(m("id", d.id, "device_name", d.name, "mac", d.mac, "image", ""));
        }
        return ok("OK", list.isEmpty() ? null : list);
    }

    private static Map<String, Object> bind(Req r) {
        String mac = r.need("mac"), imei = r.need("imei");
        Device d = StubServer.DEVICES.get(mac.toUpperCase());
        if (d != null) {
            throw d.owner == r.u ? new Refused(BOUND_TO_YOU, "This toothbrush is already bound to you")
                    : new Refused(BOUND_ELSEWHERE, "This toothbrush is bound to another account");
        }
        d = new Device();
        d.id = StubServer.newId();
        d.mac = mac;
        d.imei = imei;
        d.name = StubServer.seed.get("device_name").getAsString();
        d.owner = r.u;
        StubServer.DEVICES.put(mac.toUpperCase(), d);
        r.u.devices.add(d);
        r.u.firstBind = r.u.firstBind == 0 ? now() : r.u.firstBind;
        return ok("Toothbrush bound", null);
    }

    private static Map<String, Object> unbind(Req r) {
        Device d = device(r);
        r.u.devices.remove(d);
        StubServer.DEVICES.remove(d.mac.toUpperCase());
        return ok("Toothbrush unbound", null);
    }

    private static Map<String, Object> rename(Req r) {
        device(r).name = r.need("device_name").trim();
        return ok("Name saved", null);
    }

    private static Map<String, Object> reset(Req r) {
        device(r).headChanged = now();
        return ok("Brush head life reset", null);
    }

    // ---- messages ----

    private static Map<String, Object> messages(Req r) {
        List<Object> all = new ArrayList<>();
        for (Msg msg : r.u.messages) {
            all.add(m("id", msg.id, "push_id", msg.id, "ctime", String.valueOf(msg.ctime), "message",
                    m("id", msg.id, "title", msg.title, "content", msg.content, "type", msg.type, "task_id", msg.taskId)));
        }
        return ok("OK", page(all, r.f.get("page_now")));
    }

    private static Map<String, Object> delOne(Req r) {
        String id = r.need("id");
        if (!r.u.messages.removeIf(msg -> msg.id.equals(id))) {
            throw new Refused(NO_MESSAGE, "No such message");
        }
        return ok("Message deleted", null);
    }

    private static Map<String, Object> delAll(Req r) {
        r.u.messages.clear();
        return ok("Messages cleared", null);
    }

    // ---- orders ----

    private static Map<String, Object> orderDetail(Req r) {
        Order o = order(r, r.need("id"));
        return ok("OK", m("id", o.id, "order_code", o.code, "order_status", o.status, "pay_way", o.payWay,
                "goods_id", o.goodsId, "detail", Arrays.asList(m("goods_id", o.goodsId, "order_id", o.id,
                        "cover_image", AppConst.APP_BASE_URL + "static/head.png", "goods_name", o.goodsName,
                        "goods_price", o.price.toPlainString(), "goods_count", String.valueOf(o.count))),
                "postage", o.postage.toPlainString(), "total_price", o.total().toPlainString(),
                "coupon_minus", o.couponMinus.toPlainString(), "points_minus", "0", "minus_type", "",
                "real_price", o.realPrice().toPlainString(), "ctime", String.valueOf(o.ctime)));
    }

    /** Starts a payment: "2" WeChat gets its pay request as a JSON text, "1" Alipay its order string. */
    private static Map<String, Object> pay(Req r) {
        Order o = order(r, r.need("order_id"));
        String way = r.need("pay_way");
        if ("1".equals(o.status)) {
            throw new Refused(PAID, "This order is already paid");
        }
        String prepay;
        // WeChat Pay's app request takes the merchant's own app id and partner id and a prepay id
        // returned by WeChat's unified order call. Here the app id and partner id are fixed
        // strings, and the prepay id is "wx" plus the order code. The fields go into the
        // LinkedHashMap in ASCII key order (appid, noncestr, package, partnerid, prepayid,
        // timestamp), so the sign string keeps the order WeChat's signing needs.
        if ("2".equals(way)) {
            Map<String, String> req = new LinkedHashMap<>();
            req.put("appid", "YOUR_WX_APP_ID");
            req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            req.put("package", "Sign=WXPay");
            req.put("partnerid", "stub-merchant");
            req.put("prepayid", "wx" + o.code);
            req.put("timestamp", String.valueOf(now()));
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> e : req.entrySet()) {
                signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            req.put("sign", StubServer.md5(signed + "key=" + AppConst.SIGN_EXTRA).toUpperCase());
            prepay = StubServer.GSON.toJson(req);
        } else if ("1".equals(way)) {
            String content = StubServer.GSON.toJson(m("out_trade_no", o.code, "total_amount",
                    o.realPrice().toPlainString(), "subject", o.goodsName, "product_code", "QUICK_MSECURITY_PAY"));
            // Alipay's app pay order string is signed with an RSA key, names its sign_type and
            // URL-encodes its values. This one uses a fixed app_id, has no sign_type and leaves
            // its values unencoded. Its sign is an MD5 of the biz_content plus
            // AppConst.SIGN_EXTRA, and its timestamp is the number now() gives rather than
            // Alipay's date-time text.
            prepay = "app_id=stub-app&method=alipay.trade.app.pay&charset=utf-8&timestamp=" + now()
                    + "&biz_content=" + content + "&sign=" + StubServer.md5(content + AppConst.SIGN_EXTRA);
        } else {
            throw new Refused(BAD_PAY_WAY, "Unknown payment method");
        }
        o.payWay = way;
        return ok("OK", m("prepay", prepay));
    }

    // ---- helpers ----

    /** The decrypted phone number in "username", refused unless it is 11 digits. */
    private static String phone(Req r) {
        String phone = StubServer.decrypt(r.need("username"));
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new Refused(BAD_PHONE, "Invalid phone number");
        }
        return phone;
    }

    private static String password(Req r, String field) {
        String password = StubServer.decrypt(r.need(field));
        if (password == null || password.isEmpty()) {
            throw new Refused(NO_PASSWORD, "Invalid password");
        }
        return password;
    }

    private static void code(Req r, String phone, String type) {
        if (!StubServer.useCode(phone, type, r.need("vcode"))) {
            throw new Refused(BAD_CODE, "Wrong or expired verification code");
        }
    }

    private static User byPhone(String phone) {
        for (User u : StubServer.USERS.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private static User registered(String phone) {
        User u = byPhone(phone);
        if (u == null) {
            throw new Refused(NOT_REGISTERED, "This phone number is not registered");
        }
        return u;
    }

    /** A new token for each sign-in; the previous one stops working. */
    private static Map<String, Object> signedIn(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return ok("Signed in", m("uid", u.uid, "token", u.token, "image", u.image, "nickname", u.nickname,
                "time", (int) now()));
    }

    private static Device device(Req r) {
        String id = r.need("device_id");
        for (Device d : r.u.devices) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        throw new Refused(NO_DEVICE, "No such toothbrush");
    }

    private static Order order(Req r, String id) {
        Order o = StubServer.ORDERS.get(id);
        if (o == null || o.owner != r.u) {
            throw new Refused(NO_ORDER, "No such order");
        }
        return o;
    }

    static boolean earned(User u, JsonObject medal) {
        int target = medal.get("target").getAsInt();
        switch (medal.get("rule").getAsString()) {
            case "devices":
                return u.devices.size() >= target;
            case "days":
                return useDays(u) >= target;
            case "joined":
                return u.joined.size() >= target;
            case "finished":
                return u.finished.size() >= target;
            default:
                return u.totalPoints() >= target;
        }
    }

    /** Days since the first toothbrush was bound, the first day counting as one. */
    private static long useDays(User u) {
        return u.firstBind == 0 ? 0 : (now() - u.firstBind) / 86400 + 1;
    }

    private static long headDaysLeft(Device d) {
        return Math.max(0, StubServer.seed.get("brush_head_days").getAsLong() - (now() - d.headChanged) / 86400);
    }

    private static Map<String, Object> page(List<Object> all, String pageNow) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageNow));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        return m("page_size", String.valueOf(PAGE_SIZE), "page_now", String.valueOf(page),
                "page_total", String.valueOf((all.size() + PAGE_SIZE - 1) / PAGE_SIZE),
                "total_count", String.valueOf(all.size()),
                "list", new ArrayList<>(all.subList(from, Math.min(from + PAGE_SIZE, all.size()))));
    }

    private static Map<String, Object> ok(String message, Object data) {
        return m("errcode", 0, "errmsg", message, "data", data);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }
}
