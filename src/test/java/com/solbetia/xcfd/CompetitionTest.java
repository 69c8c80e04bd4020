/*
 * Robolectric tests that drive the trading competition screens against the backend reached through
 * AccountTest.call. Each test first creates its traders over REST and makes one of them the app's
 * user, since the screens load their lists when they are set up. It then builds an activity and
 * polls with waitFor until the asynchronous loads have filled the lists. trader creates the users
 * and their trades. next follows the app's request to start another screen, rows reaches the data
 * behind a pager page's list, and laidOut forces a layout pass so a RecyclerView creates its row
 * views.
 */
package com.solbetia.xcfd;

import static com.solbetia.xcfd.AccountTest.call;
import static com.solbetia.xcfd.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.TradingCompetitionModel;
import com.solbetia.xcfd.model.TradingCompetitionUserModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.CompetitionsActivity;
import com.solbetia.xcfd.ui.activity.LoginRegisterActivity;
import com.solbetia.xcfd.ui.activity.kt.CompetitionActivity;
import com.solbetia.xcfd.ui.activity.kt.CompetitionHistoryActivity;
import com.solbetia.xcfd.ui.activity.kt.MyCompetitionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Backend;

/** Trading competitions: this month's ranking by trade results, my competitions, past competitions and the competition list. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {
    @Before
    public void up() throws Exception {
        // Runs before each test, so every test creates its own users and trades on top of what
        // Stand.up() leaves.
        Stand.up();
    }

    /** A signed-up user who, when qty > 0, bought and sold qty ounces of gold at one price (each trade loses the spread). */
    static UserModel trader(String phone, String name, int qty) throws Exception {
        // The token of this account authorizes the orders placed below.
        UserModel u = AccountTest.user(phone, name);
        // the price steps each second: trade just after a step, so none falls between the buy and the sell
        String px = call("GET", "products/5", null).toString();
        // Polls every 10 ms, up to 200 times (about 2 s), until the product differs from the
        // snapshot; if it never changes in that time the trades go ahead anyway, and with qty 0
        // the loop is skipped.
        for (int i = 0; qty > 0 && i < 200 && px.equals(call("GET", "products/5", null).toString()); i++) Thread.sleep(10);
        // With qty 0 the array is empty, so no order is sent and the user merely exists; otherwise
        // side "1" is sent before side "2", each for qty.
        for (String side : qty > 0 ? new String[]{"1", "2"} : new String[0])
            call("POST", "orders", u.authentication_token, "product_id", "5", "side", side, "qty", String.valueOf(qty));
        return u;
    }

    /**
     * Consumes the application's next recorded start request, loads its component class by name
     * and sets that activity up with the same intent so its extras arrive; if no start was
     * recorded the intent is null and the call fails.
     */
    static Activity next(Activity from) throws Exception {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /**
     * getItem(page) gives the fragment of that pager tab, and list names the RecyclerView inside
     * it; the returned list is the adapter's own data, which waitFor polls while the screen loads,
     * and the unchecked cast takes the caller's T on trust.
     */
    static <T> List<T> rows(Activity a, int page, int list) throws Exception {
        ViewPager pager = a.findViewById(R.id.ac_vp_viewpage);
        RecyclerView rv = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(list);
        return ((BaseQuickAdapter<T, ?>) rv.getAdapter()).getData();
    }

    @Test
    public void rankingOrdersPlayersByResultAndListsMyCompetition() throws Exception {
        // Each trade loses the spread once per ounce, so 10 ounces lose a tenth of what 100 ounces
        // lose and this trader ranks above the other.
        UserModel small = trader("13800000001", "稳健", 10);
        trader("13800000002", "激进", 100);
        SolbeTiaApplication.getInstance().setUser(small);
        CompetitionActivity a = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        // Page 1 of the pager is the ranking tab.
        List<TradingCompetitionUserModel> ranking = rows(a, 1, R.id.fcr_rv_listview);
        waitFor(() -> ranking.size() == 2);
        assertEquals("稳健", ranking.get(0).user.name);
        assertEquals("激进", ranking.get(1).user.name);
        assertTrue(ranking.get(0).trading_value > ranking.get(1).trading_value);
        // The signed-in user's own rank row shows 1 because that user leads the ranking.
        waitFor(() -> "1".equals(((TextView) a.findViewById(R.id.ifcr_tv_rank)).getText().toString()));

        a.findViewById(R.id.ac_btv_myGame).performClick();
        MyCompetitionActivity mine = (MyCompetitionActivity) next(a);
        // Two entries are expected: a year title row first, then the competition itself.
        waitFor(() -> mine.getMDataList().size() == 2);
        // Item type 2 marks the competition entry, as opposed to the title row before it.
        assertEquals(2, mine.getMDataList().get(1).getItemType());
        assertTrue(mine.getMDataList().get(1).getItem().period.startsWith(mine.getMDataList().get(0).getTitle().title + "年")); // the period reads yyyy年MM月
        assertEquals(1, ((android.view.ViewGroup) laidOut(mine.findViewById(R.id.amc_rv_recycle)).getChildAt(0)).getChildCount()); // the year row shows just its year
    }

    @Test
    public void withoutTradesThisMonthLastMonthShowsAndMyCompetitionsAsksToLogIn() throws Exception {
        // No user is set and nobody has traded, so the screen falls back to an ended competition.
        CompetitionActivity a = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        waitFor(() -> ((TextView) a.findViewById(R.id.fcr_tv_hint)).getText().toString().startsWith("[已结束]"));
        // The own-rank block stays hidden because there is no signed-in user to rank.
        assertEquals(View.GONE, a.findViewById(R.id.fcr_ll_rankContiner).getVisibility());
        View back = a.findViewById(R.id.ib_top_left); // the back control shows its picture in the title row above the page's refresh layout
        assertTrue(((ImageButton) back).getDrawable() != null && back.getHeight() > 0 && ((View) back.getParent()).getBottom() <= a.findViewById(R.id.ac_dsrl_refresh).getTop());
        assertTrue(a.findViewById(R.id.ac_stl_tabs).getBottom() <= a.findViewById(R.id.ac_vp_viewpage).getTop()); // the tabs stand above the page they switch

        // Empties the queue of recorded starts so the request checked below can only come from
        // MyCompetitionActivity.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(MyCompetitionActivity.class).setup();
        // The redirect to login is only checked once a start request has been recorded, which can
        // happen after setup returns.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pastCompetitionsListAndOpenTheirRanking() throws Exception {
        SolbeTiaApplication.getInstance().setUser(trader("13800000001", "稳健", 10));
        // Called with the trader's phone before the screen opens, so the past list and its ranking
        // are read afterwards.
        Backend.monthAgo("13800000001");
        // The index extra of 2 opens the screen on its past-competitions tab.
        CompetitionActivity a = Robolectric.buildActivity(CompetitionActivity.class,
                new Intent().putExtra(CompetitionActivity.Companion.getIndexKey(), 2)).setup().get();
        List<TradingCompetitionModel> past = rows(a, 2, R.id.fcp_rv_listview);
        waitFor(() -> past.size() == 9);
        assertTrue(past.get(0).title.startsWith("交易大赛"));
        // Every past competition carries state -1.
        for (TradingCompetitionModel c : past) assertEquals(-1, c.state);
        // The list is laid out first so that its first row has a view that can be clicked; the
        // click opens that competition's ranking.
        laidOut(((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.ac_vp_viewpage)).getAdapter()).getItem(2).getView().findViewById(R.id.fcp_rv_listview)).getChildAt(0).performClick();
        CompetitionHistoryActivity history = (CompetitionHistoryActivity) next(a);
        // The single trader in this test gives exactly one ranking row.
        waitFor(() -> history.getMDataList().size() == 1);
        assertEquals("稳健", history.getMDataList().get(0).user.name);
    }

    @Test
    public void competitionListOpensItsRankingUnderMyOwnRow() throws Exception {
        // Losses grow with qty (10, then 100, then 50), so the ranking should read 稳健, 平稳, 激进.
        UserModel me = trader("13800000001", "稳健", 10);
        trader("13800000002", "激进", 100);
        trader("13800000003", "平稳", 50);
        SolbeTiaApplication.getInstance().setUser(me);
        Activity list = Robolectric.buildActivity(CompetitionsActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Laid out again on each poll so newly loaded rows get their views.
        waitFor(() -> laidOut(rv).getChildCount() > 2);
        // Clicks the second laid-out row of the competition list.
        rv.getChildAt(1).performClick();
        Activity info = next(list);
        RecyclerView ranks = info.findViewById(R.id.recycler_view);
        // getRealItemCount counts only the three players; the first laid-out row must already show
        // rank 1.
        waitFor(() -> ranks.getAdapter() != null && ((BaseRecyclerAdapter<?>) ranks.getAdapter()).getRealItemCount() == 3
                && "1".equals(((TextView) laidOut(ranks).getChildAt(0).findViewById(R.id.tv_ranking)).getText().toString()));
        // Child 0 is the user's own row, so the ranked rows follow it: 1 稳健, 2 平稳, 3 激进.
        assertEquals("稳健", ((TextView) ranks.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Child 3 is therefore third place, the trader with the largest loss.
        assertEquals("激进", ((TextView) ranks.getChildAt(3).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void competitionListKeepsItsRowsWhenALaterPageComesBackEmpty() throws Exception {
        Activity list = Robolectric.buildActivity(CompetitionsActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        BaseRecyclerAdapter<?> rows = (BaseRecyclerAdapter<?>) rv.getAdapter();
        // Waits for the first page so there are rows to keep.
        waitFor(() -> rows.getRealItemCount() > 0);
        int shown = rows.getRealItemCount();
        rows.setHasMore(true); // the server had promised another page, which comes back empty
        rows.notifyDataSetChanged();
        // getItemCount includes the trailing loading row, so this scrolls to that row.
        rv.scrollToPosition(rows.getItemCount() - 1);
        laidOut(rv); // scrolled to the end: the loading row asks for page 2
        // hasMore turns false once the empty page has been handled.
        waitFor(() -> !rows.hasMore);
        assertEquals(shown, rows.getRealItemCount());
    }

    /**
     * Robolectric runs no real layout pass, so the view is measured and laid out at an exact 1000
     * × 3000 to make the RecyclerView create child views; 3000 leaves room for several ranking
     * rows.
     */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }
}
