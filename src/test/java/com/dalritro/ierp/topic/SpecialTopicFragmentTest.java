package com.dalritro.ierp.topic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicItem;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpecialTopicFragmentTest {

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void waitForRows(ListView list, int n) throws InterruptedException {
        for (int i = 0; i < 100 && rows(list) != n; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void topicsLoadAndAClassifyNarrowsThem() throws Exception {
        server.StubServer.start();
        ((MyApplication) RuntimeEnvironment.getApplication()).setInitialized(true);
        IERPActivity host = Robolectric.buildActivity(IERPActivity.class).setup().get();
        SpecialTopicFragment fragment = new SpecialTopicFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.topic_listview);
        GridView grid = (GridView) fragment.getView().findViewById(R.id.topic_gridview);

        waitForRows(list, 2);
        assertEquals(2, rows(list));
        assertEquals(3, grid.getAdapter().getCount()); // 全部专题 + the server's two classifies

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        waitForRows(list, 1);
        assertEquals(1, rows(list));
        TopicItem topic = (TopicItem) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("一年级数学专题", topic.getTopicalName());
    }
}
