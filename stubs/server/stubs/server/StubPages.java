// Stand-in for the app server's web pages and files, and for the WeChat sign-in lookups (neither can be had).
package stubs.server;

import com.bradavan.lib_common.constant.AppConst;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubs.server.StubServer.Order;
import stubs.server.StubServer.User;

import static stubs.server.StubApi.m;

/**
 * Plain pages under AppConst's SHOP_URL ("/shop/": goods, order, coupon, message) and MISSION_URL ("/mission/": tasks,
 * task, medal), which take the signed-in user from their uid and token query fields; avatars under /upload/, seed
 * pictures under /static/; and the two WeChat lookups of AppConst.OPENID_PATH and USERINFO_PATH under /sns/.
 */
final class StubPages {
    /** WeChat access tokens handed out, with the openid each belongs to. */
    private static final Map<String, String> WX_TOKENS = new HashMap<>();

    private StubPages() {
    }

    static void handle(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = StubServer.parseForm(ex.getRequestURI().getRawQuery());
        User u = StubServer.user(q);
        if (path.startsWith("/upload/") || path.startsWith("/static/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] bytes = path.startsWith("/upload/") ? StubServer.UPLOADS.get(name)
                    : name.matches("[a-z_]+\\.png") ? StubServer.file(name) : null;
            if (bytes != null) {
                StubServer.send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
            } else {
                page(ex, 404, "Not found", "");
            }
        } else if (path.equals("/sns/oauth2/access_token")) {
            wxAccessToken(ex, q);
        } else if (path.equals("/sns/userinfo")) {
            wxUserInfo(ex, q);
        } else if (path.equals("/shop/message")) {
            message(ex, q);
        } else if (path.equals("/mission/medal")) {
            medal(ex, q);
        } else if (!path.matches("/shop/(buy|order|coupon)?|/mission/(task)?")) {
            page(ex, 404, "Not found", "");
        } else if (u == null) {
            page(ex, 401, "Please sign in", "<p>Sign in to the app to see this page.</p>");
        } else if (path.equals("/shop/")) {
            shop(ex, u);
        } else if (path.equals("/shop/buy")) {
            buy(ex, q, u);
        } else if (path.equals("/shop/order")) {
            orders(ex, u);
        } else if (path.equals("/shop/coupon")) {
            coupons(ex);
        } else if (path.equals("/mission/")) {
            missions(ex, u);
        } else {
            task(ex, q, u);
        }
    }

    private static void shop(HttpExchange ex, User u) throws IOException {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonElement e : StubServer.seed.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            b.append("<li>").append(esc(g.get("goods_name").getAsString())).append(" - ")
                    .append(g.get("goods_price").getAsString()).append(" <a href=\"").append(AppConst.SHOP_URL)
                    .append("buy?goods_id=").append(g.get("id").getAsString()).append('&').append(u.query())
                    .append("\">Buy</a></li>");
        }
        b.append("</ul><p><a href=\"").append(AppConst.MY_ORDER_URL).append('?').append(u.query())
                .append("\">My orders</a> | <a href=\"").append(AppConst.COUPON_URL).append('?').append(u.query())
                .append("\">Coupons</a></p>");
        page(ex, 200, "Shop", b.toString());
    }

    /** Makes an order of one of the goods and shows the order list, where it can be paid. */
    private static void buy(HttpExchange ex, Map<String, String> q, User u) throws IOException {
        if (StubServer.newOrder(u, String.valueOf(q.get("goods_id")), 1) == null) {
            page(ex, 404, "No such goods", "");
            return;
        }
        ex.getResponseHeaders().set("Location", AppConst.MY_ORDER_URL + "?" + u.query());
        StubServer.send(ex, 302, "text/plain", new byte[0]);
    }

    private static void orders(HttpExchange ex, User u) throws IOException {
        StringBuilder b = new StringBuilder(u.orders.isEmpty() ? "<p>No orders yet.</p>" : "<ul>");
        for (Order o : u.orders) {
            b.append("<li>").append(o.code).append(": ").append(esc(o.goodsName)).append(" x").append(o.count)
                    .append(", ").append(o.realPrice().toPlainString()).append(", ")
                    .append("1".equals(o.status) ? "paid" : "unpaid");
            if (!"1".equals(o.status)) {
                b.append(" <button onclick=\"window.DTCJSObject.CheckOrderId('").append(o.id).append("')\">Pay</button>");
            }
            b.append("</li>");
        }
        page(ex, 200, "My orders", b.append(u.orders.isEmpty() ? "" : "</ul>").toString());
    }

