/*
 * Robolectric tests that drive the reward screens (sign-in tasks, points exchange, coupons,
 * quizzes, levels, invites and gifts) against the backend. Each test logs in one fixed user after
 * Stand.up() and clears it from the application afterwards. State is set up through direct API
 * calls (trading, identity approval, claiming mission points, re-login), then checked on screen
 * and again through the API. The static view helpers find views by their exact text and walk up
 * the parent chain to the row or group that owns them. Several helpers are shared with other test
 * classes through static imports.
 */
package com.solbetia.xcfd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.CouponActivity;
import com.solbetia.xcfd.ui.activity.ExchangeCouponActivity;
import com.solbetia.xcfd.ui.activity.GiftDetailActivity;
import com.solbetia.xcfd.ui.activity.GiftOrderCommitActivity;
import com.solbetia.xcfd.ui.activity.GiftOrderDetailActivity;
import com.solbetia.xcfd.ui.activity.InviteDetailActivity;
import com.solbetia.xcfd.ui.activity.InviteNewActivity;
import com.solbetia.xcfd.ui.activity.LevelActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.activity.NoviceGuideActivity;
import com.solbetia.xcfd.ui.activity.PerfectInfoTaskActivity;
import com.solbetia.xcfd.ui.activity.QuizActivity;
import com.solbetia.xcfd.ui.activity.SignInActivity;
import com.solbetia.xcfd.ui.activity.TaskCenterActivity;
import com.solbetia.xcfd.ui.activity.kt.GiftListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.Backend;

