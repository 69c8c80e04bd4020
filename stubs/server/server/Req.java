/* Part of the app's backend stand-in: one parsed request (path, query, form and multipart
 * fields, the caller's user from its token). */
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import static server.State.*;

final class Req {
    final String method, base;
    final String[] seg;
    final Map<String, List<String>> q = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final RecordedRequest raw;
    final byte[] body;
    final JsonObject user;
    final String token;

    Req(RecordedRequest rr) {
        raw = rr;
        method = rr.getMethod();
        body = rr.getBody().readByteArray();
        HttpUrl url = rr.getRequestUrl();
        List<String> p = new ArrayList<>(url.pathSegments());
        p.removeIf(String::isEmpty);
        if (p.size() > 1 && p.get(0).equals("api") && p.get(1).equals("v2")) { p.remove(0); p.set(0, "api"); }
        base = p.isEmpty() ? "" : p.remove(0);
        seg = p.toArray(new String[0]);
        for (String n : url.queryParameterNames()) q.put(n, new ArrayList<>(url.queryParameterValues(n)));
        String ct = rr.getHeader("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
            HttpUrl f = HttpUrl.get("http://x/?" + new String(body, StandardCharsets.UTF_8));
            for (String n : f.queryParameterNames()) q.computeIfAbsent(n, k -> new ArrayList<>()).addAll(f.queryParameterValues(n));
        } else if (ct != null && ct.startsWith("multipart/")) {
            multipart(ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        }
        String t = rr.getHeader("X-Access-Token");
        String a = rr.getHeader("Authorization");
        if (t == null && a != null && a.startsWith("Bearer ")) t = a.substring(7);
        if (t == null) t = rr.getHeader("X-SolbeTia-Token");
        token = t;
        user = S.byToken(t);
    }

    private void multipart(String boundary) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String content = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file != null) files.put(name, bytes);
            else if (name != null) q.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int st = i + key.length() + 3;
        return head.substring(st, head.indexOf('"', st));
    }

    String p(String k) { List<String> v = q.get(k); return v == null || v.isEmpty() ? null : v.get(0); }

    String p(String k, String def) { String v = p(k); return v == null || v.isEmpty() ? def : v; }

    List<String> list(String k) { List<String> v = q.get(k); return v == null ? Collections.emptyList() : v; }

    boolean has(String k) { return p(k) != null; }

    /** A required field: missing or blank is the error answer. */
    String need(String k) {
        String v = p(k);
        if (v == null || v.trim().isEmpty()) throw new Backend.Err(k + " 不能为空");
        return v.trim();
    }

    int i(String k, int def) { try { return Integer.parseInt(p(k).trim()); } catch (Exception e) { return def; } }

    double d(String k) {
        try { return Double.parseDouble(need(k).replace(",", "")); } catch (NumberFormatException e) { throw new Backend.Err(k + " 格式错误"); }
    }

    String seg(int i) { return seg[i]; }

    /** The signed-in caller; without a valid token the answer is 401. */
    JsonObject me() {
        if (user == null) throw new Backend.Err(401, 401, "请先登录");
        return user;
    }

    String uid() { return me().get("id").getAsString(); }

    String uid(String kind) { return kind + ":" + uid(); }

    List<JsonObject> my(String kind) { return S.list(uid(kind)); }
}
