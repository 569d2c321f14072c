/*
 * Play history tests. Logged out, the screen lists records saved locally through
 * PlayHistoryManager; logged in, it lists records synced to the stub server. Rows are grouped by
 * day, and each day adds a header row to the adapter. So two local videos from today give three
 * rows, and two server records from different days give four. Deleting and clearing go through the
 * activity's callbacks and the confirm dialog, and server totals are polled to confirm the
 * requests landed.
 */
package com.dalritro.ierp.course;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.course.CourseTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalritro.ierp.R;
import com.dalritro.ierp.course.history.HistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.HistoryRecordApi;
import unnamed.PlayHistoryManager;

/** Play history: local records when logged out, the server's when logged in; delete and clear. */
@RunWith(AppTestRunner.class)
public class HistoryActivityTest {

    @Before
    public void setUp() {
        begin();
    }

    @Test
    public void localHistoryClearedStaysCleared() throws Exception {
        // Both records are dated now, so they share a single day header.
        PlayHistoryManager.getInstance().savePlayRecord("1", new Date(), 30);
        PlayHistoryManager.getInstance().savePlayRecord("3", new Date(), 5);
        HistoryActivity history = start(HistoryActivity.class, new Intent());
        final ListView list = (ListView) history.findViewById(R.id.history_listview);
        waitFor("local history", () -> rows(list).getCount() == 3); // day header + 2 videos

        history.onRightButtonClick();
        confirm();
        waitFor("cleared", () -> rows(list).getCount() == 0);
        // loadPlayProgress returning null shows the local store itself was emptied, not just the
        // list.
        assertNull(PlayHistoryManager.getInstance().loadPlayProgress());
    }

    @Test
    public void serverHistoryDeletesOneAndClearsAll() throws Exception {
        login("alice", "alice123");
        // The JSON array is URL-encoded before syncing; one record is dated now and the other long
        // before, so they fall under separate day headers.
        new HistoryRecordApi().synchroRecords(unnamed.AppUtils.urlEncode(
                "[{\"courseId\":\"2\",\"playDate\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                        + "\",\"playedSeconds\":40},"
                        + "{\"courseId\":\"4\",\"playDate\":\"2024-05-01 10:00:00\",\"playedSeconds\":8}]"));
        HistoryActivity history = start(HistoryActivity.class, new Intent());
        final ListView list = (ListView) history.findViewById(R.id.history_listview);
        waitFor("server history", () -> rows(list).getCount() == 4); // today and long ago, one video each

        // The +1 skips today's day header and lands on today's video row.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0); // played 40 s: resumes 20 s early
        Intent play = shadowOf(history).getNextStartedActivity();
        assertEquals("v2", play.getStringExtra("videoParam"));
        assertEquals(20, play.getIntExtra("videoProgress", 0));

        // Position 1 is that same video row in the wrapped adapter; deleting it leaves the old
        // record and its header, which makes 2 rows.
        history.onPositionSelected(1);
        waitFor("deleted", () -> new HistoryRecordApi().getPlayedRecords(0, 10).getData().getTotal() == 1);
        waitFor("row gone", () -> rows(list).getCount() == 2);

        history.onRightButtonClick();
        confirm();
        waitFor("cleared", () -> rows(list).getCount() == 0);
        // After the clear, loading the next page must not bring rows back; the server total of 0
        // and the pause give any late reply time to land before the final check.
        history.onLoadMore(); // the next page rebuilds the list
        waitFor("empty page", () -> new HistoryRecordApi().getPlayedRecords(0, 10).getData().getTotal() == 0);
        Thread.sleep(1500);
        waitFor("still empty", () -> rows(list).getCount() == 0);
    }
}
