/* Part of the app's backend stand-in: trade accounts, orders, fills, positions, balances and
 * profit from the trades made; the order socket's messages and the trade REST answers. */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.wilddog.client.Wilddog;

import static server.Backend.*;
import static server.State.*;

final class Trading {
    /** Starting funds of every new (simulated) trade account, in USD. */
    static final double START = 10000;

    static final class Pos {
        String code, day;
        int dir, qty, lev;
        double avg;
        long t, u, seq;
        final List<JsonObject> fills = new ArrayList<>();
    }

    static final class Acct {
        final String id, uid;
        double cash = START, bonus, deposits;
        long ver;
        final Map<String, Pos> pos = new LinkedHashMap<>();
        final List<JsonObject> open = new ArrayList<>(), hist = new ArrayList<>(), recs = new ArrayList<>(), fees = new ArrayList<>();
        Acct(String uid) { this.uid = uid; id = "A" + uid; }
    }

    static Acct acct(String uid) { return S.accts.computeIfAbsent(uid, Acct::new); }

    static double pnl(Pos x, Market.P p) { return ((x.dir == 1 ? p.bid() : p.ask()) - x.avg) * x.qty * (x.dir == 1 ? 1 : -1); }

    static double margin(Acct a) {
        double m = 0;
        for (Pos x : a.pos.values()) { Market.P p = Market.get(x.code); m += x.qty * x.avg * Market.rate(p.cur) / x.lev; }
        return m;
    }

    static double upnl(Acct a) {
        double n = 0;
        for (Pos x : a.pos.values()) { Market.P p = Market.get(x.code); n += pnl(x, p) * Market.rate(p.cur); }
        return n;
    }

    /** Equity less the margin in use: what a new position or a withdrawal may take. */
    static double free(Acct a) { return a.cash + upnl(a) - margin(a); }

    /** A booking on the account with its line in accounts/transactions. */
    static void credit(String uid, double usd, String type, String remark) {
        Acct a = acct(uid);
        a.cash += usd;
        S.list("ledger:" + uid).add(0, o("id", String.valueOf(S.next()), "time", iso(now()), "total_sum", String.valueOf(round(usd, 2)),
                "transaction_type_name", type, "asset", String.valueOf(round(a.cash, 2)), "status_name", "已完成", "remark", remark, "xcfd_id", a.id));
    }

    // ---- order socket messages ----
    static void send(Acct a, String msg) { Sockets.order(a.uid, msg); }

    static String as(Acct a) {
        double m = margin(a), n = upnl(a), eq = a.cash + n;
        long t = now();
        return "35=AS|1=" + a.id + "|10012=" + round(a.cash - m, 2) + "|10013=" + round(m, 2) + "|10016=" + round(n, 2) + "|10008=" + t
                + "|20067=" + (++a.ver) + "|20068=" + t + "|10014=" + round(a.bonus, 2) + "|10046=0|522=1|1075="
                + (m > 0 ? (int) (eq * 100 / m) : 100) + "|1073=0";
    }

    /** Sends the account to the order socket and writes it where the app's Wilddog listener reads it. */
    static void account(Acct a) {
        send(a, as(a));
        List<JsonObject> hs = new ArrayList<>();
        for (Pos x : a.pos.values()) {
            JsonObject h = hold(x);
            Market.P m = Market.get(x.code);
            int q = x.dir == 1 ? x.qty : -x.qty;
            hs.add(o("symbol", m.sym, "name", m.cn, "product_id", m.id, "precision", m.pc, "leverage", x.lev, "qty", q, "avg_px", x.avg, "price", h.get("x"),
                    "value", q * h.get("x").getAsDouble(), "currency", m.cur, "wscurrency", m.cur, "usdRate", h.get("R"), "profit_and_loss", str(h, "n"),
                    "converted_profit_and_loss", h.get("N"), "converted_value", str(h, "N"), "timestamp", h.get("T"), "version", x.seq, "lastUpdateTime", x.u));
        }
        double m = margin(a), n = upnl(a);
        new Wilddog("/").child("accounts/" + a.uid).setValue(G.fromJson(o("accountID", a.id, "account_value", round(a.cash + n + a.bonus, 2),
                "usd_value", round(a.cash - m + n, 2), "used_margin", round(m, 2), "converted_value", a.bonus, "usdProfitAll", round(n, 2),
                "last_updated", now(), "version", a.ver, "holds", hs), Map.class));
    }

