/* Part of the app's backend stand-in: monthly trading competitions and rankings computed from
 * the trades made, and the IM socket with its topics and messages. */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Backend.*;
import static server.State.*;

final class Social {
    /** Competition id yyyyMM: the calendar month, from its first to its last day. */
    static long[] span(int id) {
        Calendar c = Calendar.getInstance(State.TZ);
        c.clear();
        c.set(id / 100, id % 100 - 1, 1);
        long b = c.getTimeInMillis();
        c.add(Calendar.MONTH, 1);
        return new long[]{b, c.getTimeInMillis()};
    }

    static int current() { return Integer.parseInt(fmt(now(), "yyyyMM")); }

    static int prev(int id) { return id % 100 == 1 ? (id / 100 - 1) * 100 + 12 : id - 1; }

    /** Everyone with closed trades in the month, ranked by profit rate. */
    static List<JsonObject> ranking(int id, JsonObject viewer) {
        long[] s = span(id);
        List<JsonObject> l = new ArrayList<>();
        JsonObject comp = brief(id);
        for (Trading.Acct a : S.accts.values()) {
            double pnl = 0;
            int n = 0;
            for (JsonObject r : a.recs) if (r.get("u").getAsLong() >= s[0] && r.get("u").getAsLong() < s[1]) { pnl += r.get("RP").getAsDouble(); n++; }
            if (n > 0) l.add(o("trading_competition_id", String.valueOf(id), "trading_competition", comp,
                    "user", Accounts.pub(S.users.get(a.uid), viewer), "trading_value", pnl / (Trading.START + a.deposits) * 100));
        }
        l.sort(Comparator.comparingDouble(j -> -j.get("trading_value").getAsDouble()));
        for (int i = 0; i < l.size(); i++) set(l.get(i), "ranking", i + 1, "postion", i, "trading_value", round(l.get(i).get("trading_value").getAsDouble(), 2));
        return l;
    }

    static JsonObject brief(int id) {
        long[] s = span(id);
        return o("id", id, "title", "交易大赛 " + fmt(s[0], "yyyy年MM月"), "begin_dt", iso(s[0]), "end_dt", iso(s[1] - 1000),
                "state", now() < s[0] ? 0 : now() < s[1] ? 1 : -1);
    }

    static JsonObject detail(int id, JsonObject viewer) {
        if (id > current() || id < 200001 || id % 100 < 1 || id % 100 > 12) throw err(404, "比赛不存在");
        List<JsonObject> l = ranking(id, viewer);
        int orders = 0;
        long[] s = span(id);
        for (Trading.Acct a : S.accts.values()) for (JsonObject h : a.hist) if (h.get("t").getAsLong() >= s[0] && h.get("t").getAsLong() < s[1]) orders++;
        JsonObject d = brief(id);
        return o("trading_competition", set(d, "summary", "按当月平仓收益率排名", "max_competition_ranking", l.size(), "orders_cnt", orders, "invited_cnt", 0,
                "trading_competition_users_count", l.size(), "trading_competition_users", l.subList(0, Math.min(10, l.size())),
                "items", new Object[]{o("start_ranking", 1, "end_ranking", 1, "item_name", "冠军", "item_summary", "100 USD 赠金"),
                        o("start_ranking", 2, "end_ranking", 3, "item_name", "优胜", "item_summary", "50 USD 赠金")}));
    }

    static int cid(Req r) { return Integer.parseInt(r.has("trading_competition_id") ? r.p("trading_competition_id") : r.p("id", String.valueOf(current()))); }

