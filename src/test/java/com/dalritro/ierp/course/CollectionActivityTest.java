/*
 * Tests the collection screen against the stub server. setUp signs in and collects two videos and
 * one topic through the same service classes the app uses, so the lists have known sizes. One test
 * deletes a video row through the fragment's row callback and checks that the server total drops.
 * It then removes the other entry on the server first, so a second delete is refused and the row
 * stays, and finally clears the list through the confirm dialog. The other test swaps in the topic
 * fragment, checks that a collected topic opens with its collected flag, and checks that a refused
 * delete keeps the row.
 */
package com.dalritro.ierp.course;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.course.CourseTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.course.collection.CollectionActivity;
import com.dalritro.ierp.course.collection.CollectionFragment;
import com.dalritro.ierp.course.collection.TopicCollectionFragment;
import com.dalritro.ierp.course.topic.TopicPlayerVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import unnamed.CollectionService;
import unnamed.TopicApi;

/** Collected videos and topics: list, delete one, a failed delete, clear all, open a topic. */
@RunWith(AppTestRunner.class)
public class CollectionActivityTest {

    @Before
    public void setUp() throws Exception {
        begin();
        login("alice", "alice123");
        // Server state is set before any activity starts, so the first load of each list already
        // sees two videos and one topic.
        new CollectionService().addCollect("1");
        new CollectionService().addCollect("2");
        new TopicApi().addCollection(1);
    }

    @Test
    public void deletesOneVideoKeepsARowTheServerRefusesAndClearsAll() throws Exception {
        CollectionActivity activity = start(CollectionActivity.class, new Intent());
        final CollectionFragment videos = (CollectionFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.collection_content);
        final ListView list = (ListView) videos.getView().findViewById(R.id.main_listview);
        waitFor("collections", () -> rows(list).getCount() == 2);

        // The fragment's row callback is called directly; position 0 is the first row of the
        // wrapped adapter, not of the header-padded list.
        videos.onPositionSelected(0); // the row's delete button
        // The wait is on the server total, so the request has completed before the toast and the
        // row count are checked.
        waitFor("deleted", () -> new CollectionService().getCollectList(0, 10).getData().getTotal() == 1);
        waitFor("toast", () -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(list).getCount());

        new CollectionService().deleteCollect("1"); // gone on the server meanwhile
        videos.onPositionSelected(0);
        waitFor("refused", () -> "删除失败!".equals(ShadowToast.getTextOfLatestToast()));
        // The row stays because only a successful answer removes it from the adapter.
        assertEquals(1, rows(list).getCount());

        click(activity.getWindow().getDecorView(), R.id.collection_right_btn);
        // Clear-all asks for confirmation first, and nothing is cleared until the dialog's sure
        // button is pressed.
        confirm();
        waitFor("cleared", () -> rows(list).getCount() == 0);
    }

    @Test
    public void aCollectedTopicOpensAsCollected() throws Exception {
        CollectionActivity activity = start(CollectionActivity.class, new Intent());
        TopicCollectionFragment topics = new TopicCollectionFragment();
        // commitNow attaches the fragment synchronously, so its getView() is already non-null on
        // the next line.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.collection_content, topics).commitNow();
        final ListView list = (ListView) topics.getView().findViewById(R.id.main_listview);
        waitFor("topics", () -> rows(list).getCount() == 1);

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicPlayerVideoActivity.class.getName(), open.getComponent().getClassName());
        // The collected flag travels as a String inside the serialized TopicItem extra, and "1"
        // marks the topic as collected.
        assertEquals("1", ((TopicItem) open.getSerializableExtra("data")).getIsCollect());

        new TopicApi().removeCollection(1); // gone on the server meanwhile
        topics.onPositionSelected(0); // the row's delete button
        waitFor("refused", () -> "删除失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(list).getCount());
    }
}
