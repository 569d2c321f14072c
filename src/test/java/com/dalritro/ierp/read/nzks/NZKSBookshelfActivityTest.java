/*
 * Walks the store's search, download, shelf and reader paths against server.StubServer, and
 * provides waitFor, which the other tests here import. Each test starts from cleared CacheDatabase
 * and EventBus instances, a granted storage permission and a logged-in user. The first test
 * searches, uses and clears the search history, downloads an epub, and follows it to the reader
 * closing with its refusal. The second downloads book 102, unpacks it, opens it in BookEngine and
 * deletes it from the shelf. The third seeds a failed record and retries it from the shelf.
 * Downloads run only when a test builds NZKSDownloadService from the intent that a screen started.
 */
package com.dalritro.ierp.read.nzks;

import com.dalritro.ierp.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.R;
import com.dalritro.ierp.bean.db.TBLBook;
import com.neusoft.bookengine.engine.BookEngine;
import com.neusoft.neuchild.epubreader.EpubReaderActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import unnamed.AppPreferences;
import unnamed.CacheDatabase;
import unnamed.UserApi;

/** A book found by search is downloaded, shows on the shelf, and opening it meets the reader's licence refusal. */
@RunWith(AppTestRunner.class)
public class NZKSBookshelfActivityTest {

    /**
     * A condition that waitFor polls. It may throw, so lambdas can call code that declares checked
     * exceptions.
     */
    public interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls for up to 15 seconds and returns on the first true check. An exception thrown by the
     * check ends the wait with that exception, and a timeout throws an AssertionError naming what
     * was awaited.
     */
    public static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs every task due on the main looper. A result that a background load posts to the
            // UI thread is applied only here, so without this step the check would never see it.
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            // The 30 ms sleep gives background threads time to finish their network or file work
            // between polls.
            Thread.sleep(30);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Before
    public void begin() throws Exception {
        // a new process for each test: no database or download service of the last test stays
        for (Field f : new Field[]{CacheDatabase.class.getDeclaredField("instance"), EventBus.class.getDeclaredField("defaultInstance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        server.StubServer.start();
        server.StubServer.reset();
        MyApplication.getInstance().setInitialized(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPreferences.init(RuntimeEnvironment.getApplication());
        AppPreferences.getInstance().setUser(new UserApi().login("alice", "alice123").getData());
    }

    @Test
    public void searchDownloadShelfAndOpenMeetsTheLicenceRefusal() throws Exception {
        // The controller is kept so the history screen can be paused and resumed later while the
        // test waits.
        ActivityController<NZKSSearchHistoryActivty> historyScreen = Robolectric.buildActivity(NZKSSearchHistoryActivty.class).setup();
        NZKSSearchHistoryActivty history = historyScreen.get();
        ((EditText) history.findViewById(R.id.nzks_search_history_edit)).setText("小熊");
        history.findViewById(R.id.nzks_search_history_btn).performClick();
        Intent search = shadowOf(history).getNextStartedActivity();
        assertEquals("小熊", search.getStringExtra("key"));

        NZKSSearchResultActvity result = Robolectric.buildActivity(NZKSSearchResultActvity.class, search).setup().get();
        ListView list = result.findViewById(R.id.nzks_recommendation_listview);
        waitFor("results", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Builds the first result row from the adapter at the position after the headers. Each row
        // holds two results side by side, titled by title01 and title02.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("小熊过河", ((TextView) row.findViewById(R.id.item_nzks_sort_title01)).getText().toString());
        assertEquals("小熊过河（会员版）", ((TextView) row.findViewById(R.id.item_nzks_sort_title02)).getText().toString());
        row.findViewById(R.id.item_nzks_sort_lay01).performClick();
        Intent bookIntent = shadowOf(result).getNextStartedActivity();
        assertEquals("101", bookIntent.getStringExtra("book_id"));

        // the history keeps the key
        ListView keys = history.findViewById(R.id.nzks_search_history_listview);
        // Each poll pauses and resumes the history screen, so the list is reread when the screen
        // resumes and the saved key can show.
        waitFor("history", () -> {
            historyScreen.pause().resume();
            return keys.getAdapter().getCount() == 2; // the key and the clear footer
        });
        shadowOf(history).setCurrentFocus(history.findViewById(R.id.nzks_search_history_edit));  // the box the user typed in
        keys.performItemClick(null, 0, 0);  // a past key searches again
        assertEquals("小熊", shadowOf(history).getNextStartedActivity().getStringExtra("key"));
        // Position 1 is the clear footer. Its button opens a confirm dialog, and only pressing
        // "sure" in it clears the history and hides the list.
        keys.getAdapter().getView(1, null, keys).findViewById(R.id.search_history_clear_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.frgd_common_alert_tv_sure).performClick();
        assertEquals(View.INVISIBLE, keys.getVisibility());

        NZKSBookActivity page = Robolectric.buildActivity(NZKSBookActivity.class, bookIntent).setup().get();
        TextView read = page.findViewById(R.id.nzks_book_read_btn);
        // The read button gets its tag once the book details are bound, so the tag marks the end
        // of loading.
        waitFor("book", () -> read.getTag() != null);
        assertEquals("免费下载", read.getText().toString());
        assertEquals("小熊过河", ((TextView) page.findViewById(R.id.nzks_book_title)).getText().toString());
        read.performClick();
        Intent start = shadowOf(page).getNextStartedService();
        assertEquals(NZKSDownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals("等待中", read.getText().toString());

        Robolectric.buildService(NZKSDownloadService.class, start).create().startCommand(0, 1);
        waitFor("download", () -> "打开".equals(read.getText().toString()));
        TBLBook stored = CacheDatabase.getInstance(page).findBook("101");
        assertEquals(2, stored.getStatus());
        assertTrue(stored.getFilePath(), stored.getFilePath().endsWith("/ierp_net/nzks/b101.epub"));
        // The downloaded file has 2330 bytes, the same size the retry test gives its seeded
        // record.
        assertEquals(2330, new File(stored.getFilePath()).length());
        read.performClick();  // the page opens it too
        assertEquals(EpubReaderActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        NZKSBookshelfActivity shelf = Robolectric.buildActivity(NZKSBookshelfActivity.class).setup().get();
        GridView grid = shelf.findViewById(R.id.nzks_bookshelf_listview);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("小熊过河", ((TextView) cell.findViewById(R.id.item_nzks_bookshelf_title)).getText().toString());
        grid.performItemClick(cell, 0, 0);
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(EpubReaderActivity.class.getName(), open.getComponent().getClassName());
        // The shelf tells the reader where the book comes from through the epub_reader_source
        // extra.
        assertEquals("wlnzks", open.getStringExtra("epub_reader_source"));

        // the engine check is a licence check: the stand-in refuses and the reader closes with its message
        Activity reader = Robolectric.buildActivity(EpubReaderActivity.class, open).setup().get();
        // The reader finishes itself after the refusal, so waitFor polls isFinishing.
        waitFor("refusal", reader::isFinishing);
        // The toast uses a custom view, so its text is read from tv_toast and not through
        // getTextOfLatestToast.
        assertEquals("引擎未授权", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        // No folder named after the epub without its extension is left behind after the refusal.
        assertFalse(new File(stored.getFilePath().replace(".epub", "")).exists());
    }

    @Test
    public void ygbBookIsUnzippedOpensInTheBookEngineAndIsDeletedFromTheShelf() throws Exception {
        NZKSBookActivity page = Robolectric.buildActivity(NZKSBookActivity.class,
                new Intent().putExtra("book_id", "102")).setup().get();
        TextView read = page.findViewById(R.id.nzks_book_read_btn);
        waitFor("book", () -> read.getTag() != null);
        assertEquals("免费下载", read.getText().toString());
        read.performClick();
        Robolectric.buildService(NZKSDownloadService.class, shadowOf(page).getNextStartedService()).create().startCommand(0, 1);
        waitFor("unzipped", () -> "打开".equals(read.getText().toString()));
        TBLBook stored = CacheDatabase.getInstance(page).findBook("102");
        // Book 102 is unpacked into a folder at the stored path, and the downloaded .ygb archive
        // beside it is removed.
        assertTrue(new File(stored.getFilePath(), "p2.html").exists());
        assertFalse(new File(stored.getFilePath() + ".ygb").exists());

        NZKSBookshelfActivity shelf = Robolectric.buildActivity(NZKSBookshelfActivity.class).setup().get();
        GridView grid = shelf.findViewById(R.id.nzks_bookshelf_listview);
        View cell = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(cell, 0, 0);
        Intent open = shadowOf(shelf).getNextStartedActivity();
        // The book engine gets the unpacked folder with a trailing separator.
        assertEquals(stored.getFilePath() + File.separator, open.getStringExtra("bookRootPath"));
        Activity engine = Robolectric.buildActivity(BookEngine.class, open).setup().get();
        TextView text = (TextView) ((android.view.ViewGroup) engine.findViewById(android.R.id.content)).getChildAt(0);
        // The engine's first content child shows page text and a page counter. Blank lines are
        // turned into spaces so the check compares one line.
        assertEquals("森林里有一棵会唱歌的树。 1/2", text.getText().toString().replace("\n\n", " "));

        // a long press selects it, the delete button and the dialog remove row and folder
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0);
        shelf.rightButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.frgd_common_alert_tv_sure).performClick();
        // The adapter is empty at once, while the database row and the folder are removed later,
        // so that part is awaited.
        assertEquals(0, grid.getAdapter().getCount());
        waitFor("deleted", () -> CacheDatabase.getInstance(shelf).findBook("102") == null && !new File(stored.getFilePath()).exists());
    }

    @Test
    public void aFailedDownloadIsRetriedFromTheShelf() throws Exception {
        // Seeds the record this test treats as failed: status 3, downloadType 2, an empty trial
        // URL and size 2330.
        TBLBook failed = new TBLBook();
        failed.setBookId("101");
        failed.setTitle("小熊过河");
        failed.setUrl("https://www.portal.example/data/reading/books/b101.epub");
        failed.setUrlTry("");
        failed.setSize("2330");
        failed.setDownloadType(2);
        failed.setStatus(3);
        CacheDatabase.getInstance(RuntimeEnvironment.getApplication()).getDb().save(failed);

        NZKSBookshelfActivity shelf = Robolectric.buildActivity(NZKSBookshelfActivity.class).setup().get();
        // Building the shelf starts the download service, because an unfinished record is present,
        // and the test runs that service.
        Robolectric.buildService(NZKSDownloadService.class, shadowOf(shelf).getNextStartedService()).create().startCommand(0, 1);
        GridView grid = shelf.findViewById(R.id.nzks_bookshelf_listview);
        View cell = grid.getAdapter().getView(0, null, grid);
        // Clicking the failed cell retries the download. The status then reaches 2 both in the
        // database and in the adapter's item.
        grid.performItemClick(cell, 0, 0);
        waitFor("done", () -> CacheDatabase.getInstance(shelf).findBook("101").getStatus() == 2);
        assertEquals(2, ((TBLBook) grid.getAdapter().getItem(0)).getStatus());
        assertEquals(2330, new File(CacheDatabase.getInstance(shelf).findBook("101").getFilePath()).length());
    }
}
