/* Part of the app's backend stand-in: notices, banners, versions, notifications and private
 * messages, quizzes, missions, videos and comments, regions, articles made from the prices,
 * the URL config, stored files and OSS object uploads. */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static server.Backend.*;
import static server.State.*;

final class Content {
    static final String[] CATS = {"系统通知", "资金通知", "价格提醒", "交易通知"};

    static void seed(State s) {
        long t = now();
        s.list("notices").add(o("id", "1", "title", "交易时间调整", "content", "外汇与贵金属周一至周五全天交易，周末休市。", "category", 1, "category_name", "公告",
                "link_category", 0, "pop_type", 0, "show_title", true, "show_share", true, "begin_at", iso(t - 86400000L), "end_at", iso(t + 30 * 86400000L)));
        s.list("notices").add(o("id", "2", "title", "模拟账户说明", "content", "新账户含 10000 USD 模拟资金，可在设置中重置。", "category", 1, "category_name", "公告",
                "link_category", 0, "pop_type", 0, "show_title", true, "show_share", false, "begin_at", iso(t - 86400000L), "end_at", iso(t + 30 * 86400000L)));
        s.list("banners").add(o("id", 1, "title", "邀请好友", "app_path", "solbetia://app/invite", "type", "app", "url", "", "show_title", true, "show_share", true, "link", ""));
        String[][] bs = {{"好友动态", "friends/dynamic"}, {"交易大师", "ranks/masters?type=profit"}, {"品种涨跌榜", "ranks/classify"}, {"带单排行榜", "ranks/follow_orders?id=current"}};
        for (int i = 0; i < bs.length; i++)
            s.list("banners").add(o("id", i + 2, "title", bs[i][0], "app_path", "solbetia://app/" + bs[i][1], "type", "app", "url", "", "show_title", true, "show_share", false, "link", ""));
        for (JsonObject b : s.list("banners")) s.files.put("static/banners/" + b.get("id") + ".png", Accounts.png(String.valueOf(b.get("id"))));
        s.list("quizzes").add(o("id", 1, "title", "明天收盘黄金会怎样？", "option1", "上涨", "option2", "下跌", "option3", "持平", "begin_at", iso(t - 3600000L),
                "end_at", iso(t + 86400000L), "status", 0, "answer", 0, "option1_points_count", 0, "option2_points_count", 0, "option3_points_count", 0,
                "option4_points_count", 0, "option5_points_count", 0));
        String[] ms = {"0,今日平仓,close_position,10", "0,完成一笔交易,trade_count,20", "1,完善资料,update_info,50", "1,实名认证,update_real_name,100", "1,首次入金,deposit_volume,200", "2,邀请好友注册,friends_reg,100", "1,新手引导,guide,20"};
        for (int i = 0; i < ms.length; i++) {
            String[] f = ms[i].split(",");
            s.list("missions").add(o("id", i + 1, "category", Integer.parseInt(f[0]), "title", f[1], "mission_type", f[2], "mission_value", f[2], "score", Integer.parseInt(f[3]), "app_path", ""));
        }
        s.list("coupon_products").add(o("id", 1, "title", "10 USD 赠金券", "amount", 10, "points", 100, "category", 0, "category_name", "赠金券", "remark", "领取后直接计入账户", "valid_until", 30, "daily_limit", 1, "redemption_limit", 1));
        s.list("coupon_products").add(o("id", 2, "title", "20 USD 抵扣券", "amount", 20, "points", 300, "category", 3, "category_name", "抵扣券", "remark", "入金时抵扣", "valid_until", 30, "daily_limit", 1, "redemption_limit", 1));
        s.list("coupon_codes").add(o("code", "WELCOME", "title", "新人赠金券", "amount", 5, "category", 0, "category_name", "赠金券", "remark", "兑换码领取"));
        s.list("gifts").add(o("id", 1, "name", "新手礼包", "price", 0, "category", 1, "need_address", false, "need_recharge_no", false, "image_url", ""));
        s.list("gifts").add(o("id", 2, "name", "首充礼品", "price", 30, "category", 2, "need_address", true, "need_recharge_no", false, "image_url", ""));
        String[] ct = {"股票", "外汇", "大宗商品", "基金"};
        for (int i = 0; i < ct.length; i++) s.list("user_cties").add(o("id", String.valueOf(i + 1), "name", ct[i]));
        video(s, 1, "什么是杠杆交易", "杠杆与保证金入门", 180, 1, 0, "EURUSD");
        video(s, 2, "止损与止盈", "如何设置止损止盈", 240, 1, 1, "XAUUSD");
    }