    private static void coupons(HttpExchange ex) throws IOException {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonElement e : StubServer.seed.getAsJsonArray("coupons")) {
            b.append("<li>").append(esc(e.getAsString())).append("</li>");
        }
        page(ex, 200, "Coupons", b.append("</ul>").toString());
    }

    /** Questions, contact and user guide (type 1, 2, 3), the texts that /user/setting also serves. */
    private static void message(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonElement text = StubServer.seed.getAsJsonObject("pages").get(String.valueOf(q.get("type")));
        page(ex, text == null ? 404 : 200, "Help", text == null ? "" : text.getAsString());
    }

    private static void missions(HttpExchange ex, User u) throws IOException {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonElement e : StubServer.seed.getAsJsonArray("tasks")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            b.append("<li><a href=\"").append(AppConst.TASK_URL).append(id).append('&').append(u.query()).append("\">")
                    .append(esc(e.getAsJsonObject().get("task_name").getAsString())).append("</a> (")
                    .append(u.finished.contains(id) ? "done" : u.joined.contains(id) ? "joined" : "open")
                    .append(")</li>");
        }
        page(ex, 200, "Tasks", b.append("</ul>").toString());
    }

    /** A task: "do=join" joins it, "do=finish" finishes a joined one and credits its points. */
    private static void task(HttpExchange ex, Map<String, String> q, User u) throws IOException {
        String id = String.valueOf(q.get("task_id"));
        JsonObject t = StubServer.find("tasks", id);
        if (t == null) {
            page(ex, 404, "No such task", "");
            return;
        }
        String name = t.get("task_name").getAsString();
        int points = t.get("points").getAsInt();
        if ("join".equals(q.get("do"))) {
            u.joined.add(id);
        } else if ("finish".equals(q.get("do")) && u.joined.contains(id) && u.finished.add(id)) {
            StubServer.addPoints(u, points, "task", "Task finished: " + name);
        }
        String link = "<a href=\"" + AppConst.TASK_URL + id + "&" + u.query() + "&do=";
        page(ex, 200, name, "<p>" + esc(t.get("descr").getAsString()) + "</p><p>Reward: " + points + " points</p><p>"
                + (u.finished.contains(id) ? "Done." : u.joined.contains(id) ? link + "finish\">Mark as done</a>"
                : link + "join\">Join</a>") + "</p>");
    }

    private static void medal(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject medal = StubServer.find("medals", String.valueOf(q.get("id")));
        if (medal == null) {
            page(ex, 404, "No such medal", "");
            return;
        }
        page(ex, 200, medal.get("medal_name").getAsString(), "<img src=\"" + AppConst.APP_BASE_URL
                + "static/medal_on.png\"><p>" + esc(medal.get("descr").getAsString()) + "</p>");
    }

    /** Trades a sign-in code for an access token; the same code always stands for the same WeChat user. */
    private static void wxAccessToken(HttpExchange ex, Map<String, String> q) throws IOException {
        // WeChat's access_token lookup also needs the app secret and grant_type, and each code
        // works only once. Here those two fields are ignored, and any non-empty code that comes
        // with an appid is accepted any number of times. The same code always gives the same
        // openid, which is hashed from it.
        String code = q.get("code");
        if (code == null || code.isEmpty() || q.get("appid") == null) {
            StubServer.sendJson(ex, m("errcode", 40029, "errmsg", "invalid code"));
            return;
        }
        String openid = "o" + StubServer.md5("wechat:" + code).substring(0, 27);
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens stay in this map as long as the process runs, whatever expires_in says, and the
        // refresh_token is only the token with "r" appended.
        WX_TOKENS.put(token, openid);
        StubServer.sendJson(ex, m("access_token", token, "expires_in", 7200, "refresh_token", token + "r",
                "openid", openid, "scope", "snsapi_userinfo", "unionid", "u" + openid.substring(1)));
    }

    private static void wxUserInfo(HttpExchange ex, Map<String, String> q) throws IOException {
        String openid = q.get("openid");
        if (openid == null || !openid.equals(WX_TOKENS.get(q.get("access_token")))) {
            StubServer.sendJson(ex, m("errcode", 40001, "errmsg", "invalid credential"));
            return;
        }
        // WeChat returns the user's own profile. Here every user gets sex 1, country CN, an empty
        // city and province and the seed head picture, with a nickname built from the last four
        // characters of the openid.
        StubServer.sendJson(ex, m("openid", openid, "nickname", "WeChat " + openid.substring(openid.length() - 4),
                "sex", 1, "language", "en", "city", "", "province", "", "country", "CN",
                "headimgurl", AppConst.APP_BASE_URL + "static/head.png", "privilege", new String[0],
                "unionid", "u" + openid.substring(1)));
    }

    private static void page(HttpExchange ex, int status, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>" + esc(title)
                + "</h2>" + body + "</body></html>";
        StubServer.send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