    static JsonObject hold(Pos x) {
        Market.P p = Market.get(x.code);
        double r = Market.rate(p.cur), n = pnl(x, p), mark = x.dir == 1 ? p.bid() : p.ask();
        return o("c", x.code, "q", x.qty, "l", x.lev, "p", x.avg, "P", x.avg * r, "N", round(n * r, 2), "n", n, "T", now(), "x", mark,
                "X", mark * r, "R", r, "y", p.cur, "d", x.dir, "s", x.seq, "u", x.u, "t", x.t, "si", 1);
    }

    static String ap(Acct a, String code) {
        Pos x = a.pos.get(code);
        if (x == null) return "35=AP|1=" + a.id + "|55=" + code + "|38=0|20067=" + S.next() + "|20068=" + now();
        JsonObject h = hold(x);
        return "35=AP|1=" + a.id + "|55=" + code + "|54=" + x.dir + "|38=" + x.qty + "|74=1|20067=" + x.seq + "|20068=" + x.u + "|6=" + x.avg
                + "|10009=" + h.get("P") + "|10006=" + h.get("x") + "|10007=" + h.get("X") + "|10008=" + h.get("T") + "|10010=" + x.lev
                + "|10011=" + h.get("n") + "|10016=" + h.get("N") + "|15=" + h.get("y").getAsString();
    }

    static JsonArray holds(Acct a) {
        JsonArray l = new JsonArray();
        for (Pos x : a.pos.values()) l.add(hold(x));
        return l;
    }

    static String er(Acct a, JsonObject ord, String status) {
        int q = ord.get("q").getAsInt(), f = ord.get("F").getAsInt();
        return "35=8|37=" + str(ord, "I") + "|39=" + status + "|54=" + ord.get("d") + "|55=" + str(ord, "c") + "|38=" + q + "|40=" + ord.get("TP")
                + "|151=" + (q - f) + "|14=" + f + "|6=" + ord.get("Q") + "|74=1|118=" + round(a.cash, 2) + "|20067=" + S.next() + "|20068=" + now();
    }

    static JsonObject order(Acct a, Market.P p, int side, int qty, int type, double price, String prefix, int tf) {
        long t = now();
        int n = S.next();
        double r = Market.rate(p.cur);
        return o("i", String.valueOf(n), "I", prefix + n, "a", a.id, "c", p.code, "d", side, "q", qty, "l", p.lev, "p", price, "P", price * r,
                "y", p.cur, "TP", type, "Z", 3, "F", 0, "Q", 0.0, "A", 0, "t", t, "u", t, "s", n, "TF", tf, "n", 0.0, "N", 0.0, "x", 0.0, "si", 1);
    }

    /** A new order: rejected with the book status the app shows, filled at once (market) or kept open. */
    static JsonObject place(Acct a, String code, int side, int qty, int type, double price, int tf, double sl, double tp, String prefix) {
        Market.P p = null;
        for (Market.P c : S.products.values()) if (c.code.equals(code) || c.id.equals(code)) p = c;
        String bad = p == null ? "M" : qty <= 0 ? "Q" : side != 1 && side != 2 ? "Y" : type != 1 && type != 6 && price <= 0 ? "S" : null;
        if (p == null) p = S.products.values().iterator().next();
        JsonObject ord = order(a, p, side, Math.max(qty, 0), type, price, prefix, tf);
        if (bad == null && type != 1 && type != 6 && (type == 2) == (side == 1 ? p.ask() <= price : p.bid() >= price)) type = 1;
        set(ord, "sl", sl, "tp", tp);
        if (bad != null) {
            ord.addProperty("Z", 2);
            if (!bad.equals("M")) a.hist.add(ord);
            else ord.addProperty("c", String.valueOf(code));
            send(a, er(a, ord, bad));
            return ord;
        }
        if (type != 6) a.hist.add(ord); // a position's stop-loss/take-profit setting: its orders stand in the history, not it
        if (type == 6) {
            ord.addProperty("Z", 5);
            send(a, er(a, ord, "0"));
            children(a, ord, a.pos.get(p.code));
        } else if (type == 1) {
            fill(a, ord, p);
        } else {
            a.open.add(ord);
            send(a, er(a, ord, "0"));
        }
        return ord;
    }