    /** Adds a video (newest first) in a school level (sub_category 0, 1, 2) with its cover and clip stored here. */
    static void video(State s, int id, String title, String desc, int time, int category, int sub, String symbol) {
        String at = "static/videos/" + id;
        byte[] c = clip();
        s.files.put(at + ".png", Accounts.png(String.valueOf(id)));
        s.files.put(at + ".mp4", c);
        JsonObject v = o("id", id, "title", title, "description", desc, "file", at, "file_size", c.length, "time", time, "category", category, "sub_category", sub, "symbol", symbol);
        s.list("videos").add(0, v);
    }

    /** A one-second placeholder clip, as the capture stand-in leaves one. */
    static byte[] clip() {
        try {
            return com.jmolsmobile.landscapevideocapture.recorder.VideoRecorder.placeholderClip(10);
        } catch (java.io.IOException x) { throw new IllegalStateException(x); }
    }

    static void notify(String uid, int cat, String title, String content) {
        S.list("notifications:" + uid).add(0, o("id", String.valueOf(S.next()), "title", title, "content", content, "category", cat, "new_category", cat,
                "category_name", CATS[cat], "created_at", iso(now()), "read", false, "app_path", ""));
        cn.jpush.android.api.JPushInterface.pushToAlias(uid, o("type", "notification", "data", o("title", title, "content", content, "user_id", uid)).toString());
    }

    /** The market article on a product's move, pushed to every user's app as JPush's market_article message. */
    static void pushArticle(String productId) {
        for (JsonObject a : articles(false))
            if (str(a, "id").equals(productId))
                for (String uid : S.users.keySet()) cn.jpush.android.api.JPushInterface.pushToAlias(uid, o("type", "market_article", "app_path", "", "data", a).toString());
    }

    static JsonObject mission(JsonObject m, String uid) {
        JsonObject u = S.users.get(uid), j = m.deepCopy();
        Trading.Acct a = Trading.acct(uid);
        String ty = str(m, "mission_type");
        boolean done = ty.equals("close_position") ? a.recs.stream().anyMatch(x -> fmt(x.get("u").getAsLong(), "yyyy-MM-dd").equals(fmt(now(), "yyyy-MM-dd")))
                : ty.equals("trade_count") ? !a.recs.isEmpty() : ty.equals("update_info") ? u.get("email_status").getAsBoolean()
                : ty.equals("update_real_name") ? !S.list("identity:" + uid).isEmpty() : ty.equals("guide") ? u.has("guide_at") : ty.equals("deposit_volume") ? a.deposits > 0 : !S.list("invitees:" + uid).isEmpty();
        int got = 0;
        for (JsonObject l : S.list("mission_logs:" + uid))
            if (str(l, "mission_id").equals(str(m, "id")) && (m.get("category").getAsInt() != 0 || str(l, "created_at").startsWith(fmt(now(), "yyyy-MM-dd")))) got = l.get("mission_score").getAsInt();
        return set(j, "status", done, "receive_score", done && got == 0 ? m.get("score").getAsInt() : 0);
    }

    static JsonObject video(JsonObject v, String uid) {
        JsonObject j = v.deepCopy();
        int up = 0, down = 0, comments = 0;
        boolean mu = false, md = false;
        for (JsonObject x : S.list("votes")) if (str(x, "obj_id").equals(str(v, "id"))) {
            boolean like = str(x, "vote").equals("like");
            if (like) up++; else down++;
            if (str(x, "user_id").equals(uid)) { mu |= like; md |= !like; }
        }
        for (JsonObject c : S.list("comments")) if (str(c, "obj_id").equals(str(v, "id"))) comments++;
        j.remove("file");
        return set(j, "video_url", Backend.base() + "/" + str(v, "file") + ".mp4", "video_cover_url", Backend.base() + "/" + str(v, "file") + ".png", "cached_votes_up", up, "cached_votes_down", down, "voted_up_on", mu, "voted_down_on", md,
                "comments_count", comments, "play_cnt", S.list("plays:" + str(v, "id")).size());
    }

    static List<JsonObject> videos(Req r, List<JsonObject> src) {
        List<JsonObject> l = new ArrayList<>();
        String uid = r.user == null ? "" : str(r.user, "id");
        for (JsonObject v : src) l.add(video(v, uid));
        return l;
    }