import static com.solbetia.xcfd.AccountTest.call;
import static com.solbetia.xcfd.FundsTest.has;
import static com.solbetia.xcfd.FundsTest.next;
import static com.solbetia.xcfd.MessagesTest.login;
import static com.solbetia.xcfd.MessagesTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tasks and their points, quizzes, levels, invites and gifts against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardsMoreTest {
    /**
     * One number is used for login, identity approval, re-login and Backend.weekAgo, so all of
     * them reach the same account.
     */
    private static final String PHONE = "13700000002";
    /**
     * Holds the logged-in user; its token goes into every API call here, and relogin() replaces
     * it.
     */
    private UserModel me;

    @Before
    public void up() throws Exception {
        Stand.up();
        me = login(PHONE);
    }

    @After
    public void down() {
        // Clears the user on the application singleton after each test.
        SolbeTiaApplication.getInstance().setUser(null);
    }

    /**
     * GET with the current user's token, returning the parsed JSON body.
     */
    private JsonObject get(String path) throws Exception { return call("GET", path, me.authentication_token); }

    /**
     * Reads user.jifen from users/detail as an int; any failed request or missing field throws
     * instead of returning zero.
     */
    private int points() throws Exception { return get("users/detail").getAsJsonObject("user").get("jifen").getAsInt(); }

    private void trade() throws Exception {
        // Posts side 1 then side 2 on product 5, one unit each; the tests rely on this pair to
        // count as a finished trade, to unlock the trade task and to raise trade_amount.
        for (String side : new String[]{"1", "2"}) call("POST", "orders", me.authentication_token, "product_id", "5", "side", side, "qty", "1");
    }

    /** Real-person verified: identity on file and approved by the back office. */
    private void verify() throws Exception {
        // The identity is posted through the API first, then approved directly in the backend by
        // the same phone number.
        call("POST", "identities", me.authentication_token, "name", "张三", "id_num", "11010519491231002X");
        Backend.approveIdentity(PHONE);
    }

    private void relogin() throws Exception {
        // Logs in again so the user model carries changes made since the first login, such as
        // verification or points, and sets it on the application so that screens read the new
        // model.
        me = new Gson().fromJson(MessagesTest.post("/api/users/login", "login", PHONE, "password", "secret1").getAsJsonObject("user"), UserModel.class);
        SolbeTiaApplication.getInstance().setUser(me);
    }

    /** The text view showing exactly this text under v, or null. */
    static TextView text(View v, String s) {
        // Depth-first search that checks the view itself before its children and returns the first
        // exact match on the full text; partial text never matches.
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return (TextView) v;
        // The instanceof test in the loop condition makes any view that is not a group skip the
        // loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = text(((ViewGroup) v).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }

    /** The list row that shows the text s. */
    static View rowOf(View root, String s) {
        // Precondition: s is shown inside a RecyclerView item. The loop climbs from the text until
        // its parent is the RecyclerView, so the result is the whole item view.
        View row = text(root, s);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }

    /** The view with this id in the nearest group around v. */
    static View near(View v, int id) {
        while (v.findViewById(id) == null) v = (View) v.getParent();
        // findViewById searches a view's own subtree, so this returns the id from the first
        // ancestor that contains it. For a task title, that ancestor is its own row, which gives
        // that row's button rather than another row's. The id must exist in some ancestor.
        return v.findViewById(id);
    }

    /**
     * The decor view holds only this activity's window; dialogs have their own windows and are
     * searched separately.
     */
    private static View root(Activity a) { return a.getWindow().getDecorView(); }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** The button of the task with this title on the sign-in screen, or null while not shown. */
    private static TextView task(Activity a, String title) {
        // Returning null while the title is absent lets until() poll for it.
        TextView t = text(root(a), title);
        return t == null ? null : (TextView) near(t, R.id.tv_complete);
    }

    @Test
    public void aDoneTaskPaysItsPointsOnce() throws Exception {
        // MainActivity is built first so that the later switch to its trade tab can be observed
        // through dealButton.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Waits until the trade task is shown, the list is laid out with more than one child and
        // the profile task is present.
        until(() -> task(a, "完成一笔交易") != null && FundsTest.laidOut(DiscoveryTest.list(a)).getChildCount() > 1 && task(a, "完善资料") != null);
        // Before any trade, the trade task offers "去完成".
        assertEquals("去完成", task(a, "完成一笔交易").getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list's refresh header settles
        task(a, "完善资料").performClick(); // the profile task opens the questionnaire and profile form
        FundsTest.opened(PerfectInfoTaskActivity.class);
        task(a, "今日平仓").performClick(); // the daily close task leaves for the trade tab's positions
        // Leaving for the positions finishes the sign-in screen and checks the deal button on the
        // main screen.
        until(() -> a.isFinishing() && main.dealButton.isChecked());
        trade();
        // A fresh sign-in screen is needed because the first one is finishing; after trade() its
        // task turns to "领取积分".
        SignInActivity b = Robolectric.buildActivity(SignInActivity.class).setup().get();
        until(() -> task(b, "完成一笔交易") != null && "领取积分".equals(task(b, "完成一笔交易").getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list's refresh header settles
        task(b, "完成一笔交易").performClick();
        until(() -> "积分领取成功".equals(toast()));
        // The assertions expect the claim as the first entry: 20 points under the trade task's
        // category.
        JsonObject line = get("jifen_transactions").getAsJsonArray("jifen_transactions").get(0).getAsJsonObject();
        assertEquals(20, line.get("value").getAsInt());
        assertEquals("完成一笔交易", line.get("category_name").getAsString());
        // After the claim the button reads "已完成" and is disabled, so the points cannot be claimed
        // a second time.
        until(() -> "已完成".equals(task(b, "完成一笔交易").getText().toString()) && !task(b, "完成一笔交易").isEnabled());
    }

    @Test
    public void theGuideTaskOpensTheNoviceGuide() throws Exception {
        // The main screen is set up and then paused, so that resuming it later shows the guide
        // popup.
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // the once-only tasks' card sits below the daily ones: the lists are laid out tall enough to show it
        until(() -> FundsTest.laidOut(DiscoveryTest.list(a)).getChildCount() > 1 && task(a, "新手引导") != null);
        View title = text(root(a), "新手引导"), go = task(a, "新手引导"); // the task's control stands in its title's row
        // The two views overlap vertically (each one's top is above the other's bottom), so the
        // control sits in its title's row band; a height above zero shows the title was laid out.
        assertTrue(title.getHeight() > 0 && go.getTop() < title.getBottom() && title.getTop() < go.getBottom());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        task(a, "新手引导").performClick();
        until(() -> "领取积分".equals(task(a, "新手引导").getText().toString()));
        main.resume(); // back on the main screen, its guide shows
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is held on the application, and its content view carries the start button.
        View start = SolbeTiaApplication.getInstance().noviceGuidePopup.getContentView().findViewById(R.id.start_novice_guide);
        assertTrue(start.isShown() && start.getHeight() > 0);
        start.performClick();
        FundsTest.opened(NoviceGuideActivity.class);
        // the app's bus and guide mode outlive this test; a fresh process starts without them
        com.solbetia.xcfd.util.RxBus.getInstance().removeSticky(com.solbetia.xcfd.event2.GuideEvent.class);
        com.solbetia.xcfd.util.AppSettings.getInstance().setGuideShowing(false);
        SolbeTiaApplication.getInstance().noviceGuidePopup = null;
    }

    @Test
    public void aBonusCouponIsUsedFromTheCouponList() throws Exception {
        // The coupon code is read from the activation response rather than assumed.
        String code = call("POST", "coupons/activate", me.authentication_token, "code", "WELCOME").getAsJsonObject("coupon").get("code").getAsString();
        CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        until(() -> text(root(a), code) != null);
        // near() finds the useful_hint in this coupon's own card, not in another coupon's.
        TextView use = (TextView) near(text(root(a), code), R.id.useful_hint);
        assertEquals(a.getString(R.string.use_now), use.getText().toString());
        use.performClick();
        until(() -> a.getString(R.string.use_success).equals(toast()));
        // The status=2 query is expected to list the used coupon first.
        assertEquals(code, get("coupons?status=2").getAsJsonArray("coupons").get(0).getAsJsonObject().get("code").getAsString());
        assertTrue(get("accounts/transactions").toString().contains("新人赠金券"));
    }

    /** The points exchange tab of the sign-in screen, with its coupon products shown. */
    private static SignInActivity exchange() throws Exception {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        until(() -> text(root(a), "赠金券") != null);
        return a;
    }

    @Test
    public void pointsBuyABonusCoupon() throws Exception {
        verify();
        // Mission 4's points plus re-login give 110 points. The product costs 100, so 110 − 100
        // leaves the 10 that is asserted after the exchange.
        call("POST", "missions/4/receive_score", me.authentication_token);
        relogin();
        SignInActivity a = exchange();
        // points() throws checked exceptions, so the lambda treats a failed request as "not yet".
        until(() -> { try { return points() == 110; } catch (Exception e) { return false; } });
        ((View) text(root(a), "赠金券").getParent()).performClick();
        ExchangeCouponActivity x = next(ExchangeCouponActivity.class);
        until(() -> "100".equals(((TextView) x.findViewById(R.id.tv_points)).getText().toString()));
        x.findViewById(R.id.btn_exchange).performClick();
        // Waits for the success dialog to appear with the success text in it.
        until(() -> ShadowDialog.getLatestDialog() != null && has(ShadowDialog.getLatestDialog().getWindow().getDecorView(), x.getString(R.string.exchange_success)));
        assertTrue(has(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "恭喜您获得10赠金券，已放入您的券包"));
        assertEquals(10, points());
        assertEquals("积分兑换", get("coupons").getAsJsonArray("coupons").get(0).getAsJsonObject().get("source").getAsString());
    }

    @Test
    public void exchangeNeedsAVerifiedUserWithEnoughPoints() throws Exception {
        SignInActivity a = exchange();
        ((View) text(root(a), "赠金券").getParent()).performClick();
        // An unverified user gets a dialog and no exchange screen is started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        verify();
        relogin();
        SignInActivity b = exchange();
        ((View) text(root(b), "赠金券").getParent()).performClick();
        ExchangeCouponActivity x = next(ExchangeCouponActivity.class);
        until(() -> "100".equals(((TextView) x.findViewById(R.id.tv_points)).getText().toString()));
        x.findViewById(R.id.btn_exchange).performClick();
        // Once verified but with 0 points, the exchange screen still opens showing the cost of
        // 100, but the exchange is refused and no coupon is created.
        until(() -> "积分不足".equals(toast()));
        assertEquals(0, get("coupons").getAsJsonArray("coupons").size());
    }

    private QuizActivity quiz() throws Exception {
        // The quiz is chosen by the "id" extra; the wait ends once its title has loaded.
        QuizActivity q = Robolectric.buildActivity(QuizActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("id", 1)).setup().get();
        until(() -> "明天收盘黄金会怎样？".equals(((TextView) q.findViewById(R.id.tv_quiz_title)).getText().toString()));
        return q;
    }

    /**
     * Picks option 1, then the dialog's first preset amount, which answersAQuizWithPoints shows
     * ends up staking 20 points. The dialog is returned unconfirmed so callers can edit the amount
     * or confirm it.
     */
    private static Dialog bet(QuizActivity q) {
        q.findViewById(R.id.btv_option1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btv_1).performClick();
        return d;
    }

    @Test
    public void answersAQuizWithPoints() throws Exception {
        trade();
        // After one trade, mission 2 pays 20 points. Staking all of them leaves 20 − 20 = 0.
        call("POST", "missions/2/receive_score", me.authentication_token);
        assertEquals(20, points());
        QuizActivity q = quiz();
        bet(q).findViewById(R.id.tv_sure).performClick();
        until(() -> "投注成功".equals(toast()));
        JsonObject item = get("quiz_items").getAsJsonArray("quiz_items").get(0).getAsJsonObject();
        assertEquals(1, item.get("answer").getAsInt());
        assertEquals(20, item.get("point").getAsInt());
        assertEquals(0, points());
        // After a bet the option is disabled for this quiz.
        assertFalse(q.findViewById(R.id.btv_option1).isEnabled());
    }

    @Test
    public void quizBetsNeedTwentyToTwoHundredPointsThatTheUserHas() throws Exception {
        QuizActivity q = quiz();
        Dialog d = bet(q);
        EditText points = d.findViewById(R.id.et_point);
        points.setText("10");
        // 10 is under the minimum, so confirm stays disabled.
        assertFalse(d.findViewById(R.id.tv_sure).isEnabled());
        points.setText("500");
        // 500 is over the maximum and the field clamps it to 200.
        assertEquals("200", points.getText().toString());
        d.findViewById(R.id.btv_1).performClick();
        d.findViewById(R.id.tv_sure).performClick();
        // The user has 0 points, so even a valid amount is refused and the option stays open.
        until(() -> "积分不足".equals(toast()));
        assertTrue(q.findViewById(R.id.btv_option1).isEnabled());
        assertEquals(0, get("quiz_items").getAsJsonArray("quiz_items").size());
    }

    @Test
    public void levelShowsWhatTheNextOneNeeds() throws Exception {
        LevelActivity a = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // The unit string is read from resources so the assertions match the screen's locale.
        String wan = a.getString(R.string.ten_thousand);
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_level)).getText().toString());
        assertEquals("/1" + wan, ((TextView) a.findViewById(R.id.tv_total_transaction_volume)).getText().toString());
        // Before any trade: level 1, a target of 1 wan, and all of it still needed.
        assertEquals("距下一级还需1" + wan, ((TextView) a.findViewById(R.id.tv_upgrade_need)).getText().toString());
        trade();
        double amount = get("users/detail").getAsJsonObject("user").get("trade_amount").getAsDouble();
        assertTrue(amount > 0 && amount < 10000);
        LevelActivity b = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // The expected gap is 10000 − amount, rounded half-up to one decimal, then formatted with
        // "#.#", which drops a trailing .0. For example, amount 3456.78 gives 6543.22, which
        // becomes 6543.2; amount 2000 gives 8000.0, which becomes "8000".
        String need = new java.text.DecimalFormat("#.#").format(java.math.BigDecimal.valueOf(10000 - amount).setScale(1, java.math.RoundingMode.HALF_UP));
        TextView needText = b.findViewById(R.id.tv_upgrade_need);
        // The initial text ends with the unit string, so the wait ends once the screen shows the
        // computed value.
        until(() -> !needText.getText().toString().endsWith(wan));
        assertEquals("距下一级还需" + need, needText.getText().toString());
    }

    @Test
    public void inviteQrCarriesTheCodeAndTheHistoryListsWhoJoined() throws Exception {
        InviteNewActivity a = Robolectric.buildActivity(InviteNewActivity.class).setup().get();
        a.findViewById(R.id.tv_rul).performClick();
        int[] heading = new int[2], area = new int[2];
        a.findViewById(R.id.tv_activity_rules).getLocationInWindow(heading);
        a.findViewById(R.id.my_scroll_view).getLocationInWindow(area);
        assertTrue(a.findViewById(R.id.my_scroll_view).getScrollY() > 0 && heading[1] == area[1]); // Rules scrolls the rules' heading to the top of the page
        a.findViewById(R.id.tv_invite_friend_to_make_money).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The QR bitmap is read from the dialog's image view and its ARGB pixels are copied into
        // px.
        Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing binarizes the luminance and decodes the QR image back to its text, a link.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        // Everything after the first "code=" (5 characters) is taken, so the code must be the
        // link's last parameter.
        String code = url.substring(url.indexOf("code=") + 5);
        // A second account signs up with the decoded code.
        signUpInvited("13700000003", "好友甲", code);
        InviteNewActivity b = Robolectric.buildActivity(InviteNewActivity.class).setup().get();
        until(() -> "1".equals(((TextView) b.findViewById(R.id.tv_invited_count)).getText().toString()));
        b.findViewById(R.id.see_reward_details).performClick();
        InviteDetailActivity d = next(InviteDetailActivity.class);
        until(() -> has(root(d), "好友甲") && FundsTest.apart(text(root(d), "好友甲"), text(root(d), d.getString(R.string.unauthorized))));
        SmartRefreshLayout pull = (SmartRefreshLayout) near(text(root(d), "好友甲"), R.id.refresh_layout);
        // Pulling to refresh twice must not append duplicates to the list.
        FundsTest.pullTwice(pull);
        assertEquals(2, ((RecyclerView) rowOf(root(d), "好友甲").getParent()).getAdapter().getItemCount()); // the month and the friend, once
    }

    @Test
    public void aVerifiedTraderClaimsAGiftWithAnAddressAndSeesTheOrder() throws Exception {
        // Fills the profile answers, income and risk tolerance, that the gift conditions check.
        call("PUT", "users", me.authentication_token, "annual_income", "1", "tolerable_risk", "1");
        verify();
        call("POST", "orders", me.authentication_token, "product_id", "5", "side", "1", "qty", "1");
        // Backend.weekAgo runs between opening and closing the position.
        Backend.weekAgo(PHONE);
        call("POST", "orders", me.authentication_token, "product_id", "5", "side", "2", "qty", "1");
        relogin();

        TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        // The gift button enables only once the conditions are met, so the test waits for it.
        until(() -> tasks.findViewById(R.id.tv_get_the_gift).isEnabled());
        tasks.findViewById(R.id.tv_get_the_gift).performClick();
        GiftDetailActivity gifts = next(GiftDetailActivity.class);
        until(() -> has(root(gifts), "30.0"));
        FundsTest.laidOut(gifts.findViewById(R.id.recycler_view));
        // The second gift is picked by its market price label; the clicked button is in the same
        // item.
        View second = text(root(gifts), gifts.getString(R.string.market_price_2) + ":  30.0元");
        ((View) second.getParent()).findViewById(R.id.tv_to_get).performClick();
        GiftOrderCommitActivity form = next(GiftOrderCommitActivity.class);
        // Waits for the name field to fill in with the name given in verify().
        until(() -> "张三".equals(((TextView) form.findViewById(R.id.tv_name)).getText().toString()));
        form.findViewById(R.id.tv_area).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        // The province picker's values load asynchronously; confirming before they load would
        // select no region.
        until(() -> ((android.widget.NumberPicker) area.findViewById(R.id.np_province)).getDisplayedValues() != null);
        area.findViewById(R.id.tv_sure).performClick();
        ((EditText) form.findViewById(R.id.et_address)).setText("长安街1号");
        ((EditText) form.findViewById(R.id.et_zip_code)).setText("100000");
        ((android.widget.CheckBox) form.findViewById(R.id.cb_notice)).setChecked(true);
        form.findViewById(R.id.tv_commit).performClick();
        until(() -> "订单提交成功".equals(toast()));
        GiftOrderDetailActivity order = next(GiftOrderDetailActivity.class);
        // Waits until the order shows the gift and the address, laid out apart from the
        // acknowledge button.
        until(() -> has(root(order), "首充礼品") && has(root(order), "长安街1号") && FundsTest.apart(text(root(order), "长安街1号"), order.findViewById(R.id.tv_i_know)));
        JsonObject placed = get("gift_orders").getAsJsonArray("gift_orders").get(0).getAsJsonObject();
        assertEquals("长安街1号", placed.get("address_detail").getAsString());
        assertEquals("100000", placed.get("zip_code").getAsString());

        TaskCenterActivity again = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        // With a gift already claimed, the same button now opens the gift list.
        again.findViewById(R.id.tv_get_the_gift).performClick();
        GiftListActivity list = next(GiftListActivity.class);
        until(() -> has(root(list), "首充礼品"));
        order.findViewById(R.id.ib_back).performClick(); // its Back (top row) closes it
        assertTrue(order.isFinishing());
        // The first order screen is finished and destroyed, so the detail screen opened from the
        // list is a separate instance.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(order); // the order screen was left
        rowOf(root(list), "首充礼品").performClick();
        GiftOrderDetailActivity record = next(GiftOrderDetailActivity.class);
        until(() -> has(root(record), "长安街1号"));
    }

    @Test
    public void giftStaysLockedAndItsFormRefusesMissingAddressFieldsAndUnverifiedUsers() throws Exception {
        TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        // For an unverified user, the real-name task still shows "去完成" and the gift button stays
        // disabled.
        until(() -> "去完成".equals(((TextView) tasks.findViewById(R.id.tv_authorized)).getText().toString()));
        assertTrue(has((View) tasks.findViewById(R.id.tv_authorized).getParent(), tasks.getString(R.string.real_name_authentication)));
        assertFalse(tasks.findViewById(R.id.tv_get_the_gift).isEnabled());
        // The form is opened directly with gift 2 and need_address, since the locked button cannot
        // reach it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GiftOrderCommitActivity.class).putExtra("id", 2).putExtra("need_address", true);
        GiftOrderCommitActivity form = Robolectric.buildActivity(GiftOrderCommitActivity.class, i).setup().get();
        ((android.widget.CheckBox) form.findViewById(R.id.cb_notice)).setChecked(true);
        View commit = form.findViewById(R.id.tv_commit);
        assertTrue(((EditText) form.findViewById(R.id.et_address)).getHint().length() > 0 && ((TextView) commit).getText().length() > 0); // the fields say what to type, Commit reads its word
        commit.performClick();
        // Checks run in a fixed order: region, detailed address, a six-digit postcode (1000 has
        // only four digits), then verification.
        assertEquals("请选择所在区", toast());
        form.findViewById(R.id.tv_area).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        until(() -> ((android.widget.NumberPicker) area.findViewById(R.id.np_province)).getDisplayedValues() != null);
        area.findViewById(R.id.tv_sure).performClick();
        commit.performClick();
        assertEquals("请输入详细地址", toast());
        ((EditText) form.findViewById(R.id.et_address)).setText("长安街1号");
        ((EditText) form.findViewById(R.id.et_zip_code)).setText("1000");
        commit.performClick();
        assertEquals("请输入6位邮编", toast());
        ((EditText) form.findViewById(R.id.et_zip_code)).setText("100000");
        commit.performClick();
        // Even with every field valid, the unverified user is refused and no order exists.
        assertEquals("未实人认证", toast());
        assertEquals(0, get("gift_orders").getAsJsonArray("gift_orders").size());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.marketButton.isChecked());
        tasks.findViewById(R.id.tv_trading_volume).performClick(); // the trading-volume task leaves for the market tab
        // The trading-volume task finishes the task center and switches the main screen to its
        // market tab.
        until(() -> tasks.isFinishing() && main.marketButton.isChecked());
    }

    /** Signs a friend up with the inviter's code, as the invite link's page does; returns the friend's token. */
    static String signUpInvited(String phone, String name, String code) throws Exception {
        // Passes the invitation code as an extra sign-up field and returns the new account's
        // token.
        return AccountTest.user(phone, name, "invitation_code", code).authentication_token;
    }
}
