/*
 * Checks that VideoPlayerRelateFragment fills its list from server.StubServer without any gesture,
 * then pages through repeated onLoadMore calls until every entry of the course videos JSON file is
 * shown and noMoreData is set. The expected total is the size of that JSON array. rows() removes
 * header and footer views from the adapter count, so only data rows are compared. Waiting
 * alternates short sleeps with advancing the main looper's clock, which gives the background
 * loading time to reply.
 */
package com.dalritro.ierp.player;

import com.dalritro.ierp.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.dalritro.ierp.R;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import unnamed.DataHelper;

@RunWith(AppTestRunner.class)
public class VideoPlayerRelateFragmentTest {

    private static int rows(ListView list) {
        // Example: an adapter count of 12 with one header and one footer gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void waitForMore(ListView list, int than) throws InterruptedException {
        // At most 100 rounds, about 5 seconds of sleep; on timeout it returns quietly and leaves
        // the failure to the asserts after it.
        for (int i = 0; i < 100 && rows(list) <= than; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void relatedCoursesLoadWhenTheFragmentOpensAndPageOnLoadMore() throws Exception {
        server.StubServer.start();
        int total = JsonParser.parseReader(new FileReader("stubs/server/data/course/videos.json")).getAsJsonArray().size();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoPlayerRelateFragment fragment = new VideoPlayerRelateFragment();
        // commitNow attaches the fragment at once, so getView() on the next line already has the
        // list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.main_listview);

        // the first page comes without any gesture
        waitForMore(list, 0);
        // Example: with 25 videos and a page size of 10, the first page must show 10 rows; with 7
        // videos it must show 7.
        assertEquals(Math.min(total, DataHelper.PAGE_SIZE), rows(list));

        // each load-more appends the next page, until a short page ends the list
        while (!fragment.noMoreData) {
            int shown = rows(list);
            fragment.onLoadMore();
            // The inner wait ends as soon as rows grow or noMoreData turns true, because a final
            // page may add no rows.
            for (int i = 0; i < 100 && rows(list) == shown && !fragment.noMoreData; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        assertEquals(total, rows(list));
        assertTrue(fragment.noMoreData);
    }
}
