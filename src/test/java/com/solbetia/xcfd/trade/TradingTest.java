/*
 * Robolectric tests of the trading flows. They drive the app's screens and check the results over
 * HTTP against Backend: market, limit, stop-loss and take-profit orders, closing and cancelling,
 * refused orders, amount mode, the take-profit percent, trade analysis, the trade tab's history
 * and settlement, and the fee tool. login runs before each test and registers a new random phone
 * number. It keeps the token and user id for call and installs the user in the application.
 * Waiting goes through idle, which sleeps real time and advances the main looper together in 50 ms
 * steps, and await, which polls a condition for up to 160 such steps.
 */
package com.solbetia.xcfd.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solbetia.app.AppConfig;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.Stand;
import com.solbetia.xcfd.model.AssetsModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.FeeToolsActivity;
import com.solbetia.xcfd.ui.activity.HoldDetailActivity;
import com.solbetia.xcfd.ui.activity.LevelActivity;
import com.solbetia.xcfd.ui.activity.NewTransactionRecordActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity;
import com.solbetia.xcfd.ui.activity.TradeSettingActivity;
import com.solbetia.xcfd.ui.activity.kt.NewDelegateSellActivity;
import com.solbetia.xcfd.ui.dialog.OrderHistoryDetailDialog;
import com.solbetia.xcfd.ui.fragment.FragmentHold;
import com.solbetia.xcfd.ui.widget.def.DefSmartRefreshLayout;
import com.solbetia.xcfd.util.AmountFormatter;
import com.solbetia.xcfd.util.NumberFormatUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.Backend;

/** Trading against the backend stand-in: orders from the deal screen, the account following prices, the trade tab's
 *  history, analysis and the fee tool. */
@RunWith(RobolectricTestRunner.class)
public class TradingTest {
    /**
     * One OkHttp client serves every request. token and userId are set by login and reused by call
     * and by the screens that take a user id.
     */
    private final OkHttpClient http = new OkHttpClient();
    private String token, userId;

    @Before
    public void login() throws Exception {
        Stand.up();
        // A fresh app process: no trade session left from an earlier test, the product store loads again at login.
        SolbeTiaApplication.getInstance().setUser(null);
        ProductStorage.getInstance().clearLoading();
        // A random 8-digit suffix from 10000000 to 99999998 gives a new phone number on each run,
        // e.g. nextInt returning 42 gives 13910000042.
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        // Sign-up needs a code that was sent first. Backend.lastCode reads that code for the
        // phone, and the reply contains the user with its authentication token.
        call("POST", "/api/users/send_code", new FormBody.Builder().add("phone", phone).build());
        JsonObject user = call("POST", "/api/users", new FormBody.Builder().add("phone", phone)
                .add("phone_code", Backend.lastCode(phone)).add("password", "secret123").build()).getAsJsonObject("user");
        token = user.get("authentication_token").getAsString();
        userId = user.get("id").getAsString();
        // The same JSON user is installed as the application's UserModel, so the screens run as
        // the user whose token the HTTP calls carry.
        SolbeTiaApplication.getInstance().setUser(AppConfig.gson.fromJson(user, UserModel.class));
    }

