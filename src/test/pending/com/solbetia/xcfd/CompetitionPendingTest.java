package com.solbetia.xcfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import server.Backend;

/** CompetitionTest methods still failing at the deadline (past list count, competition list rows). */
@RunWith(RobolectricTestRunner.class)
public class CompetitionPendingTest {
    @Before
    public void up() throws Exception {
        Stand.up();
    }

    @Test
    public void pastCompetitionsListAndOpenTheirRanking() throws Exception {
        CompetitionTest.trader("13800000001", "稳健", 10);
        CompetitionActivity a = Robolectric.buildActivity(CompetitionActivity.class,
                new Intent().putExtra(CompetitionActivity.Companion.getIndexKey(), 2)).setup().get();
        List<TradingCompetitionModel> past = CompetitionTest.rows(a, 2, R.id.fcp_rv_listview);
        CompetitionTest.waitFor(() -> past.size() == 10);
        assertTrue(past.get(0).title.endsWith("交易大赛"));
        assertEquals(-1, past.get(1).state);
        CompetitionTest.laidOut(((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.ac_vp_viewpage)).getAdapter()).getItem(2).getView().findViewById(R.id.fcp_rv_listview)).getChildAt(0).performClick();
        CompetitionHistoryActivity history = (CompetitionHistoryActivity) CompetitionTest.next(a);
        CompetitionTest.waitFor(() -> history.getMDataList().size() == 1);
        assertEquals("稳健", history.getMDataList().get(0).user.name);
    }

    @Test
    public void competitionListOpensItsRankingUnderMyOwnRow() throws Exception {
        UserModel me = CompetitionTest.trader("13800000001", "稳健", 10);
        CompetitionTest.trader("13800000002", "激进", 100);
        CompetitionTest.trader("13800000003", "平稳", 50);
        SolbeTiaApplication.getInstance().setUser(me);
        Activity list = Robolectric.buildActivity(CompetitionsActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        CompetitionTest.waitFor(() -> CompetitionTest.laidOut(rv).getChildCount() > 2);
        rv.getChildAt(1).performClick();
        Activity info = CompetitionTest.next(list);
        RecyclerView ranks = info.findViewById(R.id.recycler_view);
        CompetitionTest.waitFor(() -> ranks.getAdapter() != null && ((BaseRecyclerAdapter<?>) ranks.getAdapter()).getRealItemCount() == 3
                && "1".equals(((TextView) CompetitionTest.laidOut(ranks).getChildAt(0).findViewById(R.id.tv_ranking)).getText().toString()));
        assertEquals("稳健", ((TextView) ranks.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("激进", ((TextView) ranks.getChildAt(3).findViewById(R.id.tv_name)).getText().toString());
    }
}
