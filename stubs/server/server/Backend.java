/* Stand-in for the app's backend (not to be had): one in-process HTTP and WebSocket server on
 * loopback (okhttp's MockWebServer with a Dispatcher), every answer computed from State. */
package server;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static server.State.*;

public final class Backend extends Dispatcher {
    interface H { Object on(Req r) throws Exception; }

    /** An error answer in the shape ErrorParser reads: {"error", "error_detail": {code, message}}. */
    static final class Err extends RuntimeException {
        final int http, code;
        Err(int http, int code, String msg) { super(msg); this.http = http; this.code = code; }
        Err(String msg) { this(422, 422, msg); }
    }

    static final Gson G = new Gson();
    private static final List<Object[]> ROUTES = new ArrayList<>();
    private static MockWebServer server;
    private static ScheduledExecutorService ticker;

    /** Starts the server (once) and returns its base URL, e.g. http://127.0.0.1:PORT. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            if (ROUTES.isEmpty()) {
                Accounts.routes(); Market.routes(); Trading.routes(); Funds.routes(); Social.routes(); Content.routes();
            }
            server = new MockWebServer();
            server.setDispatcher(new Backend());
            server.start(InetAddress.getLoopbackAddress(), 0);
            ticker = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "backend-ticker"); t.setDaemon(true); return t; });
            ticker.scheduleAtFixedRate(Backend::tick, 1, 1, TimeUnit.SECONDS);
        }
        return base();
    }

    public static synchronized void stop() throws IOException {
        if (server == null) return;
        ticker.shutdownNow();
        server.shutdown();
        server = null;
    }

    /** Forgets every user, account, order and record (products and prices start over; open price sockets stay, as they carry no user). */
    public static void reset() { synchronized (LOCK) { S = new State(); Sockets.ORDER.clear(); Sockets.IM.clear(); } }

    public static String base() {
        return new HttpUrl.Builder().scheme("http").host(InetAddress.getLoopbackAddress().getHostAddress())
                .port(server.getPort()).build().toString().replaceAll("/$", "");
    }

    /** The URL config (UrlModel) naming this server's own addresses. */
    public static JsonObject urlConfig() {
        String b = base();
        return o("url", o("api", b, "web", b + "/web", "h5", b + "/h5", "mobile_h5", b + "/m",
                "static_file", b + "/static", "im_static_file", b + "/imfiles/", "im_api", b + "/imapi",
                "im_socket", b + "/im", "market_api", b + "/market", "trade_api", b + "/trade",
                "websocket_order", b + "/order", "websocket_price", b + "/price"));
    }

    /** Writes the cached URL config where ConfigUrlManager.getCachedUrl reads it (prefs file sp_config). */
    public static void pointApp(Context c) {
        String file = c.getString(c.getResources().getIdentifier("sp_config", "string", c.getPackageName()));
        String json = urlConfig().toString();
        c.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                .putString("CONFIG_RELEASE", json).putString("CONFIG_DEBUG", json).commit();
    }

    /** One price step for every product, with the fills, alerts and pushes it causes. */
    public static void tick() { synchronized (LOCK) { Market.tick(); } }

    // ---- hooks for tests ----

    /** Back office: publishes the market article on a product's move; JPush brings it to every user's app. */
    public static void pushArticle(String productId) { synchronized (LOCK) { Content.pushArticle(productId); } }

    /** The last verification code sent to a phone number or e-mail address (null if none). */
    public static String lastCode(String target) { synchronized (LOCK) { return S.codes.get(target); } }

    /** A system notification for a user (also pushed to their JPush alias), as the backend sends on its own events. */
    public static void notify(String uid, String title, String content) { synchronized (LOCK) { Content.notify(uid, 0, title, content); } }

    /** The text of the captcha image last issued for key k (users/captcha_url?k=). */
    public static String captcha(String k) { synchronized (LOCK) { return S.captchas.get(k); } }

    /** A test's own payment: marks the unpaid deposit paid and credits the account. */
    public static void markDepositPaid(int id) {
        synchronized (LOCK) {
            for (Map.Entry<String, List<JsonObject>> e : S.lists.entrySet())
                if (e.getKey().startsWith("deposits:"))
                    for (JsonObject d : e.getValue()) if (d.get("id").getAsInt() == id) { Funds.paid(d); return; }
            throw new IllegalArgumentException("no deposit " + id);
        }
    }

