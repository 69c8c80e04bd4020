/*
 * Robolectric tests that drive the deal screen's charts against the Backend server set up by
 * Stand.up(): the time-share line and candles, the MACD, RSI and BOLL indicators, the order of the
 * chart labels, opening a product from the market list, and pushed market articles. Static helpers
 * search the decor view for chart and label widgets (points, labels), draw a chart once to find
 * where its renderer placed an article mark (articleMark), send raw touch events (press), and
 * recompute RSI from the candle closes (rsi) so the legend can be checked against it. Data arrives
 * asynchronously, so each test waits through until instead of reading values straight away.
 */
package com.solbetia.xcfd.market;

import static com.solbetia.xcfd.market.MarketChecks.all;
import static com.solbetia.xcfd.market.MarketChecks.next;
import static com.solbetia.xcfd.market.MarketChecks.row;
import static com.solbetia.xcfd.market.MarketChecks.sameShape;
import static com.solbetia.xcfd.market.MarketChecks.texts;
import static com.solbetia.xcfd.market.MarketChecks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.Stand;
import com.solbetia.xcfd.chart.ChartRenderer;
import com.solbetia.xcfd.chart.DeputyChart;
import com.solbetia.xcfd.chart.MasterChart;
import com.solbetia.xcfd.chart.enums.ChartType;
import com.solbetia.xcfd.trade.ProductStorage;
import com.solbetia.xcfd.ui.activity.ActivityDealPage;
import com.solbetia.xcfd.ui.activity.ChartLabeSetActivity;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.popup.MarketArticlePopup;
import com.solbetia.xcfd.ui.popup.ProductInfoPopup;
import com.solbetia.xcfd.ui.widget.ChartLabelRadioButton;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class DealChartTest {

    /**
     * Entry count of the first MasterChart that has data, or 0 while no chart has data yet. Tests
     * poll it until the line or candles arrive. Only the first chart with data counts, so entries
     * in any later chart are ignored.
     */
    static int points(View root) {
        for (MasterChart c : all(root, MasterChart.class, new ArrayList<>()))
            if (c.getData() != null) return ((CombinedData) c.getData()).getEntryCount();
        return 0;
    }

    /**
     * Sets up Backend through Stand.up, then runs DealActivity through the whole setup lifecycle
     * with the extras id 1 and KEY_SYMBOL EUR/USD.
     */
    static ActivityController<DealActivity> deal() throws Exception {
        Stand.up();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealActivity.class)
                .putExtra("id", "1").putExtra("KEY_SYMBOL", "EUR/USD");
        return Robolectric.buildActivity(DealActivity.class, intent).setup();
    }

    /**
     * Texts of every ChartLabelRadioButton in the order all returns them. The settings test
     * compares this list before and after a reorder, so the order is part of the result.
     */
    static List<String> labels(View root) {
        List<String> l = new ArrayList<>();
        for (ChartLabelRadioButton b : all(root, ChartLabelRadioButton.class, new ArrayList<>())) l.add(b.getText().toString());
        return l;
    }

    /**
     * Draws the chart into an off-screen bitmap so its renderers place their marks. It then reads
     * the private mRenderer field of the library's Chart base class by reflection and returns the
     * first article rectangle of the first ChartRenderer sub-renderer that has any. It returns
     * null while no renderer has one, and callers poll on that. Bitmap.createBitmap throws if the
     * chart's width or height is 0, so the chart must already be laid out.
     */
    static RectF articleMark(MasterChart chart) throws Exception {
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        Field renderer = Chart.class.getDeclaredField("mRenderer");
        renderer.setAccessible(true);
        for (DataRenderer r : ((CombinedChartRenderer) renderer.get(chart)).getSubRenderers())
            if (r instanceof ChartRenderer && !((ChartRenderer) r).getArticleRects().isEmpty()) return ((ChartRenderer) r).getArticleRects().keyAt(0);
        return null;
    }

    /** A finger down on v at (x, y) for ms, lifted only after a tap's time (a long press keeps it down). */
    static void press(View v, float x, float y, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A press shorter than 100 ms counts as a tap, and its up event follows at t + ms. A
        // longer press sends no up event at all, so the view still sees a finger down while the
        // looper idles below, and the press can become a long press.
        if (ms < 100) v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
        // Advances looper time by at least 500 ms: a 50 ms tap idles 500 ms and a 1000 ms press
        // idles 1000 ms. Tap callbacks and long-press timeouts have then run before the caller
        // checks the legend or a popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(ms, 500)));
    }

    /** 100 x gains / (gains + losses) over the last n changes of the candles' closes up to bar x. */
    static double rsi(MasterChart chart, int x, int n) {
        // Uses the first candle data set. The loop reads bar i - 1 starting from i = x - n + 1, so
        // x must be at least n or getEntryForIndex goes out of range.
        CandleDataSet bars = ((CombinedData) chart.getData()).getCandleData().getDataSetByIndex(0);
        double up = 0, down = 0;
        for (int i = x - n + 1; i <= x; i++) {
            double d = bars.getEntryForIndex(i).getClose() - bars.getEntryForIndex(i - 1).getClose();
            // A rise adds to up. A fall adds its size to down, because down -= d with a negative d
            // increases down. An unchanged close adds nothing to either.
            if (d > 0) up += d; else down -= d;
        }
        // Example: changes of +3 and -1 give 100 x 3 / 4 = 75. If every change is zero, up + down
        // is 0 and the result is NaN.
        return 100 * up / (up + down);
    }

    @Test
    public void productOpensWithTimeShareCandlesAndIndices() throws Exception {
        DealActivity deal = deal().get();
        View root = deal.getWindow().getDecorView();
        // Waiting for the product name in the name view keeps the chart checks from starting
        // before the product has loaded.
        until(() -> ((TextView) deal.findViewById(R.id.name)).getText().toString().contains("欧元美元"));
        until(() -> points(root) > 0);
        // Entry count before the ticks. The wait below passes on either a changed count or a
        // filled price view, whichever the ticks bring first.
        int line = points(root);
        for (int i = 0; i < 5; i++) Backend.tick();
        until(() -> points(root) != line || !((TextView) deal.findViewById(R.id.price)).getText().toString().isEmpty());
        assertFalse(sameShape(deal.getResources(), R.drawable.mar_typ_ico_up, R.drawable.mar_typ_ico_dow)); // rise and fall arrows told apart

        // Each period label loads that period's candles; the deputy chart computes MACD from them.
        for (ChartLabelRadioButton label : all(root, ChartLabelRadioButton.class, new ArrayList<>()))
            if (label.getText().toString().equals(deal.getString(R.string.min_5))) label.performClick();
        // Passes once some MasterChart has left line mode and holds candle entries, which means
        // the 5-minute label has taken effect.
        until(() -> {
            for (MasterChart c : all(root, MasterChart.class, new ArrayList<>()))
                if (c.getChartType() != ChartType.TYPE_LINE && c.getData() != null && ((CombinedData) c.getData()).getCandleData() != null
                        && ((CombinedData) c.getData()).getCandleData().getEntryCount() > 0) return true;
            return false;
        });
        // Takes the first DeputyChart in the tree as the indicator chart under the candles.
        DeputyChart deputy = all(root, DeputyChart.class, new ArrayList<>()).get(0);
        until(() -> deputy.getData() != null && ((CombinedData) deputy.getData()).getEntryCount() > 0);
        // Before any tap, the first legend entry of the indicator chart names MACD.
        assertTrue(deputy.getLegend().getEntries()[0].label.startsWith("MACD"));
        assertTrue(deputy.getHeight() > 0); // the indicator chart has its band under the candles
        MasterChart master = all(root, MasterChart.class, new ArrayList<>()).get(0);
        // A tap turns the indicator chart to RSI; a long press on a bar shows its RSI6/12/24, each 100 x gains / (gains + losses)
        // over the bar's last 6/12/24 changes of the closes that the candles show.
        float px = deputy.getWidth() * 0.7f, py = deputy.getHeight() / 2f;
        // A 50 ms press is a tap under press's 100 ms threshold, at 70% of the width and half the
        // height.
        press(deputy, px, py, 50);
        assertEquals("RSI(6,12,24)", deputy.getLegend().getEntries()[0].label);
        // A 1000 ms press sends no up event. The finger stays down, so the press becomes a long
        // press that highlights a bar and fills the legend with that bar's RSI values.
        press(deputy, px, py, 1000);
        // The bar under the same touch point supplies the x index used to recompute RSI.
        int x = (int) deputy.getHighlightByTouchPoint(px, py).getX();
        // Legend entries 0 to 2 carry the values of the 6, 12 and 24 periods after the first space
        // of their text. Each value must match rsi within 0.011, which allows for two-decimal
        // rounding.
        for (int k = 0; k < 3; k++) assertEquals(rsi(master, x, new int[]{6, 12, 24}[k]), Double.parseDouble(deputy.getLegend().getEntries()[k].label.split(" ")[1]), 0.011);
        // Setting the master chart's type directly is enough to switch its legend to BOLL.
        master.setChartType(ChartType.TYPE_BOLL);
        assertTrue(master.getLegend().getEntries()[0].label.startsWith("BOLL"));
        // the old deal page's month candles (CandleChartFragment)
        ActivityDealPage page = Robolectric.buildActivity(ActivityDealPage.class, new Intent().putExtra("id", "5")).setup().get();
        page.findViewById(R.id.rb_month_K).performClick();
        until(() -> all(page.getWindow().getDecorView(), CombinedChart.class, new ArrayList<>()).stream().anyMatch(c -> c.getData() != null
                && ((CombinedData) c.getData()).getCandleData() != null && ((CombinedData) c.getData()).getCandleData().getEntryCount() > 0));
    }

    @Test
    public void chartLabelSettingsChangeWhatShows() throws Exception {
        ActivityController<DealActivity> ctl = deal();
        DealActivity deal = ctl.get();
        View root = deal.getWindow().getDecorView();
        // Label order before any edit. Reset must bring the list back to this order.
        List<String> before = labels(root);
        deal.findViewById(R.id.tv_more).performClick();
        // The more button opens a popup. Its set item starts ChartLabeSetActivity, which next then
        // provides.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.set).performClick();
        ChartLabeSetActivity set = next(deal, ChartLabeSetActivity.class);
        RecyclerView list = set.findViewById(R.id.recycler_view);
        // The drag callback is held in ItemTouchHelper's private mCallback field. The list's item
        // decoration at index 1 is taken as the helper, so a change in the order of decorations
        // would break this lookup.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(1));
        // Moving position 0 onto 2 acts like a drag without sending touch events. After the move
        // the reset button must be visible.
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        assertEquals(View.VISIBLE, set.findViewById(R.id.tv_reset).getVisibility());
        set.findViewById(R.id.tv_reset).performClick();
        // Measuring and laying out again at the list's current size rebinds the rows after the
        // reset, so findViewHolderForAdapterPosition returns holders with the restored texts.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(before.get(0), ((Button) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        // Reset hides itself with INVISIBLE, not GONE, so it keeps its space.
        assertEquals(View.INVISIBLE, set.findViewById(R.id.tv_reset).getVisibility());

        // The same move again, this time confirmed with btn_sure.
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        set.findViewById(R.id.btn_sure).performClick();
        // The deal activity pauses, stops, starts and resumes, as when the user returns from the
        // settings screen. Its labels must then follow the saved order.
        ctl.pause().stop().start().resume();
        List<String> after = new ArrayList<>(before);
        // Expected order has the first label moved to index 2, e.g. [A, B, C, D] -> remove A ->
        // [B, C, D] -> add at 2 -> [B, C, A, D].
        after.add(2, after.remove(0));
        until(() -> labels(root).equals(after));
    }

    @Test
    public void productOpensFromTheMarketListWithItsArticles() throws Exception {
        Stand.up();
        // A fresh app process: the product store (each product's time zone) loads again.
        ProductStorage.getInstance().clearLoading();
        // The market button must create the instruments fragment, which MarketTest.instruments
        // returns once it exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_market).performClick();
        until(() -> MarketTest.instruments(main) != null);
        ((ViewPager) MarketTest.instruments(main).getView()).setCurrentItem(1);
        // The product row must be listed on page 4 before it can be clicked.
        until(() -> texts(MarketTest.page(main, 4), R.id.product_name).contains("欧元美元"));
        row(MarketTest.page(main, 4), R.id.product_name, "欧元美元").performClick();
        DealActivity deal = next(main, DealActivity.class);
        View root = deal.getWindow().getDecorView();
        until(() -> points(root) > 0);
        MasterChart chart = all(root, MasterChart.class, new ArrayList<>()).get(0);
        // articleMark declares checked exceptions, so the lambda rethrows them as AssertionError.
        // It is polled until the chart has drawn an article mark.
        until(() -> { try { return articleMark(chart) != null; } catch (Exception e) { throw new AssertionError(e); } });
        RectF mark = articleMark(chart);
        // A 40 ms tap at the centre of the mark must open a ProductInfoPopup.
        press(chart, mark.centerX(), mark.centerY(), 40);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof ProductInfoPopup && popup.isShowing());
        // The popup's detail text arrives after the popup shows, so it is polled.
        until(() -> texts(popup.getContentView(), R.id.tv_product_info_detail).contains("欧元美元报"));
    }

    @Test
    public void pushedMarketArticleShowsOverTheMainScreen() throws Exception {
        Stand.up();
        // Signs in as a fixed account before the main screen starts.
        Stand.loginAs("13900000005", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Backend.pushArticle with id 1 must make a MarketArticlePopup the latest popup over the
        // main screen.
        Backend.pushArticle("1");
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof MarketArticlePopup);
        MarketArticlePopup popup = (MarketArticlePopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing() && popup.getTitleView().getText().toString().startsWith("欧元美元"));
        // A second push, sent through JPushInterface to the device's own alias, carries the
        // market_article type, an app_path, and data with id 2 and a title. The popup captured
        // above must show the new title, so the push updates the existing popup rather than
        // replacing it.
        JPushInterface.pushToAlias(JPushInterface.getAlias(), "{\"type\":\"market_article\",\"app_path\":\"solbetia://app/ranks/classify\",\"data\":{\"id\":2,\"title\":\"品种涨跌\"}}");
        until(() -> popup.getTitleView().getText().toString().equals("品种涨跌"));
        // Clicking the container must start an activity whose data is the pushed app_path.
        popup.getContainer().performClick();
        assertEquals("solbetia://app/ranks/classify", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