    /** Stop-loss and take-profit orders closing a position. */
    static void children(Acct a, JsonObject ord, Pos x) {
        if (x == null) return;
        double[] px = {num(ord, "sl"), num(ord, "tp")};
        for (int k = 0; k < 2; k++) {
            if (px[k] <= 0) continue;
            JsonObject c = order(a, Market.get(x.code), 3 - x.dir, x.qty, k == 0 ? 3 : 2, px[k], k == 0 ? "s-" : "p-", 1);
            a.open.add(c);
            a.hist.add(c);
            send(a, er(a, c, "0"));
        }
    }

    static boolean fill(Acct a, JsonObject ord, Market.P p) {
        int side = ord.get("d").getAsInt(), qty = ord.get("q").getAsInt(), type = ord.get("TP").getAsInt();
        double px = side == 1 ? p.ask() : p.bid(), r = Market.rate(p.cur);
        Pos x = a.pos.get(p.code);
        int closing = x != null && x.dir != side ? Math.min(qty, x.qty) : 0, opening = qty - closing;
        if (opening * px * r / p.lev > free(a)) {
            ord.addProperty("Z", 10);
            send(a, er(a, ord, "U"));
            return false;
        }
        long t = now();
        double real = 0;
        if (closing > 0) {
            real = (px - x.avg) * closing * (x.dir == 1 ? 1 : -1) * r;
            x.qty -= closing;
            credit(a.uid, real, "平仓盈亏", p.cn);
            a.recs.add(o("c", p.code, "d", side, "t", x.t, "u", t, "q", closing, "p", px, "n", real / r, "y", p.cur, "P", px * r, "RP", real,
                    "N", real, "RT", r, "I", str(ord, "I"), "TP", type, "EI", "E" + S.next(), "ND", "N" + S.next(), "a", a.id, "s", S.next(),
                    "DT", x.fills, "op", x.avg, "l", x.lev, "si", 1));
        }
        if (opening > 0) {
            if (x == null || x.qty == 0) {
                x = new Pos();
                x.code = p.code; x.dir = side; x.lev = p.lev; x.t = t; x.avg = px;
                a.pos.put(p.code, x);
            }
            x.avg = (x.avg * x.qty + px * opening) / (x.qty + opening);
            x.qty += opening;
        }
        x.seq = S.next();
        x.u = t;
        x.fills.add(o("EI", "E" + S.next(), "I", str(ord, "I"), "q", qty, "p", px, "P", px * r, "TP", type, "mk", false, "u", t, "n", real / r));
        set(ord, "Z", 5, "F", qty, "Q", px, "x", px, "n", real / r, "N", real, "u", t);
        send(a, er(a, ord, "2"));
        if (x.qty == 0) {
            a.pos.remove(p.code);
            for (JsonObject c : new ArrayList<>(a.open))
                if (str(c, "c").equals(p.code) && child(c)) { a.open.remove(c); set(c, "Z", 14, "A", c.get("q").getAsInt() - c.get("F").getAsInt()); }
        }
        send(a, ap(a, p.code));
        account(a);
        if (opening > 0) children(a, ord, x);
        return true;
    }

    static boolean child(JsonObject o) { return str(o, "I").startsWith("s-") || str(o, "I").startsWith("p-"); }

    static boolean cancel(Acct a, String id) {
        for (JsonObject c : a.open)
            if (id.equals(str(c, "I")) || id.equals(str(c, "i"))) {
                a.open.remove(c);
                set(c, "Z", 8, "A", c.get("q").getAsInt() - c.get("F").getAsInt());
                send(a, er(a, c, "R"));
                return true;
            }
        return false;
    }

