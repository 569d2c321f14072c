/*
 * Adds the topic fragment to a host activity and compares what its list shows with the stub
 * server's own JSON files. First it expects every topic; then, after the grid's first server
 * classify is picked, only the topics with that classifyId. The expected counts are computed from
 * those files, so the test follows any change to the stub data.
 */
package com.dalritro.ierp.topic;

import com.dalritro.ierp.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SpecialTopicFragmentTest {

    /**
     * Counts data rows only, leaving out headers and footers, and gives 0 while the list has no
     * adapter yet.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Polls up to 100 times. Each round sleeps 50 ms of real time for background loads and runs
     * 100 ms of main-looper time. On timeout it returns quietly and leaves the failure to the
     * caller's assertion.
     */
    private static void waitForRows(ListView list, int n) throws InterruptedException {
        for (int i = 0; i < 100 && rows(list) != n; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Looks up a topic by id in the stub data and returns its classifyId, or null when no topic
     * has that id.
     */
    private static String classifyOf(JsonArray topics, int id) {
        for (JsonElement topic : topics) {
            if (topic.getAsJsonObject().get("id").getAsInt() == id) {
                return topic.getAsJsonObject().get("classifyId").getAsString();
            }
        }
        return null;
    }

    @Test
    public void topicsLoadAndAClassifyNarrowsThem() throws Exception {
        server.StubServer.start();
        ((MyApplication) RuntimeEnvironment.getApplication()).setInitialized(true);
        IERPActivity host = Robolectric.buildActivity(IERPActivity.class).setup().get();
        SpecialTopicFragment fragment = new SpecialTopicFragment();
        // commitNow makes the fragment's view exist before the lookups below.
        host.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        ListView list = (ListView) fragment.getView().findViewById(R.id.topic_listview);
        GridView grid = (GridView) fragment.getView().findViewById(R.id.topic_gridview);

        JsonArray topics = JsonParser.parseReader(new FileReader("stubs/server/data/course/topics.json")).getAsJsonArray();
        JsonArray classifies = JsonParser.parseReader(new FileReader("stubs/server/data/course/topic_classify.json")).getAsJsonArray();
        String firstClassify = classifies.get(0).getAsJsonObject().get("value").getAsString();
        int inFirst = 0;
        for (JsonElement topic : topics) {
            if (firstClassify.equals(topic.getAsJsonObject().get("classifyId").getAsString())) {
                inFirst++;
            }
        }

        // all topics under 全部专题, which comes before the server's classifies
        waitForRows(list, Math.min(topics.size(), 10));
        assertEquals(Math.min(topics.size(), 10), rows(list));
        assertEquals(classifies.size() + 1, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // Position 1 is the first server classify, because position 0 is the all-topics entry. At
        // most 10 rows are expected: for example, 6 matching topics give 6 rows and 14 give 10.
        waitForRows(list, Math.min(inFirst, 10));
        assertEquals(Math.min(inFirst, 10), rows(list));
        TopicItem topic = (TopicItem) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals(firstClassify, classifyOf(topics, topic.getId()));
    }
}
