/*
 * Robolectric tests of how the app opens. A first launch shows the experience button and leads
 * through the login screen to the main screen's market list. A launch with the init flag set goes
 * straight to the main screen. A visitor who taps the deal or messages tab, or the side menu's
 * avatar, is sent to login. Each test builds every activity itself, using the intent that the
 * previous screen started; `started` takes that intent from the application's queue once pending
 * main-looper tasks have run.
 */
package com.solbetia.xcfd;

import static com.solbetia.xcfd.MessagesTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.activity.ActivityLaunch;
import com.solbetia.xcfd.ui.activity.LoginRegisterActivity;
import com.solbetia.xcfd.ui.activity.MainActivity;
import com.solbetia.xcfd.ui.instrument.fragment.InstrumentsFragment;
import com.solbetia.xcfd.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        Stand.up();
        // Read after Stand.up(), so each test sees the application as that call leaves it.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunGuideThenVisitorReachesMarketList() throws Exception {
        ActivityLaunch launch = Robolectric.buildActivity(ActivityLaunch.class).setup().get();
        View start = launch.findViewById(R.id.btn_start_to_experience);
        // isShown is true only when the view and all its ancestors are visible, so the button must
        // really be on screen.
        assertTrue(start.isShown());
        start.performClick();
        Intent next = started(LoginRegisterActivity.class);
        // Building from the popped intent gives the login screen whatever extras ActivityLaunch
        // put in it.
        Activity login = Robolectric.buildActivity(LoginRegisterActivity.class, next).setup().get();
        login.findViewById(R.id.enter_app).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();

        main.findViewById(R.id.btn_market).performClick();
        // The instrument list fills in asynchronously, so the test polls the whole window's text
        // until some text view shows "EUR/USD".
        until(() -> text(main.getWindow().getDecorView()).contains("EUR/USD"));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(shown instanceof InstrumentsFragment);
    }

    @Test
    public void laterRunGoesStraightToMain() throws Exception {
        // With the flag preset, ActivityLaunch treats this as a later run and should skip the
        // guide.
        PrefUtils.putBoolean(Constants.APP_IS_INIT, true);
        Robolectric.buildActivity(ActivityLaunch.class).setup();
        until(() -> {
            // peekNextStartedActivity leaves the intent queued, so polling does not use up the
            // start it waits for.
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(MainActivity.class.getName());
        });
    }

    @Test
    public void visitorTabsAndSideMenuAskForLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.fl_content));
        // `started` pops each intent as it checks it, so each pass sees only the start caused by
        // its own tap.
        for (int tab : new int[]{R.id.btn_deal, R.id.btn_messages}) {
            main.findViewById(tab).performClick();
            assertEquals(LoginRegisterActivity.class.getName(), started(LoginRegisterActivity.class).getComponent().getClassName());
        }
        main.findViewById(R.id.iv_top_avatar).performClick();
        // The top avatar opens the side menu; idling runs the menu's pending work before its own
        // avatar is tapped.
        idle();
        main.findViewById(R.id.iv_avatar).performClick();
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(LoginRegisterActivity.class);
    }

    /**
     * Runs the main looper's pending tasks so that posted startActivity calls happen, then pops
     * the oldest started intent. It fails if nothing was started or if a different class was
     * started.
     */
    Intent started(Class<?> cls) {
        idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the tree depth-first and joins every text view's text, each followed by a newline, so
     * a group holding "A" and "B" gives "A\nB\n". Hidden views count here too, because nothing
     * checks isShown.
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
