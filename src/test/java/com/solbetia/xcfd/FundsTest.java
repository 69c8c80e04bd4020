/*
 * Robolectric tests of the fund screens. Each test starts from a freshly registered user whose
 * identity has been approved and who is signed in to the app. The tests click through the screens
 * and check toasts and laid-out text, then compare what the screens did with the server's records,
 * read through get(). opened and next follow the app's start requests, shown and page reach the
 * fragment currently on screen, laidOut forces rows into existence, and has searches a view tree
 * for text. Asynchronous results are awaited with MessagesTest.until, which also runs the main
 * looper.
 */
package com.solbetia.xcfd;

import static com.solbetia.xcfd.AccountTest.call;
import static com.solbetia.xcfd.MessagesTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solbetia.app.ApiUrls;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.AccountFundActivity;
import com.solbetia.xcfd.ui.activity.BankCardActivity;
import com.solbetia.xcfd.ui.activity.BankCardAddActivity;
import com.solbetia.xcfd.ui.activity.BankCardManageActivity;
import com.solbetia.xcfd.ui.activity.BonusTransactionDetailActivity;
import com.solbetia.xcfd.ui.activity.DepWitPaidOrderDetailActivity;
import com.solbetia.xcfd.ui.activity.DepositUnpaidOrderDetailActivity;
import com.solbetia.xcfd.ui.activity.DepositWithdrawHistoryActivity;
import com.solbetia.xcfd.ui.activity.FundDetailsActivity;
import com.solbetia.xcfd.ui.activity.FundHistoryActivity;
import com.solbetia.xcfd.ui.activity.InviteDetailActivity;
import com.solbetia.xcfd.ui.activity.InviteNewActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.activity.WithdrawActivity;
import com.solbetia.xcfd.ui.activity.WithdrawShareActivity;
import com.solbetia.xcfd.ui.activity.kt.CDeposit2Activity;
import com.solbetia.xcfd.ui.activity.kt.CxmWebviewActivity;
import com.solbetia.xcfd.trade.AccountSummary;
import com.umeng.socialize.ShareAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** Funds: bank cards, deposits, withdrawals and their records, through the app's screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FundsTest {
    /**
     * Used both to register and to log in, so the two stay the same account.
     */
    static final String PHONE = "13800138000";
    /**
     * Set during setup and sent by get() on every server read.
     */
    String token;

    @Before
    public void up() throws Exception {
        Stand.up();
        call("POST", "users/send_code", null, "phone", PHONE);
        // Registration needs the code the backend recorded for this phone after send_code.
        call("POST", "users", null, "phone", PHONE, "phone_code", Backend.lastCode(PHONE), "password", "secret1");
        token = login().authentication_token;
        call("POST", "identities", token, "name", "张三", "id_num", "11010119900101123X");
        // The identity is approved on the backend directly, with no screen involved.
        Backend.approveIdentity(PHONE);
        // A second login after approval, so the user handed to the app is read after the identity
        // was approved.
        SolbeTiaApplication.getInstance().setUser(login());
    }

    @Test
    public void bankCardIsAddedAndRemoved() throws Exception {
        BankCardActivity list = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        list.findViewById(R.id.tv_top_right).performClick();
        FragmentActivity add = next(BankCardAddActivity.class);
        // The add screen swaps fragments in fl_content, so the current step is looked up each time
        // it is needed.
        View form = shown(add);
        EditText number = form.findViewById(R.id.et_bank_card);
        assertTrue(number.getHint().length() > 0 && ((TextView) form.findViewById(R.id.next_step)).getText().length() > 0); // the field says what to type, Next step its word
        number.setText("0123");
        form.findViewById(R.id.next_step).performClick();
        // The short number is refused locally: the toast is already there when performClick
        // returns.
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        number.setText("6222020012345672");
        form.findViewById(R.id.next_step).performClick();
        // This number passes the local check, but its refusal arrives asynchronously, hence the
        // wait.
        until(() -> "银行卡号有误".equals(ShadowToast.getTextOfLatestToast()));

        number.setText("6222020012345671");
        form.findViewById(R.id.next_step).performClick();
        // An accepted number replaces the form with the step holding the branch field.
        until(() -> shown(add).findViewById(R.id.et_bank_branch) != null);
        View edit = shown(add);
        edit.findViewById(R.id.next_step).performClick();
        // Submitting with the branch empty is refused before anything else.
        assertEquals("请输入开户行", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_bank_branch)).setText("中关村支行");
        edit.findViewById(R.id.next_step).performClick();
        ((EditText) edit.findViewById(R.id.et_phone_number)).setText("13800138000");
        edit.findViewById(R.id.next_step).performClick();
        // The add screen finishes once the card is saved.
        until(add::isFinishing);
        JsonArray cards = get("bank_cards").getAsJsonArray("bank_cards");
        assertEquals("6222020012345671", cards.get(0).getAsJsonObject().get("num").getAsString());

        BankCardActivity again = Robolectric.buildActivity(BankCardActivity.class).setup().get();
        RecyclerView rv = again.findViewById(R.id.recycler_view);
        // Lays the list out on every poll until a row shows the bank name.
        until(() -> has(laidOut(rv), "工商银行"));
        // Clicks each row that mentions the bank, which here is the one card.
        for (int i = 0; i < rv.getChildCount(); i++) if (has(rv.getChildAt(i), "工商银行")) rv.getChildAt(i).performClick();
        Activity manage = next(BankCardManageActivity.class);
        manage.findViewById(R.id.manage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_unbind).performClick();
        // Two dialogs in turn: the first offers to unbind, the second confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.unbind).performClick();
        until(manage::isFinishing);
        assertEquals(0, get("bank_cards").getAsJsonArray("bank_cards").size());
    }

    @Test
    public void depositOrderIsMadeFromTheSideMenuStaysUnpaidUntilPaidAndTheBalanceFollows() throws Exception {
        UserModel me = SolbeTiaApplication.getInstance().getUserModel();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the account summary carries "A" followed by the user's id, for example id 42
        // gives "A42", so the side menu acts on this account.
        until(() -> ("A" + me.id).equals(AccountSummary.accountData.accountID));
        main.findViewById(R.id.tv_recharge).performClick();
        CDeposit2Activity dep = next(CDeposit2Activity.class);
        until(() -> !dep.getMDataList().isEmpty());
        // The channel's display name is derived from its gateway and method.
        assertEquals("CUP4(储蓄卡)", ApiUrls.getPaymentChannelName(dep.getMDataList().get(0).gateway, dep.getMDataList().get(0).method));
        assertFalse(dep.findViewById(R.id.acd_tv_reset).isShown()); // offered only when the balance is negative
        EditText amount = dep.findViewById(R.id.acd_et_input);
        View pay = dep.findViewById(R.id.acd_db_deposit2);
        // The amounts walk the checks in order: 5 is below the app's 10 minimum, 15 passes that
        // but not the channel's 20, and 1000 passes both.
        amount.setText("5");
        pay.performClick();
        assertEquals("最低入金10美金", ShadowToast.getTextOfLatestToast());
        amount.setText("15");
        pay.performClick();
        assertEquals("渠道要求最低入金：$20", ShadowToast.getTextOfLatestToast());
        amount.setText("1000");
        pay.performClick();
        // Waits for the intent that opens the web payment page.
        Intent page = opened(CxmWebviewActivity.class);
        dep.findViewById(R.id.ib_top_left).performClick();
        assertTrue(dep.isFinishing() && amount.getHint().length() > 0 && ((TextView) pay).getText().length() > 0);
        // The newest deposit is first in the list.
        JsonObject d = get("deposits").getAsJsonArray("deposits").get(0).getAsJsonObject();
        assertEquals(1000.0, d.get("amount").getAsDouble(), 0.001);
        // The page address is the base plus /web/pay/ and the deposit id, for example id 7 gives
        // base/web/pay/7.
        assertEquals(Backend.base() + "/web/pay/" + d.get("id").getAsInt(), page.getStringExtra("KEY_URL"));
        // Type 0 opens the record screen on the unpaid deposits.
        View unpaid = records(0);
        until(() -> has(laidOut(unpaid.findViewById(R.id.recycler_view)), "待支付"));
        laidOut(unpaid.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Activity order = next(DepositUnpaidOrderDetailActivity.class); // its hint marks the minutes inside the sentence
        // apart fails while either view has no height, so this also waits for the detail's layout.
        until(() -> apart(order.findViewById(R.id.back_btn), order.findViewById(R.id.price)) && has(order.findViewById(R.id.price), "1000.00")); // the bank logo leaves the order on screen
        order.findViewById(R.id.deposit_btn).performClick(); // the card payment check asks for its code
        BankCardAddActivity card = next(BankCardAddActivity.class);
        // The card-payment step is whichever fragment fl_content holds at this moment.
        View check = shown(card);
        assertTrue(((TextView) check.findViewById(R.id.get_security_code)).getText().length() > 0 && ((TextView) check.findViewById(R.id.make_sure)).getText().length() > 0);
        assertTrue(has((View) check.findViewById(R.id.tv_pay_rmb).getParent(), order.getString(R.string.wait_for_pay))); // the amount stands with its label
        card.onBackPressed(); // leaving asks 放弃支付吗？ on a sheet of its own, not bare words over the dimmed page
        View sheet = (View) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title).getParent();
        assertTrue(has(sheet, "放弃支付吗") && sheet.getBackground() != null);
        check.findViewById(R.id.get_security_code).performClick(); // the code sent for the order submits its card payment, which leaves it unpaid
        until(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) check.findViewById(R.id.et_security_code)).setText(Backend.lastCode("deposit:" + d.get("id").getAsInt()));
        check.findViewById(R.id.make_sure).performClick();
        // Waits for the screen's own flag that the payment request has finished.
        until(() -> card.isPaymentDone);
        assertEquals(1, get("deposits/" + d.get("id").getAsInt()).getAsJsonObject("deposit").get("status").getAsInt());
        // The backend settles the deposit directly; no screen does this.
        Backend.markDepositPaid(d.get("id").getAsInt());
        main.findViewById(R.id.account_fund).performClick();
        AccountFundActivity fund = next(AccountFundActivity.class);
        // 11000.00 is the 10000 starting balance plus the 1000 deposit.
        until(() -> has(fund.getWindow().getDecorView(), "$11000.00"));
        assertTrue(has(fund.getWindow().getDecorView(), fund.getString(R.string.lbl_available_fund)));
        fund.findViewById(R.id.deposit_history).performClick();
        // The fund screen starts the record screen with a type in "data"; records builds a fresh
        // screen with that type so its text can be searched.
        View paid = records(opened(DepositWithdrawHistoryActivity.class).getIntExtra("data", -1));
        until(() -> has(paid, "已到账"));
        ViewPager tabs = paid.findViewById(R.id.viewpager);
        tabs.setCurrentItem(3); // the credited deposit is listed under Success
        until(() -> has(((FragmentPagerAdapter) tabs.getAdapter()).getItem(3).getView(), "已到账"));
        fund.findViewById(R.id.btn_withdraw).performClick();
        WithdrawActivity w = next(WithdrawActivity.class);
        // The withdraw page shows the same 11000 as the balance it can pay out.
        until(() -> has(page(w, 0), "11000.0"));
    }

    @Test
    public void fundHistoryListsTheDayAndItsDetailsTheSettledResult() throws Exception {
        call("POST", "orders", token, "product_id", "5", "side", "1", "qty", "10");
        // The response to the closing sell carries the realised profit or loss in usd_pnl.
        double pnl = call("POST", "orders", token, "product_id", "5", "side", "2", "qty", "10").getAsJsonObject("order").get("usd_pnl").getAsDouble();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_deal).performClick();
        // The fund-history entry appears once the deal tab has loaded.
        until(() -> has(main.findViewById(R.id.tv_fund_history), "资金历史"));
        main.findViewById(R.id.tv_fund_history).performClick();
        FundHistoryActivity history = next(FundHistoryActivity.class);
        RecyclerView days = history.findViewById(R.id.recycler_view);
        // One row for today holding the balance after the trade, formatted to two places: a pnl of
        // -3.5 shows as 9996.50.
        until(() -> laidOut(days).getChildCount() == 1 && has(days, String.format("%.2f", 10000 + pnl)));
        assertTrue(has(days.getChildAt(0), history.getString(R.string.lbl_account_fund))); // the day's figures stand with their labels
        // The withdrawal is made only after the day list has loaded, so the detail opened next
        // reads it fresh.
        call("POST", "withdraws", token, "amount", "630.75", "bank_name", "工商银行", "bank_account_number", "6222020012345671");
        days.getChildAt(0).performClick();
        FundDetailsActivity day = next(FundDetailsActivity.class);
        // The detail shows both the settled trade result and the withdrawn amount.
        until(() -> has(day.findViewById(R.id.tv_settlement_profit), String.format("%.2f", pnl)) && has(day.findViewById(R.id.tv_withdraw_usd), "630.75"));
        assertTrue(has((View) day.findViewById(R.id.tv_withdraw_usd).getParent(), day.getString(R.string.lbl_withdraw_usd))); // the figure stands with its label
        assertTrue(has((View) day.findViewById(R.id.tv_trade_count).getParent(), day.getString(R.string.lbl_trade_count)));
    }

    @Test
    public void inviteBonusDetailReadsEachDepositsShare() throws Exception {
        String share = get("users/share").get("url").getAsString();
        // The invite code is everything after "code=" in the share address; 5 is the length of
        // "code=".
        String ft = RewardsMoreTest.signUpInvited("13800138001", "好友乙", share.substring(share.indexOf("code=") + 5));
        Backend.markDepositPaid(call("POST", "deposits", ft, "rmb_amount", "710").getAsJsonObject("deposit").get("id").getAsInt()); // 100.00 USD
        call("POST", "bank_cards", token, "num", "6222020012345671"); // the bonus is settled to this card
        Robolectric.buildActivity(InviteNewActivity.class).setup().get().findViewById(R.id.see_reward_details).performClick();
        InviteDetailActivity invite = next(InviteDetailActivity.class);
        ViewPager tabs = invite.findViewById(R.id.view_pager);
        // Tab 1 holds the rewards list.
        tabs.setCurrentItem(1); // rewards: the friend's settled deposit
        RecyclerView rewards = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(1).getView().findViewById(R.id.recycler_view);
        // Two rows: the header for the settlement and the friend's deposit.
        until(() -> laidOut(rewards).getChildCount() == 2);
        SmartRefreshLayout pull = ((FragmentPagerAdapter) tabs.getAdapter()).getItem(1).getView().findViewById(R.id.refresh_layout);
        // Refreshes twice in a row so that a reload which appends rows instead of replacing them
        // would show up as extra rows.
        pullTwice(pull);
        assertEquals(2, laidOut(rewards).getChildCount()); // its rows in place of the old ones, not after them
        rewards.getChildAt(1).performClick();
        BonusTransactionDetailActivity detail = next(BonusTransactionDetailActivity.class);
        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        until(() -> laidOut(rows).getChildCount() == 2 && has(rows.getChildAt(1), "入金: 100.00") && has(rows.getChildAt(1), "+1.00")
                && RewardsMoreTest.text(rows.getChildAt(0), "+1.00") != null); // 1 % of it, also the header's settlement amount
        RewardsMoreTest.text(rows.getChildAt(0), "+1.00").performClick(); // its settlement names the card it went to
        // The settlement names the bank followed by the card's last four digits, 5671.
        assertTrue(has(ShadowDialog.getLatestDialog().findViewById(R.id.tv_payment_type), "工商银行5671"));
    }

    @Test
    public void withdrawalIsRefusedAboveBalanceThenListed() throws Exception {
        WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // Waits for both the 10000 balance and the list of withdrawal methods, without which no
        // method could be picked.
        until(() -> has(page(a, 0), "10000.0") && !a.interWithdrawList.isEmpty());
        View money = page(a, 0);
        EditText amount = money.findViewById(R.id.withdraw_money_usd);
        assertTrue(amount.getHint().length() > 0);
        money.findViewById(R.id.btn_next_step).performClick();
        // An empty amount is refused first.
        assertEquals("入金金额为空", ShadowToast.getTextOfLatestToast());
        amount.setText("20000");
        money.findViewById(R.id.btn_next_step).performClick();
        // With an amount but no method picked, the method is asked for next.
        assertEquals("请先选择出金方式", ShadowToast.getTextOfLatestToast());
        money.findViewById(R.id.fl_withdrawType).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        // Picks the first method in the dialog's list.
        clickFirst(types);
        assertTrue(has(types.findViewById(R.id.recycler_View), "CUP6(储蓄卡)"));
        money.findViewById(R.id.btn_next_step).performClick();
        // 20000 is above the 10000 available.
        assertEquals(a.getString(R.string.withdraw_money_is_large_than_can_withdraw_money), ShadowToast.getTextOfLatestToast());
        amount.setText("150");
        money.findViewById(R.id.btn_next_step).performClick();
        // 150 is accepted and moves the pager on to the bank step.
        assertEquals(1, a.viewPager.getCurrentItem());

        View bank = page(a, 1);
        assertTrue(((EditText) bank.findViewById(R.id.et_card_number)).getHint().length() > 0 && ((EditText) bank.findViewById(R.id.et_bank_subbranch)).getHint().length() > 0); // the fields say what to type
        bank.findViewById(R.id.fl_bank).performClick();
        // Picks the first bank in the dialog.
        clickFirst(ShadowDialog.getLatestDialog());
        ((EditText) bank.findViewById(R.id.et_bank_subbranch)).setText("中关村支行");
        ((EditText) bank.findViewById(R.id.et_card_number)).setText("6222020012345671");
        bank.findViewById(R.id.fl_area).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        // The province picker fills asynchronously; confirming before then would have no area to
        // take.
        until(() -> ((NumberPicker) area.findViewById(R.id.np_province)).getDisplayedValues() != null);
        area.findViewById(R.id.tv_sure).performClick();
        bank.findViewById(R.id.btn_next_step).performClick();
        // The bank step is complete and page 2, the confirmation, follows.
        assertEquals(2, a.viewPager.getCurrentItem());
        page(a, 2).findViewById(R.id.btn_next_step).performClick();
        // Submission is asynchronous; page 3 shows after the server accepts it.
        until(() -> a.viewPager.getCurrentItem() == 3);
        // The free money drops by the withdrawal: 10000 - 150 = 9850.
        assertEquals(10000 - 150, get("withdraws/new").get("free_money").getAsDouble(), 0.001);
        JsonObject w = get("withdraws").getAsJsonArray("withdraws").get(0).getAsJsonObject();
        assertEquals("150.0", w.get("amount").getAsString());
        assertEquals("6222020012345671", w.get("bank_account_number").getAsString());

        page(a, 3).findViewById(R.id.rl_withdraw_history).performClick();
        // The history link's intent is taken straight from the queue, so its "data" type can be
        // read.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DepositWithdrawHistoryActivity.class.getName(), opened.getComponent().getClassName());
        View records = records(opened.getIntExtra("data", -1));
        until(() -> has(records, "工商银行"));
        // Opens the row that shows the bank.
        RewardsMoreTest.rowOf(records, "工商银行").performClick();
        Activity detail = next(DepWitPaidOrderDetailActivity.class);
        until(() -> has(detail.findViewById(R.id.tv_title_state), "审核中"));
        // The detail shows the card's last four digits.
        assertTrue(has(detail.findViewById(R.id.tv_detail), "尾号 5671"));
        assertFalse(has(detail.findViewById(R.id.tv_fee), "免手续费券")); // the full fee was charged: no fee coupon shows
        detail.findViewById(R.id.share_image_container).performClick(); // its share picture shows the withdrawal and shares it with the invite link
        WithdrawShareActivity share = next(WithdrawShareActivity.class);
        // The price text is "¥" followed by the server's rmb_total_amount as Java prints a double;
        // the invite image must also have loaded.
        until(() -> has(share.findViewById(R.id.share_conten_layout), "¥" + w.get("rmb_total_amount").getAsDouble()) && ((ImageView) share.findViewById(R.id.iv_invite_image)).getDrawable() != null);
        RewardsMoreTest.text(share.findViewById(R.id.bottom_layout), "WeChat").performClick();
        // The last recorded share must carry the invite address.
        assertTrue(ShareAction.SHARED.get(ShareAction.SHARED.size() - 1).targetUrl.contains("/web/invite?code="));
        share.findViewById(R.id.view_bg).performClick();
        // Tapping the backdrop closes the share screen.
        assertTrue(share.isFinishing());
    }

    // ---- helpers ----

    UserModel login() throws Exception {
        // Parses the user object out of the login response with Gson.
        return new Gson().fromJson(call("POST", "users/login", null, "login", PHONE, "password", "secret1").get("user"), UserModel.class);
    }

    /**
     * Every read made through this helper carries the test user's token.
     */
    JsonObject get(String path) throws Exception {
        return call("GET", path, token);
    }

    /**
     * Builds and sets up a new record screen of the given type and returns its whole view tree for
     * has().
     */
    static View records(int type) {
        return Robolectric.buildActivity(DepositWithdrawHistoryActivity.class, new Intent().putExtra("data", type)).setup().get().getWindow().getDecorView();
    }

    /**
     * Returns the view of whichever fragment fl_content currently holds.
     */
    static View shown(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
    }

    /**
     * The view of pager page i of the withdraw flow.
     */
    static View page(WithdrawActivity a, int i) {
        return ((FragmentPagerAdapter) a.viewPager.getAdapter()).getItem(i).getView();
    }

    /** The intent of the given activity class that the app (last) asked to start, waited for. */
    static Intent opened(Class<? extends Activity> type) throws InterruptedException {
        // A one-element array lets the lambda keep its find between polls.
        Intent[] found = new Intent[1];
        until(() -> {
            // Each poll drains every recorded start, dropping ones with no component or another
            // class and keeping the last match.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits for the start request of that class, then builds and sets up the activity with that
     * intent.
     */
    static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, opened(type)).setup().get();
    }

    static void clickFirst(Dialog d) {
        // The dialog's list is laid out first so its first row exists to be clicked.
        laidOut(d.findViewById(R.id.recycler_View)).getChildAt(0).performClick();
    }

    static RecyclerView laidOut(RecyclerView rv) {
        // Robolectric runs no layout pass by itself, so the view is measured and laid out at 1000
        // × 2000 to create its row views.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    /** Pulls the list down, and once that refresh has answered, pulls it again. */
    static void pullTwice(SmartRefreshLayout pull) throws InterruptedException {
        // autoRefresh returns false while it cannot start a refresh; the |= latches the first
        // true, so the second pull is only tried after the first has started.
        boolean[] pulled = new boolean[2];
        until(() -> pulled[0] |= pull.autoRefresh()); // pulled down: page one again
        until(() -> pulled[1] |= pull.autoRefresh()); // taken again once that pull has answered
    }

    /** Both views are laid out with a size, neither over the other. */
    static boolean apart(View a, View b) {
        // Window positions let the two rectangles be compared whatever their parents are.
        int[] p = new int[2], q = new int[2];
        a.getLocationInWindow(p);
        b.getLocationInWindow(q);
        // A zero height counts as not apart, so this also requires both views to be laid out.
        return a.getHeight() > 0 && b.getHeight() > 0
                && !Rect.intersects(new Rect(p[0], p[1], p[0] + a.getWidth(), p[1] + a.getHeight()), new Rect(q[0], q[1], q[0] + b.getWidth(), q[1] + b.getHeight()));
    }

    static boolean has(View v, String text) {
        // A missing view holds no text.
        if (v == null) return false;
        // A substring match is enough, searching depth first through the children.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