    /** Back office: publishes an app release (served at static/apk/VERSION.apk); older apps' version checks then offer it. */
    public static void publishApk(String version, String notes, byte[] apk) throws Exception {
        synchronized (LOCK) {
            S.files.put("static/apk/" + version + ".apk", apk);
            StringBuilder md5 = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(apk)) md5.append(String.format("%02x", x));
            S.list("releases").add(o("title", "发现新版本", "content", notes, "latest_version", version, "available", true,
                    "apk_url", base() + "/static/apk/" + version + ".apk", "apk_md5", md5.toString()));
        }
    }

    /** Time passing for a test: moves the user's order history a week back, as if traded last week. */
    public static void weekAgo(String phone) {
        synchronized (LOCK) {
            for (JsonObject h : Trading.acct(str(Accounts.byLogin(phone), "id")).hist) h.addProperty("t", h.get("t").getAsLong() - 7 * 86400000L);
        }
    }

    /** Back office: publishes a video in a category (school level 0); video lists then page through it, newest first. */
    public static void publishVideo(String title, int category) {
        synchronized (LOCK) { Content.video(S, S.next(), title, "", 60, category, 0, ""); }
    }

    /** Back office: publishes a market article in a category (newest first); article lists then page through it. */
    public static void publishArticle(String title, String content, int category) {
        synchronized (LOCK) {
            S.list("articles").add(0, o("id", S.next(), "category", category, "title", title, "content", content,
                    "product_name", "", "product_symbol", "", "published_at", iso(now()), "side", 1));
        }
    }

    /** Time passing for a test: moves the user's closed trades into last month, as if made then. */
    public static void monthAgo(String phone) {
        synchronized (LOCK) {
            long t = Social.span(Social.prev(Social.current()))[0] + 86400000L;
            for (JsonObject r : Trading.acct(str(Accounts.byLogin(phone), "id")).recs) r.addProperty("u", t);
        }
    }

    /** Back office: approves the user's real-name identity on file (the app then sees advanced_identity_at). */
    public static void approveIdentity(String phone) {
        synchronized (LOCK) {
            JsonObject u = Accounts.byLogin(phone);
            if (S.list("identity:" + u.get("id").getAsString()).isEmpty()) throw new IllegalStateException("no identity on file");
            set(u, "advanced_identity_at", iso(now()), "video_kyc_status", -1);
        }
    }

    /** Registers a route: "GET api users/&#42;/follow"; '*' matches one path segment. */
    static void on(String spec, H h) {
        String[] p = spec.split(" ");
        ROUTES.add(new Object[]{p[0], p[1], p.length > 2 ? p[2].split("/") : new String[0], h});
    }

    @Override
    public MockResponse dispatch(RecordedRequest rr) {
        try {
            synchronized (LOCK) {
                String path = rr.getRequestUrl().encodedPath();
                if (path.endsWith("/websocket")) return Sockets.upgrade(rr, path);
                Req r = new Req(rr);
                H h = null; int best = 99;
                for (Object[] rt : ROUTES) {
                    String[] sg = (String[]) rt[2];
                    if (!rt[0].equals(r.method) || !rt[1].equals(r.base) || sg.length != r.seg.length) continue;
                    int wild = 0; boolean ok = true;
                    for (int i = 0; i < sg.length && ok; i++) {
                        if (sg[i].equals("*")) wild++; else ok = sg[i].equals(r.seg[i]);
                    }
                    if (ok && wild < best) { best = wild; h = (H) rt[3]; }
                }
                if (h == null) h = Content::fileOrObject;
                Object res = h.on(r);
                return res instanceof MockResponse ? (MockResponse) res : json(200, res);
            }
        } catch (Err e) {
            return json(e.http, o("error", e.getMessage(), "error_detail", o("code", e.code, "message", e.getMessage())));
        } catch (com.google.gson.JsonParseException | NumberFormatException e) {
            return json(422, o("error", "参数格式错误", "error_detail", o("code", 422, "message", String.valueOf(e.getMessage()))));
        } catch (Exception e) {
            return json(500, o("error", "500 " + e));
        }
    }

    static MockResponse json(int code, Object body) {
        String s = body instanceof JsonElement ? body.toString() : G.toJson(body);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(s);
    }

    private static final Pattern Q = Pattern.compile("q\\[(\\w+?)_eq]");

    /** A page of a list under its key, with the paging headers ResponseCallback reads;
     *  q[field_eq] filters are applied first. */
    static MockResponse page(Req r, String key, List<JsonObject> items) {
        List<JsonObject> l = new ArrayList<>(items);
        for (Map.Entry<String, List<String>> e : r.q.entrySet()) {
            Matcher m = Q.matcher(e.getKey());
            String v = e.getValue().get(0);
            if (m.matches() && !v.isEmpty()) l.removeIf(j -> !j.has(m.group(1)) || !j.get(m.group(1)).getAsString().equals(v));
        }
        int per = r.i("per_page", r.i("limit", 20)), pg = Math.max(1, r.i("page", 1)), total = l.size();
        int off = Math.min(total, r.i("offset", (pg - 1) * per));
        MockResponse m = json(200, o(key, l.subList(off, Math.min(total, off + per))));
        return m.setHeader("X-Total-Pages", Math.max(1, (total + per - 1) / per)).setHeader("X-Per-Page", per)
                .setHeader("X-Page", pg).setHeader("X-Total", total).setHeader("X-Offset", off);
    }

    /** A trade/market API answer: ApiData {status: 1, data}. */
    static JsonObject data(Object d) { return o("status", 1, "data", d); }

    static Map<String, String> fix(String text) {
        Map<String, String> m = new HashMap<>();
        for (String f : text.split("\\|")) {
            int i = f.indexOf('=');
            if (i > 0) m.put(f.substring(0, i), f.substring(i + 1));
        }
        return m;
    }
}
