package com.solbetia.xcfd.market;

import static com.solbetia.xcfd.market.MarketChecks.shows;
import static com.solbetia.xcfd.market.MarketChecks.texts;
import static com.solbetia.xcfd.market.MarketChecks.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.R;
import com.solbetia.xcfd.Stand;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.DealActivity;
import com.solbetia.xcfd.ui.activity.NewSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class WatchAlertSearchTest {
    final OkHttpClient http = new OkHttpClient();
    UserModel user;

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
        call("/api/users/send_code", new FormBody.Builder().add("phone", "13900000001").build());
        String body = call("/api/users", new FormBody.Builder().add("phone", "13900000001")
                .add("code", Backend.lastCode("13900000001")).add("password", "secret1").build());
        user = new Gson().fromJson(JsonParser.parseString(body).getAsJsonObject().get("user"), UserModel.class);
        SolbeTiaApplication.getInstance().setUser(user);
    }

    static <T extends Activity> T open(Class<T> type, String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("id", id).putExtra("KEY_SYMBOL", "EUR/USD");
        return Robolectric.buildActivity(type, i).setup().get();
    }

    @Test
    public void productIsAddedToAndRemovedFromWatchList() throws Exception {
        DealActivity deal = open(DealActivity.class, "1");
        until(() -> texts(deal.getWindow().getDecorView(), R.id.name).contains("欧元美元"));
        deal.findViewById(R.id.iv_add).performClick();
        until(() -> { try { return call("/api/products/likes", null).contains("EUR/USD"); } catch (Exception e) { return false; } });
        ImageView icon = deal.findViewById(R.id.iv_add);
        until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.opt_nav_ico_add_pre);
        deal.findViewById(R.id.iv_add).performClick();
        until(() -> { try { return !call("/api/products/likes", null).contains("EUR/USD"); } catch (Exception e) { return false; } });
    }

    @Test
    public void searchFindsProductsAndUsers() throws Exception {
        NewSearchActivity search = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
        SearchView box = search.findViewById(R.id.ans_sv_search);
        box.setQuery("EUR", false);
        until(() -> shows(search.getWindow().getDecorView(), "欧元美元"));
        box.setQuery(user.name, false);
        until(() -> shows(search.getWindow().getDecorView(), user.name));
    }
}