    /** Published articles, then ones written from each product's move since the previous close. */
    static List<JsonObject> articles(boolean flash) {
        List<JsonObject> l = new ArrayList<>();
        for (Market.P p : S.products.values()) {
            double chg = State.round((p.px - p.prev) / p.prev * 100, 2);
            String txt = p.cn + "报 " + Market.px(p, p.px) + "，较前收盘" + (chg >= 0 ? "上涨 " : "下跌 ") + Math.abs(chg) + "%";
            l.add(flash ? o("id", p.id, "content", txt, "epoch_time", iso(p.last()), "message_type", 1)
                    : o("id", Integer.parseInt(p.id), "category", Math.abs(chg) > 0.5 ? 1 : 2, "title", p.cn + (chg >= 0 ? "走强" : "走弱"), "content", txt,
                    "product_name", p.cn, "product_symbol", p.sym, "published_at", iso(p.last()), "side", chg >= 0 ? 1 : 2));
        }
        if (!flash) l.addAll(0, S.list("articles"));
        return l;
    }

    /** Stored files (avatars, IM files, OSS objects); a PUT or POST stores an OSS object. */
    static Object fileOrObject(Req r) throws Exception {
        String path = r.raw.getRequestUrl().encodedPath().substring(1);
        if (r.method.equals("PUT") || (r.method.equals("POST") && !r.base.equals("api"))) {
            S.files.put(path, r.body);
            return new MockResponse().setHeader("ETag", "\"" + Funds.md5(new String(r.body, "ISO-8859-1")).toUpperCase() + "\"")
                    .setHeader("x-oss-request-id", String.valueOf(S.next()));
        }
        byte[] b = S.files.get(path);
        // A stored object answers only GET here, and HEAD or DELETE on it gives 404, unlike OSS,
        // which answers both for an existing object.
        if (b == null || !r.method.equals("GET")) throw err(404, "Not Found");
        return new MockResponse().setBody(new Buffer().write(b));
    }

