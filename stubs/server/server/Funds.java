/* Part of the app's backend stand-in: deposits (unpaid until a test marks them paid),
 * withdrawals, bank cards, account ledger, coupons, gifts, red packets and bonus settlements. */
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import static server.Backend.*;
import static server.State.*;

final class Funds {
    /** CNY per USD used for deposits and withdrawals. */
    static final double USD_CNY = 7.1;
    static final double INVITE_BONUS = 10;
    static final String[] DEP_STATUS = {"", "待支付", "已取消", "已到账"};
    static final String[] WD_STATUS = {"", "审核中", "已取消", "处理中", "已拒绝", "已到账"};
    static final String[][] BANKS = {{"62220", "ICBC", "工商银行"}, {"62270", "CCB", "建设银行"}, {"62284", "ABC", "农业银行"},
            {"62170", "BOC", "中国银行"}, {"62258", "CMB", "招商银行"}, {"6", "UNIONPAY", "银联"}};

    static int unused(String uid) {
        int n = 0;
        for (JsonObject c : S.list("coupons:" + uid)) if (c.get("status").getAsInt() == 1) n++;
        return n;
    }

    /** Marks a deposit paid and credits its USD amount (and coupon bonus) to the trade account. */
    static void paid(JsonObject d) {
        if (d.get("status").getAsInt() != 1) throw err("该订单不是待支付状态");
        String uid = str(d, "user_id");
        set(d, "status", 3, "status_name", DEP_STATUS[3], "payment_at", iso(now()), "xcfd_at", iso(now()),
                "actually_cny_paid", num(d, "rmb_amount"), "actually_usd_paid", num(d, "amount"));
        Trading.Acct a = Trading.acct(uid);
        a.deposits += num(d, "amount");
        a.bonus += num(d, "bonus");
        Trading.credit(uid, num(d, "amount"), "入金", "入金单 " + str(d, "id"));
        JsonObject u = S.users.get(uid);
        set(u, "first_deposit_at", u.has("first_deposit_at") ? u.get("first_deposit_at") : iso(now()), "live_account", true);
        Content.notify(uid, 1, "入金到账", "您的入金 " + num(d, "amount") + " USD 已到账");
        Trading.account(a);
    }

    static JsonObject coupon(String uid, String id, int category) {
        if (id == null) return null;
        JsonObject c = S.find("coupons:" + uid, id);
        if (c.get("status").getAsInt() != 1 || (category >= 0 && c.get("category").getAsInt() != category)) throw err("优惠券不可用");
        return c;
    }

    static JsonObject newCoupon(String uid, JsonObject from, String source) {
        long t = now();
        JsonObject c = o("id", S.next(), "category", from.get("category"), "category_name", str(from, "category_name"), "title", str(from, "title"),
                "amount", from.get("amount"), "points", from.has("points") ? from.get("points") : 0, "status", 1, "status_name", "未使用",
                "remark", str(from, "remark"), "source", source, "code", "C" + S.next(), "created_at", iso(t), "valid_from", iso(t),
                "valid_until", iso(t + 30 * 86400000L), "redemption_limit", 1, "valid_now", true, "read", false);
        S.list("coupons:" + uid).add(0, c);
        return c;
    }

    /** The seven user levels: the trade volume (USD) each starts from, and its privileges (as in the app's GlobalConfig.json). */
    static List<JsonObject> levels() {
        int[] from = {0, 10000, 50000, 200000, 500000, 1000000, 5000000}, bonus = {0, 0, 10, 20, 50, 100, 200}, msg = {10, 20, 30, 50, 0, 0, 0};
        String[] wd = {"3d", "3d", "3d", "2d", "1d", "1d", "3h"};
        List<JsonObject> l = new ArrayList<>();
        for (int i = 0; i < 7; i++)
            l.add(o("level", i + 1, "chat_color", i >= 4, "advance_bonus", bonus[i], "max_deposit", 50000 << i, "reset_account", true, "withdraw_daily", wd[i],
                    "customer_service", i >= 3 ? "senior" : "common", "message_users", msg[i], "trade_amount_begin", from[i], "trade_amount_end", i < 6 ? from[i + 1] : 100000000));
        return l;
    }