    /** Open orders that the new price reaches are filled; holders get their new profit. */
    static void onPrice(Market.P p) {
        String day = fmt(now(), "yyyyMMdd");
        for (Acct a : S.accts.values()) {
            for (JsonObject ord : new ArrayList<>(a.open)) {
                if (!str(ord, "c").equals(p.code)) continue;
                int side = ord.get("d").getAsInt(), type = ord.get("TP").getAsInt();
                double lim = ord.get("p").getAsDouble(), at = side == 1 ? p.ask() : p.bid();
                if (type == 2 ? (side == 1 ? at <= lim : at >= lim) : (side == 1 ? at >= lim : at <= lim)) {
                    a.open.remove(ord);
                    Pos x = a.pos.get(p.code);
                    if (child(ord)) {
                        if (x == null || x.dir == side) continue;
                        ord.addProperty("q", Math.min(x.qty, ord.get("q").getAsInt()));
                    }
                    fill(a, ord, p);
                }
            }
            Pos x = a.pos.get(p.code);
            if (x == null) continue;
            if (x.day != null && !x.day.equals(day)) {
                double r = Market.rate(p.cur), fee = round(x.qty * p.px * 0.0001, p.pc);
                credit(a.uid, -fee * r, "隔夜费", p.cn);
                a.fees.add(o("id", S.next(), "productCode", p.code, "date", Integer.parseInt(x.day), "status", "charged", "leverage", x.lev,
                        "qty", x.dir == 1 ? x.qty : -x.qty, "cost", x.qty * x.avg, "costUSD", x.qty * x.avg * r, "fee", fee, "feeUSD", fee * r,
                        "updateTimestamp", now(), "createTimestamp", now(), "d", x.dir, "charged", true, "accountId", a.id, "si", 1));
            }
            x.day = day;
            send(a, ap(a, p.code));
            account(a);
        }
    }

    static void onSocket(String uid, String text) {
        Map<String, String> m = Backend.fix(text);
        Acct a = acct(uid);
        String ty = m.getOrDefault("35", "");
        if (ty.equals("AS")) account(a);
        else if (ty.equals("PO")) send(a, "35=PO|1=" + a.id + "|11111=" + holds(a));
        else if (ty.equals("N")) send(a, "35=N|1=" + a.id + "|11111=" + Backend.G.toJson(a.open));
        else if (ty.equals("PD")) {
            Pos x = a.pos.get(m.get("55"));
            send(a, "35=PD|55=" + m.get("55") + "|11111=" + Backend.G.toJson(x == null ? Collections.emptyList() : x.fills));
        } else if (ty.equals("F")) {
            if (!cancel(a, m.getOrDefault("37", ""))) send(a, "35=8|37=" + m.get("37") + "|39=7|55=" + m.get("55") + "|20067=" + S.next() + "|20068=" + now());
        } else if (ty.equals("D")) {
            place(a, m.get("55"), i(m.get("54")), i(m.get("38")), m.containsKey("40") ? i(m.get("40")) : 1, d(m.get("44")), i(m.get("59")),
                    d(m.get("333")), d(m.get("332")), m.containsKey("77") ? "N-" : m.containsKey("1076") ? "g-" : "O");
        } else if (ty.equals("5")) send(a, "35=5");
    }

    static int i(String v) { try { return Integer.parseInt(v); } catch (Exception e) { return 0; } }

    static double d(String v) { try { return Double.parseDouble(v); } catch (Exception e) { return 0; } }

    // ---- views ----
    static int[] counts(String code) {
        int[] n = new int[2];
        for (Acct a : S.accts.values())
            for (JsonObject o : a.hist) if (o.get("Z").getAsInt() == 5 && str(o, "c").equals(code)) n[o.get("d").getAsInt() - 1]++;
        return n;
    }

    static JsonObject prod(Market.P p) {
        return o("id", Integer.parseInt(p.id), "name", p.cn, "symbol", p.sym, "category", p.cat, "sub_category", p.cat, "precision", p.pc,
                "en_name", p.en, "updated_at", iso(p.last()));
    }