    static List<JsonObject> rank(Req r, String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject u : S.users.values()) l.add(Accounts.pub(u, r.user));
        l.removeIf(j -> j.get("trade_count").getAsInt() == 0 && !key.equals("followers_count"));
        l.sort(Comparator.comparingDouble(j -> -j.get(key).getAsDouble()));
        for (int i = 0; i < l.size(); i++) l.get(i).addProperty("postion", i);
        return l;
    }

    static void routes() {
        on("GET api trading_competitions/current", r -> detail(current(), r.user));
        on("GET api trading_competitions/*", r -> detail(Integer.parseInt(r.seg(1)), r.user));
        on("GET api trading_competitions/*/prev", r -> detail(prev(Integer.parseInt(r.seg(1))), r.user));
        on("GET api trading_competitions", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (int id = current(), i = 0; i < 12; i++, id = prev(id)) { JsonObject b = brief(id); b.addProperty("id", String.valueOf(id)); l.add(b); }
            return page(r, "trading_competitions", l);
        });
        on("GET api trading_competition_users", r -> {
            if (r.has("trading_competition_id") || !r.has("user_id")) return page(r, "trading_competition_users", ranking(cid(r), r.user));
            List<JsonObject> l = new ArrayList<>();
            for (int id = current(), i = 0; i < 12; i++, id = prev(id))
                for (JsonObject j : ranking(id, r.user)) if (str(j.getAsJsonObject("user"), "id").equals(r.p("user_id"))) l.add(j);
            return page(r, "trading_competition_users", l);
        });
        on("GET api trading_competition_users/recommends", r -> {
            List<JsonObject> l = ranking(cid(r), r.user);
            return o("trading_competition_users", l.subList(0, Math.min(3, l.size())));
        });
        on("GET api trading_competition_users/find_by_trading_competition", r -> {
            String uid = r.p("user_id", r.uid());
            for (JsonObject j : ranking(cid(r), r.user)) if (str(j.getAsJsonObject("user"), "id").equals(uid)) return o("trading_competition_user", j);
            return o("trading_competition_user", null);
        });
        on("GET api ranks", r -> page(r, "users", rank(r, "month_profit_rate")));
        on("GET api ranks/win", r -> page(r, "users", rank(r, "month_winning_percentage")));
        on("GET api ranks/follow", r -> page(r, "users", rank(r, "followers_count")));
        on("POST imapi upload", r -> {
            if (r.files.isEmpty()) throw err("file 不能为空");
            String name = "imfiles/" + S.next() + "-" + r.raw.getHeader("X-SolbeTia-TopicId");
            S.files.put(name, r.files.values().iterator().next());
            return o("url", Backend.base() + "/" + name, "width", r.raw.getHeader("X-SolbeTia-Img-Width"), "height", r.raw.getHeader("X-SolbeTia-Img-Height"));
        });
    }

    // ---- IM (format of the app's ImParser): a public room and one P2P topic per user pair ----
    static final long PUBLIC = 0x1000000000000001L, P2P = 0x4000000000000000L, IDS = (1L << 28) - 1;

    static List<JsonObject> topics(String uid) {
        List<JsonObject> l = new ArrayList<>();
        l.add(topic(PUBLIC, uid));
        for (String k : S.lists.keySet())
            if (k.startsWith("im:") && !k.equals("im:" + PUBLIC) && members(Long.parseLong(k.substring(3))).contains(uid)) l.add(topic(Long.parseLong(k.substring(3)), uid));
        return l;
    }

    static List<String> members(long topic) {
        List<String> m = new ArrayList<>();
        if (topic == PUBLIC) m.addAll(S.users.keySet());
        else if ((topic & 0xF000000000000000L) == P2P) { m.add(String.valueOf((topic >>> 28) & IDS)); m.add(String.valueOf(topic & IDS)); }
        else if (topic >>> 60 == 5 || topic >>> 60 == 6) m.add(String.valueOf(topic & 0x0FFFFFFFFFFFFFFFL));
        return m;
    }

    static long p2p(long a, long b) { return P2P | Math.min(a, b) << 28 | Math.max(a, b); }

    static long read(String uid, long topic) { return S.imRead.getOrDefault(uid + ":" + topic, 0L); }

    static void markRead(String uid, long topic) {
        List<JsonObject> ms = S.list("im:" + topic);
        if (!ms.isEmpty()) S.imRead.put(uid + ":" + topic, ms.get(ms.size() - 1).get("102").getAsLong());
    }

    static JsonObject topic(long t, String uid) {
        List<JsonObject> ms = S.list("im:" + t);
        JsonObject last = ms.isEmpty() ? null : ms.get(ms.size() - 1);
        int unread = 0;
        for (JsonObject m : ms) if (m.get("102").getAsLong() > read(uid, t) && !str(m, "107").equals(uid)) unread++;
        JsonObject j = o("101", t, "908", true, "131", t == PUBLIC ? "PUBLIC" : "P2P", "922", "WRITE", "916", t == PUBLIC ? Sockets.IM.size() : 2,
                "917", unread, "915", t == PUBLIC ? "公共聊天室" : "");
        if (last != null) set(j, "900", str(last, "111"), "903", last.get("102"), "902", last.get("114"), "105", last.get("105"));
        for (String m : members(t))
            if (t != PUBLIC && !m.equals(uid) && S.users.containsKey(m)) set(j, "913", m, "924", str(S.users.get(m), "name"), "923", str(S.users.get(m), "avatar_url"));
        return j;
    }

    static JsonObject profile(JsonObject u) { return o("107", str(u, "id"), "108", str(u, "name"), "109", str(u, "avatar_url"), "130", u.get("level")); }

    /** The customer-service agent's admin record: its id, type, WeChat QR code (142) and number (143). */
    static JsonObject admin() { JsonObject c = Accounts.cs(); return o("107", str(c, "id"), "TP", "CS", "142", str(c, "wx_code"), "143", str(c, "wx_number")); }

    static String fix(JsonObject m) { return rec(m.get("105").getAsString(), m); }

    static String rec(Object type, JsonObject m) {
        StringBuilder b = new StringBuilder("35=").append(type);
        for (Map.Entry<String, com.google.gson.JsonElement> e : m.entrySet())
            b.append('|').append(e.getKey()).append('=').append(e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        return b.append("|0=Z").toString();
    }

    /** Messages of a topic, newest first: the last 20, or 20 before/after an anchor id. */
    static String msgs(int type, long topic, long anchor) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : S.list("im:" + topic)) {
            long id = x.get("102").getAsLong();
            if (type == 408 || (type == 402 ? id < anchor : id > anchor)) out.add(0, x);
        }
        out = type == 403 ? out.subList(Math.max(0, out.size() - 20), out.size()) : out.subList(0, Math.min(20, out.size()));
        return "35=" + type + "|101=" + topic + "|916=" + members(topic).size() + "|914=" + out + "|0=Z";
    }

    static Sockets.Ws im(String uid) {
        return new Sockets.Ws() {
            @Override void text(String t) {
                Map<String, String> m = Backend.fix(t);
                int type = Trading.i(m.get("35"));
                long topic = m.containsKey("101") ? Long.parseLong(m.get("101")) : 0;
                if (type == 202 && m.containsKey("119")) topic = p2p(Long.parseLong(uid), Long.parseLong(m.get("119")));
                boolean member = topic == PUBLIC || members(topic).contains(uid);
                if (type == 401) ws.send("35=401|914=" + topics(uid) + "|0=Z");
                else if (type == 201 || type == 202 || type == 204 || type == 205) {
                    if (!member) { ws.send("35=102|1=50006|101=" + topic + "|0=Z"); return; }
                    if (type == 202) S.list("im:" + topic);
                    markRead(uid, topic);
                    ws.send(msgs(408, topic, 0));
                } else if (type == 206) markRead(uid, topic);
                else if (type == 402 || type == 403) ws.send(msgs(type, topic, Trading.i(m.get("102"))));
                else if (type == 412) ws.send(rec(412, topic(topic, uid)));
                else if (type == 410) {
                    // LIST_ONLINE: the topic's members with an IM socket open, from offset (980), at most limit (981)
                    List<JsonObject> on = new ArrayList<>();
                    for (String id : members(topic)) if (S.users.containsKey(id) && !Sockets.IM.getOrDefault(id, new ArrayList<>()).isEmpty()) on.add(profile(S.users.get(id)));
                    int off = Math.min(on.size(), Trading.i(m.getOrDefault("980", "0")));
                    ws.send("35=410|101=" + topic + "|916=" + on.size() + "|914=" + on.subList(off, Math.min(on.size(), off + Trading.i(m.getOrDefault("981", "50")))) + "|0=Z");
                }
                else if (type == 219) ws.send("35=219|914=[]|0=Z");
                else if (type == 413) ws.send("35=413|914=[" + admin() + "]|0=Z"); // LIST_ADMIN: the customer-service agent
                else if (type == 75 && str(Accounts.cs(), "id").equals(m.get("119"))) ws.send(rec(75, admin())); // QUERY_ADMIN_PROFILE of the agent
                else if (type == 74) {
                    List<JsonObject> l = new ArrayList<>();
                    for (String id : m.getOrDefault("111", "").split(",")) if (S.users.containsKey(id)) l.add(profile(S.users.get(id)));
                    ws.send("35=74|914=" + l + "|0=Z");
                } else if (type == 98) ws.send("35=98|101=" + topic + "|102=" + S.next() + "|0=Z");
                else if (type == 64) {
                    List<JsonObject> ms = S.list("im:" + topic);
                    ms.removeIf(x -> x.get("102").getAsString().equals(m.get("102")) && str(x, "107").equals(uid));
                    for (String u : members(topic)) Sockets.im(u, "35=62|101=" + topic + "|102=" + m.get("102") + "|0=Z");
                } else if (type == 409) { // FORWARD: a copy of the message (102) of topic 139, sent by this user into topic 101
                    if (!member) { ws.send("35=102|1=50006|101=" + topic + "|0=Z"); return; }
                    for (JsonObject o : S.list("im:" + m.get("139"))) if (o.get("102").getAsString().equals(m.get("102"))) {
                        JsonObject x = o.deepCopy();
                        profile(S.users.get(uid)).entrySet().forEach(e -> x.add(e.getKey(), e.getValue()));
                        set(x, "101", topic, "102", S.next(), "114", now());
                        S.list("im:" + topic).add(x);
                        for (String mem : members(topic)) Sockets.im(mem, fix(x));
                        return;
                    }
                } else if ((type >= 10 && type <= 15) || (type >= 91 && type <= 96)) {
                    if (!member) { ws.send("35=102|1=50006|101=" + topic + "|0=Z"); return; }
                    if (m.getOrDefault("111", "").trim().isEmpty()) return;
                    JsonObject x = set(profile(S.users.get(uid)), "105", type, "101", topic, "102", S.next(), "111", m.get("111"), "114", now());
                    for (String k : new String[]{"115", "116", "117", "118", "119", "120", "121", "134", "135", "137", "138"}) if (m.containsKey(k)) x.addProperty(k, m.get(k));
                    S.list("im:" + topic).add(x);
                    markRead(uid, topic);
                    for (String mem : members(topic)) Sockets.im(mem, fix(x));
                }
            }
        };
    }
}