    static void routes() {
        on("GET url production.json", r -> Backend.urlConfig());
        on("GET api check_versions", r -> {
            String v = r.p("version", String.valueOf(r.raw.getHeader("X-SolbeTia-AppVersion")).replace("null", "0"));
            List<JsonObject> rels = S.list("releases");
            JsonObject last = rels.isEmpty() ? null : rels.get(rels.size() - 1);
            if (last != null && Integer.parseInt(str(last, "latest_version").replaceAll("\\D", "")) > Integer.parseInt(v.replaceAll("\\D", "") + "0") / 10) return last;
            return o("title", "当前已是最新版本", "content", "", "latest_version", v, "apk_url", Backend.base() + "/static/apk/" + v + ".apk", "apk_md5", "");
        });
        Backend.H banners = r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject b : S.list("banners")) l.add(set(b.deepCopy(), "url", Backend.base() + "/static/banners/" + b.get("id") + ".png"));
            return o("banners", l);
        };
        on("GET api banners", banners);
        on("GET api banners/all", banners);
        // the mobile site (mobile_h5) the app opens at #/faq, #/lucky-draw ...: one plain page titled after the route in its fragment
        on("GET m", r -> new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title></title></head>"
                + "<body><h1 id=\"t\"></h1><p><a href=\"javascript:WebViewJavascriptBridge.callHandler('onlineService4Android','')\">在线客服</a></p><script>"
                + "document.title=document.getElementById('t').textContent={'#/faq':'帮助中心','#/lucky-draw':'Lucky draw','#/notice/gd-contest':'规则详情','#/delegate-rule':'规则'}[location.hash]||'';"
                + "</script></body></html>"));
        on("GET api banners/app_splash", r -> o("result", new Object[0]));
        on("GET api notices", r -> page(r, "notices", S.list("notices")));
        on("GET api notices/search", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject n : S.list("notices")) if ((str(n, "title") + str(n, "content")).contains(r.p("keyword", r.p("q", "")))) l.add(n);
            return page(r, "notices", l);
        });
        on("GET api notices/*", r -> o("notice", S.find("notices", r.seg(1))));
        on("GET api user_cties", r -> o("user_cties", S.list("user_cties")));
        on("GET api market_articles", r -> page(r, "market_articles", articles(false)));
        on("GET api product_articles", r -> {
            List<JsonObject> l = articles(true);
            if (r.has("product_id")) l.removeIf(a -> !str(a, "id").equals(Market.get(r.p("product_id")).id));
            return o("product_articles", l, "products", Market.all(r, S.products.values()));
        });
        // ---- notifications and private messages ----
        Backend.H notes = r -> {
            List<JsonObject> l = new ArrayList<>();
            String c = r.p("new_category", r.p("category"));
            for (JsonObject n : r.my("notifications")) if (c == null || c.equals(n.get("category").getAsString())) { l.add(n.deepCopy()); n.addProperty("read", true); }
            return page(r, "notifications", l);
        };
        on("GET api notifications", notes);
        on("GET api notifications/menus", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (int c = 0; c < CATS.length; c++) {
                int unread = 0;
                JsonObject last = null;
                for (JsonObject n : r.my("notifications")) if (n.get("category").getAsInt() == c) { if (last == null) last = n.deepCopy(); if (!n.get("read").getAsBoolean()) unread++; }
                if (last != null) l.add(set(last, "new_category_unread_cnt", unread));
            }
            return o("notifications", l);
        });
        on("POST api messages", r -> {
            JsonObject to = S.users.get(r.need("receiver_id"));
            if (to == null) throw err("用户不存在");
            String body = r.need("content");
            JsonObject m = o("id", String.valueOf(S.next()), "content", body, "sender_id", r.uid(), "receiver_id", str(to, "id"), "created_at", iso(now()), "read", false);
            S.list("messages").add(0, m);
            return msg(m, r.user);
        });
        on("GET api messages", r -> {
            List<JsonObject> l = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (JsonObject m : S.list("messages")) {
                String other = str(m, "sender_id").equals(r.uid()) ? str(m, "receiver_id") : str(m, "receiver_id").equals(r.uid()) ? str(m, "sender_id") : null;
                if (other == null || seen.contains(other)) continue;
                seen.add(other);
                l.add(o("id", other, "content", str(m, "content"), "created_at", str(m, "created_at"), "participant", Accounts.pub(S.users.get(other), r.user)));
            }
            return page(r, "messages", l);
        });
        on("GET api messages/conversation", r -> {
            String other = r.need("id");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : S.list("messages"))
                if ((str(m, "sender_id") + "," + str(m, "receiver_id")).matches(r.uid() + "," + other + "|" + other + "," + r.uid())) {
                    if (str(m, "receiver_id").equals(r.uid())) m.addProperty("read", true);
                    l.add(msg(m, r.user));
                }
            return page(r, "messages", l);
        });
        on("DELETE api messages/destroy_conversation", r -> {
            String other = r.need("id");
            S.list("messages").removeIf(m -> (str(m, "sender_id") + "," + str(m, "receiver_id")).matches(r.uid() + "," + other + "|" + other + "," + r.uid()));
            return o("msg", "ok");
        });
        // ---- quizzes, missions ----
        on("GET api quizzes/today", r -> o("quiz", quiz(S.list("quizzes").get(S.list("quizzes").size() - 1), r)));
        on("GET api quizzes/*", r -> o("quiz", quiz(S.find("quizzes", r.seg(1)), r)));
        on("GET api quiz_items", r -> page(r, "quiz_items", r.my("quiz_items")));
        on("POST api quiz_items", r -> {
            JsonObject q = S.find("quizzes", r.need("quiz_id"));
            int ans = r.i("answer", 0), pt = r.i("point", 0);
            if (ans < 1 || ans > 5 || !q.has("option" + ans)) throw err("答案无效");
            for (JsonObject i : r.my("quiz_items")) if (str(i.getAsJsonObject("quiz"), "id").equals(str(q, "id"))) throw err("您已参与过本次竞猜");
            if (pt <= 0) throw err("point 须大于0");
            Accounts.points(r.uid(), -pt, 2, "竞猜投入");
            String k = "option" + ans + "_points_count";
            q.addProperty(k, q.get(k).getAsInt() + pt);
            JsonObject item = o("id", S.next(), "answer", ans, "answer_name", str(q, "option" + ans), "point", pt, "status", 0, "pnl_point", 0, "created_at", iso(now()), "quiz", q);
            r.my("quiz_items").add(0, item);
            return o("quiz_item", item);
        });
        on("GET api missions", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : S.list("missions")) l.add(mission(m, r.uid()));
            return page(r, "missions", l);
        });
        on("GET api missions/logs", r -> page(r, "mission_logs", r.my("mission_logs")));
        on("POST api missions/*/receive_score", r -> {
            JsonObject m = mission(S.find("missions", r.seg(1)), r.uid());
            if (m.get("receive_score").getAsInt() == 0) throw err(m.get("status").getAsBoolean() ? "积分已领取" : "任务尚未完成");
            Accounts.points(r.uid(), m.get("score").getAsInt(), m.get("category").getAsInt() == 2 ? 3 : 2, str(m, "title"));
            r.my("mission_logs").add(0, o("id", S.next(), "mission_id", str(m, "id"), "mission_value", str(m, "mission_value"),
                    "mission_title", str(m, "title"), "mission_score", m.get("score"), "created_at", iso(now())));
            return o("mission", mission(S.find("missions", r.seg(1)), r.uid()));
        });
        // ---- videos, comments, votes ----
        on("GET api videos", r -> page(r, "videos", videos(r, S.list("videos"))));
        on("GET api videos/id", r -> o("video", video(S.find("videos", r.need("id")), r.user == null ? "" : r.uid())));
        on("PUT api videos/*/update_play_cnt", r -> {
            S.list("plays:" + r.seg(1)).add(o("at", now()));
            return o("video", video(S.find("videos", r.seg(1)), r.user == null ? "" : r.uid()));
        });
        on("GET api videos/*/menus", r -> {
            List<JsonObject> all = S.list("videos");
            int i = all.indexOf(S.find("videos", r.seg(1)));
            return o("videos", videos(r, all.subList(Math.max(0, i - r.i("prev_limit", 5)), Math.min(all.size(), i + 1 + r.i("next_limit", 5)))));
        });
        on("PUT api videos/*/recommended", r -> {
            JsonObject v = S.find("videos", r.seg(1));
            S.list("videos").remove(v);
            S.list("videos").add(0, v);
            return o("videos", videos(r, S.list("videos")));
        });
        on("GET api videos/sub_categories", r -> {
            java.util.TreeMap<Integer, JsonObject> m = new java.util.TreeMap<>();
            for (JsonObject v : S.list("videos")) {
                JsonObject c = m.computeIfAbsent(v.get("sub_category").getAsInt(), k -> o("category", k, "symbol", str(v, "symbol"), "videos_play_count", 0));
                c.addProperty("videos_play_count", c.get("videos_play_count").getAsInt() + S.list("plays:" + str(v, "id")).size());
            }
            return o("video_sub_categories", m.values());
        });
        on("POST api comments", r -> {
            JsonObject c = o("id", S.next(), "obj_type", r.p("obj_type", "video"), "obj_id", r.need("obj_id"), "content", r.need("content"),
                    "user_id", r.uid(), "created_at", iso(now()));
            S.list("comments").add(0, c);
            return o("Comment", comment(c, r.user));
        });
        on("GET api comments", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : S.list("comments")) if (str(c, "obj_id").equals(r.p("obj_id"))) l.add(comment(c, r.user));
            return page(r, "Comments", l);
        });
        Backend.H vote = r -> {
            String uid = r.uid(), kind = r.p("vote", "like");
            for (String id : r.list("obj_ids[]")) {
                S.list("votes").removeIf(x -> str(x, "user_id").equals(uid) && str(x, "obj_id").equals(id) && str(x, "vote").equals(kind));
                if (r.method.equals("POST")) S.list("votes").add(o("user_id", uid, "obj_id", id, "obj_type", r.p("obj_type", "video"), "vote", kind));
            }
            return o("msg", "ok");
        };
        on("POST api vote", vote);
        on("DELETE api vote", vote);
    }

    static JsonObject quiz(JsonObject q, Req r) {
        JsonObject j = q.deepCopy();
        if (r.user != null)
            for (JsonObject i : r.my("quiz_items")) if (str(i.getAsJsonObject("quiz"), "id").equals(str(q, "id"))) j.addProperty("my_answer", i.get("answer").getAsInt());
        return j;
    }

    static JsonObject msg(JsonObject m, JsonObject viewer) {
        return o("id", str(m, "id"), "content", str(m, "content"), "created_at", str(m, "created_at"), "read", m.get("read"),
                "sender", Accounts.pub(S.users.get(str(m, "sender_id")), viewer), "receiver", Accounts.pub(S.users.get(str(m, "receiver_id")), viewer));
    }

    static JsonObject comment(JsonObject c, JsonObject viewer) {
        int up = 0;
        for (JsonObject x : S.list("votes")) if (str(x, "obj_id").equals(str(c, "id")) && str(x, "obj_type").equals("comment")) up++;
        return o("id", c.get("id"), "content", str(c, "content"), "created_at", str(c, "created_at"), "cached_votes_up", up,
                "user", Accounts.pub(S.users.get(str(c, "user_id")), viewer));
    }
}
