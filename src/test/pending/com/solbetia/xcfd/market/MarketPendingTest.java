package com.solbetia.xcfd.market;

import static com.solbetia.xcfd.market.MarketChecks.texts;
import static com.solbetia.xcfd.market.MarketChecks.until;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.Stand;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.instrument.fragment.InstrumentsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class MarketPendingTest {

    static Fragment instruments(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof InstrumentsFragment && f.getView() != null) return f;
        return null;
    }

    static View page(MainActivity main, int category) {
        for (Fragment m : instruments(main).getChildFragmentManager().getFragments())
            for (Fragment f : m.getChildFragmentManager().getFragments())
                if (f.getArguments() != null && f.getArguments().getInt("data") == category && f.getView() != null) return f.getView();
        return new View(main);
    }

    @Test
    public void marketTabListsProductsByTypeWithMovingPrices() throws Exception {
        Stand.up();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_market).performClick();
        until(() -> instruments(main) != null);
        ViewPager pages = (ViewPager) instruments(main).getView();
        pages.setCurrentItem(1);
        until(() -> texts(page(main, 4), R.id.product_name).contains("欧元美元"));
        assertFalse(texts(page(main, 4), R.id.product_name).contains("黄金"));
        String prices = texts(page(main, 4), R.id.latest_price);
        for (int i = 0; i < 20; i++) Backend.tick();
        until(() -> !texts(page(main, 4), R.id.latest_price).equals(prices));

        ((ViewPager) pages.findViewById(R.id.viewpager)).setCurrentItem(1);
        until(() -> texts(page(main, 5), R.id.product_name).contains("黄金"));
        assertFalse(texts(page(main, 5), R.id.product_name).contains("欧元美元"));
    }
}
