/*
 * Robolectric tests that drive the discovery tab and the screens its blocks, banners, lists and
 * web pages open, and compare what they show with the backend's own answers. Before each test,
 * `up` takes the application and calls Stand.up(). Screens are opened with SettingsTest.open,
 * accounts signed in with SettingsTest.signIn, and every asynchronous result is awaited by polling
 * a condition with AccountTest.waitFor. `opens` clicks a view and reports which activity that
 * click started, while `list` and `find` locate the first shown RecyclerView in a screen. Expected
 * values are read back through SettingsTest.api, so the assertions hold whatever data the backend
 * returns.
 */
package com.solbetia.xcfd;

import static com.solbetia.xcfd.SettingsTest.open;
import static com.solbetia.xcfd.SettingsTest.signIn;
import static com.solbetia.xcfd.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.model.VideoModel;
import com.solbetia.xcfd.ui.activity.ActivityFAQ;
import com.solbetia.xcfd.ui.activity.ActivityIntroPage;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.GuideActivity;
import com.solbetia.xcfd.ui.activity.HelpCenterActivity;
import com.solbetia.xcfd.ui.activity.HotProductsActivity;
import com.solbetia.xcfd.ui.activity.InvestmentOpportunitiesActivity;
import com.solbetia.xcfd.ui.activity.JinshiActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.activity.QuizActivity;
import com.solbetia.xcfd.ui.activity.RulesActivity;
import com.solbetia.xcfd.ui.activity.SystemNoticeActivity;
import com.solbetia.xcfd.ui.activity.TaskCenterActivity;
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity;
import com.solbetia.xcfd.ui.activity.VideoListActivity;
import com.solbetia.xcfd.ui.activity.VideoPlayerActivity;
import com.solbetia.xcfd.ui.fragment.DiscoveryFragment;
import com.solbetia.xcfd.ui.activity.kt.CompetitionActivity;
import com.solbetia.xcfd.ui.activity.kt.CoverActivity;
import com.solbetia.xcfd.ui.activity.kt.SolbetiaSchoolActivity;
import com.solbetia.xcfd.ui.activity.kt.SubSolbetiaSchoolActivity;
import com.solbetia.topholdlib.ui.widget.jsbrigde.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    /**
     * Set before every test; `opens` and several tests read the activities it started through its
     * Robolectric shadow.
     */
    Application app;

    @Before
    public void up() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs after the application is taken and before any test body, so every open, sign-in and
        // backend call in a test comes after it.
        Stand.up();
    }

    /** Clicks v and returns the class name of the screen the app starts. */
    String opens(View v) throws Exception {
        // Emptying the queue first keeps an intent left by an earlier click from being taken for
        // the one this click starts.
        shadowOf(app).clearNextStartedActivities();
        v.performClick();
        // A one-element array, because the lambda can only capture an effectively final local;
        // once a poll has stored an intent, the `||` short-circuits and later polls take nothing
        // more from the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Returns the full class name so callers can compare it with
        // `SomeActivity.class.getName()`.
        return next[0].getComponent().getClassName();
    }

    /**
     * Searches depth-first from the decor view and returns null when no shown RecyclerView exists
     * yet, which is why callers poll `list(x) != null` before using it.
     */
    static RecyclerView list(Activity a) {
        RecyclerView[] found = new RecyclerView[1];
        find(a.getWindow().getDecorView(), found);
        return found[0];
    }

    static void find(View v, RecyclerView[] out) {
        // Once a list is found, every later call returns at once, so the first match in pre-order
        // wins and the rest of the tree is skipped.
        if (out[0] != null) return;
        // A RecyclerView that is not shown is not taken, but it is still a ViewGroup, so the else
        // branch searches its children.
        if (v instanceof RecyclerView && v.isShown()) out[0] = (RecyclerView) v;
        else if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) find(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Loads the tab signed out and then signed in, and checks that the quiz, gift and school
     * blocks each start their own screen.
     */
    @Test
    public void discoveryTabShowsBlocksThatOpenTheirScreens() throws Exception {
        // The first, signed-out load must already show the quiz question, so the quiz block does
        // not depend on a session.
        MainActivity visitor = open(MainActivity.class, null);
        waitFor(() -> "明天收盘黄金会怎样？".equals(((TextView) visitor.findViewById(R.id.ndq_tv_conetnt)).getText().toString()));
        signIn("13900000001");
        // A fresh MainActivity is opened after sign-in so the tab loads again with the session.
        MainActivity main = open(MainActivity.class, null);
        TextView quiz = main.findViewById(R.id.ndq_tv_conetnt);
        waitFor(() -> "明天收盘黄金会怎样？".equals(quiz.getText().toString()));
        // The banner appears only after its data arrives, so the test waits for it before checking
        // the gift block, which is shown alongside it.
        waitFor(() -> main.findViewById(R.id.ndfl_ndbl_banner).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ndfl_ndgl_gift).getVisibility());
        assertEquals(QuizActivity.class.getName(), opens(main.findViewById(R.id.ndfl_ndql_quiz)));
        assertEquals(TaskCenterActivity.class.getName(), opens(main.findViewById(R.id.ndg_iv_gift)));
        assertEquals(SolbetiaSchoolActivity.class.getName(), opens(main.findViewById(R.id.ndtt_fl_school)));
    }

    @Test
    public void tradeCompetitionBannerAndArticleBlocksOpenTheirScreens() throws Exception {
        // Creates a second trader so the competition block has exactly one player row to wait for.
        CompetitionTest.trader("13900000002", "高手", 10);
        signIn("13900000001");
        MainActivity main = open(MainActivity.class, null);
        TextView symbol = main.findViewById(R.id.ndt_tv_symbol);
        RecyclerView players = main.findViewById(R.id.ndc_rv_recycle);
        // Waits for both the hot-product symbol and the single player, since each block fills from
        // its own request.
        waitFor(() -> symbol.length() > 0 && players.getAdapter().getItemCount() == 1);
        assertEquals(DealActivity.class.getName(), opens(main.findViewById(R.id.ndt_ll_symbolContiner)));
        assertEquals(HotProductsActivity.class.getName(), opens(main.findViewById(R.id.ndt_tv_more)));
        assertEquals(CompetitionActivity.class.getName(), opens(main.findViewById(R.id.ndc_tv_more)));
        // Measuring and laying out the list at 720 by 600 makes it bind rows; without it
        // `findViewHolderForAdapterPosition(0)` returns null.
        players.measure(0, 0);
        players.layout(0, 0, 720, 600);
        assertEquals(TradeAnalyzeActivity.class.getName(), opens(players.findViewHolderForAdapterPosition(0).itemView));
        // The banner's pages are the children of the first child of the banner container, and they
        // appear only after the banners load.
        ViewGroup banner = (ViewGroup) ((ViewGroup) main.findViewById(R.id.ndb_lvp_viewpager)).getChildAt(0);
        waitFor(() -> banner.getChildCount() > 0);
        // Cleared here because the click below is read without `opens`, which would fail on a
        // click that starts a screen by data rather than by class.
        shadowOf(app).clearNextStartedActivities();
        banner.getChildAt(0).performClick();
        // The started intent's data string must match one banner's `app_path` exactly as the
        // backend lists it under banners/all.
        assertTrue(SettingsTest.api("GET", "banners/all", null, null).toString()
                .contains("\"app_path\":\"" + shadowOf(app).getNextStartedActivity().getDataString() + "\""));

        assertEquals(InvestmentOpportunitiesActivity.class.getName(), opens(main.findViewById(R.id.ndtt_fl_chance)));
        // Opened again directly, because `opens` only records the start and does not create the
        // screen.
        InvestmentOpportunitiesActivity chance = open(InvestmentOpportunitiesActivity.class, null);
        // Polls until the list holds as many rows as the backend has articles of category 2;
        // `q%5Bcategory_eq%5D` is the URL-encoded `q[category_eq]`, and per_page=100 asks for them
        // all in one page.
        waitFor(() -> {
            try {
                return list(chance) != null && list(chance).getAdapter().getItemCount() == SettingsTest.api("GET",
                        "market_articles?per_page=100&q%5Bcategory_eq%5D=2", null, null).getAsJsonArray("market_articles").size();
            } catch (Exception e) {
                // A failed API call counts as not yet, so `waitFor` keeps polling instead of
                // ending the test.
                return false;
            }
        });
        ImageView cover = chance.findViewById(R.id.iv_video_cover);
        cover.setImageBitmap(Bitmap.createBitmap(720, 2000, Bitmap.Config.ARGB_8888)); // a tall cover picture
        waitFor(() -> !cover.isLayoutRequested() && list(chance).getChildCount() > 0); // leaves the list room for its rows
    }

    /**
     * Follows a trader, hosts DiscoveryFragment alone, and checks the hot product's price and
     * change against the backend's product 5.
     */
    @Test
    public void oldDiscoveryTabShowsTheHotProductAtItsPriceAndTheFollowedTradersOrders() throws Exception {
        UserModel star = CompetitionTest.trader("13900000002", "高手", 10);
        AccountTest.call("POST", "users/" + star.id + "/follow", signIn("13900000001").authentication_token);
        FragmentActivity host = open(FragmentActivity.class, null);
        // `commitNow` adds the fragment synchronously, so its views can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commitNow();
        ViewPager masters = host.findViewById(R.id.master_view_pager); // first page: recommended, the followed trader's trades
        // Two rows on the first page are the followed trader's trades the existing comment
        // mentions; the cast assumes that page's child is a RecyclerView.
        waitFor(() -> masters.getChildCount() > 0 && ((RecyclerView) masters.getChildAt(0)).getAdapter().getItemCount() == 2);
        for (int i = 0; i < 30; i++) Stand.pump(); // a second of live prices
        JsonObject gold = SettingsTest.api("GET", "products/5", null, null).getAsJsonObject("product");
        double price = gold.get("current_price").getAsDouble();
        // The shown price may trail the backend by one tick, so it is allowed 1% of the price; for
        // a price of 1800 that is plus or minus 18.
        assertEquals(price, Double.parseDouble(((TextView) host.findViewById(R.id.tv_product_value)).getText().toString()), price / 100);
        // The change text carries a trailing percent sign, stripped before parsing; it must agree
        // with `change_in_percent` within 0.2 points.
        assertEquals(gold.get("change_in_percent").getAsDouble(), Double.parseDouble(((TextView) host.findViewById(R.id.tv_product_range)).getText().toString().replace("%", "")), 0.2);
    }

    /**
     * With no orders placed, the fragment must still name the hot product and show 0% in the pie's
     * centre.
     */
    @Test
    public void oldDiscoveryTabShowsTheHotProductBeforeAnyOrders() throws Exception {
        FragmentActivity host = open(FragmentActivity.class, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoveryFragment()).commitNow();
        TextView name = host.findViewById(R.id.tv_product_name);
        waitFor(() -> name.length() > 0); // no order placed yet: every product's orders_count is 0
        // `products/hot?limit=1` returns the single product the fragment is expected to show
        // first.
        JsonObject hot = SettingsTest.api("GET", "products/hot?limit=1", null, null).getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals(hot.get("name").getAsString(), name.getText().toString());
        // The centre text is the percentage, a line break, then the buy string resource.
        assertEquals("0%\n" + app.getString(R.string.buy_full), ((PieChart) host.findViewById(R.id.pc_proportion)).getCenterText().toString());
    }

    @Test
    public void videoListPagesThroughStandInVideosAndOpensPlayer() throws Exception {
        // Publishes 20 videos, so the first page, which is awaited at 20 rows, holds only these.
        for (int i = 0; i < 20; i++) Backend.publishVideo("课程" + i, 1);
        VideoListActivity videos = open(VideoListActivity.class, null);
        waitFor(() -> list(videos) != null && ((BaseRecyclerAdapter<?>) list(videos).getAdapter()).getData().size() == 20);
        RecyclerView rv = list(videos);
        // The last one published is expected first.
        assertEquals("课程19", ((BaseRecyclerAdapter<VideoModel>) rv.getAdapter()).getData().get(0).title); // newest first
        rv.measure(0, 0);
        // The first layout binds rows; scrolling to position 20 and laying out again brings the
        // end of the list into view, which must load the next page.
        rv.layout(0, 0, 720, 1280);
        rv.scrollToPosition(20);
        rv.layout(0, 0, 720, 1280);
        // Both the adapter's data and its item count must reach 22, so the appended page has been
        // stored and the adapter notified.
        waitFor(() -> ((BaseRecyclerAdapter<?>) rv.getAdapter()).getData().size() == 22 && rv.getAdapter().getItemCount() == 22);
        // Scrolled back and laid out again so position 0 has a bound view holder to click.
        rv.scrollToPosition(0);
        rv.layout(0, 0, 720, 1280);
        assertEquals(VideoPlayerActivity.class.getName(), opens(rv.findViewHolderForAdapterPosition(0).itemView));
        assertEquals(JinshiActivity.class.getName(), opens(videos.findViewById(R.id.tv_right_text)));
        CoverActivity.CoverLauncher.start(videos); // as the version check opens it: its own name stands in the title row
        // `FundsTest.next` yields the CoverActivity that `CoverLauncher.start` started, and its
        // title row must show that text.
        assertEquals("CXM资讯", ((TextView) FundsTest.next(CoverActivity.class).findViewById(R.id.tv_top_name)).getText().toString());
    }

    @Test
    public void articleListPagesThroughStandInArticles() throws Exception {
        // Publishes 25 articles, more than one page of 20, so reaching the end must fetch a second
        // page.
        for (int i = 0; i < 25; i++) Backend.publishArticle("观点" + i, "黄金短线看多", 2);
        // The total counts every article the backend holds, not just these 25, and is what the
        // list must reach once fully paged.
        int total = SettingsTest.api("GET", "market_articles?per_page=100", null, null).getAsJsonArray("market_articles").size();
        SystemNoticeActivity news = open(SystemNoticeActivity.class, null);
        waitFor(() -> list(news) != null && ((BaseRecyclerAdapter<?>) list(news).getAdapter()).getData().size() == 20);
        RecyclerView rv = list(news);
        rv.measure(0, 0);
        rv.layout(0, 0, 720, 1280);
        // The last article published must head the first page.
        assertEquals("观点24", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_title)).getText().toString());
        rv.scrollToPosition(20);
        rv.layout(0, 0, 720, 1280);
        // With a total of 25, the second page must add 5 rows to the 20 already shown; the data
        // size is then checked against the same total.
        waitFor(() -> rv.getAdapter().getItemCount() == total);
        assertEquals(total, ((BaseRecyclerAdapter<?>) rv.getAdapter()).getData().size());
    }

    @Test
    public void schoolFaqAndRulesPagesOpen() throws Exception {
        SolbetiaSchoolActivity school = open(SolbetiaSchoolActivity.class, null);
        // At least two level rows must load before the first one is clicked.
        waitFor(() -> list(school) != null && list(school).getAdapter().getItemCount() >= 2);
        RecyclerView rv = list(school);
        rv.measure(0, 0);
        rv.layout(0, 0, 720, 1280);
        assertEquals(SubSolbetiaSchoolActivity.class.getName(), opens(rv.findViewHolderForAdapterPosition(0).itemView));
        // each level's page lists its own videos, with their clip on the stand-in
        SubSolbetiaSchoolActivity level = open(SubSolbetiaSchoolActivity.class, new Intent().putExtra("id", 1));
        waitFor(() -> list(level) != null && list(level).getAdapter().getItemCount() == 1);
        assertEquals(Backend.base() + "/static/videos/2.mp4", ((BaseRecyclerAdapter<VideoModel>) list(level).getAdapter()).getData().get(0).video_url);

        ActivityFAQ faq = open(ActivityFAQ.class, null);
        assertEquals(ActivityIntroPage.class.getName(), opens(faq.findViewById(R.id.rl_faq_about_account)));
        // The rules screen only needs to open and show its content.
        assertTrue(open(RulesActivity.class, null).findViewById(android.R.id.content).isShown());
    }

    /**
     * Follows a FAQ row to its intro page, opens the share dialog, and checks the toast that
     * sharing to the wx target reports.
     */
    @Test
    public void faqPageSharesAndReportsTheResult() throws Exception {
        ActivityFAQ faq = open(ActivityFAQ.class, null);
        shadowOf(app).clearNextStartedActivities();
        faq.findViewById(R.id.rl_faq_about_fund).performClick();
        // The FAQ row's intent is read and then reused to open the intro page, so the page gets
        // the same `url` extra.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").endsWith("live_about_fund"));
        ActivityIntroPage intro = open(ActivityIntroPage.class, page);
        assertTrue(intro.findViewById(R.id.fl_root).getHeight() > 0); // the page takes the room below the title bar
        intro.findViewById(R.id.ib_top_right).performClick();
        android.app.Dialog share = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.ib_invite_wx).performClick();
        // Idling the main looper runs the callbacks the share click posted, so the toast exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpPageLoadsUrlAndItsBridgeCallsReachTheApp() throws Exception {
        // A route on the test backend, so the same URL can be fetched directly below.
        String url = server.Backend.base() + "/m/#/faq";
        HelpCenterActivity help = open(HelpCenterActivity.class, new Intent(app, HelpCenterActivity.class).putExtra("url", url));
        BridgeWebView web = help.findViewById(R.id.webView);
        assertEquals(url, web.getUrl());
        // try-with-resources closes the OkHttp response after its body is read.
        try (okhttp3.Response page = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            assertTrue(page.body().string().contains("帮助中心")); // the page the web view loads, titled by its route
        }
        // Calls a bridge handler as page script would; the looper is idled so its result on the
        // main thread runs before the started activity is read.
        web.call("guideId4Android", "3", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The back handler must finish the screen rather than just navigate the web view.
        web.call("back4Android", "", 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.isFinishing());
    }
}