    static final String[] STATUS = {"已拒绝", "已拒绝", "已拒绝", "待成交", "待成交", "已成交", "待成交", "部分成交", "已取消", "类型错误", "资金不足", "资金不足", "部分取消", "强制平仓", "已取消"};

    /** An order in the shape of the app's OrderModel. */
    static JsonObject om(JsonObject ord, JsonObject viewer) {
        Market.P p = Market.get(str(ord, "c"));
        JsonObject u = S.users.get(str(ord, "a").substring(1));
        int z = ord.get("Z").getAsInt(), d = ord.get("d").getAsInt(), tp = ord.get("TP").getAsInt(), tf = ord.get("TF").getAsInt();
        double mar = ord.get("q").getAsInt() * Math.max(ord.get("Q").getAsDouble(), 1e-9) / p.lev;
        return o("id", str(ord, "i"), "orderId", str(ord, "I"), "pc", p.pc, "side", d, "side_name", d == 1 ? "买入" : "卖出", "status", z,
                "status_name", STATUS[z], "price", ord.get("p"), "qty", ord.get("q"), "filledQty", ord.get("F"), "avg_px", str(ord, "Q"),
                "pnl", str(ord, "n"), "usd_pnl", ord.get("N"), "profit_rate", String.valueOf(round(ord.get("N").getAsDouble() / mar * 100, 2)),
                "updateTime", ord.get("u"), "last_updated", iso(ord.get("u").getAsLong()), "is_active", z == 3, "can_cancel", z == 3,
                "ord_type", tp, "ord_type_name", tp == 1 ? "市价" : tp == 2 ? "限价" : "止损", "duration", tf, "duration_name", tf == 0 ? "当日有效" : "长期有效",
                "symobl", p.code, "user", u == null ? null : Accounts.pub(u, viewer), "product", Market.json(p, viewer), "account", o("id", str(ord, "a"), "account", str(ord, "a")));
    }

