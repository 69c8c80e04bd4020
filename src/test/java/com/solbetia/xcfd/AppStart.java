/*
 * One test boots the launcher activity and lets settle follow the chain of started activities,
 * tapping named first-run buttons when the chain stops. tap finds buttons by resource name through
 * getIdentifier, and print walks the final screen's views recursively. The test then tries the
 * market tab, checks that the discovery label fits one line and renders the decor view to a PNG.
 */
package com.solbetia.xcfd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): the host's part of starting the app. Boots the application and the
 * manifest's launcher with the backend stand-in running, follows the app's own intents to the
 * screen it settles on, prints its view tree and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Loaded by name at run time, so this file compiles without the class.
     */
    static final String LAUNCHER = "com.solbetia.xcfd.ui.activity.ActivityLaunch";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Stand.up();
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(LAUNCHER).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(LAUNCHER + " is not in the build yet");
        }
        Activity screen = settle(app, new Intent(app, launcher));
        // When tapping the market tab starts no activity, or the tab is not shown, the main looper
        // runs for another 3 s (30 rounds of 100 ms) so the current screen can load its content.
        if (tap(app, screen, "btn_market") == null) {
            for (int wait = 0; wait < 30; wait++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
        }
        // The discovery tab label must fit on a single line at this 360dp-wide screen.
        org.junit.Assert.assertEquals(1, ((TextView) screen.findViewById(app.getResources().getIdentifier("btn_discovery", "id", app.getPackageName()))).getLineCount());
        StringBuilder tree = new StringBuilder(screen.getClass().getName()).append('\n');
        View root = screen.getWindow().getDecorView();
        print(root, "  ", tree);
        System.out.println(tree);
        // Needs the decor view laid out, as createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, whose target folder must exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Starts each activity (and runs each service) that the app starts, until none is started for a few seconds; a shown
     *  first-run button (the guide's start, the login screen's enter-app) is tapped like a user. */
    static Activity settle(Application app, Intent intent) throws Exception {
        Activity current = null;
        // The chain is capped at 10 screens.
        for (int hops = 0; intent != null && hops < 10; hops++) {
            // Only explicit intents can be followed, since the component name picks the class.
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The activity is built with the intent itself, so its extras reach it.
            current = Robolectric.buildActivity(next, intent).setup().get();
            intent = null;
            // Each screen gets up to 40 rounds of 100 ms, about 4 s, to start the next one.
            for (int wait = 0; wait < 40 && intent == null; wait++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Stand.runStartedServices();
                intent = shadowOf(app).getNextStartedActivity();
            }
            // A screen that waits for the user moves on only if one of these buttons is shown.
            if (intent == null) intent = tap(app, current, "btn_start_to_experience", "enter_app");
        }
        return current;
    }

    static Intent tap(Application app, Activity activity, String... ids) {
        for (String name : ids) {
            View button = activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
            // isShown also requires every ancestor to be visible, so a button on a hidden page is
            // skipped.
            if (button != null && button.isShown()) {
                button.performClick();
                // Runs the click's queued main-looper work before reading what it started.
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(app).getNextStartedActivity();
            }
        }
        return null;
    }

    static void print(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry, such as ones made at run time, throw here and are
                // printed without a name.
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (view.getVisibility() != View.VISIBLE) out.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        // Children of gone views are left out; invisible groups still list theirs.
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ", out);
        }
    }
}
