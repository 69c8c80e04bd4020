package com.solbetia.xcfd.market;

import static com.solbetia.xcfd.market.MarketChecks.texts;
import static com.solbetia.xcfd.market.MarketChecks.until;
import static com.solbetia.xcfd.market.WatchAlertSearchTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.solbetia.xcfd.R;
import com.solbetia.xcfd.ui.activity.PriceRemindListActivity;
import com.solbetia.xcfd.ui.activity.PriceReminderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchAlertSearchPendingTest {
    final WatchAlertSearchTest t = new WatchAlertSearchTest();

    @Before
    public void signIn() throws Exception {
        t.signIn();
    }

    @Test
    public void priceAlertIsSetListedAndDeleted() throws Exception {
        PriceReminderActivity remind = open(PriceReminderActivity.class, "1");
        until(() -> texts(remind.getWindow().getDecorView(), R.id.tv_product_name).contains("欧元美元"));
        EditText rise = remind.findViewById(R.id.edit_rise_price);
        rise.setText("0.5");
        remind.findViewById(R.id.confirm).performClick();
        assertEquals(remind.getString(R.string.rise_price_input_is_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(t.call("/api/subscribe_prices", null).contains("greater_than_price"));

        rise.setText("1.2");
        remind.findViewById(R.id.confirm).performClick();
        until(() -> { try { return t.call("/api/subscribe_prices", null).contains("1.2"); } catch (Exception e) { return false; } });

        PriceRemindListActivity list = Robolectric.buildActivity(PriceRemindListActivity.class).setup().get();
        until(() -> texts(list.getWindow().getDecorView(), R.id.tv_remind_list_product_type).contains("上涨"));

        PriceReminderActivity edit = open(PriceReminderActivity.class, "1");
        until(() -> ((EditText) edit.findViewById(R.id.edit_rise_price)).getText().toString().equals("1.2"));
        ((EditText) edit.findViewById(R.id.edit_rise_price)).setText("");
        edit.findViewById(R.id.confirm).performClick();
        until(() -> { try { return !t.call("/api/subscribe_prices", null).contains("product_id"); } catch (Exception e) { return false; } });
    }
}
