/* Part of the app's backend stand-in: registration, login, codes and captchas, sessions,
 * profile and security changes, identities, follows, invites, sign-in, points and tasks. */
package server;

import com.google.gson.JsonObject;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static server.Backend.*;
import static server.State.*;

final class Accounts {
    static JsonObject newUser(String phone, String pass, String name) {
        String id = String.valueOf(S.next());
        JsonObject u = o("id", id, "sn", "S" + id, "name", name != null && !name.isEmpty() ? name : "用户" + id, "phone", phone == null ? "" : phone,
                "avatar_url", "", "created_at", iso(now()), "level", 1, "level_name", "Lv1", "jifen", 0, "continuous_days", 0,
                "email_status", false, "message_switch", true, "market_switch", true, "order_switch", true, "product_switch", true,
                "p2p_message", true, "do_not_disturb_mode", false, "novice_pack", false, "novice_pack2", true, "can_change_name", true,
                "video_kyc_status", -2, "need_advanced_identity", false, "live_account", false, "gender", false, "summary", "",
                "level_msg", false, "im_accid", id);
        S.users.put(id, u);
        S.pw.put(id, pass);
        u.addProperty("th_user_token", S.issue(id, "im"));
        Trading.acct(id);
        return u;
    }

    static JsonObject session(JsonObject u) {
        u.addProperty("authentication_token", S.issue(u.get("id").getAsString(), "t"));
        return o("user", pub(u, u));
    }

    /** A user as another user (or the user itself) sees it, with its trade figures and follows. */
    static JsonObject pub(JsonObject u, JsonObject viewer) {
        JsonObject j = u.deepCopy();
        String id = str(u, "id"), vid = viewer == null ? null : str(viewer, "id");
        for (Map.Entry<String, com.google.gson.JsonElement> e : Trading.stats(id).entrySet()) j.add(e.getKey(), e.getValue());
        List<String> fans = new ArrayList<>();
        for (String f : S.users.keySet()) if (S.followees(f).contains(id)) fans.add(f);
        int fo = 0;
        double fv = 0;
        for (JsonObject x : Trading.filled(fans)) { fo++; fv += x.get("q").getAsInt(); }
        boolean follow = vid != null && S.followees(vid).contains(id);
        set(j, "forders_count", fo, "forders_volume", fv, "total_follow_count", fo, "total_follow_volume", fv, "followers_count", fans.size(), "followed_users_count", S.followees(id).size(), "follow", follow, "mutual_following", follow && S.followees(id).contains(vid));
        if (!id.equals(vid)) for (String k : new String[]{"authentication_token", "th_user_token", "phone", "email"}) j.remove(k);
        else j.addProperty("unused_coupons_count", Funds.unused(id));
        return j;
    }

    static JsonObject byLogin(String login) {
        for (JsonObject u : S.users.values())
            if (login.equals(str(u, "phone")) || login.equals(str(u, "email")) || login.equals(str(u, "name"))) return u;
        return null;
    }

    /** The customer-service agent (sn "cs"), made on first use. */
    static JsonObject cs() {
        for (JsonObject u : S.users.values()) if ("cs".equals(str(u, "sn"))) return u;
        JsonObject cs = newUser(null, null, "客服");
        set(cs, "sn", "cs", "wx_number", "solbetia_kf", "wx_code", "kf" + str(cs, "id")); // the agent's WeChat number and its QR code's path
        return cs;
    }

    static String password(Req r) {
        String p = r.need("password");
        if (p.length() < 6) throw err("密码长度不能少于6位");
        if (r.has("password_confirmation") && !p.equals(r.p("password_confirmation"))) throw err("两次输入的密码不一致");
        return p;
    }

    static String target(Req r) { return r.has("email") ? r.p("email") : r.need("phone"); }

    /** Adds (or, negative, spends) points with their line in jifen_transactions. */
    static void points(String uid, int v, int category, String name) {
        JsonObject u = S.users.get(uid);
        if (u.get("jifen").getAsInt() + v < 0) throw err("积分不足");
        u.addProperty("jifen", u.get("jifen").getAsInt() + v);
        S.list("jifen:" + uid).add(0, o("id", S.next(), "value", v, "category", category, "category_name", name, "created_at", iso(now())));
    }

