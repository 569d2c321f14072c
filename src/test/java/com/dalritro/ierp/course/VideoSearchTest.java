/*
 * Covers video category browsing, the search history screen and keyword search, all against the
 * stub backend and without signing in. Results screens are started with either a category path
 * under typeId or a search word under key. Tests wait until the list rows arrive, then click rows
 * or views and check the intents that the screens start. The history test runs two history screens
 * side by side. The first saves and later clears the word, and the second shows that a saved word
 * is listed on a fresh visit.
 */
package com.dalritro.ierp.course;

import com.dalritro.ierp.AppTestRunner;

import static com.dalritro.ierp.course.CourseTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalritro.ierp.R;
import com.dalritro.ierp.course.directorysearch.VideoClassSearchActivity;
import com.dalritro.ierp.course.directorysearch.VideoSearchHistoryActivity;
import com.dalritro.ierp.course.player.PlayerVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Category browsing, the search history and keyword search. */
@RunWith(AppTestRunner.class)
public class VideoSearchTest {

    /**
     * No sign-in is needed here; the search screens load for a signed-out user.
     */
    @Before
    public void setUp() {
        begin();
    }

    @Test
    public void browsesACategoryAndOpensAVideo() throws Exception {
        // The typeId is a dash-separated category path. The later test uses the longer paths of a
        // grade and a term.
        VideoClassSearchActivity search = start(VideoClassSearchActivity.class, new Intent().putExtra("typeId", "1-2"));
        final ListView list = (ListView) search.findViewById(R.id.video_listview);
        waitFor("category videos", () -> rows(list).getCount() == 2);

        // The click lands on the second data row, whose video parameter the player intent must
        // carry.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(PlayerVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v2", play.getStringExtra("videoParam"));

        // A click on the search box opens the history screen instead of taking input here.
        click(search.getWindow().getDecorView(), R.id.video_search_edit);
        assertEquals(VideoSearchHistoryActivity.class.getName(), nextStarted(search));
    }

    @Test
    public void theBarsArrowListsATermsClassesOnlyOnceATermIsPicked() throws Exception {
        VideoClassSearchActivity grade = start(VideoClassSearchActivity.class, new Intent().putExtra("typeId", "1-2-1"));
        waitFor("grade row", () -> ((AdapterView<?>) grade.findViewById(R.id.video_select_grade)).getAdapter().getCount() == 1);
        // On a grade path the bar's arrow opens nothing, so the application has never shown a
        // popup.
        click(grade.getWindow().getDecorView(), R.id.widget_video_hor_select_bar_indicator); // a grade has no term yet
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        VideoClassSearchActivity term = start(VideoClassSearchActivity.class, new Intent().putExtra("typeId", "1-2-1-1"));
        waitFor("term row", () -> ((AdapterView<?>) term.findViewById(R.id.video_select_term)).getAdapter().getCount() == 1);
        click(term.getWindow().getDecorView(), R.id.widget_video_hor_select_bar_indicator);
        // On a term path the same arrow opens the popup of the term's classes.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // every class of the term fits, so the more-below arrow is hidden
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.down_icon).getVisibility());
    }

    @Test
    public void searchesAKeywordKeepsItInTheHistoryAndClearsIt() throws Exception {
        VideoSearchHistoryActivity history = start(VideoSearchHistoryActivity.class, new Intent());
        ((EditText) history.findViewById(R.id.search_history_search_edit)).setText("李老师");
        // Searching starts the results screen, handing the typed word over as the key extra.
        click(history.getWindow().getDecorView(), R.id.search_history_search_btn);
        Intent found = shadowOf(history).getNextStartedActivity();
        assertEquals("李老师", found.getStringExtra("key"));

        // Replaying the very intent that the history screen started gives the results screen the
        // same extras.
        VideoClassSearchActivity results = start(VideoClassSearchActivity.class, found);
        final ListView list = (ListView) results.findViewById(R.id.video_listview);
        waitFor("keyword results", () -> rows(list).getCount() == 2);

        final ListView keys = (ListView) history.findViewById(R.id.search_history_listview);
        // Each poll calls onNewIntent so that the history screen reloads its saved words. The
        // check needs the list visible with exactly one saved word.
        waitFor("history row", () -> {
            history.onNewIntent(new Intent());
            return keys.getVisibility() == View.VISIBLE && rows(keys).getCount() == 1;
        });
        // on a fresh visit nothing has focus; a past word opens its results
        VideoSearchHistoryActivity again = start(VideoSearchHistoryActivity.class, new Intent());
        final ListView past = (ListView) again.findViewById(R.id.search_history_listview);
        waitFor("past words", () -> rows(past).getCount() == 1);
        // With getHeaderViewsCount() as the position, the click hits the first saved word.
        past.performItemClick(null, past.getHeaderViewsCount(), 0);
        assertEquals("李老师", shadowOf(again).getNextStartedActivity().getStringExtra("key"));

        // Clearing runs on the first history screen. After confirm, the list is made invisible,
        // not gone.
        click(history.getWindow().getDecorView(), R.id.search_history_clear_btn);
        confirm();
        assertEquals(View.INVISIBLE, keys.getVisibility());
    }

    @Test
    public void keywordResultsLoadTheNextPage() throws Exception {
        VideoClassSearchActivity results = start(VideoClassSearchActivity.class, new Intent().putExtra("key", "口语练习"));
        final ListView list = (ListView) results.findViewById(R.id.video_listview);
        // The first page holds ten results. The second page adds one more, so the count becomes
        // 11.
        waitFor("first page", () -> rows(list).getCount() == 10);
        results.onLoadMore(); // the list's callback when it is pulled past the last row
        waitFor("second page", () -> rows(list).getCount() == 11);
    }
}