    static List<JsonObject> oms(List<JsonObject> l, JsonObject viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject j : l) out.add(om(j, viewer));
        out.sort((x, y) -> Long.compare(y.get("updateTime").getAsLong(), x.get("updateTime").getAsLong()));
        return out;
    }

    static List<JsonObject> filled(Iterable<String> uids) {
        List<JsonObject> l = new ArrayList<>();
        for (String u : uids) for (JsonObject j : acct(u).hist) if (j.get("Z").getAsInt() == 5) l.add(j);
        return l;
    }

    /** Trade figures of a user for UserModel and the rankings. */
    static JsonObject stats(String uid) {
        Acct a = S.accts.get(uid);
        List<JsonObject> recs = a == null ? Collections.emptyList() : a.recs;
        String month = fmt(now(), "yyyyMM");
        int n = 0, win = 0, mn = 0, mwin = 0;
        double pnl = 0, mpnl = 0, amt = 0, mamt = 0, max = 0;
        for (JsonObject r : recs) {
            double p = r.get("RP").getAsDouble();
            n++; pnl += p; max = Math.max(max, p);
            if (p > 0) win++;
            if (fmt(r.get("u").getAsLong(), "yyyyMM").equals(month)) { mn++; mpnl += p; if (p > 0) mwin++; }
        }
        if (a != null) for (Map.Entry<String, List<JsonObject>> d : byDay(a).entrySet()) { // the sum of its days' volumes (assets' trade_amount)
            double v = volume(d.getValue());
            amt += v;
            if (d.getKey().startsWith(month)) mamt += v;
        }
        double base = START + (a == null ? 0 : a.deposits);
        return o("trade_count", n, "winning_percentage", n == 0 ? 0 : round(win * 100.0 / n, 2), "total_profit_rate", round(pnl / base * 100, 2),
                "trade_amount", round(amt, 2), "month_trade_count", mn, "month_winning_percentage", mn == 0 ? 0 : round(mwin * 100.0 / mn, 2),
                "month_profit_rate", round(mpnl / base * 100, 2), "month_trade_amount", round(mamt, 2), "max_profit", round(max, 2),
                "positions_count", a == null ? 0 : a.pos.size(), "deposit_amount", a == null ? START : round(a.cash, 2),
                "last_order_at", a == null || a.hist.isEmpty() ? null : iso(a.hist.get(a.hist.size() - 1).get("t").getAsLong()));
    }

    static List<JsonObject> slice(Req r, List<JsonObject> l) {
        List<JsonObject> c = new ArrayList<>(l);
        Collections.reverse(c);
        int size = r.i("pageSize", 20), pg = Math.max(1, r.i("pageNumber", 1));
        return c.subList(Math.min(c.size(), (pg - 1) * size), Math.min(c.size(), pg * size));
    }

    static Map<String, List<JsonObject>> byDay(Acct a) {
        Map<String, List<JsonObject>> m = new TreeMap<>(Collections.reverseOrder());
        for (JsonObject j : a.hist) if (j.get("Z").getAsInt() == 5) m.computeIfAbsent(fmt(j.get("u").getAsLong(), "yyyyMMdd"), k -> new ArrayList<>()).add(j);
        return m;
    }

    /** A day's trade volume in USD: every filled order, opening and closing legs alike. */
    static double volume(List<JsonObject> ords) {
        double amt = 0;
        for (JsonObject j : ords) amt += j.get("q").getAsInt() * j.get("Q").getAsDouble() * Market.rate(str(j, "y"));
        return round(amt, 2);
    }

    static JsonObject asset(Acct a, String day, List<JsonObject> ords) {
        double pnl = 0, amt = volume(ords), fee = 0;
        for (JsonObject j : ords) pnl += j.get("N").getAsDouble();
        for (JsonObject f : a.fees) if (String.valueOf(f.get("date")).equals(day)) fee += f.get("feeUSD").getAsDouble();
        double m = margin(a), n = upnl(a), out = 0;
        for (JsonObject w : S.list("withdraws:" + a.uid)) if (w.get("status").getAsInt() != 2 && w.get("status").getAsInt() != 4) out += num(w, "amount");
        return o("id", Integer.parseInt(day), "total_pnl", round(pnl, 2), "trade_amount", round(amt, 2), "total_trade_amount", round(amt, 2),
                "overnight_fees", round(fee, 2), "account_value", round(a.cash + n, 2), "bonus", a.bonus, "free_money", round(a.cash - m, 2),
                "required_margin", round(m, 2), "deposit", a.deposits, "withdrawal", round(out, 2), "positions_pnl", round(n, 2), "orders_pnl", round(pnl, 2),
                "orders_count", ords.size(), "dt", day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6), "end_at", iso(now()));
    }

    static JsonObject other(Req r) {
        JsonObject u = S.users.get(r.seg(1));
        if (u == null) throw err(404, "用户不存在");
        return u;
    }

    static void routes() {
        on("GET trade account", r -> {
            Acct a = acct(r.uid());
            double m = margin(a);
            return data(o("a", a.id, "C", round(a.cash - m, 2), "E", 0, "M", round(m, 2), "N", round(upnl(a), 2), "L", false, "OB", 0, "K", 0,
                    "v", true, "T", now(), "B", a.bonus, "s", a.ver, "V", 0, "t", 0, "u", now(), "FQ", 0, "ML", 100));
        });
        on("GET trade account/hold", r -> data(holds(acct(r.uid()))));
        on("GET trade account/net", r -> data(slice(r, acct(r.uid()).recs)));
        on("GET trade account/fee", r -> data(slice(r, acct(r.uid()).fees)));
        on("GET trade order/trust/list", r -> data(slice(r, acct(r.uid()).open)));
        on("GET trade order/history/list", r -> {
            List<JsonObject> l = new ArrayList<>(acct(r.uid()).hist);
            l.removeAll(acct(r.uid()).open);
            return data(slice(r, l));
        });
        on("GET trade account/hold/*", r -> {
            Pos x = acct(r.uid()).pos.get(r.seg(1));
            return data(o("c", r.seg(1), "DT", x == null ? Collections.emptyList() : x.fills));
        });
        on("POST api orders", r -> {
            Acct a = acct(r.uid());
            int type = r.i("ord_type", 1);
            JsonObject ord = place(a, Market.get(r.need("product_id")).code, r.i("side", 1), r.i("qty", 0), type,
                    r.has("price") ? r.d("price") : r.has("stop_px") ? r.d("stop_px") : 0, r.i("time_in_force", 1), 0, 0, "O");
            int z = ord.get("Z").getAsInt();
            if (z == 2 || z == 10) throw err(z == 10 ? "您的资金不足，请入金后重试" : "下单参数有误");
            JsonObject m = om(ord, r.user);
            m.addProperty("id", ord.get("i").getAsInt());
            return o("order", m);
        });
        on("DELETE api orders/cancel", r -> {
            if (!cancel(acct(r.uid()), r.need("ord_id"))) throw err("订单取消失败");
            return o("msg", "ok");
        });
        on("DELETE api holds/sell", r -> {
            Acct a = acct(r.uid());
            Pos x = a.pos.get(Market.get(r.need("symbol")).code);
            if (x == null) throw err("没有该产品的持仓");
            place(a, x.code, 3 - x.dir, x.qty, 1, 0, 1, 0, 0, "N-");
            return o("msg", "ok");
        });
        on("GET api orders/active_orders", r -> page(r, "orders", oms(acct(r.uid()).open, r.user)));
        Backend.H mine = r -> {
            List<JsonObject> l = new ArrayList<>(acct(r.uid()).hist);
            if (r.seg.length > 1) l.removeAll(acct(r.uid()).open);
            String kw = r.p("keyword", r.p("q", ""));
            if (!kw.isEmpty()) l.removeIf(j -> Market.find(kw).stream().noneMatch(p -> p.code.equals(str(j, "c"))));
            return page(r, "orders", oms(l, r.user));
        };
        on("GET api orders", mine);
        on("GET api orders/without_active_orders", mine);
        on("GET api orders/search", mine);
        on("GET api orders/feeds", r -> page(r, "orders", oms(filled(S.users.keySet()), r.user)));
        Backend.H followed = r -> page(r, "orders", oms(filled(S.followees(r.uid())), r.user));
        on("GET api orders/follow_feeds", followed);
        on("GET api users/followee_orders", followed);
        on("GET api users/*/forders", r -> {
            List<String> fans = new ArrayList<>();
            String id = other(r).get("id").getAsString();
            for (String f : S.users.keySet()) if (S.followees(f).contains(id)) fans.add(f);
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject j : oms(filled(fans), r.user))
                l.add(o("user", j.get("user"), "product", j.get("product"), "last_updated", j.get("last_updated")));
            return page(r, "orders", l);
        });
        on("GET api users/*/orders", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : acct(other(r).get("id").getAsString()).recs) {
                Market.P p = Market.get(str(c, "c"));
                if (r.has("product_id") && !Market.get(r.p("product_id")).id.equals(p.id)) continue;
                double mar = c.get("q").getAsInt() * c.get("op").getAsDouble() * c.get("RT").getAsDouble() / c.get("l").getAsInt();
                l.add(0, o("id", str(c, "ND"), "product_id", p.id, "last_updated", iso(c.get("u").getAsLong()), "avg_px", c.get("p").getAsString(),
                        "product_precision", p.pc, "side_name", c.get("d").getAsInt() == 1 ? "买入" : "卖出",
                        "profit_rate", round(c.get("RP").getAsDouble() / mar * 100, 2), "time", c.get("u")));
            }
            return page(r, "orders", l);
        });
        on("GET api users/*/trade_products", r -> o("products", perProduct(other(r), null)));
        on("GET api users/*/trade_product", r -> {
            List<JsonObject> l = perProduct(other(r), Market.get(r.need("symbol")));
            return o("product", l.isEmpty() ? null : l.get(0));
        });
        on("GET api users/*/public_positions", r -> {
            Acct a = acct(other(r).get("id").getAsString());
            List<JsonObject> l = new ArrayList<>();
            for (Pos x : a.pos.values())
                if (!r.has("symbol") || Market.get(r.p("symbol")).code.equals(x.code))
                    l.add(o("product", prod(Market.get(x.code)), "account", o("id", a.id, "account", a.id), "pnl_time", iso(x.u), "update_time", iso(x.u),
                            "side", x.dir == 1 ? 0 : 1, "price", x.avg, "pnl_price", x.dir == 1 ? Market.get(x.code).bid() : Market.get(x.code).ask(),
                            "proportion", round(x.qty * x.avg * Market.rate(Market.get(x.code).cur) / x.lev / (a.cash + upnl(a)) * 100, 2)));
            return o("positions", l);
        });
        on("DELETE api accounts/reset", r -> {
            Acct old = acct(r.uid()), a = new Acct(r.uid());
            a.deposits = old.deposits;
            a.cash = START + old.deposits;
            S.accts.put(r.uid(), a);
            account(a);
            send(a, "35=PO|1=" + a.id + "|11111=[]");
            return o("msg", "ok");
        });
        on("GET api assets", r -> {
            Acct a = acct(r.uid());
            List<JsonObject> l = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> e : byDay(a).entrySet()) l.add(asset(a, e.getKey(), e.getValue()));
            return page(r, "assets", l);
        });
        on("GET api assets/id", r -> {
            Acct a = acct(r.uid());
            String day = r.need("id");
            return o("asset", asset(a, day, byDay(a).getOrDefault(day, Collections.emptyList())));
        });
        on("GET api assets/*/positions", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (Pos x : acct(r.uid()).pos.values()) {
                JsonObject h = hold(x);
                l.add(o("side", x.dir, "side_name", x.dir == 1 ? "买入" : "卖出", "product", prod(Market.get(x.code)), "quantity", x.qty, "satoshi", 1,
                        "average_price", x.avg, "pnl", h.get("n"), "usd_pnl", h.get("N"), "price", h.get("x"), "time", iso(x.t)));
            }
            return o("positions", l);
        });
        on("GET api assets/*/orders", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject j : byDay(acct(r.uid())).getOrDefault(r.seg(1), Collections.emptyList()))
                l.add(o("side", j.get("d"), "side_name", j.get("d").getAsInt() == 1 ? "买入" : "卖出", "product", prod(Market.get(str(j, "c"))),
                        "qty", j.get("q"), "satoshi", 1, "avg_px", j.get("Q"), "pnl", j.get("n"), "usd_pnl", j.get("N"), "last_updated", iso(j.get("u").getAsLong())));
            return page(r, "orders", l);
        });
        on("GET api assets/*/overnight_transactions", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : acct(r.uid()).fees)
                if (String.valueOf(f.get("date")).equals(r.seg(1)))
                    l.add(o("id", f.get("id"), "xcfd_id", acct(r.uid()).id, "time", iso(f.get("createTimestamp").getAsLong()), "pnl", -f.get("fee").getAsDouble(),
                            "usd_pnl", -f.get("feeUSD").getAsDouble(), "product", prod(Market.get(str(f, "productCode")))));
            return o("transactions", l);
        });
    }

    static List<JsonObject> perProduct(JsonObject u, Market.P only) {
        Map<String, double[]> m = new LinkedHashMap<>();
        for (JsonObject c : acct(u.get("id").getAsString()).recs) {
            if (only != null && !only.code.equals(str(c, "c"))) continue;
            double[] v = m.computeIfAbsent(str(c, "c"), k -> new double[3]);
            double mar = c.get("q").getAsInt() * c.get("op").getAsDouble() * c.get("RT").getAsDouble() / c.get("l").getAsInt();
            v[0]++; v[1] += c.get("RP").getAsDouble() / mar * 100; if (c.get("RP").getAsDouble() > 0) v[2]++;
        }
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<String, double[]> e : m.entrySet()) {
            Market.P p = Market.get(e.getKey());
            double[] v = e.getValue();
            l.add(o("id", Integer.parseInt(p.id), "name", p.cn, "symbol", p.sym, "ptrade_count", (int) v[0], "avg_rate", round(v[1] / v[0], 2), "win_rate", round(v[2] * 100 / v[0], 2)));
        }
        return l;
    }
}
