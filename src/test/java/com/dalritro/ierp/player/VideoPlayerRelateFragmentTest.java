package com.dalritro.ierp.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.dalritro.ierp.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerRelateFragmentTest {

    @Test
    public void relatedCoursesLoadWhenTheFragmentOpens() throws Exception {
        server.StubServer.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoPlayerRelateFragment fragment = new VideoPlayerRelateFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.main_listview);

        for (int i = 0; i < 100 && list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // the server's five courses, one short page, so no further page is offered
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(true, fragment.noMoreData);
    }
}
