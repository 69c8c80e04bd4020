package com.solbetia.xcfd;

import static com.solbetia.xcfd.DiscoveryTest.list;
import static com.solbetia.xcfd.SettingsTest.open;
import static com.solbetia.xcfd.SettingsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solbetia.app.R;
import com.solbetia.xcfd.ui.activity.JinshiActivity;
import com.solbetia.xcfd.ui.activity.VideoListActivity;
import com.solbetia.xcfd.ui.activity.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs com.solbetia.app.DataBinderMapperImpl in the build (excluded by the pom now). */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryPendingTest {
    Application app;

    @Before
    public void up() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Stand.up();
    }

    /** Clicks v and returns the class name of the screen the app starts. */
    String opens(View v) throws InterruptedException {
        shadowOf(app).clearNextStartedActivities();
        v.performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void videoListShowsStandInVideosAndOpensPlayer() throws Exception {
        VideoListActivity videos = open(VideoListActivity.class, null);
        waitFor(() -> list(videos) != null && list(videos).getAdapter().getItemCount() >= 2);
        RecyclerView rv = list(videos);
        rv.measure(0, 0);
        rv.layout(0, 0, 720, 1280);
        assertEquals(VideoPlayerActivity.class.getName(), opens(rv.findViewHolderForAdapterPosition(0).itemView));
        assertEquals(JinshiActivity.class.getName(), opens(videos.findViewById(R.id.tv_right_text)));
    }
}