    static List<JsonObject> users(Iterable<String> ids, JsonObject viewer) {
        List<JsonObject> l = new ArrayList<>();
        for (String id : ids) if (S.users.containsKey(id)) l.add(pub(S.users.get(id), viewer));
        return l;
    }

    static MockResponse captcha(String k) throws Exception {
        String c = S.captchas.get(k);
        if (c == null) throw err(404, "验证码已失效");
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png(c)));
    }

    /** A 120x48 PNG with the text drawn on it (captchas, video covers). */
    static byte[] png(String c) {
        BufferedImage img = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
        g.drawString(c, 12, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (java.io.IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    static void routes() {
        on("POST api users/login", r -> {
            JsonObject u = byLogin(r.need("login"));
            if (u == null || !r.need("password").equals(S.pw.get(str(u, "id")))) throw err(422, 40101, "用户名或密码错误");
            return session(u);
        });
        on("POST api users", r -> {
            String phone = r.need("phone");
            if (byLogin(phone) != null) throw err("该手机号已注册");
            S.checkCode(phone, r.p("phone_code", r.p("code")), false);
            JsonObject inviter = null;
            if (r.has("invitation_code")) {
                for (JsonObject u : S.users.values()) if (r.p("invitation_code").equalsIgnoreCase(str(u, "sn"))) inviter = u;
                if (inviter == null) throw err("邀请码不存在");
            }
            JsonObject u = newUser(phone, password(r), r.p("username"));
            S.codes.remove(phone);
            if (inviter != null) {
                u.add("invited_by", o("id", str(inviter, "id"), "name", str(inviter, "name"), "avatar_url", str(inviter, "avatar_url")));
                S.list("invitees:" + str(inviter, "id")).add(o("id", str(u, "id")));
            }
            if (r.has("provider") && r.has("uid"))
                S.list("auth:" + str(u, "id")).add(o("id", S.next(), "provider", r.p("provider"), "uid", r.p("uid"), "username", r.p("username", ""), "created_at", iso(now())));
            return session(u);
        });
        on("POST api users/third_reg", r -> {
            String prov = r.need("provider"), uid = r.need("uid");
            for (String id : S.users.keySet())
                for (JsonObject a : S.list("auth:" + id))
                    if (prov.equals(str(a, "provider")) && uid.equals(str(a, "uid"))) return session(S.users.get(id));
            throw err(404, 40400, "该账号未绑定");
        });
        on("POST api users/check", r -> {
            for (String k : new String[]{"phone", "email", "name"})
                if (r.has(k) && byLogin(r.p(k)) != null) throw err(r.p(k) + " 已被使用");
            return o("msg", "ok");
        });
        on("GET api users/captcha_url", r -> {
            String k = r.need("k");
            S.captchas.put(k, String.valueOf(1000 + S.rnd.nextInt(9000)));
            return o("url", Backend.base() + "/captcha/" + k + ".png?n=" + S.next());
        });
        on("GET captcha *", r -> captcha(r.seg(0).replace(".png", "")));
        on("POST api users/send_code_with_captcha", r -> {
            String phone = r.need("phone");
            if (!r.need("captcha_code").equals(S.captchas.remove(phone))) throw err("图形验证码错误");
            S.sendCode(phone);
            return o("msg", "ok");
        });
        Backend.H send = r -> { S.sendCode(target(r)); return o("msg", "ok"); };
        on("POST api users/send_code", send);
        on("POST api users/send_email", r -> { S.sendCode(r.need("email")); return o("msg", "ok"); });
        on("POST api users/send_password_code", r -> {
            if (byLogin(target(r)) == null) throw err(404, "该账号未注册");
            return send.on(r);
        });
        on("POST api users/verify_code", r -> {
            String t = target(r);
            return o("msg", r.need("code").equals(S.codes.get(t)) ? "ok" : "验证码错误");
        });
        on("PUT api users/update_password_with_code", r -> {
            String t = target(r);
            JsonObject u = byLogin(t);
            if (u == null) throw err("该账号未注册");
            S.checkCode(t, r.need("code"), false);
            S.pw.put(str(u, "id"), password(r));
            S.codes.remove(t);
            return session(u);
        });
        on("PUT api users/update_password", r -> {
            if (!r.need("current_password").equals(S.pw.get(r.uid()))) throw err("原密码错误");
            S.pw.put(r.uid(), password(r));
            return o("user", pub(r.user, r.user));
        });
        on("GET api users/detail", r -> o("user", pub(r.me(), r.user)));
        on("DELETE api users/logout", r -> {
            r.me();
            S.tokens.remove(r.token);
            return o("msg", "ok");
        });
        Backend.H update = r -> {
            JsonObject u = r.me();
            for (String k : new String[]{"name", "summary", "annual_income", "tolerable_risk"}) if (r.has(k)) u.addProperty(k, r.p(k));
            for (String k : new String[]{"annual_income", "tolerable_risk", "exp"}) if (r.has(k)) u.addProperty(k, r.i(k, -1));
            if (r.has("gender")) u.addProperty("gender", r.p("gender").equals("1") || r.p("gender").equals("true"));
            if (r.has("city_id")) u.add("city", o("id", r.p("city_id")));
            if (r.has("area_code")) for (JsonObject p : Funds.provinces()) for (com.google.gson.JsonElement c : p.getAsJsonArray("cities"))
                if (str(c.getAsJsonObject(), "code").equals(r.p("area_code"))) set(u, "city", c, "area", o("code", r.p("area_code")));
            if (!r.list("user_cty_ids[]").isEmpty()) {
                List<JsonObject> l = new ArrayList<>();
                for (String id : r.list("user_cty_ids[]")) for (JsonObject c : S.list("user_cties")) if (id.equals(str(c, "id"))) l.add(c);
                u.add("user_cties", Backend.G.toJsonTree(l));
            }
            return o("user", pub(u, u));
        };
        on("PUT api users", update);
        on("PUT api users/update_name", r -> {
            String n = r.need("name");
            JsonObject other = byLogin(n);
            if (other != null && other != r.me()) throw err("该昵称已被使用");
            if (!r.me().get("can_change_name").getAsBoolean()) throw err("昵称暂不能修改");
            set(r.user, "can_change_name", false, "last_change_name_at", iso(now()));
            return update.on(r);
        });
        on("PUT api users/update_avatar", r -> {
            byte[] img = r.files.isEmpty() ? null : r.files.values().iterator().next();
            if (img == null || img.length == 0) throw err("avatar 不能为空");
            String name = r.uid() + "-" + S.next() + ".png";
            S.files.put("static/uploads/user/avatar/" + name, img);
            r.user.addProperty("avatar_url", Backend.base() + "/static/uploads/user/avatar/" + name);
            return o("user", pub(r.user, r.user));
        });
        on("PUT api users/update_phone", r -> {
            String phone = r.need("phone");
            JsonObject u = r.me(), other = byLogin(phone);
            if (other != null && other != u) throw err("该手机号已注册");
            if (r.has("password") && !r.p("password").equals(S.pw.get(r.uid()))) throw err("密码错误");
            S.checkCode(phone, r.need("code"), true);
            u.addProperty("phone", phone);
            return o("user", pub(u, u), "msg", "ok");
        });
        on("PUT api users/update_email", r -> {
            String email = r.need("email");
            if (r.has("password") && !r.p("password").equals(S.pw.get(r.uid()))) throw err("密码错误");
            S.checkCode(email, r.need("code"), true);
            set(r.me(), "email", email, "email_status", true);
            return o("user", pub(r.user, r.user));
        });
        on("PUT api users/update_switch", r -> {
            JsonObject u = r.me();
            for (String k : new String[]{"message_switch", "market_switch", "order_switch", "product_switch", "p2p_message", "do_not_disturb_mode"})
                if (r.has(k)) u.addProperty(k, r.p(k).equals("true") || r.p(k).equals("1"));
            return o("user", pub(u, u));
        });
        on("PUT api users/update_guide", r -> { r.me().addProperty("guide_at", iso(now())); return o("user", pub(r.user, r.user)); });
        on("DELETE api users/delete_level_msg", r -> { r.me().addProperty("level_msg", false); return o("msg", "ok"); });
        on("GET api users/*", r -> o("user", pub(Trading.other(r), r.user)));
        on("GET api users/cs_info", r -> o("user", pub(cs(), r.user)));
        on("GET api users/search", r -> {
            List<String> ids = new ArrayList<>();
            String kw = r.p("keyword", r.p("q", r.p("name", "")));
            for (JsonObject u : S.users.values()) if (str(u, "name").contains(kw)) ids.add(str(u, "id"));
            return page(r, "users", users(ids, r.user));
        });
        on("POST api users/*/follow", r -> {
            String id = Trading.other(r).get("id").getAsString();
            if (id.equals(r.uid())) throw err("不能关注自己");
            S.followees(r.uid()).add(id);
            return o("msg", "ok");
        });
        on("DELETE api users/*/unfollow", r -> { S.followees(r.uid()).remove(Trading.other(r).get("id").getAsString()); return o("msg", "ok"); });
        on("GET api users/*/followees", r -> page(r, "users", users(S.followees(Trading.other(r).get("id").getAsString()), r.user)));
        on("GET api users/*/followers", r -> {
            String id = Trading.other(r).get("id").getAsString();
            List<String> ids = new ArrayList<>();
            for (String f : S.users.keySet()) if (S.followees(f).contains(id)) ids.add(f);
            return page(r, "users", users(ids, r.user));
        });
        on("GET api users/invitee", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject i : r.my("invitees")) {
                JsonObject u = S.users.get(str(i, "id"));
                boolean real = !S.list("identity:" + str(u, "id")).isEmpty(), traded = !Trading.acct(str(u, "id")).hist.isEmpty();
                l.add(o("id", str(u, "id"), "name", str(u, "name"), "avatar_url", str(u, "avatar_url"), "created_at", str(u, "created_at"), "real", real,
                        "status", traded ? 2 : 1, "status_name", traded ? "交易激活" : "注册", "invited_amount", real ? Funds.INVITE_BONUS : 0));
            }
            return page(r, "users", l);
        });
        on("GET api users/invited_bonus", r -> {
            double inv = 0, dep = 0;
            for (JsonObject i : r.my("invitees")) if (!S.list("identity:" + str(i, "id")).isEmpty()) inv += Funds.INVITE_BONUS;
            for (JsonObject b : Funds.bonuses(r.uid())) dep += num(b, "settlement_usd");
            return o("user", o("id", r.uid(), "name", str(r.user, "name"), "avatar_url", str(r.user, "avatar_url"),
                    "invited_count", r.my("invitees").size(), "invited_bonus", inv, "deposit_bonus", round(dep, 2)));
        });
        on("GET api users/share", r -> {
            JsonObject u = r.me();
            return o("url", Backend.base() + "/web/invite?code=" + str(u, "sn"), "title", str(u, "name") + " 邀请你一起交易", "msg", "邀请码 " + str(u, "sn"));
        });
        on("POST api users/sign_in", r -> {
            JsonObject u = r.me();
            String today = fmt(now(), "yyyy-MM-dd"), yest = fmt(now() - 86400000L, "yyyy-MM-dd"), last = str(u, "last_sign_in_date");
            if (today.equals(last)) throw err("今天已经签到过了");
            set(u, "continuous_days", yest.equals(last) ? u.get("continuous_days").getAsInt() + 1 : 1, "last_sign_in_date", today);
            points(r.uid(), 5 + 5 * Math.min(u.get("continuous_days").getAsInt(), 5), 0, "每日签到");
            return o("sign_in_log", o("id", S.next(), "date", today));
        });
        Backend.H tasks = r -> {
            String id = r.uid();
            JsonObject u = r.me();
            java.util.Set<String> weeks = new java.util.HashSet<>();
            for (JsonObject h : Trading.acct(id).hist) weeks.add(fmt(h.get("t").getAsLong(), "YYYY-ww"));
            boolean gift = false;
            for (JsonObject g : r.my("gift_orders")) gift |= g.get("source").getAsInt() == 2;
            double[][] v = {{u.has("annual_income") && u.has("tolerable_risk") && num(u, "annual_income") >= 0 && num(u, "tolerable_risk") >= 0 ? 1 : 0, 1}, {u.has("advanced_identity_at") ? 1 : 0, 1},
                    {weeks.size(), 2}, {Trading.acct(id).deposits > 0 ? 1 : 0, 1}};
            String[] names = {"完善个人资料", "完成实人认证", "连续两周交易", "首次入金"}, sym = {"info", "advanced_identity", "trade_week", "first_deposit"};
            List<JsonObject> l = new ArrayList<>();
            for (int i = 0; i < names.length; i++)
                l.add(o("name", names[i], "user_value", v[i][0], "amount", v[i][1], "status", v[i][0] >= v[i][1], "receive_status", i == 3 && gift, "symbol", sym[i]));
            return o("tasks", l);
        };
        on("GET api users/new_tasks", tasks);
        on("GET api users/bonus_tasks", tasks);
        on("GET api authentications", r -> o("authentications", r.my("auth")));
        on("DELETE api authentications/*", r -> { r.my("auth").remove(S.find(r.uid("auth"), r.seg(1))); return o("msg", "ok"); });
        on("POST api users/build_auth", r -> {
            JsonObject a = o("id", S.next(), "provider", r.need("provider"), "uid", r.p("uid", r.p("username")), "username", r.p("username", ""), "created_at", iso(now()));
            r.my("auth").add(a);
            return o("authentication", a);
        });
        on("POST api identities", r -> {
            String name = r.need("name"), num = r.need("id_num");
            if (!num.matches("\\d{17}[\\dXx]")) throw err("身份证号码格式错误");
            for (String id : S.users.keySet())
                for (JsonObject i : S.list("identity:" + id)) if (num.equalsIgnoreCase(str(i, "id_num")) && !id.equals(r.uid())) throw err("该身份信息已被占用");
            r.my("identity").clear();
            r.my("identity").add(o("id", String.valueOf(S.next()), "name", name, "id_num", num, "created_at", iso(now())));
            return o("msg", "ok");
        });
        on("GET api identities/info", r -> {
            List<JsonObject> l = r.my("identity");
            return o("identity", l.isEmpty() ? null : l.get(0));
        });
        on("GET api advanced_identities/verify_token", r -> {
            String t = Long.toHexString(S.rnd.nextLong()), ticket = String.valueOf(S.next());
            r.my("kyc").add(o("id", ticket, "token", t, "s", "0"));
            return o("result", o("token", t, "ticket_id", ticket));
        });
        on("GET api advanced_identities/status", r -> {
            for (JsonObject k : r.my("kyc")) if (str(k, "id").equals(r.p("ticket_id"))) return o("result", o("s", str(k, "s"), "ticket_id", str(k, "id")));
            return o("result", o("s", "-1"));
        });
        on("GET api advanced_identities/detail", r -> {
            List<JsonObject> l = r.my("identity");
            JsonObject i = l.isEmpty() ? null : l.get(0);
            return o("advanced_identity", i == null ? null : o("id", Integer.parseInt(str(i, "id")), "identification_number", str(i, "id_num"), "name", str(i, "name"), "created_at", str(i, "created_at")));
        });
        on("POST api advanced_identities/video_kyc", r -> {
            String key = "cpanel/private/advanced_identity_videos/" + r.uid() + "/" + r.uid() + "." + r.need("file_extname");
            boolean up = false;
            for (String f : S.files.keySet()) up |= f.endsWith(key);
            if (!up) throw err("视频尚未上传");
            r.user.addProperty("video_kyc_status", 1);
            return o("advanced_identity", o("id", S.next(), "created_at", iso(now())));
        });
        on("POST api aliyun/identity_video_sts", r -> {
            r.me();
            return o("aliyun_token", o("access_key_id", "STS." + Long.toHexString(S.rnd.nextLong()), "access_key_secret", Long.toHexString(S.rnd.nextLong()),
                    "security_token", Long.toHexString(S.rnd.nextLong()), "expiration", iso(now() + 3600000), "uploadPath", Backend.base()));
        });
    }
}