    /**
     * The fixed 360x640 dp xhdpi qualifiers give the views real sizes and window positions, which
     * the touch-based cancel below depends on.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void marketBuySellAndLimitOrderFromDealScreen() throws Exception {
        DealActivity deal = open("1", "EUR/USD");
        order(deal, R.id.buy_layout, "1");
        await(() -> hold("EURUSD") != null);
        // A 1-lot market buy must show in the EURUSD hold with d = 1.
        assertEquals(1, hold("EURUSD").get("d").getAsInt());

        DealActivity gbp = open("2", "GBP/USD");
        order(gbp, R.id.sell_layout, "2");
        await(() -> hold("GBPUSD") != null);
        // A 2-lot sell must show d = 2, and q holds the 2 lots.
        assertEquals(2, hold("GBPUSD").get("d").getAsInt());
        assertEquals(2, hold("GBPUSD").get("q").getAsInt());

        // The account (balance, floating profit) follows the stand-in's prices.
        for (int i = 0; i < 3; i++) Backend.tick();
        // After three ticks, AccountSummary's total USD profit must match the server account's N
        // within one cent, and the summary must list both holds.
        await(() -> Math.abs(AccountSummary.getAccountData().usdProfitAll - account().get("N").getAsDouble()) < 0.01
                && AccountSummary.getAccountData().holds.size() == 2);
        // The trade tab's hold dialog shows the price in the hold's currency.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_deal).performClick();
        idle(200);
        RecyclerView holds = main.myTradeFragment.holdFragment.getView().findViewById(R.id.recycler_view);
        await(() -> holds.getAdapter().getItemCount() == 2);
        // The first hold row's more icon opens a popup. Its cover item opens a dialog whose price
        // must end with " USD".
        holds.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_cover).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_price)).getText().toString().endsWith(" USD"));

        // A limit buy 1% under the market (the screen allows 2%) stays pending.
        gbp.findViewById(R.id.btn_delegate).performClick();
        gbp.findViewById(R.id.rb_limit_price).performClick();
        ((EditText) gbp.findViewById(R.id.et_price)).setText(String.valueOf(round(gbp.product.bid_price * 0.99)));
        order(gbp, R.id.buy_layout, "1");
        // The order stays pending, so the trust list holds exactly this one.
        await(() -> get("/trade/order/trust/list").getAsJsonArray("data").size() == 1);

        // The trade tab's delegate page lists it; a finger on its row's cancel control cancels it at the stand-in.
        ViewPager pager = main.myTradeFragment.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        await(() -> page(pager, 1).findViewById(R.id.cancel_order_fiv) != null && page(pager, 1).findViewById(R.id.cancel_order_fiv).isShown());
        // Running the main looper to idle settles layout before window locations are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is its refresh layout's content, so a pull refreshes it and no refresh block sits above the rows.
        assertEquals(page(pager, 1).findViewById(R.id.refresh_layout), page(pager, 1).findViewById(R.id.recycler_view).getParent());
        View cancel = page(pager, 1).findViewById(R.id.cancel_order_fiv);
        int[] at = new int[2];
        // The touch goes through the root view at the control's centre in window coordinates. It
        // therefore reaches the control by normal touch dispatch, not by performClick.
        cancel.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            cancel.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + cancel.getWidth() / 2f, at[1] + cancel.getHeight() / 2f, 0));
        idle(200);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> get("/trade/order/trust/list").getAsJsonArray("data").size() == 0);
    }

    @Test
    public void stopLossTakeProfitCloseAndCancelFromDealScreen() throws Exception {
        // Makes a 1-lot market buy on product 1 over HTTP. mark then reads the hold's x value as
        // the reference price.
        call("POST", "/api/orders", new FormBody.Builder().add("product_id", "1").add("side", "1").add("qty", "1").build());
        double bid = mark("EURUSD");
        // Adds a limit buy (ord_type 2) 2% under that price, which stays pending.
        call("POST", "/api/orders", new FormBody.Builder().add("product_id", "1").add("side", "1").add("qty", "1")
                .add("ord_type", "2").add("price", String.valueOf(round(bid * 0.98))).build());
        DealActivity deal = open("1", "EUR/USD");
        // The deal screen must show the one pending order and make its hold block visible.
        await(() -> deal.orders != null && deal.orders.size() == 1 && deal.findViewById(R.id.ll_hold).getVisibility() == View.VISIBLE);
        // The pending limit buy reads as a buy (its side name from the data holds the buy label).
        RecyclerView delegates = deal.findViewById(R.id.deal_hold_layout).findViewById(R.id.recycler_view);
        // The row is created and bound by hand instead of being found on screen, so the check does
        // not depend on the list's layout.
        RecyclerView.ViewHolder row = delegates.getAdapter().createViewHolder(delegates, delegates.getAdapter().getItemViewType(0));
        delegates.getAdapter().bindViewHolder(row, 0);
        assertEquals(deal.getString(R.string.buy), ((TextView) row.itemView.findViewById(R.id.tv_delegate_buy_or_sell)).getText().toString());

        deal.findViewById(R.id.btn_stop_loss_and_profit).performClick();
        // The button's intent is recorded by Robolectric. Building the activity from that intent
        // runs NewDelegateSellActivity with the extras the deal screen passed.
        NewDelegateSellActivity sltp = Robolectric.buildActivity(NewDelegateSellActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The two price fields get 1% above and 0.5% below the reference price, rounded to 5
        // decimals.
        idle(200);
        ((EditText) sltp.findViewById(R.id.ands_et_customerprice1)).setText(String.valueOf(round(bid * 1.01)));
        ((EditText) sltp.findViewById(R.id.ands_et_customerprice3)).setText(String.valueOf(round(bid * 0.995)));
        sltp.findViewById(R.id.ands_csb_commit).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // There must now be three pending orders, the limit plus the two just set, both on the
        // server and in the screen's orders.
        await(() -> get("/trade/order/trust/list").getAsJsonArray("data").size() == 3 && deal.orders.size() == 3);

        // Closing the hold goes through the confirm dialog's tv_sure and must remove the EURUSD
        // hold.
        deal.findViewById(R.id.btn_sell_hold).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        await(() -> hold("EURUSD") == null);

        // Cancel-all, once confirmed, must leave no pending order on the server.
        deal.findViewById(R.id.tv_cancel_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        await(() -> get("/trade/order/trust/list").getAsJsonArray("data").size() == 0);
        // The trade tab's history: the fill, the cancelled limit and stop orders, the close; no row for the stop-loss/take-profit setting itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_deal).performClick();
        idle(200);
        ViewPager pager = main.myTradeFragment.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        await(() -> rows(pager, 2) == 5);
        // The stop-loss and take-profit orders that the close cancelled read the lot they covered, as the limit order the user cancelled does.
        await(() -> shown(page(pager, 2).findViewById(R.id.asn_rv_listview)).split("已取消 1\\|", -1).length == 4);
    }

    @Test
    public void ordersRefusedAsTheScreenChecks() throws Exception {
        DealActivity deal = open("1", "EUR/USD");
        assertFalse(deal.findViewById(R.id.et_price).isShown()); // a market order asks no price
        // Empty, zero and 101 lots must each be refused with its own toast before any request is
        // made.
        order(deal, R.id.buy_layout, "");
        assertEquals(deal.getString(R.string.please_input_number), ShadowToast.getTextOfLatestToast());
        order(deal, R.id.buy_layout, "0");
        assertEquals(deal.getString(R.string.input_number_not_be_zero), ShadowToast.getTextOfLatestToast());
        order(deal, R.id.buy_layout, "101");
        assertEquals(deal.getString(R.string.qty_is_too_larger), ShadowToast.getTextOfLatestToast());
        // One bitcoin lot at leverage 5 needs about 13,000 USD of the 10,000 the account holds.
        DealActivity btc = open("9", "BTC/USD");
        order(btc, R.id.buy_layout, "1");
        // The dialog shows, and after a second neither a hold nor a pending order exists on the
        // server.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle(1000);
        assertEquals(0, get("/trade/account/hold").getAsJsonArray("data").size());
        assertEquals(0, get("/trade/order/trust/list").getAsJsonArray("data").size());
    }

    @Test
    public void amountModeFillsTheLotsOnceAndSettles() throws Exception {
        DealActivity deal = open("1", "EUR/USD");
        // The lots label opens the trade settings, where the user picks USD as the unit.
        deal.findViewById(R.id.dal_tv_num).performClick();
        TradeSettingActivity setting = Robolectric.buildActivity(TradeSettingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The trade-setting row opens a dialog. Choosing USD there switches the deal screen to
        // amount input, so et_quantity2 appears.
        setting.findViewById(R.id.ats_fl_tradeSetting).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tsdl_tv_usd).performClick();
        idle(100);
        // The unit choice lasts beyond this test, so the finally block switches back to lots even
        // when an assertion fails.
        try {
            assertTrue(deal.findViewById(R.id.et_quantity2).isShown());
            ((EditText) deal.findViewById(R.id.et_quantity2)).setText("10");
            // The main thread settles (bounded, so a refresh loop fails here instead of hanging the build).
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            for (int i = 0; i < 500 && !looper.isIdle(); i++) looper.runOneTask();
            assertTrue("the amount keeps refreshing", looper.isIdle());
            // 10 USD at leverage 100: 10 x 100 / price lots, whole lots.
            long lots = (long) (10 * deal.product.leverage / (Double.parseDouble(deal.product.current_price) * deal.product.usd_rate));
            assertEquals(String.valueOf(lots), ((EditText) deal.findViewById(R.id.et_quantity)).getText().toString());
        } finally { // back to lots, as later tests expect
            setting.findViewById(R.id.ats_fl_tradeSetting).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tsdl_tv_nums).performClick();
        }
    }

    @Test
    public void takeProfitPercentKeepsLeverageWhenThePriceMoves() throws Exception {
        DealActivity deal = open("1", "EUR/USD");
        EditText lots = deal.findViewById(R.id.et_quantity);
        // The lots field takes focus before typing, as it would under a user's finger, and then
        // holds 1.
        lots.requestFocus();
        lots.setText("1");
        deal.findViewById(R.id.ib_more).performClick(); // the take-profit and stop-loss panel
        idle(1000);
        deal.findViewById(R.id.fl_stop_profit).performClick();
        EditText offset = deal.findViewById(R.id.et_different_profit_price);
        offset.requestFocus();
        offset.setText("0.005");
        // The percent of margin: offset x 100 x leverage / price.
        TextView percent = deal.findViewById(R.id.et_profit_proportion);
        EditText limit = deal.findViewById(R.id.et_price); // holds the price the panel was given
        double first = Double.parseDouble(limit.getText().toString());
        // Example: 0.005 x 100 x 100 / 1.25 = 40, formatted to 2 decimals.
        assertEquals(NumberFormatUtil.formatDecimal(2, 0.005 * 100 * deal.product.leverage / first), percent.getText().toString());
        // The price moves, then the user turns to a limit order at the new price: the percent follows it, leverage still in.
        for (int i = 0; i < 20 && Double.parseDouble(deal.product.current_price) == first; i++) {
            Backend.tick();
            idle(200);
        }
        // Switching to a limit order refills et_price with the current price. The percent must be
        // recomputed from that price.
        deal.findViewById(R.id.btn_delegate).performClick();
        double price = Double.parseDouble(limit.getText().toString());
        assertTrue(price != first);
        assertEquals(NumberFormatUtil.formatDecimal(2, 0.005 * 100 * deal.product.leverage / price), percent.getText().toString());
    }

    @Test
    public void analysisShowsClosedTrades() throws Exception {
        // A market buy on product 5 followed by a close on XAUUSD leaves one closed trade. call
        // sends the DELETE with an empty form body.
        call("POST", "/api/orders", new FormBody.Builder().add("product_id", "5").add("side", "1").add("qty", "1").build());
        call("DELETE", "/api/holds/sell?symbol=XAUUSD", null);
        TradeAnalyzeActivity.start(host(), userId, "1");
        TradeAnalyzeActivity screen = Robolectric.buildActivity(TradeAnalyzeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.ata_rv_recycyle);
        await(() -> {
            // Each poll scrolls to the last row so the product rows below the header get views and
            // tv_transaction_times can be found.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the product rows are under the header
            View v = screen.findViewById(R.id.tv_transaction_times);
            return v != null && "1".equals(((TextView) v).getText().toString());
        });
        // a product's hold detail lists that product's trades only
        call("POST", "/api/orders", new FormBody.Builder().add("product_id", "8").add("side", "1").add("qty", "1").build());
        // A closed trade on product 8 (US30) must not appear in the XAUUSD detail.
        call("DELETE", "/api/holds/sell?symbol=US30", null);
        HoldDetailActivity.start(host(), userId, "XAUUSD");
        HoldDetailActivity gold = Robolectric.buildActivity(HoldDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) ((RecyclerView) gold.findViewById(R.id.ahd_rv_recycyle)).getAdapter();
        await(() -> rows.getData().size() == 1);
        // After the list reaches one row, a real 300 ms sleep and a looper idle let any late reply
        // arrive. The count must still be 1, so no second load adds rows.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, rows.getData().size());
    }

    @Test
    public void tradeTabHistorySettlementAndDetailShowTheClosedTrade() throws Exception {
        // Two 1-lot buys on product 5, then one close of XAUUSD.
        for (int i = 0; i < 2; i++)
            call("POST", "/api/orders", new FormBody.Builder().add("product_id", "5").add("side", "1").add("qty", "1").build());
        call("DELETE", "/api/holds/sell?symbol=XAUUSD", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_deal).performClick();
        idle(200);
        // The tab's account summary shows the cash left after the closed trade.
        String usable = NumberFormatUtil.roundTowardZeroString(2, account().get("C").getAsDouble());
        await(() -> usable.contentEquals(((TextView) main.myTradeFragment.getView().findViewById(R.id.tv_usable_value)).getText()));
        ViewPager pager = main.myTradeFragment.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(2); // history: two opening fills and the closing one
        await(() -> rows(pager, 2) == 3 && "黄金".contentEquals(((TextView) page(pager, 2).findViewById(R.id.tv_currency_name)).getText()));
        assertTrue(page(pager, 2).findViewById(R.id.asn_rv_listview).getHeight() > 0); // the list has room on the tab
        pager.setCurrentItem(3); // settlement: the closed position with its profit
        await(() -> rows(pager, 3) == 1 && "黄金".contentEquals(((TextView) page(pager, 3).findViewById(R.id.tv_currency_name)).getText()));
        await(() -> top(page(pager, 3).findViewById(R.id.tv_currency_name)) == top(page(pager, 3).findViewById(R.id.inthl_tv_dealPrice))); // name and profit on the row's first line, under their headings
        // Its detail lists the two fills that opened it.
        page(pager, 3).findViewById(R.id.inthl_middle).performClick();
        // Clicking the row's middle must open an OrderHistoryDetailDialog that lists both opening
        // fills.
        android.app.Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof OrderHistoryDetailDialog && detail.isShowing());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The level screen's transaction record: its total is the sum of its days (the one day, all three fills).
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // Waits until the user's trade amount is above 0 before opening the record.
        await(() -> SolbeTiaApplication.getInstance().getUserModel().trade_amount > 0);
        level.findViewById(R.id.tv_look_at).performClick();
        NewTransactionRecordActivity record = Robolectric.buildActivity(NewTransactionRecordActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        BaseQuickAdapter<AssetsModel.AssetsBean, ?> days = (BaseQuickAdapter<AssetsModel.AssetsBean, ?>) ((RecyclerView) record.findViewById(R.id.antr_rv_listview)).getAdapter();
        await(() -> days.getData().size() == 1 && record.findViewById(R.id.tv_total_trading_volume) != null);
        // The total must equal the single day's trade_amount, formatted with AmountFormatter and
        // prefixed with a dollar sign.
        assertEquals("$" + AmountFormatter.format(record, days.getData().get(0).trade_amount), ((TextView) record.findViewById(R.id.tv_total_trading_volume)).getText().toString());
    }

    @Test
    public void holdListPullWithoutAUserEnds() throws Exception {
        SolbeTiaApplication.getInstance().setUser(null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentHold hold = new FragmentHold();
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hold).commitNow();
        DefSmartRefreshLayout refresh = hold.getView().findViewById(R.id.refresh_layout);
        // The test reads a true result from autoRefresh as a refresh that started. A second true
        // after a second of idling shows the first refresh has ended.
        assertTrue(refresh.autoRefresh());
        idle(1000);
        // The spinner has closed, well before its 10 s guard, so the next pull starts again.
        assertTrue(refresh.autoRefresh());
    }

    @Test
    public void feeToolComputesOvernightFee() throws Exception {
        FeeToolsActivity.start(host(), "XAU/USD");
        FeeToolsActivity fee = Robolectric.buildActivity(FeeToolsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        await(() -> "黄金".contentEquals(((TextView) fee.findViewById(R.id.aft_tv_symbol)).getText()));
        assertTrue(fee.findViewById(R.id.aft_cll_container1).getHeight() > 0 && fee.findViewById(R.id.aft_tv_symbol).getParent() == fee.findViewById(R.id.aft_cll_container2)); // the market and product rows can be tapped
        assertTrue(((EditText) fee.findViewById(R.id.aft_tv_num)).getHint().length() > 0 && ((EditText) fee.findViewById(R.id.aft_tv_days)).getHint().length() > 0); // lots and days say what to type
        // A code given without a slash must still resolve to its product name.
        FeeToolsActivity.start(host(), "USDMXN"); // as the side menu's FAQ opens it
        FeeToolsActivity peso = Robolectric.buildActivity(FeeToolsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        await(() -> "美元/比索(墨)".contentEquals(((TextView) peso.findViewById(R.id.aft_tv_symbol)).getText()));
        ((EditText) fee.findViewById(R.id.aft_tv_num)).setText("2");
        fee.findViewById(R.id.aft_csb_sum).performClick();
        assertEquals("参数不完整，请检查", ShadowToast.getTextOfLatestToast());

        ((EditText) fee.findViewById(R.id.aft_tv_days)).setText("3");
        fee.findViewById(R.id.aft_csb_sum).performClick();
        TextView result = fee.findViewById(R.id.aft_tv_calFee);
        await(() -> result.getText().length() > 0 && Character.isDigit(result.getText().charAt(0)));
        // days x price x lots x rate (1 per 10,000) x USD rate
        double expected = 3 * get("/api/products/5").getAsJsonObject("product").get("current_price").getAsDouble() * 2 / 10000;
        assertEquals(expected, Double.parseDouble(result.getText().toString()), expected * 0.01);
    }

    // ---- helpers ----

    private static Activity host() { return Robolectric.buildActivity(Activity.class).setup().get(); }

    /**
     * Starts the deal screen through DealActivity.start, takes the intent Robolectric recorded,
     * and builds the activity from it. It then waits until the product has loaded with a positive
     * bid and the buy block is enabled.
     */
    private DealActivity open(String id, String symbol) throws Exception {
        DealActivity.start(RuntimeEnvironment.getApplication(), id, symbol);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DealActivity a = Robolectric.buildActivity(DealActivity.class, next).setup().get();
        await(() -> a.product != null && a.product.bid_price > 0 && a.findViewById(R.id.buy_layout).isEnabled());
        return a;
    }

