/* Part of the app's backend stand-in: the one shared state (users, sessions, codes, follows,
 * products, trade accounts, record lists, files) and the JSON and time helpers. */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

final class State {
    static final TimeZone TZ = TimeZone.getTimeZone("Asia/Shanghai");
    static final Object LOCK = new Object();
    static State S = new State();

    final Random rnd = new Random(20240601L);
    int seq = 1000;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> pw = new HashMap<>(), tokens = new HashMap<>(), codes = new HashMap<>(), captchas = new HashMap<>();
    final Map<String, Set<String>> follows = new HashMap<>();
    final Map<String, List<JsonObject>> lists = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Market.P> products = new LinkedHashMap<>();
    final Map<String, Trading.Acct> accts = new HashMap<>();
    final Map<String, Long> imRead = new HashMap<>();

    State() {
        Market.seed(this);
        Content.seed(this);
    }

    int next() { return ++seq; }

    JsonObject byToken(String t) {
        String id = t == null ? null : tokens.get(t);
        return id == null ? null : users.get(id);
    }

    String issue(String uid, String kind) {
        String t = kind + Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + next();
        tokens.put(t, uid);
        return t;
    }

    List<JsonObject> list(String key) { return lists.computeIfAbsent(key, k -> new ArrayList<>()); }

    JsonObject find(String key, String id) {
        for (JsonObject j : list(key)) if (j.get("id").getAsString().equals(id)) return j;
        throw err(404, "记录不存在");
    }

    Set<String> followees(String uid) { return follows.computeIfAbsent(uid, k -> new HashSet<>()); }

    /** Sends a 6-digit code to a phone or e-mail: kept here, read by tests through Backend.lastCode. */
    String sendCode(String target) {
        String c = String.valueOf(100000 + rnd.nextInt(900000));
        codes.put(target, c);
        return c;
    }

    void checkCode(String target, String code, boolean consume) {
        if (target == null || code == null || !code.equals(codes.get(target))) throw err(422, 42201, "验证码错误");
        if (consume) codes.remove(target);
    }

    static Backend.Err err(String m) { return new Backend.Err(m); }

    static Backend.Err err(int http, String m) { return new Backend.Err(http, http, m); }

    static Backend.Err err(int http, int code, String m) { return new Backend.Err(http, code, m); }

    static long now() { return System.currentTimeMillis(); }

    static String fmt(long ms, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TZ);
        return f.format(new Date(ms));
    }

    static String iso(long ms) { return fmt(ms, "yyyy-MM-dd'T'HH:mm:ssXXX"); }

    static double round(double v, int pc) { double f = Math.pow(10, pc); return Math.round(v * f) / f; }

    static JsonObject o(Object... kv) { return set(new JsonObject(), kv); }

    static JsonObject set(JsonObject j, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : Backend.G.toJsonTree(v));
        }
        return j;
    }

    static String str(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : null; }

    static double num(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsDouble() : 0; }
}
