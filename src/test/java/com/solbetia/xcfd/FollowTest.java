/*
 * Robolectric tests that open ranking, friend and follow-order screens through the app's own link
 * routing and check them against the backend's follow data. `up` calls Stand.up() and creates
 * three traders with CompetitionTest.trader, keeping the first as `star` and the third as `me`;
 * the second only appears in rankings. `banner` clicks through MainActivity's discovery banners
 * until one links to the wanted path and hands that link to `follow`, which passes it through
 * ActivityLaunch and back into the same MainActivity to get the routed screen. `list` and `users`
 * reach the RecyclerView on a given ViewPager page and its adapter's data, and `followees` reads
 * `me`'s follows from the backend. Which account the app acts for is chosen per test with
 * `SolbeTiaApplication.getInstance().setUser`.
 */
package com.solbetia.xcfd;

import static com.solbetia.xcfd.CompetitionTest.trader;
import static com.solbetia.xcfd.AccountTest.call;
import static com.solbetia.xcfd.CompetitionTest.laidOut;
import static com.solbetia.xcfd.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.FollwOrderRecord;
import com.solbetia.xcfd.model.ProductModel;
import com.solbetia.xcfd.model.ShareOrder;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.ActivityAttentionMaster;
import com.solbetia.xcfd.ui.activity.ActivityClassifyRank;
import com.solbetia.xcfd.ui.activity.ActivityLaunch;
import com.solbetia.xcfd.ui.activity.ActivityMyFriends;
import com.solbetia.xcfd.ui.activity.FollowOrderRecordActivity;
import com.solbetia.xcfd.ui.activity.InviteNewActivity;
import com.solbetia.xcfd.ui.activity.FriendDynamicActivity;
import com.solbetia.xcfd.ui.activity.LoginRegisterActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.activity.NewSearchActivity;
import com.solbetia.xcfd.ui.activity.TradeAnalyzeActivity;
import com.solbetia.xcfd.ui.activity.kt.FollowOrderRankActivity;
import com.solbetia.xcfd.ui.view.FriendDynamicHoldPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Rankings of traders (opened from discovery banners through the app's routes), following and unfollowing them, a followed trader's dynamic, and follow-order records. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    UserModel star, me;

    @Before
    public void up() throws Exception {
        Stand.up();
        // The ranking tests expect this trader listed first and the next one second.
        star = trader("13800000001", "高手", 10);
        trader("13800000002", "新手", 100);
        me = trader("13800000003", "我", 0);
    }

    /**
     * Goes from the activity's `view_pager` to the fragment for that page, then to its
     * `recycler_view`, which CompetitionTest.laidOut returns; the page must already have a view.
     */
    static RecyclerView list(Activity a, int page) {
        return laidOut(((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter()).getItem(page).getView().findViewById(R.id.recycler_view));
    }

    static List<UserModel> users(RecyclerView rv) {
        // Unchecked cast: the caller must pass a list whose adapter holds users.
        return ((BaseRecyclerAdapter<UserModel>) rv.getAdapter()).getData();
    }

    /** Follows the discovery banner linking to path as the app does: the link opens ActivityLaunch (the manifest's
     *  solbetia: filter), which hands it to MainActivity, whose RouterService starts the screen the backend's route config names. */
    static <T extends Activity> T banner(String path, Class<T> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // `setup` runs MainActivity through create and resume, so its banners begin loading.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = (ViewPager) ((ViewGroup) main.get().findViewById(R.id.ndb_lvp_viewpager)).getChildAt(0);
        Intent[] link = new Intent[1];
        // Each poll walks every banner page until a match is found, and the adapter null check
        // lets the polls before the banners load pass harmlessly.
        waitFor(() -> {
            for (int p = 0; pager.getAdapter() != null && p < pager.getAdapter().getCount() && link[0] == null; p++) {
                // Each page is selected without animation and given an exact 1000 by 400 size so
                // the pager lays out that page's children before they are clicked.
                pager.setCurrentItem(p, false);
                pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                pager.layout(0, 0, 1000, 400);
                for (int c = 0; c < pager.getChildCount(); c++) {
                    pager.getChildAt(c).performClick();
                    // Every click's intent is taken from the queue; intents whose data path
                    // differs are dropped, so only a matching link is kept.
                    Intent i = shadowOf(app).getNextStartedActivity();
                    if (i != null && i.getData() != null && path.equals(i.getData().getPath())) link[0] = i;
                }
            }
            return link[0] != null;
        });
        // Fails inside `waitFor` if no banner links to the path.
        return follow(main, link[0], screen);
    }

    /**
     * Plays the link through the app's entry point and returns the screen it finally starts.
     */
    static <T extends Activity> T follow(ActivityController<MainActivity> main, Intent link, Class<T> screen) throws Exception {
        // Resolving through the package manager proves the manifest routes this link to
        // ActivityLaunch.
        assertEquals(ActivityLaunch.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Only `create` is run, which must already start MainActivity with the link.
        Robolectric.buildActivity(ActivityLaunch.class, link).create();
        // The intent ActivityLaunch started for MainActivity is delivered to the running
        // MainActivity as a new intent, which then starts the routed screen; the order matters,
        // since `opened` reads an intent ActivityLaunch must have queued.
        main.newIntent(FundsTest.opened(MainActivity.class));
        return FundsTest.next(screen);
    }

    String followees() throws Exception {
        // The `users` array as JSON text, so `[]` means no follows and `contains(id)` finds a
        // followed trader.
        return call("GET", "users/" + me.id + "/followees", me.authentication_token).get("users").toString();
    }

    @Test
    public void rankingsListTradersAndFollowingChangesFollowsAndFans() throws Exception {
        // Set before the ranking opens, so the follow buttons act for `me`.
        SolbeTiaApplication.getInstance().setUser(me);
        ActivityAttentionMaster ranks = banner("/ranks/masters", ActivityAttentionMaster.class);
        // Page 1 of the ranking is the one both traders appear on, in the order set up.
        waitFor(() -> users(list(ranks, 1)).size() == 2);
        assertEquals("高手", users(list(ranks, 1)).get(0).name);
        assertEquals("新手", users(list(ranks, 1)).get(1).name);
        ranks.findViewById(R.id.iv_search).performClick(); // the ranking's search finds a trader by name and opens him
        NewSearchActivity search = FundsTest.next(NewSearchActivity.class);
        ((SearchView) search.findViewById(R.id.ans_sv_search)).setQuery("高手", false);
        waitFor(() -> FundsTest.has(search.findViewById(R.id.fns_rv_searchList), "高手"));
        RewardsMoreTest.rowOf(search.findViewById(R.id.fns_rv_searchList), "高手").performClick();
        // The search result starts TradeAnalyzeActivity for `star`, carried as its `id` extra.
        assertEquals(star.id, FundsTest.opened(TradeAnalyzeActivity.class).getStringExtra("id"));
        // The first row is `star`, so the backend must soon list him among `me`'s follows.
        list(ranks, 1).getChildAt(0).findViewById(R.id.follow_btn).performClick();
        waitFor(() -> followees().contains(star.id));

        SolbeTiaApplication.getInstance().setUser(star);
        // The `type` extra set to the fans string makes the friends screen show followers; page 1
        // then lists `me` as the single fan.
        ActivityMyFriends fans = Robolectric.buildActivity(ActivityMyFriends.class, new Intent().putExtra("type", ranks.getString(R.string.fans))).setup().get();
        waitFor(() -> users(list(fans, 1)).size() == 1);
        assertEquals(me.id, users(list(fans, 1)).get(0).id);
        list(fans, 1).getChildAt(0).findViewById(R.id.follow_btn).performClick(); // follows back
        // `star` following back is checked from his own followees.
        waitFor(() -> call("GET", "users/" + star.id + "/followees", star.authentication_token).get("users").toString().contains(me.id));

        SolbeTiaApplication.getInstance().setUser(me);
        // Without the extra, page 0 lists `me`'s follows, which is only `star` by now.
        ActivityMyFriends friends = Robolectric.buildActivity(ActivityMyFriends.class).setup().get();
        waitFor(() -> users(list(friends, 0)).size() == 1);
        assertEquals(star.id, users(list(friends, 0)).get(0).id);
        View each = list(friends, 0).getChildAt(0).findViewById(R.id.iv_each);
        assertTrue(each.isShown() && each.getHeight() > 0); // a mutual follow shows its picture in place of the word
        // Tapping the follow button of someone already followed asks for confirmation; both the
        // cancel text and the title must be filled.
        list(friends, 0).getChildAt(0).findViewById(R.id.follow_btn).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)).getText().length() > 0 && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().length() > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Confirming unfollows, so `me`'s follows empty and `star` is left with no followers.
        waitFor(() -> followees().equals("[]"));
        assertEquals(0, call("GET", "users/" + star.id + "/followers", null).getAsJsonArray("users").size());
        // The ranking opened at the start of the test is still alive and is closed last.
        View back = ranks.findViewById(R.id.ib_back); // Back stands in the title row on top, above the tabs, and closes the ranking
        assertTrue(back.getHeight() > 0 && ((View) back.getParent()).getBottom() <= ranks.findViewById(R.id.sliding_tablayout).getTop());
        back.performClick();
        assertTrue(ranks.isFinishing());
    }

    /**
     * A logged-out user is sent to login instead of following, and a user who follows nobody sees
     * the empty-state text.
     */
    @Test
    public void loggedOutFollowOpensLoginAndNoFollowsSaySo() throws Exception {
        // the same route, as a link from outside the app (the logged-out discovery page may drop its banners when its follow feed is refused)
        ActivityAttentionMaster ranks = follow(Robolectric.buildActivity(MainActivity.class).setup(),
                new Intent(Intent.ACTION_VIEW, Uri.parse("solbetia://app/ranks/masters?type=profit")), ActivityAttentionMaster.class);
        // No user is set yet, so the follow tap below must start the login screen instead.
        waitFor(() -> users(list(ranks, 1)).size() == 2);
        list(ranks, 1).getChildAt(0).findViewById(R.id.follow_btn).performClick();
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        SolbeTiaApplication.getInstance().setUser(me);
        ActivityMyFriends friends = Robolectric.buildActivity(ActivityMyFriends.class).setup().get();
        String none = friends.getString(R.string.no_attention_you_have_at_now);
        // With no follows, the first child of page 0 is a TextView showing that string, not a user
        // row.
        waitFor(() -> list(friends, 0).getChildAt(0) instanceof TextView && none.equals(((TextView) list(friends, 0).getChildAt(0)).getText().toString()));
    }

    /**
     * `me` follows `star`, and `star` opens an order on product 5, which must show as the one
     * position in the dynamic's row pager.
     */
    @Test
    public void friendDynamicShowsThePositionsOfTheFollowedTrader() throws Exception {
        call("POST", "users/" + star.id + "/follow", me.authentication_token);
        call("POST", "orders", star.authentication_token, "product_id", "5", "side", "1", "qty", "10");
        SolbeTiaApplication.getInstance().setUser(me);
        FriendDynamicActivity a = banner("/friends/dynamic", FriendDynamicActivity.class);
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // The row's pager fills after its own request, so the test waits for exactly one real
        // item.
        waitFor(() -> {
            View row = laidOut(rv).getChildAt(0);
            return row != null && ((BaseRecyclerAdapter<ShareOrder>) ((FriendDynamicHoldPager) row.findViewById(R.id.pager_layout)).getAdapter()).getRealItemCount() == 1;
        });
        FriendDynamicHoldPager pager = rv.getChildAt(0).findViewById(R.id.pager_layout);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals("黄金", ((BaseRecyclerAdapter<ShareOrder>) pager.getAdapter()).getData().get(0).symbolzh);
    }

    /**
     * Opens three routed screens from banners: the follow-order ranking, the product moves ranking
     * and the invite screen.
     */
    @Test
    public void bannerRankingsListTheCompetitionsTradersAndTheProductsMoves() throws Exception {
        SolbeTiaApplication.getInstance().setUser(me);
        FollowOrderRankActivity rank = banner("/ranks/follow_orders", FollowOrderRankActivity.class);
        // The ranking's service list must hold both traders in the order set up.
        waitFor(() -> rank.getMServiceList().size() == 2);
        assertEquals("高手", rank.getMServiceList().get(0).user.name);
        assertEquals("新手", rank.getMServiceList().get(1).user.name);
        View root = rank.getWindow().getDecorView();
        // The row must be found and laid out apart from the title bar, so the list does not sit
        // under it.
        waitFor(() -> FundsTest.has(root, "新手") && FundsTest.apart(rank.findViewById(R.id.tv_top_name), RewardsMoreTest.rowOf(root, "新手"))); // the list lays out its rows apart from the title bar

        ActivityClassifyRank moves = banner("/ranks/classify", ActivityClassifyRank.class);
        // More than one product is awaited so the first and last can be compared.
        waitFor(() -> list(moves, 0).getAdapter() != null && ((BaseRecyclerAdapter<ProductModel>) list(moves, 0).getAdapter()).getRealItemCount() > 1);
        List<ProductModel> up = ((BaseRecyclerAdapter<ProductModel>) list(moves, 0).getAdapter()).getData();
        // Page 0 is ordered by `change_in_percent` from high to low, so its first product's change
        // must not be below its last.
        assertTrue(up.get(0).change_in_percent >= up.get(up.size() - 1).change_in_percent);
        InviteNewActivity invite = banner("/invite", InviteNewActivity.class);
        View close = invite.findViewById(R.id.ib_close); // the title row's one back control closes the screen
        // The close control shares the title's parent, and the left top button stays hidden.
        assertTrue(close.getParent() == invite.findViewById(R.id.tv_top_name).getParent() && !invite.findViewById(R.id.ib_top_left).isShown());
        close.performClick();
        assertTrue(invite.isFinishing());
    }

    /**
     * `me` follows `star` and opens an order, and `star`'s follow-order records must list it as
     * copied once.
     */
    @Test
    public void followOrderRecordsListWhatFansCopied() throws Exception {
        call("POST", "users/" + star.id + "/follow", me.authentication_token);
        call("POST", "orders", me.authentication_token, "product_id", "5", "side", "1", "qty", "10");
        SolbeTiaApplication.getInstance().setUser(me);
        // `KEY_USERID` names whose records the screen shows, here `star`'s.
        Activity a = Robolectric.buildActivity(FollowOrderRecordActivity.class, new Intent().putExtra("KEY_USERID", star.id)).setup().get();
        // Taken once before waiting; the polls read the same list the adapter fills.
        List<FollwOrderRecord> records = ((BaseQuickAdapter<FollwOrderRecord, ?>) ((RecyclerView) a.findViewById(R.id.afor_rv_recycle)).getAdapter()).getData();
        waitFor(() -> records.size() == 1);
        assertEquals("我", records.get(0).name);
        assertEquals("黄金", records.get(0).symbolZh);
        // A summary with that count text must appear somewhere in the content.
        waitFor(() -> FundsTest.has(a.findViewById(android.R.id.content), "累计1次"));
    }
}