    /**
     * Types the lots and lets 100 ms pass so the screen reacts to the text. It then clicks the buy
     * or sell block and idles again, so toasts and dialogs are showing before the caller checks.
     */
    private void order(DealActivity a, int button, String qty) throws Exception {
        ((EditText) a.findViewById(R.id.et_quantity)).setText(qty);
        idle(100);
        a.findViewById(button).performClick();
        idle(100);
    }

    /**
     * The view of the fragment that the adapter returns for page i. It is null until that fragment
     * has a view, a case rows handles.
     */
    private static View page(ViewPager pager, int i) { return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView(); }

    /**
     * Window y of the view's top, or -1 while the view has no height.
     */
    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return v.getHeight() > 0 ? at[1] : -1;
    }

    /**
     * Row count of page i's history list, read from its adapter data, or -1 while the page has no
     * view.
     */
    private static int rows(ViewPager pager, int i) {
        View v = page(pager, i);
        return v == null ? -1 : ((BaseQuickAdapter<?, ?>) ((RecyclerView) v.findViewById(R.id.asn_rv_listview)).getAdapter()).getData().size();
    }

    /** Each history row's status and quantity as it shows them. */
    private static String shown(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is created and bound off screen, so rows that are scrolled out of sight are
            // read too.
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(h, i);
            b.append(((TextView) h.itemView.findViewById(R.id.inthl_tv_dealPrice_status)).getText()).append(' ').append(((TextView) h.itemView.findViewById(R.id.tv_qty)).getText()).append('|');
        }
        return b.toString();
    }

    /**
     * First hold whose c field equals the code, or null. Tests poll it until the hold appears or
     * disappears.
     */
    private JsonObject hold(String code) {
        for (com.google.gson.JsonElement e : get("/trade/account/hold").getAsJsonArray("data"))
            if (code.equals(e.getAsJsonObject().get("c").getAsString())) return e.getAsJsonObject();
        return null;
    }

    /**
     * x value of the named hold. The test fails when that hold is absent.
     */
    private double mark(String code) {
        for (com.google.gson.JsonElement e : get("/trade/account/hold").getAsJsonArray("data"))
            if (code.equals(e.getAsJsonObject().get("c").getAsString())) return e.getAsJsonObject().get("x").getAsDouble();
        throw new AssertionError("no hold " + code);
    }

    /**
     * Rounds to 5 decimals, e.g. 1.234567 gives 1.23457, so typed prices stay short.
     */
    private static double round(double v) { return Math.round(v * 100000) / 100000.0; }

    private JsonObject account() { return get("/trade/account").getAsJsonObject("data"); }

    /**
     * Turns call's checked exception into an AssertionError so lambdas passed to await can use it.
     */
    private JsonObject get(String path) {
        try {
            return call("GET", path, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a request on Backend.base(), adds the token header once login has set it, and parses
     * the reply body as a JSON object.
     */
    private JsonObject call(String method, String path, FormBody body) throws Exception {
        Request.Builder b = new Request.Builder().url(Backend.base() + path);
        if (token != null) b.header("X-Access-Token", token);
        // OkHttp rejects a null body on POST and any body on GET. Non-GET calls without a form
        // therefore get an empty one, and GET keeps null.
        b.method(method, body == null && !method.equals("GET") ? new FormBody.Builder().build() : body);
        try (Response r = http.newCall(b.build()).execute()) {
            String s = r.body().string();
            // Fails with the path, status and body on any status outside 200 to 299.
            assertTrue(path + " -> " + r.code() + " " + s, r.isSuccessful());
            return JsonParser.parseString(s).getAsJsonObject();
        }
    }

    /**
     * Real time and looper time advance together in 50 ms steps, so replies from network threads
     * can reach the main thread. ms rounds up to a multiple of 50: 120 gives 3 steps (150 ms), and
     * 0 gives none.
     */
    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void await(BooleanSupplier ok) throws InterruptedException {
        // Polls up to 160 times with 50 ms idles, about 8 s. It then checks once more, so a
        // condition that is still false fails the test.
        for (int i = 0; i < 160 && !ok.getAsBoolean(); i++) idle(50);
        assertTrue(ok.getAsBoolean());
    }
}
