/*
 * Robolectric tests of the market tab and of the floating price window, run against the Backend
 * test server. The first test signs in and opens the market tab. It moves through the nested
 * pagers to categories 4 and 5, checks that each lists only its own products, and checks that
 * prices follow Backend.tick. The second goes from settings through the floating-window screens:
 * the three-product limit, keeping at least one, adding through search, and finally the overlay,
 * with names and feed prices. `instruments` and `page` dig through MainActivity's nested fragment
 * managers, and callers poll them because the fragments appear asynchronously.
 */
package com.solbetia.xcfd.market;

import static com.solbetia.xcfd.market.MarketChecks.all;
import static com.solbetia.xcfd.market.MarketChecks.next;
import static com.solbetia.xcfd.market.MarketChecks.row;
import static com.solbetia.xcfd.market.MarketChecks.showsFeedPrice;
import static com.solbetia.xcfd.market.MarketChecks.texts;
import static com.solbetia.xcfd.market.MarketChecks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageButton;

import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.Stand;
import com.solbetia.xcfd.trade.ProductStorage;
import com.solbetia.xcfd.ui.activity.FloatManagerActivity;
import com.solbetia.xcfd.ui.activity.FloatsActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.activity.NewSearchActivity;
import com.solbetia.xcfd.ui.activity.SettingActivity;
import com.solbetia.xcfd.ui.instrument.fragment.InstrumentsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    static Fragment instruments(MainActivity main) {
        // Null until the market tab has created the fragment and its view, which is why callers
        // wait for a non-null result.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof InstrumentsFragment && f.getView() != null) return f;
        return null;
    }

    static View page(MainActivity main, int category) {
        // Searches two levels down, from InstrumentsFragment's children to their children, for the
        // page whose "data" argument equals `category`. The caller must already have a non-null
        // `instruments(main)`.
        for (Fragment m : instruments(main).getChildFragmentManager().getFragments())
            for (Fragment f : m.getChildFragmentManager().getFragments())
                if (f.getArguments() != null && f.getArguments().getInt("data") == category && f.getView() != null) return f.getView();
        // An empty view rather than null, so `texts` reads "" and `until` keeps polling instead of
        // failing on a null.
        return new View(main);
    }

    @Test
    public void marketTabListsProductsByTypeWithMovingPrices() throws Exception {
        Stand.up();
        // A fresh app process (no session left from an earlier test); the price socket opens with the signed-in user's token.
        SolbeTiaApplication.getInstance().setUser(null);
        Stand.loginAs("13900000003", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_market).performClick();
        until(() -> instruments(main) != null);
        // The InstrumentsFragment's root view is itself a pager, and its item 1 holds the category
        // pages.
        ViewPager pages = (ViewPager) instruments(main).getView();
        pages.setCurrentItem(1);
        until(() -> texts(page(main, 4), R.id.product_name).contains("欧元美元"));
        // Category 4 must not include gold, which belongs to category 5 as the next step shows.
        assertFalse(texts(page(main, 4), R.id.product_name).contains("黄金"));
        until(() -> showsFeedPrice(page(main, 4), R.id.product_name, "欧元美元", R.id.latest_price, "EURUSD"));

        ((ViewPager) pages.findViewById(R.id.viewpager)).setCurrentItem(1);
        until(() -> texts(page(main, 5), R.id.product_name).contains("黄金"));
        assertFalse(texts(page(main, 5), R.id.product_name).contains("欧元美元"));
        // This is a snapshot of all the prices in category 5. After 20 backend ticks, at least one
        // shown price must differ from it.
        String prices = texts(page(main, 5), R.id.latest_price);
        for (int i = 0; i < 20; i++) Backend.tick();
        until(() -> !texts(page(main, 5), R.id.latest_price).equals(prices));
    }

    @Test
    public void floatingWindowListsTheChosenProducts() throws Exception {
        Stand.up();
        // A fresh app process: the product store (the products' names) loads again.
        ProductStorage.getInstance().clearLoading();
        Stand.loginAs("13900000004", "secret1");
        // Makes Settings.canDrawOverlays report true, so the float screens may open their overlay.
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((View) settings.findViewById(R.id.sa_csb_float).getParent()).performClick();
        FloatsActivity floats = next(settings, FloatsActivity.class);
        View back = floats.findViewById(R.id.btn_menu); // Back shows its picture beside the title
        assertTrue(((ImageButton) back).getDrawable() != null && back.getParent() == floats.findViewById(R.id.tv_menu_title).getParent());
        floats.findViewById(R.id.al_rl_chooseSymbol).performClick();
        FloatManagerActivity manager = next(floats, FloatManagerActivity.class);
        View rows = manager.getWindow().getDecorView();
        manager.findViewById(R.id.btn_menu).performClick();
        // The manager starts with three products, so adding is refused with the limit toast.
        assertEquals("最多添加三个产品", ShadowToast.getTextOfLatestToast());
        for (int n = 2; n >= 1; n--) {
            // Each pass deletes the first shown row, then waits until `n` names remain. "A|B|"
            // splits into two parts, because split drops the trailing empty string.
            for (View v : all(rows, View.class, new ArrayList<>())) if (v.getId() == R.id.iafm_tv_del) { v.performClick(); break; }
            // Copied because the lambda needs an effectively final value.
            int left = n;
            until(() -> texts(rows, R.id.iadm_tv_zh).split("\\|").length == left);
        }
        // With one product left, every delete tap is refused, and the toast asks to keep one.
        for (View v : all(rows, View.class, new ArrayList<>())) if (v.getId() == R.id.iafm_tv_del) v.performClick();
        assertEquals("最少保留一个", ShadowToast.getTextOfLatestToast());
        // With fewer than three products, the same button now opens search.
        manager.findViewById(R.id.btn_menu).performClick();
        NewSearchActivity search = next(manager, NewSearchActivity.class);
        View found = search.getWindow().getDecorView();
        until(() -> texts(found, R.id.irans_tv_Zh).contains("欧元美元"));
        row(found, R.id.irans_tv_Zh, "欧元美元").findViewById(R.id.icon_optional).performClick();
        // The product added in search comes back first in the manager's list.
        until(() -> texts(manager.getWindow().getDecorView(), R.id.iadm_tv_zh).startsWith("欧元美元|"));
        manager.findViewById(R.id.tv_menu_right).performClick();
        // Confirming returns to the float screen, whose count must read "2个".
        until(() -> texts(floats.getWindow().getDecorView(), R.id.al_tv_nums).equals("2个|"));

        // getWindowViews lists every root view added through the window manager, the overlay
        // included, so the checks below read the overlay and not an activity.
        floats.findViewById(R.id.af_sb_open).performClick();
        until(() -> {
            // the chosen product and the kept default one (GBPJPY), each named from the served products
            for (View v : WindowManagerGlobal.getInstance().getWindowViews()) if (texts(v, R.id.iwiv_tv_symbol).contains("欧元美元") && texts(v, R.id.iwiv_tv_symbol).contains("英镑/日元")) return true;
            return false;
        });
        // One tick, after which the overlay's EUR/USD price must equal the new feed mid.
        Backend.tick();
        until(() -> {
            for (View v : WindowManagerGlobal.getInstance().getWindowViews())
                if (texts(v, R.id.iwiv_tv_symbol).contains("欧元美元")) return showsFeedPrice(v, R.id.iwiv_tv_symbol, "欧元美元", R.id.iwiv_tv_price, "EURUSD");
            return false;
        });
    }
}
