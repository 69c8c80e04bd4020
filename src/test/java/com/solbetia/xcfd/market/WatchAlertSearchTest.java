/*
 * Robolectric tests of the watch list, price alerts and the search screens, each run as a freshly
 * registered user. `signIn` registers through the Backend test server's HTTP API with OkHttp,
 * reads the sent code from Backend.lastCode, and puts the returned user into the application.
 * After that, `call` sends that user's token, so tests can check server state, such as likes and
 * alert subscriptions, apart from the UI. Screens are built directly: `open` supplies the product
 * extras, and `next` builds a screen from the intent the previous one started.
 */
package com.solbetia.xcfd.market;

import static com.solbetia.xcfd.market.MarketChecks.next;
import static com.solbetia.xcfd.market.MarketChecks.row;
import static com.solbetia.xcfd.market.MarketChecks.sameShape;
import static com.solbetia.xcfd.market.MarketChecks.shows;
import static com.solbetia.xcfd.market.MarketChecks.showsFeedPrice;
import static com.solbetia.xcfd.market.MarketChecks.texts;
import static com.solbetia.xcfd.market.MarketChecks.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.Stand;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.activity.NewSearchActivity;
import com.solbetia.xcfd.ui.activity.PriceRemindListActivity;
import com.solbetia.xcfd.ui.activity.PriceReminderActivity;
import com.solbetia.xcfd.ui.activity.SearchActivity;
import com.solbetia.xcfd.ui.activity.SearchMoreActivity;
import com.solbetia.xcfd.ui.instrument.fragment.InstrumentsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class WatchAlertSearchTest {
    /**
     * One client serves every call within a test instance.
     */
    final OkHttpClient http = new OkHttpClient();
    UserModel user;

    /**
     * A GET when `form` is null, otherwise a POST. The token header is added only once `user` is
     * set. Try-with-resources closes the response after its body is read as a string.
     */
    String call(String path, FormBody form) throws Exception {
        Request.Builder b = new Request.Builder().url(Backend.base() + path);
        if (user != null) b.header("X-Access-Token", user.authentication_token);
        try (Response r = http.newCall(form == null ? b.build() : b.post(form).build()).execute()) {
            return r.body().string();
        }
    }

    @Before
    public void signIn() throws Exception {
        Stand.up();
        // The code must be requested first, because registration sends the code the backend
        // recorded for this phone. Both requests go out before `user` is set, so they carry no
        // token.
        call("/api/users/send_code", new FormBody.Builder().add("phone", "13900000001").build());
        String body = call("/api/users", new FormBody.Builder().add("phone", "13900000001")
                .add("code", Backend.lastCode("13900000001")).add("password", "secret1").build());
        // The response's "user" object becomes the UserModel whose authentication_token `call`
        // sends from now on.
        user = new Gson().fromJson(JsonParser.parseString(body).getAsJsonObject().get("user"), UserModel.class);
        SolbeTiaApplication.getInstance().setUser(user);
    }

    static <T extends Activity> T open(Class<T> type, String id) {
        // Targets the class directly and carries the same "id" and "KEY_SYMBOL" extras the screen
        // is given when the app opens it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id).putExtra("KEY_SYMBOL", "EUR/USD");
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static View watchList(MainActivity main) {
        // Reads InstrumentsFragment's optionalFragment field. The market tab must already have
        // made `instruments(main)` non-null.
        return ((InstrumentsFragment) MarketTest.instruments(main)).optionalFragment.getView();
    }

    @Test
    public void productIsAddedToAndRemovedFromWatchList() throws Exception {
        // Product id "1" is expected to be EUR/USD, which the name check below confirms.
        DealActivity deal = open(DealActivity.class, "1");
        until(() -> texts(deal.getWindow().getDecorView(), R.id.name).contains("欧元美元"));
        deal.findViewById(R.id.iv_add).performClick();
        // The server's like list is polled; a failed request counts as not yet.
        until(() -> { try { return call("/api/products/likes", null).contains("EUR/USD"); } catch (Exception e) { return false; } });
        ImageView icon = deal.findViewById(R.id.iv_add);
        // getCreatedFromResId reports which drawable resource made the icon, so this checks that
        // the add icon switched to its pressed picture.
        until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.opt_nav_ico_add_pre);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_market).performClick();
        until(() -> MarketTest.instruments(main) != null && texts(watchList(main), R.id.product_name).contains("欧元美元"));
        // This snapshot of the watch list's prices must change after one tick and then match the
        // feed mid.
        String listed = texts(watchList(main), R.id.latest_price);
        Backend.tick();
        until(() -> !texts(watchList(main), R.id.latest_price).equals(listed)
                && showsFeedPrice(watchList(main), R.id.product_name, "欧元美元", R.id.latest_price, "EURUSD"));
        // A second tap on the same control removes the like on the server.
        deal.findViewById(R.id.iv_add).performClick();
        until(() -> { try { return !call("/api/products/likes", null).contains("EUR/USD"); } catch (Exception e) { return false; } });
    }

    @Test
    public void searchFindsProductsAndUsers() throws Exception {
        NewSearchActivity search = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        RecyclerView recommended = search.findViewById(R.id.ans_rv_right); // a tapped add control turns to remove, a picture of its own
        until(() -> recommended.getChildCount() > 0);
        recommended.getChildAt(0).findViewById(R.id.icon_optional).performClick();
        // The first recommended row's control must switch from the add picture to the minus
        // picture.
        until(() -> shadowOf(((ImageView) recommended.getChildAt(0).findViewById(R.id.icon_optional)).getDrawable()).getCreatedFromResId() == R.drawable.seach_ico_minus);
        // The add and minus pictures must differ in their covered pixels, not just in colour.
        assertFalse(sameShape(search.getResources(), R.drawable.seach_ico_add, R.drawable.seach_ico_minus));
        SearchView box = search.findViewById(R.id.ans_sv_search);
        // Passing false sets the text without submitting it, so results come from the text change
        // alone.
        box.setQuery("EUR", false);
        until(() -> shows(search.getWindow().getDecorView(), "欧元美元"));
        ((RecyclerView) search.findViewById(R.id.fns_rv_searchList)).scrollToPosition(2); // the products' 点击查看更多 row, under the title and the one product
        until(() -> shows(search.getWindow().getDecorView(), "点击查看更多"));
        row(search.getWindow().getDecorView(), R.id.ifnsm_tv_more, "点击查看更多").performClick();
        SearchMoreActivity more = next(search, SearchMoreActivity.class); // Back and the search field stand on top, above the list
        assertTrue(((View) more.findViewById(R.id.ans_iv_back).getParent()).getBottom() <= more.findViewById(R.id.asm_rv_recycyle).getTop());
        // The search screen is still alive after starting the more screen, so its box can take a
        // new query, here the user's own name.
        box.setQuery(user.name, false);
        until(() -> shows(search.getWindow().getDecorView(), user.name));
        SearchActivity old = Robolectric.buildActivity(SearchActivity.class).setup().get(); // the old search screen
        ((EditText) old.findViewById(R.id.et_search)).setText("黄金");
        ListView found = old.findViewById(R.id.lv_content);
        // A count of 1 means the adapter holds one match, and a child count of 1 means that match
        // has been laid out as a row.
        until(() -> found.getCount() == 1 && found.getChildCount() == 1);
        found.getChildAt(0).findViewById(R.id.tv_add_optional).performClick(); // added, and still so once the list binds its row again
        ((BaseAdapter) found.getAdapter()).notifyDataSetChanged();
        // Waits until the layout pass that follows the rebind has run.
        until(() -> !found.isLayoutRequested());
        assertEquals("已添加|", texts(found, R.id.tv_add_optional));
    }

    @Test
    public void searchKeepsItsHistory() throws Exception {
        NewSearchActivity search = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        View root = search.getWindow().getDecorView();
        SearchView box = search.findViewById(R.id.ans_sv_search);
        // A search followed by opening the result adds EUR/USD to the search history.
        box.setQuery("EURUSD", false);
        until(() -> texts(root, R.id.product_name).contains("欧元美元"));
        row(root, R.id.product_name, "欧元美元").performClick();
        assertEquals(DealActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // An empty query shows the history instead of results.
        box.setQuery("", false);
        until(() -> texts(root, R.id.product_name).contains("欧元美元"));

        // A second instance shows the same history once its query field gets focus, so the history
        // outlives a single screen.
        NewSearchActivity again = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        View root2 = again.getWindow().getDecorView();
        ((com.solbetia.xcfd.ui.widget.SearchView) again.findViewById(R.id.ans_sv_search)).getQueryTextView().requestFocus();
        until(() -> texts(root2, R.id.product_name).contains("欧元美元"));
        again.findViewById(R.id.fns_tv_recommendClear).performClick();
        // Clearing the history asks first, and only the dialog's confirm button clears it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        until(() -> !texts(root2, R.id.product_name).contains("欧元美元"));
        // The first screen shows the history again after its query changes, and it must now be
        // empty as well.
        box.setQuery("x", false);
        box.setQuery("", false);
        until(() -> !texts(root, R.id.product_name).contains("欧元美元"));
    }

    @Test
    public void priceAlertIsSetListedAndDeleted() throws Exception {
        DealActivity deal = open(DealActivity.class, "1");
        until(() -> texts(deal.getWindow().getDecorView(), R.id.name).contains("欧元美元"));
        deal.findViewById(R.id.iv_remind).performClick();
        PriceReminderActivity remind = next(deal, PriceReminderActivity.class);
        until(() -> texts(remind.getWindow().getDecorView(), R.id.tv_product_name).contains("欧元美元"));
        // The alert screen's current price, which every limit below is scaled from.
        double now = Double.parseDouble(((TextView) remind.findViewById(R.id.tv_current_price)).getText().toString());
        EditText rise = remind.findViewById(R.id.edit_rise_price);
        assertTrue(rise.getHint().length() > 0 && ((EditText) remind.findViewById(R.id.edit_drop_rate)).getHint().length() > 0); // the fields say what to type
        // The rise price must lie above the current price and not too far above it. With now
        // 1.10000, both 0.99000 and 1.76000 are refused.
        for (double wrong : new double[]{now * 0.9, now * 1.6}) {
            // Locale.US keeps '.' as the decimal point whatever the default locale.
            rise.setText(String.format(Locale.US, "%.5f", wrong));
            remind.findViewById(R.id.confirm).performClick();
            assertEquals(remind.getString(R.string.rise_price_input_is_wrong), ShadowToast.getTextOfLatestToast());
        }
        // The rise field is cleared so that only the drop field is checked next.
        rise.setText("");
        EditText drop = remind.findViewById(R.id.edit_drop_price);
        // A drop price above the current price, or down at 40% of it, is refused.
        for (double wrong : new double[]{now * 1.1, now * 0.4}) {
            drop.setText(String.format(Locale.US, "%.5f", wrong));
            remind.findViewById(R.id.confirm).performClick();
            assertEquals(remind.getString(R.string.decline_price_input_is_wrong), ShadowToast.getTextOfLatestToast());
        }
        drop.setText("");
        // Before a valid alert is saved, the server has no rise subscription for this user.
        assertFalse(call("/api/subscribe_prices", null).contains("greater_than_price"));
        // 1.1 times the price is accepted. With now 1.10000, the target is "1.21000", and the
        // server must list that same string.
        String target = String.format(Locale.US, "%.5f", now * 1.1);
        rise.setText(target);
        remind.findViewById(R.id.confirm).performClick();
        until(() -> { try { return call("/api/subscribe_prices", null).contains(target); } catch (Exception e) { return false; } });

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_market).performClick();
        // The alarm icon on the market tab opens the alert list.
        main.findViewById(R.id.iv_price_remind).performClick();
        PriceRemindListActivity list = next(main, PriceRemindListActivity.class);
        View rows = list.getWindow().getDecorView();
        // The alert appears in the list as a rise alert, and tapping its row opens the editor with
        // the saved rise price filled in.
        until(() -> texts(rows, R.id.tv_remind_list_product_type).contains("上涨"));
        row(rows, R.id.tv_remind_list_product_type, "上涨").performClick();
        PriceReminderActivity edit = next(list, PriceReminderActivity.class);
        until(() -> ((EditText) edit.findViewById(R.id.edit_rise_price)).getText().toString().equals(target));
        EditText editDrop = edit.findViewById(R.id.edit_drop_price);
        editDrop.setText(target); // a drop above the price is refused after the rise price was taken; then both are cleared
        edit.findViewById(R.id.confirm).performClick();
        assertEquals(edit.getString(R.string.decline_price_input_is_wrong), ShadowToast.getTextOfLatestToast());
        editDrop.setText("");
        ((EditText) edit.findViewById(R.id.edit_rise_price)).setText("");
        edit.findViewById(R.id.confirm).performClick();
        // Saving with both fields empty deletes the alert, leaving the server's list without any
        // product_id.
        until(() -> { try { return !call("/api/subscribe_prices", null).contains("product_id"); } catch (Exception e) { return false; } });
    }
}
