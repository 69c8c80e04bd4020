/*
 * Drives the daily sign-in screen and the coupon screen under Robolectric against the test
 * backend, then checks the outcome by asking the backend directly with MessagesTest's call helper.
 * Before each test the backend is emptied and a fresh user is logged in, and afterwards the app
 * user is cleared. Waits on asynchronous work go through MessagesTest.until, which polls a
 * condition.
 */
package com.solbetia.xcfd;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.ui.activity.CouponActivity;
import com.solbetia.xcfd.ui.activity.RulesActivity;
import com.solbetia.xcfd.ui.activity.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.solbetia.xcfd.MessagesTest.call;
import static com.solbetia.xcfd.MessagesTest.login;
import static com.solbetia.xcfd.MessagesTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily sign-in and coupon codes against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {
    /**
     * Set anew by up() for every test; its authentication_token authorizes each direct backend
     * query in this class.
     */
    private UserModel me;

    @Before
    public void up() throws Exception {
        // Must come before login: Stand.up empties the backend and points the app at it, so the
        // phone number is registered on a clean backend each time.
        Stand.up();
        me = login("13700000001");
    }

    @After
    public void down() {
        // Leaves the app signed out so the next test, in any class, starts as a visitor.
        SolbeTiaApplication.getInstance().setUser(null);
    }

    /**
     * Reads the "jifen" field of the user object from the detail endpoint. It throws when the
     * response has no "user", and the polling lambdas treat that as "not yet".
     */
    private int points() throws Exception {
        return call("/api/users/detail", me.authentication_token).getAsJsonObject("user").get("jifen").getAsInt();
    }

    @Test
    public void signsInOnceADay() throws Exception {
        Robolectric.buildActivity(SignInActivity.class).setup();
        // The award arrives asynchronously, so this polls until the point count turns positive,
        // and takes that as the first sign-in having landed.
        until(() -> { try { return points() > 0; } catch (Exception e) { return false; } });
        int once = points();
        Robolectric.buildActivity(SignInActivity.class).setup();
        // A second award that never comes gives nothing to wait for, so the main looper is pumped
        // for about half a second (10 × 50 ms) before the two counts are compared.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(once, points());
    }

    @Test
    public void couponCodeIsRedeemedAndAWrongOneRefused() throws Exception {
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        until(() -> coupons.findViewById(R.id.input_code) != null);
        coupons.findViewById(R.id.tv_rules).performClick(); // Rules lists the coupon kinds' rules
        // The click only records the start intent; the test builds RulesActivity from that intent
        // itself.
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // More than one row means rules for more than one coupon kind are listed.
        assertTrue(((RecyclerView) rules.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 1);
        EditText code = coupons.findViewById(R.id.input_code);
        code.setText("NOPE");
        coupons.findViewById(R.id.btn_activate).performClick();
        String fail = RuntimeEnvironment.getApplication().getString(R.string.activate_coupon_code_fail);
        until(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        code.setText("WELCOME");
        Thread.sleep(1100); // the activate button takes one click a second (ButtonBinder throttle)
        coupons.findViewById(R.id.btn_activate).performClick();
        String ok = RuntimeEnvironment.getApplication().getString(R.string.activate_coupon_code_suc);
        until(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        // The redeemed code must also show up in the user's coupon list on the backend; the JSON
        // text is simply searched for it.
        until(() -> { try { return call("/api/coupons", me.authentication_token).toString().contains("WELCOME"); } catch (Exception e) { return false; } });
    }
}
