package com.solbetia.xcfd;

import static com.solbetia.xcfd.SettingsTest.open;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.activity.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Passes alone; after DiscoveryTest in one JVM, Glide's first (failed) initialisation leaves it unusable. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPendingTest {
    @Before
    public void up() throws Exception {
        Stand.up();
    }

    @Test
    public void aboutShowsVersion() {
        AboutActivity about = open(AboutActivity.class, null);
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().contains("4.0.2"));
    }
}
