/* Part of the app's backend stand-in: the WebSockets. Price (subscriptions, prices, currency
 * rates), order (the caller's trade account) and IM; the socket token comes in the
 * Sec-WebSocket-Protocol header as the app sends it. */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static server.State.*;

final class Sockets {
    abstract static class Ws extends WebSocketListener {
        WebSocket ws;
        void open() {}
        abstract void text(String t);
        void close() {}

        @Override public void onOpen(WebSocket w, Response r) { synchronized (LOCK) { ws = w; open(); } }
        @Override public void onMessage(WebSocket w, String t) { synchronized (LOCK) { try { text(t); } catch (RuntimeException e) { w.send("35=j|58=" + e.getMessage()); } } }
        @Override public void onClosing(WebSocket w, int code, String reason) { w.close(1000, null); }
        @Override public void onClosed(WebSocket w, int code, String reason) { synchronized (LOCK) { close(); } }
        @Override public void onFailure(WebSocket w, Throwable t, Response r) { synchronized (LOCK) { close(); } }
    }

    static final class PriceWs extends Ws {
        final Set<String> subs = new HashSet<>(), rates = new HashSet<>();

        @Override void open() { PRICE.add(this); }
        @Override void close() { PRICE.remove(this); }

        @Override void text(String t) {
            Map<String, String> m = Backend.fix(t);
            String ty = m.getOrDefault("35", "");
            boolean add = !"2".equals(m.get("263"));
            for (String s : m.getOrDefault("55", "").split(",")) {
                if (s.isEmpty()) continue;
                if (ty.equals("V") && add && subs.add(s)) for (Market.P p : S.products.values()) { if (p.code.equals(s)) ws.send(v(p)); }
                if (ty.equals("V") && !add) subs.remove(s);
                if (ty.equals("v") && add && rates.add(s)) ws.send(rate(s));
                if (ty.equals("v") && !add) rates.remove(s);
            }
            if (ty.equals("O")) { subs.clear(); rates.clear(); }
            if (ty.equals("5")) ws.send("35=5");
        }
    }

    static final List<PriceWs> PRICE = new ArrayList<>();
    static final Map<String, List<Ws>> ORDER = new HashMap<>(), IM = new HashMap<>();

    static String v(Market.P p) { return "35=V|55=" + p.code + "|132=" + p.bid() + "|133=" + p.ask() + "|20068=" + p.last(); }

    static String rate(String cur) { return "35=v|55=" + cur + "|188=" + Market.rate(cur) + "|20068=" + now(); }

    static void price(Market.P p) {
        for (PriceWs w : PRICE) {
            if (w.subs.contains(p.code)) w.ws.send(v(p));
            if (!p.cur.equals("USD") && w.rates.contains(p.cur)) w.ws.send(rate(p.cur));
        }
    }

    static void order(String uid, String msg) { for (Ws w : ORDER.getOrDefault(uid, new ArrayList<>())) w.ws.send(msg); }

    static void im(String uid, String msg) { for (Ws w : IM.getOrDefault(uid, new ArrayList<>())) w.ws.send(msg); }

    private static Ws keyed(Map<String, List<Ws>> m, String uid, Ws w) {
        return new Ws() {
            @Override void open() { w.ws = ws; m.computeIfAbsent(uid, k -> new ArrayList<>()).add(w); w.open(); }
            @Override void text(String t) { w.text(t); }
            @Override void close() { m.getOrDefault(uid, new ArrayList<>()).remove(w); }
        };
    }

    static MockResponse upgrade(RecordedRequest rr, String path) {
        if (path.startsWith("/price/")) return new MockResponse().withWebSocketUpgrade(new PriceWs());
        String proto = rr.getHeader("Sec-WebSocket-Protocol");
        JsonObject u = S.byToken(proto == null ? null : proto.split(",")[0].trim());
        if (u == null) return new MockResponse().setResponseCode(401);
        String uid = u.get("id").getAsString();
        if (path.startsWith("/order/"))
            return new MockResponse().withWebSocketUpgrade(keyed(ORDER, uid, new Ws() { @Override void text(String t) { Trading.onSocket(uid, t); } }));
        if (path.startsWith("/im/")) return new MockResponse().withWebSocketUpgrade(keyed(IM, uid, Social.im(uid)));
        return new MockResponse().setResponseCode(404);
    }
}
