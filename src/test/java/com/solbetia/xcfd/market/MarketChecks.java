package com.solbetia.xcfd.market;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class MarketChecks {

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    static String texts(View root, int id) {
        StringBuilder b = new StringBuilder();
        for (TextView t : all(root, TextView.class, new ArrayList<>())) if (t.getId() == id) b.append(t.getText()).append('|');
        return b.toString();
    }

    static boolean shows(View root, String text) {
        for (TextView t : all(root, TextView.class, new ArrayList<>())) if (t.getText().toString().contains(text)) return true;
        return false;
    }
}
