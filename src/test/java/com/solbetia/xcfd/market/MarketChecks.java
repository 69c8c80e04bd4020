/*
 * Helpers shared by the market tests, all reading live view trees. `until` polls a condition while
 * running the main looper. `all` collects the shown views of one type, and texts, shows, row and
 * showsFeedPrice build on it to find text views by id or content. `next` builds the activity
 * another activity last started, from that intent, and `sameShape` compares two raw image
 * resources by transparency alone.
 */
package com.solbetia.xcfd.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbetia.xcfd.model.websocket.WsPrice;
import com.solbetia.xcfd.trade.AccountSummary;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

public class MarketChecks {

    /**
     * Tries up to 300 times at 50 ms apart, about 15 seconds. Sleeping lets background threads
     * such as network calls advance, and idling delivers what they posted to the main thread. The
     * final assert fails the test if the condition is still false.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        // A hidden group is still walked, but its children fail isShown as well, so nothing under
        // it is added. The list passed in is filled and returned, so callers pass a new one.
        if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    static String texts(View root, int id) {
        StringBuilder b = new StringBuilder();
        // Each match is followed by '|', in tree order: rows "A" and "B" give "A|B|", and no match
        // gives "". Callers split on '|' or use contains.
        for (TextView t : all(root, TextView.class, new ArrayList<>())) if (t.getId() == id) b.append(t.getText()).append('|');
        return b.toString();
    }

    static boolean shows(View root, String text) {
        for (TextView t : all(root, TextView.class, new ArrayList<>())) if (t.getText().toString().contains(text)) return true;
        return false;
    }

    /** The row of `name` shows the feed's mid price of `symbol` (the app's last quote) with all its digits, where those
     *  are more than whole cents. */
    static boolean showsFeedPrice(View root, int nameId, String name, int priceId, String symbol) {
        WsPrice w = AccountSummary.getPrices().get(symbol);
        // With no quote yet, mid is 0, the cents test below fails and the caller keeps polling.
        double mid = w == null ? 0 : (w.bidPrice + w.askPrice) / 2;
        String shown = ((TextView) row(root, nameId, name).findViewById(priceId)).getText().toString();
        // The first test asks that mid have meaningful digits past whole cents. For mid 1.10255,
        // 110.255 is 0.255 away from 110, which passes; the shown "1.10255" is then within 6e-6,
        // but a shown "1.10" would be 0.00255 off and fail. A shown text that is not a plain
        // number makes parseDouble throw.
        return Math.abs(mid * 100 - Math.round(mid * 100)) > 0.01 && Math.abs(Double.parseDouble(shown) - mid) < 6e-6;
    }

    /** The two pictures cover the same pixels: states told apart by colour alone, or not at all. */
    static boolean sameShape(Resources res, int a, int b) throws IOException {
        BufferedImage x = ImageIO.read(res.openRawResource(a)), y = ImageIO.read(res.openRawResource(b));
        if (x.getWidth() != y.getWidth() || x.getHeight() != y.getHeight()) return false;
        for (int i = 0; i < x.getWidth(); i++)
            for (int j = 0; j < x.getHeight(); j++) if ((x.getRGB(i, j) >>> 24 == 0) != (y.getRGB(i, j) >>> 24 == 0)) return false;
        return true;
    }

    /** The screen the app started from `from`, built from the app's own intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the oldest intent started by `from`, so each call consumes one start.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** The list row holding the shown text view with this id and text. */
    static View row(View root, int id, String text) {
        for (TextView t : all(root, TextView.class, new ArrayList<>()))
            if (t.getId() == id && t.getText().toString().equals(text)) {
                View v = t;
                while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
                return v;
            }
        // No shown text view had this id and exact text.
        throw new AssertionError(text);
    }
}