    /** Provinces with their cities, as the address picker lists them; a profile's area code names one of the cities. */
    static List<JsonObject> provinces() {
        List<JsonObject> l = new ArrayList<>();
        for (String[] p : new String[][]{{"110000", "北京市", "110100", "北京市"}, {"440000", "广东省", "440100", "广州市", "440300", "深圳市"}}) {
            List<JsonObject> c = new ArrayList<>();
            for (int i = 2; i < p.length; i += 2) c.add(o("id", p[i], "code", p[i], "title", p[i + 1], "province_id", p[0], "province_code", p[0], "province_title", p[1]));
            l.add(o("id", p[0], "code", p[0], "title", p[1], "cities", c));
        }
        return l;
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    static JsonObject card(String num) {
        String n = num.replaceAll("\\s", "");
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        boolean ok = n.matches("\\d{16,19}") && sum % 10 == 0;
        String[] b = BANKS[BANKS.length - 1];
        for (String[] k : BANKS) if (n.startsWith(k[0])) { b = k; break; }
        return o("validated", ok, "message", ok ? "ok" : "银行卡号有误", "quick_pay", ok && !b[1].equals("UNIONPAY"), "bank_name", b[2], "bank_code", b[1]);
    }

    static JsonObject deposit(JsonObject user, double cny, int type, String couponId, String cutId, String paymentNo) {
        String uid = str(user, "id");
        double rb = 0;
        if (cny < 100 || cny > 50000) throw err("入金金额需在 100 到 50000 元之间");
        JsonObject bonus = coupon(uid, couponId, 1), cut = coupon(uid, cutId, 3);
        if (cut != null) { rb = cut.get("amount").getAsDouble() * USD_CNY; set(cut, "status", 2, "status_name", "已使用"); }
        if (bonus != null) set(bonus, "status", 2, "status_name", "已使用");
        double bu = bonus == null ? 0 : round(cny / USD_CNY * bonus.get("amount").getAsDouble() / 100, 2);
        int id = S.next();
        JsonObject d = o("id", id, "user_id", uid, "created_at", iso(now()), "status", 1, "status_name", DEP_STATUS[1], "category", 0, "category_name", "入金",
                "payment_type", type, "payment_type_name", type == 3 ? "银联快捷" : "银行卡", "payment_no", paymentNo,
                "rmb_amount", cny, "usd_rate", USD_CNY, "amount", round(cny / USD_CNY, 2), "bonus", bu,
                "usd_bonus", String.valueOf(bu), "account_number", Trading.acct(uid).id,
                "account", o("account", Trading.acct(uid).id), "qrcode", Backend.base() + "/web/pay/" + id, "timeout", false,
                "phone", str(user, "phone"), "coupon", bonus, "reduction_coupon", cut, "actually_cny_paid", cny - rb);
        S.list("deposits:" + uid).add(0, d);
        if (type == 3) S.sendCode("deposit:" + id);
        return d;
    }

    static void routes() {
        on("GET api accounts", r -> {
            String uid = r.uid();
            return o("th_token", S.issue(uid, "th"), "wilddog_token", com.wilddog.client.Wilddog.issueToken(uid), "msg", "ok");
        });
        on("GET api accounts/transactions", r -> page(r, "transactions", r.my("ledger")));
        on("GET api config/public", r -> o("config", o("loading_tips", new String[]{"行情加载中", "交易有风险，入市需谨慎"},
                "user_levels", levels(),
                "payment_options", new Object[]{o("recommend", true, "i", 1, "name", "银行卡", "cat", 1, "type", "bank"), o("recommend", false, "i", 2, "name", "银联快捷", "cat", 1, "type", "quick")},
                "withdrawal_fee", new Object[]{o("begin", 0, "end", 1000, "fee", 5), o("begin", 1000, "end", 100000000, "fee", 0)},
                "scheme", o("/invite", o("class_android", ".ui.activity.InviteNewActivity", "login", true), "/friends/dynamic", o("class_android", ".ui.activity.FriendDynamicActivity", "login", true),
                        "/ranks/masters", o("class_android", ".ui.activity.ActivityAttentionMaster", "login", false),
                        "/ranks/classify", o("class_android", ".ui.activity.ActivityClassifyRank", "login", false),
                        "/ranks/follow_orders", o("class_android", ".ui.activity.kt.FollowOrderRankActivity", "login", false)))));
        // ---- deposits ----
        on("GET api deposits/new", r -> {
            List<JsonObject> id = r.my("identity");
            return o("deposit_limit", 50000, "name", id.isEmpty() ? "" : str(id.get(0), "name"), "usd_rate", USD_CNY,
                    "payment_types", new String[][]{{"1", "银行卡"}, {"3", "银联快捷"}},
                    "gateway", new Object[]{o("name", "银联", "code", "cup4", "methods", new Object[]{o("code", "p2p", "min_amount", 100, "max_amount", 50000, "max_day", 200000, "fee", 0)})});
        });
        on("POST api deposits", r -> o("deposit", deposit(r.me(), r.d("rmb_amount"), r.i("payment_type", 1), r.p("coupon_id"), r.p("reduction_coupon_id"), r.p("payment_no", ""))));
        // the web site's UnionPay checkout (cup/api/checkout): an unpaid order for the trade account, and its pay page
        on("POST web cup/api/checkout", r -> {
            JsonObject c = G.fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
            for (Trading.Acct a : S.accts.values())
                if (a.id.equals(str(c, "solbetia_account"))) {
                    JsonObject d = deposit(S.users.get(a.uid), round(num(c, "amount") * USD_CNY, 2), 1, null, null, str(c, "gateway") + "/" + str(c, "method"));
                    return o("success", true, "params", o("url", str(d, "qrcode"), "data", o("order_no", str(d, "id"), "amount", num(d, "rmb_amount")).toString()));
                }
            return o("success", false, "message", "账户不存在");
        });
        on("GET api deposits", r -> page(r, "deposits", r.my("deposits")));
        on("GET api deposits/*", r -> o("deposit", S.find(r.uid("deposits"), r.seg(1))));
        on("DELETE api deposits/*", r -> {
            JsonObject d = S.find(r.uid("deposits"), r.seg(1));
            if (d.get("status").getAsInt() != 1) throw err("该订单不能取消");
            set(d, "status", 2, "status_name", DEP_STATUS[2]);
            return o("msg", "ok");
        });
        on("GET api deposits/*/quick_pay_sms", r -> {
            JsonObject d = S.find(r.uid("deposits"), r.seg(1));
            S.sendCode("deposit:" + r.seg(1));
            return o("result", o("status", true, "msg", "验证码已发送至 " + str(d, "phone")));
        });
        on("GET api deposits/*/quick_pay", r -> {
            JsonObject d = S.find(r.uid("deposits"), r.seg(1));
            S.checkCode("deposit:" + r.seg(1), r.need("code"), true);
            return o("result", o("status", true, "msg", "支付请求已提交，订单 " + str(d, "id") + " 等待银行确认"));
        });
        on("GET api deposits/welsalia_options", r -> {
            JsonObject d = S.find(r.uid("deposits"), r.need("id"));
            String amt = String.valueOf(d.get("rmb_amount").getAsDouble()), no = str(d, "id"), t = State.fmt(now(), "yyyy-MM-dd HH:mm:ss");
            return o("options", o("merchant_code", "SOLBETIA", "interface_version", "V3.0", "notify_url", Backend.base() + "/web/notify",
                    "order_amount", amt, "product_name", "USD", "order_no", no, "order_time", t, "sign_type", "MD5", "redo_flag", "1",
                    "sign", md5("SOLBETIA" + no + amt + t)));
        });
        // ---- withdrawals ----
        on("GET api withdraws/new", r -> {
            double free = Math.max(0, round(Trading.free(Trading.acct(r.uid())), 2));
            List<JsonObject> id = r.my("identity");
            return o("name", id.isEmpty() ? "" : str(id.get(0), "name"), "free_money", free, "usd_rate", String.valueOf(USD_CNY),
                    "payment_types", new String[][]{{"中国工商银行", "1"}, {"中国建设银行", "1"}, {"中国农业银行", "1"}, {"中国银行", "1"}, {"招商银行", "1"}},
                    "gateway", new Object[]{o("name", "银行卡", "code", "cup6", "banks", new String[]{"工商银行", "建设银行", "农业银行", "中国银行", "招商银行"},
                            "method", new String[]{"cpd"}, "methods", new Object[]{o("code", "cpd", "min_amount", 10, "max_amount", 500000, "max_day", 500000,
                                    "fee", 5, "fee_unit", "USD", "min_fee", 0, "fee_type", "fixed")})});
        });
        on("POST api withdraws", r -> {
            String uid = r.uid();
            double amt = r.d("amount");
            Trading.Acct a = Trading.acct(uid);
            if (amt < 10) throw err("出金金额不能少于 10 USD");
            if (amt > Trading.free(a)) throw err(422, 42210, "可用余额不足");
            String bank = r.p("bank_name", r.p("bank", "")), no = r.p("bank_account_number", r.p("num", ""));
            if (no.isEmpty()) r.need("bank_account_number");
            double fee = amt < 1000 ? 5 : 0;
            Trading.credit(uid, -amt, "出金", "出金至 " + bank);
            int id = S.next();
            JsonObject w = o("id", id, "user_id", uid, "no", no, "name", str(r.user, "name"), "time", iso(now()), "status", 1, "status_name", WD_STATUS[1],
                    "amount", String.valueOf(amt), "fee", String.valueOf(fee), "total_fee", fee, "coupon_amount", 0, "rmb_withdraw_amount", round(amt * USD_CNY, 2), "usd_rate", String.valueOf(USD_CNY),
                    "rmb_total_amount", round((amt - fee) * USD_CNY, 2), "rmb_fee_amount", round(fee * USD_CNY, 2), "payment_type", 1,
                    "payment_type_name", "银行卡", "bank_code", r.p("psp_method", ""), "bank_name", bank, "bank_account_number", no,
                    "bank_branch", r.p("bank_branch", ""));
            S.list("withdraws:" + uid).add(0, w);
            Trading.account(a);
            return o("withdraw", w);
        });
        on("GET api withdraws", r -> page(r, "withdraws", r.my("withdraws")));
        on("DELETE api withdraws/*", r -> {
            JsonObject w = S.find(r.uid("withdraws"), r.seg(1));
            if (w.get("status").getAsInt() != 1) throw err("该出金申请不能取消");
            set(w, "status", 2, "status_name", WD_STATUS[2]);
            Trading.credit(r.uid(), num(w, "amount"), "出金取消", "退回出金 W" + str(w, "id"));
            return o("msg", "ok");
        });
        on("GET api provinces", r -> o("provinces", provinces()));
        // ---- bank cards ----
        on("GET api bank_cards", r -> o("bank_cards", r.my("cards")));
        on("GET api bank_cards/card_info", r -> o("result", card(r.need("card_no"))));
        on("POST api bank_cards", r -> {
            JsonObject info = card(r.need("num"));
            if (!info.get("validated").getAsBoolean()) throw err("银行卡号有误");
            for (JsonObject c : r.my("cards")) if (str(c, "num").equals(r.p("num"))) throw err("该银行卡已绑定");
            JsonObject c = o("id", S.next(), "num", r.p("num"), "bank", r.p("bank", str(info, "bank_code").toLowerCase()), "bank_name", str(info, "bank_name"),
                    "phone", r.p("phone", ""), "address", r.p("address", ""), "quick_pay", info.get("quick_pay"), "bank_ico", "", "colors", new int[]{0xFF3F51B5, 0xFF5C6BC0});
            r.my("cards").add(c);
            return o("bank_card", c);
        });
        on("PUT api bank_cards/id", r -> {
            JsonObject c = S.find(r.uid("cards"), r.need("id"));
            for (String k : new String[]{"address", "phone"}) if (r.has(k)) c.addProperty(k, r.p(k));
            return o("bank_card", c);
        });
        on("DELETE api bank_cards/*", r -> {
            r.my("cards").remove(S.find(r.uid("cards"), r.seg(1)));
            return o("result", o("status", true, "msg", "解绑成功"));
        });
        on("POST api accounts/bank_cards", r -> {
            JsonObject info = card(r.need("number"));
            if (!info.get("validated").getAsBoolean()) throw err("银行卡号有误");
            JsonObject c = o("id", S.next(), "number", r.p("number"), "name", r.p("name", ""), "address", r.p("address", ""), "card_type", r.i("card_type", 1));
            r.my("acards").add(c);
            return o("bank_cards", r.my("acards"));
        });
        // ---- coupons and points ----
        on("GET api coupon_products", r -> page(r, "coupon_products", S.list("coupon_products")));
        on("POST api coupon_products/*/buy", r -> {
            JsonObject p = S.find("coupon_products", r.seg(1));
            Accounts.points(r.uid(), -p.get("points").getAsInt(), 4, "兑换 " + str(p, "title"));
            return o("coupon", newCoupon(r.uid(), p, "积分兑换"));
        });
        on("GET api coupons", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : r.my("coupons"))
                if (!r.has("status") || r.p("status").equals(c.get("status").getAsString()))
                if (r.list("category_ids[]").isEmpty() || r.list("category_ids[]").contains(c.get("category").getAsString())) l.add(c);
            return page(r, "coupons", l);
        });
        on("GET api coupons/points_coupons", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : r.my("coupons")) if ("积分兑换".equals(str(c, "source"))) l.add(c);
            return page(r, "coupons", l);
        });
        on("POST api coupons/*/redeem", r -> {
            JsonObject c = coupon(r.uid(), r.seg(1), 0);
            set(c, "status", 2, "status_name", "已使用");
            Trading.acct(r.uid()).bonus += c.get("amount").getAsDouble();
            Trading.credit(r.uid(), 0, "赠金", str(c, "title") + " +" + c.get("amount") + " USD");
            return o("coupon", c);
        });
        on("POST api coupons/activate", r -> {
            String code = r.need("code");
            for (JsonObject t : S.list("coupon_codes"))
                if (code.equalsIgnoreCase(str(t, "code"))) {
                    for (JsonObject c : r.my("coupons")) if (code.equalsIgnoreCase(str(c, "source"))) throw err("该兑换码已使用");
                    return o("coupon", newCoupon(r.uid(), t, code));
                }
            throw err("兑换码无效");
        });
        on("GET api jifen_transactions", r -> page(r, "jifen_transactions", r.my("jifen")));
        // ---- gifts ----
        on("GET api gifts", r -> o("gifts", S.list("gifts")));
        on("GET api gift_orders", r -> page(r, "gift_orders", r.my("gift_orders")));
        on("GET api gift_orders/*", r -> o("gift_order", S.find(r.uid("gift_orders"), r.seg(1))));
        Backend.H gift = r -> {
            JsonObject u = r.me();
            boolean novice = r.seg(1).equals("novice_pack");
            if (novice ? u.get("novice_pack").getAsBoolean() : !u.has("first_deposit_at")) throw err(novice ? "新手礼包已领取" : "尚未完成首次入金");
            for (JsonObject g : r.my("gift_orders")) if (g.get("source").getAsInt() == (novice ? 1 : 2)) throw err("礼包已领取");
            JsonObject g = S.find("gifts", r.p("gift_id", S.list("gifts").get(0).get("id").getAsString()));
            if (g.get("need_address").getAsBoolean()) r.need("address_detail");
            if (novice) u.addProperty("novice_pack", true);
            int id = S.next();
            JsonObject order = o("id", id, "order_no", "G" + id, "name", str(g, "name"), "source", novice ? 1 : 2, "status", 0, "statusName", "待发货",
                    "recharge_no", r.p("recharge_no", ""), "user_name", r.p("user_name", str(u, "name")), "user_phone", r.p("user_phone", str(u, "phone")),
                    "address_detail", r.p("address_detail", ""), "area_code", r.p("area_code", ""), "zip_code", r.p("zip_code", ""), "user_remark", r.p("user_remark", ""), "created_at", iso(now()));
            r.my("gift_orders").add(0, order);
            return o("gift_order", order);
        };
        on("POST api gift_orders/novice_pack", gift);
        on("POST api gift_orders/activities/first_deposit", gift);
        // ---- red packets ----
        on("POST api red_packets", r -> {
            double amt = r.d("amount");
            int qty = r.i("qty", 1), cat = r.i("category", 1);
            Trading.Acct a = Trading.acct(r.uid());
            if (amt <= 0 || qty <= 0) throw err("红包金额和个数须大于0");
            if (amt > Trading.free(a)) throw err(422, 42210, "可用余额不足");
            Trading.credit(r.uid(), -amt, "发红包", r.p("remark", ""));
            JsonObject u = r.user, p = o("uuid", Long.toHexString(S.rnd.nextLong()), "category", cat, "category_name", cat == 2 ? "拼手气红包" : "普通红包",
                    "qty", qty, "amount", String.valueOf(amt), "remaining_qty", qty, "remaining_amount", String.valueOf(amt), "remark", r.p("remark", "恭喜发财"),
                    "receive", false, "bonus", false, "status", 1, "status_name", "领取中", "created_at", iso(now()),
                    "user", o("id", str(u, "id"), "name", str(u, "name"), "avatar_url", str(u, "avatar_url")), "id", S.next());
            S.list("red_packets").add(0, p);
            return o("red_packet", packet(p, r.uid()));
        });
        on("GET api red_packets/uuid", r -> o("red_packet", packet(uuid(r.need("uuid")), r.uid())));
        on("GET api red_packets/*/receive", r -> {
            JsonObject p = uuid(r.seg(1));
            String uid = r.uid();
            int left = p.get("remaining_qty").getAsInt();
            for (JsonObject t : S.list("rp_tx")) if (str(t, "uuid").equals(str(p, "uuid")) && str(t.getAsJsonObject("receiver"), "id").equals(uid)) throw err("您已领取过该红包");
            if (left == 0) throw err("红包已领完");
            double rem = num(p, "remaining_amount"), got = left == 1 ? rem : p.get("category").getAsInt() == 2 ? round(rem / left * (0.2 + 1.6 * S.rnd.nextDouble()), 2) : round(num(p, "amount") / p.get("qty").getAsInt(), 2);
            set(p, "remaining_qty", left - 1, "remaining_amount", String.valueOf(round(rem - got, 2)));
            if (left == 1) set(p, "status", 2, "status_name", "已领完");
            Trading.credit(uid, got, "领红包", str(p, "remark"));
            JsonObject me = S.users.get(uid);
            S.list("rp_tx").add(0, o("uuid", str(p, "uuid"), "amount", got, "remark", str(p, "remark"), "created_at", iso(now()), "bonus", false,
                    "sender", p.get("user"), "receiver", o("id", uid, "name", str(me, "name"), "avatar_url", str(me, "avatar_url"))));
            return o("red_packet", packet(p, uid));
        });
        on("GET api red_packets", r -> {
            List<JsonObject> l = new ArrayList<>();
            double sum = 0;
            for (JsonObject p : S.list("red_packets")) if (str(p.getAsJsonObject("user"), "id").equals(r.uid())) { l.add(packet(p, r.uid())); sum += num(p, "amount"); }
            return o("total_amount", String.valueOf(round(sum, 2)), "red_packets", l);
        });
        on("GET api red_packet_transactions", r -> {
            List<JsonObject> l = new ArrayList<>();
            double sum = 0;
            for (JsonObject t : S.list("rp_tx"))
                if (str(t.getAsJsonObject("receiver"), "id").equals(r.uid())) { JsonObject c = t.deepCopy(); c.add("red_packet", uuid(str(t, "uuid"))); l.add(c); sum += num(t, "amount"); }
            return o("total_amount", String.valueOf(round(sum, 2)), "red_packet_transactions", l);
        });
        // ---- invite bonus settlements: one per invitee's completed deposit ----
        on("GET api bonus_transactions", r -> page(r, "bonus_transactions", bonuses(r.uid())));
        on("GET api bonus_transactions/id", r -> {
            for (JsonObject b : bonuses(r.uid())) if (str(b, "id").equals(r.p("id"))) return o("bonus_transaction", b);
            throw err(404, "记录不存在");
        });
        on("GET api bonus_transactions/*/deposits", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject i : r.my("invitees"))
                for (JsonObject d : S.list("deposits:" + str(i, "id")))
                    if (d.get("status").getAsInt() == 3 && str(d, "id").equals(r.seg(1)))
                        l.add(o("total_deposit_volume", num(d, "amount"), "settlement_ratio", 1, "user", Accounts.pub(S.users.get(str(i, "id")), r.user)));
            return o("deposits", l);
        });
    }

    /** Settled to the user's first bank card (its number and bank code), or to the trade account (payment type 0) without one. */
    static List<JsonObject> bonuses(String uid) {
        List<JsonObject> l = new ArrayList<>(), cards = S.list("cards:" + uid);
        JsonObject card = cards.isEmpty() ? new JsonObject() : cards.get(0);
        for (JsonObject i : S.list("invitees:" + uid))
            for (JsonObject d : S.list("deposits:" + str(i, "id")))
                if (d.get("status").getAsInt() == 3)
                    l.add(o("id", d.get("id"), "date", str(d, "payment_at"), "total_deposit_volume", num(d, "amount"), "settlement_type", 1, "payment_type", cards.isEmpty() ? 0 : 1,
                            "bank_no", str(card, "num"), "bank_code", str(card, "bank"),
                            "settlement_ratio", 1, "settlement_bonus", round(num(d, "amount") * 0.01, 2), "settlement_amount", round(num(d, "amount") * 0.01, 2),
                            "settlement_usd", round(num(d, "amount") * 0.01, 2), "status", 1, "status_name", "已结算", "remark", str(S.users.get(str(i, "id")), "name")));
        return l;
    }

    static JsonObject uuid(String uuid) {
        for (JsonObject p : S.list("red_packets")) if (str(p, "uuid").equals(uuid)) return p;
        throw err(404, "红包不存在");
    }

    static JsonObject packet(JsonObject p, String uid) {
        JsonObject c = p.deepCopy();
        List<JsonObject> tx = new ArrayList<>();
        for (JsonObject t : S.list("rp_tx")) if (str(t, "uuid").equals(str(p, "uuid"))) tx.add(t);
        boolean got = false;
        for (JsonObject t : tx) got |= str(t.getAsJsonObject("receiver"), "id").equals(uid);
        c.addProperty("receive", got);
        c.add("red_packet_transactions", Backend.G.toJsonTree(tx));
        return c;
    }
}
