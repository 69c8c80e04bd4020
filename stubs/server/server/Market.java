/* Part of the app's backend stand-in: products and their prices (a deterministic random walk per
 * product that steps every second or on Backend.tick), quotes, K-lines, search, likes and alerts. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static server.Backend.*;
import static server.State.*;

final class Market {
    /** One product and its tick history (times, mid prices). */
    static final class P {
        String id, sym, code, cn, en, cur;
        int cat, pc, lev;
        double px, prev;
        Random walk;
        final List<Long> t = new ArrayList<>();
        final List<Double> ps = new ArrayList<>();

        void step(long at, double vol) {
            px = round(px * Math.exp(vol * walk.nextGaussian()), pc);
            t.add(at);
            ps.add(px);
        }

        /** The app's sub-category (0-5: US, A, HK shares, indices, forex, commodities); bitcoin lists with the commodities. */
        int sub() { return Math.min(cat, 5); }
        double spread() { return Math.max(Math.pow(10, -pc), round(px * 0.0002, pc)); }
        double bid() { return round(px - spread() / 2, pc); }
        double ask() { return round(bid() + spread(), pc); }
        long last() { return t.get(t.size() - 1); }
    }

    static void seed(State s) {
        String[] cat = {
                "EUR/USD,欧元美元,Euro,4,5,100,1.085", "GBP/USD,英镑美元,Pound,4,5,100,1.27",
                "USD/JPY,美元日元,Yen,4,3,100,151.2", "AUD/USD,澳元美元,Aussie,4,5,100,0.655",
                "XAU/USD,黄金,Gold,5,2,50,2350", "XAG/USD,白银,Silver,5,3,50,28.5",
                "USOIL,美原油,US Oil,5,2,20,78.5", "US30,道琼斯,Dow Jones,3,1,20,39000",
                "BTC/USD,比特币,Bitcoin,6,2,5,65000", "USD/MXN,美元/比索(墨),Peso,4,5,100,17.05",
                "GOLD,伦敦金,London Gold,5,2,50,2350", "GBP/JPY,英镑/日元,Pound Yen,4,3,100,192.3"};
        long t0 = now() - 3000 * 60000L;
        for (int i = 0; i < cat.length; i++) {
            String[] f = cat[i].split(",");
            P p = new P();
            p.id = String.valueOf(i + 1); p.sym = f[0]; p.code = f[0].replace("/", ""); p.cn = f[1]; p.en = f[2];
            p.cat = Integer.parseInt(f[3]);
            p.cur = p.cat == 4 ? p.code.substring(3) : "USD"; p.pc = Integer.parseInt(f[4]); p.lev = Integer.parseInt(f[5]);
            p.px = Double.parseDouble(f[6]);
            p.walk = new Random(p.code.hashCode());
            for (int d = 400; d > 0; d--) p.step(t0 - d * 86400000L, 0.008);
            for (int m = 0; m < 3000; m++) {
                if (m == 3000 - 1440) p.prev = p.px;
                p.step(t0 + m * 60000L, 0.0003);
            }
            s.products.put(p.id, p);
        }
    }

    static void tick() {
        long at = now();
        for (P p : S.products.values()) {
            p.step(at, 0.0002);
            new com.wilddog.client.Wilddog("/").child("products/" + p.sym.replace("/", "-").toLowerCase()).setValue(Backend.G.fromJson(o("precision", p.pc,
                    "security_id", p.code, "name", p.cn, "time", String.valueOf(p.last()), "symbol", p.sym, "currency", p.cur, "leverage", String.valueOf(p.lev),
                    "offer_price", String.valueOf(p.ask()), "bid_price", String.valueOf(p.bid())), java.util.Map.class));
            Sockets.price(p);
            Trading.onPrice(p);
            alerts(p);
        }
    }

    static P get(String idOrSymbol) {
        for (P p : S.products.values())
            if (p.id.equals(idOrSymbol) || p.sym.equalsIgnoreCase(idOrSymbol) || p.code.equalsIgnoreCase(idOrSymbol)) return p;
        throw err(404, "产品不存在");
    }

    /** USD value of one unit of a currency, from the USD/xxx product. */
    static double rate(String cur) {
        if (cur == null || cur.equals("USD")) return 1;
        for (P p : S.products.values()) if (p.code.equals("USD" + cur)) return 1 / p.px;
        return 1;
    }

    static String px(P p, double v) { return String.format(java.util.Locale.US, "%." + p.pc + "f", v); }

    static JsonObject json(P p, JsonObject viewer) {
        int[] bs = Trading.counts(p.code);
        String uid = viewer == null ? "" : viewer.get("id").getAsString();
        return o("id", p.id, "symbol", p.sym, "name", p.cn, "en_name", p.en, "category", p.cat, "sub_category", p.sub(),
                "precision", p.pc, "current_price", px(p, p.px), "price", px(p, p.px), "prev_close", p.prev,
                "change_in_percent", round((p.px - p.prev) / p.prev * 100, 2), "usd_rate", rate(p.cur), "leverage", p.lev,
                "status", true, "published", true, "bid_price", p.bid(), "offer_price", p.ask(), "currency", p.cur,
                "satoshi", 1, "t", p.last(), "like", liked(uid, "Product", p.id) >= 0,
                "subscribe", !alertsOf(uid, p.id).isEmpty(), "orders_count", bs[0] + bs[1], "buy_count", bs[0],
                "sell_count", bs[1], "month_buy_cnt", bs[0], "month_sell_cnt", bs[1]);
    }

    static List<JsonObject> all(Req r, Iterable<P> ps) {
        List<JsonObject> l = new ArrayList<>();
        for (P p : ps) l.add(json(p, r.user));
        return l;
    }

    static List<P> find(String kw) {
        List<P> l = new ArrayList<>();
        String k = kw == null ? "" : kw.toLowerCase().replace("/", "");
        for (P p : S.products.values())
            if ((p.code + p.cn + p.en).toLowerCase().contains(k)) l.add(p);
        return l;
    }

    static int liked(String uid, String type, String id) {
        List<JsonObject> l = S.list("likes:" + uid);
        for (int i = 0; i < l.size(); i++)
            if (l.get(i).get("obj_type").getAsString().equals(type) && l.get(i).get("obj_id").getAsString().equals(id)) return i;
        return -1;
    }

    static void like(String uid, String type, List<String> ids, boolean add) {
        for (String id : ids) {
            int i = liked(uid, type, id);
            if (add && i < 0) S.list("likes:" + uid).add(o("obj_type", type, "obj_id", id));
            if (!add && i >= 0) S.list("likes:" + uid).remove(i);
        }
    }

    static List<JsonObject> alertsOf(String uid, String pid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : S.list("alerts")) if (a.get("user_id").getAsString().equals(uid) && (pid == null || a.get("product_id").getAsString().equals(pid))) l.add(a);
        return l;
    }

    /** A crossed alert bound becomes a notification for its user and is cleared. */
    static void alerts(P p) {
        for (JsonObject a : S.list("alerts")) {
            if (!a.get("product_id").getAsString().equals(p.id)) continue;
            for (String k : new String[]{"greater_than_price", "less_than_price"}) {
                String v = State.str(a, k);
                if (v == null || v.isEmpty()) continue;
                double lim = Double.parseDouble(v);
                if (k.startsWith("g") ? p.px >= lim : p.px <= lim) {
                    a.addProperty(k, "");
                    Content.notify(a.get("user_id").getAsString(), 2, "价格提醒", p.cn + " 当前价格 " + px(p, p.px) + (k.startsWith("g") ? " 已高于 " : " 已低于 ") + v);
                }
            }
        }
    }

    static JsonObject alert(Req r) {
        String uid = r.uid(), pid = get(r.need("product_id")).id;
        List<JsonObject> l = alertsOf(uid, pid);
        JsonObject a = l.isEmpty() ? o("id", String.valueOf(S.next()), "user_id", uid, "product_id", pid) : l.get(0);
        if (l.isEmpty()) S.list("alerts").add(a);
        for (String k : new String[]{"greater_than_price", "less_than_price"}) a.addProperty(k, r.p(k, ""));
        if (State.str(a, "greater_than_price").isEmpty() && State.str(a, "less_than_price").isEmpty()) S.list("alerts").remove(a);
        return o("msg", "ok", "subscribe_price", a);
    }

    private static final Pattern PERIOD = Pattern.compile("(\\d*)(month|mon|min|m|hour|h|day|d|week|w)");

    /** Bars of a period (1m, 5min, 1h, 1d, 1w, 1mon ...) aggregated from the ticks, from a start time; a month bar's time in the given pattern. */
    static JsonArray bars(P p, String period, long from, int count, String month) {
        Matcher m = PERIOD.matcher(period == null ? "" : period);
        boolean f = m.find();
        int n = f && !m.group(1).isEmpty() ? Integer.parseInt(m.group(1)) : 1;
        String g = f ? m.group(2) : "m", u = g.startsWith("mo") ? "mon" : g.substring(0, 1);
        long iv = n * (u.equals("m") ? 60000L : u.equals("h") ? 3600000L : u.equals("d") ? 86400000L : 0);
        String pat = u.equals("m") ? "yyyyMMddHHmm" : u.equals("h") ? "yyyyMMddHH" : u.equals("mon") ? month : "yyyyMMdd";
        List<JsonObject> out = new ArrayList<>();
        long key = Long.MIN_VALUE, s = 0, last = 0;
        double op = 0, hi = 0, lo = 0, cl = 0;
        Calendar cal = Calendar.getInstance(State.TZ);
        for (int i = 0; i <= p.ps.size(); i++) {
            boolean end = i == p.ps.size();
            long t = end ? 0 : p.t.get(i), k = 0, st = t, off = State.TZ.getOffset(t);
            if (iv > 0) { k = (t + off) / iv; st = k * iv - off; }
            else if (u.equals("w")) k = (t + off + 3 * 86400000L) / (7 * 86400000L);
            else { cal.setTimeInMillis(t); k = cal.get(Calendar.YEAR) * 12L + cal.get(Calendar.MONTH); }
            if (end || k != key) {
                if (key != Long.MIN_VALUE && s >= from)
                    out.add(o("t", fmt(s, pat), "o", px(p, op), "h", px(p, hi), "l", px(p, lo), "c", px(p, cl), "s", s, "e", iv > 0 ? s + iv : last));
                if (end) break;
                key = k; s = st; op = hi = lo = p.ps.get(i);
            }
            cl = p.ps.get(i); last = t;
            hi = Math.max(hi, cl); lo = Math.min(lo, cl);
        }
        JsonArray a = new JsonArray();
        for (JsonObject j : out.subList(Math.max(0, out.size() - count), out.size())) a.add(j);
        return a;
    }

    static long time(String v) {
        if (v == null || v.isEmpty()) return 0;
        if (v.matches("\\d+")) return v.length() > 11 ? Long.parseLong(v) : Long.parseLong(v) * 1000;
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(State.TZ);
            return f.parse(v).getTime();
        } catch (java.text.ParseException e) { throw err("时间格式错误"); }
    }

    static void routes() {
        on("GET api products", r -> {
            List<P> l = new ArrayList<>();
            List<String> syms = r.list("symbols[]");
            for (P p : S.products.values())
                if ((syms.isEmpty() || syms.contains(p.sym) || syms.contains(p.code)) && (!r.has("category") || r.p("category").equals(String.valueOf(p.cat)))
                        && (!r.has("sub_category") || r.p("sub_category").equals(String.valueOf(p.sub())))) l.add(p);
            return page(r, "products", all(r, l));
        });
        on("GET api products/head", r -> {
            List<P> l = new ArrayList<>();
            for (P p : S.products.values()) if (!r.has("category") || r.p("category").equals(String.valueOf(p.cat))) l.add(p);
            return o("products", all(r, l.subList(0, Math.min(4, l.size()))));
        });
        Backend.H hot = r -> {
            List<P> l = new ArrayList<>(S.products.values());
            l.sort(Comparator.comparingInt(p -> -Trading.counts(p.code)[0] - Trading.counts(p.code)[1]));
            List<JsonObject> ps = all(r, l.subList(0, Math.min(r.i("limit", 6), l.size())));
            // the discovery tab's one hot product (limit 1) is read as a fraction (NewDiscoveryTradeLayout), longer lists as percents
            if (r.i("limit", 6) == 1) for (JsonObject j : ps) j.addProperty("change_in_percent", j.get("change_in_percent").getAsDouble() / 100);
            return o("products", ps);
        };
        on("GET api products/hot", hot);
        on("GET api products/ranging_list", r -> {
            List<P> l = new ArrayList<>(S.products.values());
            l.sort(Comparator.comparingDouble(p -> (p.px - p.prev) / p.prev * ("asc".equals(r.p("order")) ? 1 : -1)));
            return o("products", all(r, l));
        });
        on("GET api products/recommend", hot);
        on("GET api broker_products", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (P p : S.products.values())
                l.add(o("c", p.code, "CN", p.cn, "EN", p.en, "y", p.cur, "i", p.id, "ex", p.cat, "z", State.TZ.getID(),
                        "l", p.lev, "p", p.pc, "pe", 1, "si", 1, "hs", 0, "simpleDelegate", true));
            return o("broker_products", l);
        });
        Backend.H one = r -> o("product", json(get(r.has("symbol") ? r.p("symbol") : r.seg(1)), r.user));
        on("GET api products/*", one);
        on("GET api products/status", one);
        on("GET api products/detail", one);
        on("GET api products/likes", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject k : r.my("likes"))
                if (k.get("obj_type").getAsString().equals("Product")) l.add(json(get(k.get("obj_id").getAsString()), r.user));
            return page(r, "products", l);
        });
        on("POST api products/liked_sort", r -> {
            List<JsonObject> l = r.my("likes");
            int i = liked(r.uid(), "Product", get(r.need("id")).id);
            if (i < 0) throw err("未添加自选");
            l.add(Math.max(0, Math.min(l.size() - 1, r.i("position", 0))), l.remove(i));
            return o("msg", "ok");
        });
        on("GET api products/search", r -> {
            String kw = r.p("keyword", r.p("q", r.p("name", r.p("q[name_or_symbol_or_en_name_cont]", ""))));
            if (r.user != null && !kw.isEmpty()) r.my("searches").add(o("keyword", kw));
            return page(r, "products", all(r, find(kw)));
        });
        on("GET api products/search_history", r -> {
            List<P> l = new ArrayList<>();
            for (JsonObject k : r.my("searches")) for (P p : find(k.get("keyword").getAsString())) if (!l.contains(p)) l.add(p);
            return o("products", all(r, l));
        });
        on("DELETE api products/clear_search", r -> { r.my("searches").clear(); return o("msg", "ok"); });
        on("GET api products/ranging_list", r -> {
            List<JsonObject> l = all(r, S.products.values());
            l.sort(Comparator.comparingDouble(j -> j.get("change_in_percent").getAsDouble() * ("asc".equals(r.p("order")) ? 1 : -1)));
            return o("products", l);
        });
        on("POST api products/*/schedules", r -> {
            P p = get(r.seg(1));
            List<JsonObject> l = new ArrayList<>();
            Calendar c = Calendar.getInstance(State.TZ);
            c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
            for (int d = 0; d < 7; d++, c.add(Calendar.DAY_OF_MONTH, 1)) {
                int w = c.get(Calendar.DAY_OF_WEEK);
                l.add(o("feed", p.cat == 6 || (w != Calendar.SATURDAY && w != Calendar.SUNDAY), "start", State.iso(c.getTimeInMillis())));
            }
            return o("schedules", l);
        });
        Backend.H mix = r -> {
            String kw = r.p("keyword", r.p("q", ""));
            int lim = r.i("limit", 20);
            List<JsonObject> us = new ArrayList<>();
            if (!r.seg(1).equals("products"))
                for (JsonObject u : S.users.values())
                    if (u.get("name").getAsString().contains(kw) && us.size() < lim) {
                        JsonObject j = Accounts.pub(u, r.user);
                        us.add(o("id", j.get("id").getAsInt(), "name", j.get("name"), "avatar_url", j.get("avatar_url"), "follow", j.get("follow"),
                                "month_profit_rate", j.get("month_profit_rate").getAsString(), "month_winning_percentage", j.get("month_winning_percentage").getAsString()));
                    }
            List<JsonObject> ps = r.seg(1).equals("users") ? new ArrayList<>() : all(r, find(kw));
            return o("products", ps.subList(0, Math.min(lim, ps.size())), "users", us);
        };
        on("GET api search/user_and_products", mix);
        on("GET api search/products", mix);
        on("GET api search/users", mix);
        Backend.H likes = r -> {
            List<String> ids = new ArrayList<>(r.list("obj_ids[]"));
            if (r.has("obj_id")) ids.add(r.p("obj_id"));
            if (ids.isEmpty()) r.need("obj_id");
            String type = r.p("obj_type", "Product").equalsIgnoreCase("product") ? "Product" : r.p("obj_type");
            if (type.equals("Product")) for (int i = 0; i < ids.size(); i++) ids.set(i, get(ids.get(i)).id);
            like(r.uid(), type, ids, r.method.equals("POST"));
            return o("msg", "ok");
        };
        on("POST api likes", likes);
        on("POST api likes/batch_like", likes);
        on("DELETE api likes", likes);
        on("DELETE api likes/batch_unlike", likes);
        on("GET api subscribe_prices", r -> o("subscribe_prices", alertsOf(r.uid(), r.has("product_id") ? get(r.p("product_id")).id : null)));
        on("POST api subscribe_prices/create_or_update", r -> alert(r));
        on("GET market newest-quote", r -> {
            JsonObject m = new JsonObject();
            for (String c : r.p("productCodes", "").split(","))
                if (!c.isEmpty()) {
                    P p = get(c);
                    m.add(p.code, o("p", p.code, "b", p.bid(), "a", p.ask(), "s", 0, "l", 0, "t", p.last()));
                }
            return Backend.data(m);
        });
        on("GET market kline/*/*", r -> bars(get(r.seg(1)), r.seg(2), time(r.p("st")), r.i("count", 200), "yyyyMM"));
        on("GET api products/quotes", r -> {
            P p = get(r.p("code", r.p("symbol")));
            JsonArray a = bars(p, r.p("mode", "1min"), time(r.p("start_ts")), r.i("limit", 300), "yyyyMMdd"); // CandleChartFragment reads every bar's time as yyyyMMdd
            return o("symbol_type", p.code + "_" + r.p("mode", "1min"), "quotes", a);
        });
    }
}
